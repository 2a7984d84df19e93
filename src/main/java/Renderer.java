/*
 * Wraps the text through the font at the format's width on every getSize and paint call. getSize
 * turns the alignment bits into an anchor, draw subtracts that anchor from (x, y), and paint
 * shifts each line within the widest one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawn with a BitmapFont, laid out by a TextFont, in the given colour or the format's.
 */
public class Renderer extends Sprite {
    protected BitmapFont font;
    protected TextFont format;
    private String text;
    private int[] color;

    public Renderer(BitmapFont font, TextFont format, String text, int[] color) {
        this.font = font;
        this.format = format;
        this.text = text;
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    private Vector lines() {
        // With no font there are no lines, so the size is all zeros and nothing is drawn.
        return font == null ? new Vector() : font.wrap(text, format.width);
    }

    public int[] getSize() {
        Vector lines = lines();
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, font.stringWidth((String) lines.elementAt(i)));
        }
        // Spacing is taken off once, so 3 lines with lineHeight 10 and spacing 2 give 28.
        int height = lines.size() == 0 ? 0 : lines.size() * font.lineHeight(format) - format.spacing;
        int x = (format.align & 1) != 0 ? width / 2 : (format.align & 8) != 0 ? width : 0;
        // Bit 16 puts anchor y at 0 and no vertical bit puts it at the bottom; align 1|2 on a
        // 40x28 block anchors at (20, 14).
        int y = (format.align & 2) != 0 ? height / 2 : (format.align & 16) != 0 ? 0 : height;
        return new int[] { x, y, width, height };
    }

    /**
     * Draws the text with its anchor, as the format's alignment places it, at (x, y).
     */
    public void draw(Graphics g, int x, int y) {
        int[] size = getSize();
        paint(g, x - size[0], y - size[1]);
    }

    public void paint(Graphics g, int left, int top) {
        Vector lines = lines();
        int width = getSize()[2];
        // A given colour {r, g, b} is packed as 0xRRGGBB, and the format's colour is masked to 24
        // bits.
        int rgb = color != null ? (color[0] << 16) | (color[1] << 8) | color[2] : format.color & 0xffffff;
        g.setColor(rgb);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int x = left;
            if ((format.align & 1) != 0) {
                x += (width - font.stringWidth(line)) / 2;
            } else if ((format.align & 8) != 0) {
                x += width - font.stringWidth(line);
            }
            font.drawString(g, line, x, top + i * font.lineHeight(format));
        }
    }
}
