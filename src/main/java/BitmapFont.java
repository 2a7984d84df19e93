import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A pixel font read from a .gfnt resource: byte height, byte baseline, short first character,
 * short glyph count, a width byte for each glyph, then each glyph's rows of (width + 7) / 8 bytes,
 * the leftmost pixel in the top bit. Glyphs stand one pixel apart.
 */
public class BitmapFont {
    private int height;
    private int first;
    private byte[] widths;
    private byte[][] glyphs;

    public BitmapFont(String path) throws IOException {
        InputStream resource = getClass().getResourceAsStream(path);
        if (resource == null) {
            throw new IOException(path);
        }
        DataInputStream in = new DataInputStream(resource);
        height = in.readByte();
        in.readByte();
        first = in.readShort();
        widths = new byte[in.readShort()];
        in.readFully(widths);
        glyphs = new byte[widths.length][];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new byte[height * ((widths[i] + 7) / 8)];
            in.readFully(glyphs[i]);
        }
        in.close();
    }

    /**
     * The extent of text laid out in format: its height when wrapped to the format's width.
     */
    public int getWidth(String text, TextFont format) {
        return wrap(text, format.width).size() * lineHeight(format) - format.spacing;
    }

    public int lineHeight(TextFont format) {
        return height + format.spacing;
    }

    public int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - first;
            if (glyph >= 0 && glyph < widths.length) {
                width += widths[glyph] + 1;
            }
        }
        return width > 0 ? width - 1 : 0;
    }

    /**
     * The lines of text broken between words to fit width; a word wider than that has a line of its
     * own.
     */
    public Vector wrap(String text, int width) {
        Vector lines = new Vector();
        Vector words = splitWords(text);
        String line = "";
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.elementAt(i);
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && stringWidth(longer) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = longer;
            }
        }
        lines.addElement(line);
        return lines;
    }

    public static Vector splitWords(String text) {
        Vector words = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == ' ') {
                if (i > start) {
                    words.addElement(text.substring(start, i));
                }
                start = i + 1;
            }
        }
        return words;
    }

    /**
     * Draws text in the current colour with its top left corner at (x, top).
     */
    public void drawString(Graphics g, String text, int x, int top) {
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - first;
            if (glyph < 0 || glyph >= widths.length) {
                continue;
            }
            int rowBytes = (widths[glyph] + 7) / 8;
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < widths[glyph]; column++) {
                    if ((glyphs[glyph][row * rowBytes + column / 8] & (0x80 >> (column % 8))) != 0) {
                        g.fillRect(x + column, top + row, 1, 1);
                    }
                }
            }
            x += widths[glyph] + 1;
        }
    }
}
