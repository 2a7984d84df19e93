/*
 * Wraps words greedily with the phone font and rebuilds the lines on every getSize and paint call.
 * The size is anchored at the block's centre, and paint centres each line within the widest.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a phone font, wrapped between words at its width when it has one, each line centred, and
 * anchored at its centre.
 */
public class TextItem extends Sprite {
    private String text;
    private Font font = Font.getDefaultFont();
    private int[] color = new int[] { 255, 255, 255 };
    private int width;

    public TextItem(String text) {
        this.text = text;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setColor(int[] rgb) {
        color = rgb;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private Vector lines() {
        Vector lines = new Vector();
        Vector words = BitmapFont.splitWords(text);
        String line = "";
        for (int i = 0; i < words.size(); i++) {
            String longer = line.length() == 0 ? (String) words.elementAt(i) : line + " " + words.elementAt(i);
            // A width of zero or less turns wrapping off. A word wider than the width still takes
            // a line of its own, since a line only breaks when it is not empty.
            if (width > 0 && line.length() > 0 && font.stringWidth(longer) > width) {
                lines.addElement(line);
                line = (String) words.elementAt(i);
            } else {
                line = longer;
            }
        }
        // The last line is added after the loop, so there is always at least one line.
        lines.addElement(line);
        return lines;
    }

    public int[] getSize() {
        Vector lines = lines();
        int widest = 0;
        for (int i = 0; i < lines.size(); i++) {
            widest = Math.max(widest, font.stringWidth((String) lines.elementAt(i)));
        }
        int height = lines.size() * font.getHeight();
        // A widest line of 50 and two lines of font height 12 give {25, 12, 50, 24}.
        return new int[] { widest / 2, height / 2, widest, height };
    }

    public void paint(Graphics g, int left, int top) {
        Vector lines = lines();
        int widest = getSize()[2];
        g.setFont(font);
        g.setColor(color[0], color[1], color[2]);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            g.drawString(line, left + (widest - font.stringWidth(line)) / 2, top + i * font.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
