/*
 * Draws a box sized as the text area plus padding and border, anchored at its top left. It draws a
 * frame first, then the tail, then wrapped text cut off at the area's height. The area width
 * starts at the format's width and the height at zero until setSize is called.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A speech box: text wrapped in an area set by setSize, inside padding {top, right, bottom, left}
 * and a border in the text colour, over a fill. The tail hangs below the box (side 1) with its
 * anchor tailOffset pixels from the right edge.
 */
public class TextBlock extends Sprite {
    private BitmapFont font;
    private TextFont format;
    private String text;
    private int[] padding;
    private ItemSet tail;
    private int tailSide;
    private int tailOffset;
    private int width;
    private int height;
    private int border;
    private int[] textColor = new int[] { 255, 255, 255 };
    private int[] fillColor = new int[] { 0, 0, 0 };

    public TextBlock(BitmapFont font, TextFont format, String text, int[] padding, ItemSet tail, int tailSide,
            int tailOffset) {
        this.font = font;
        this.format = format;
        this.text = text;
        this.padding = padding;
        this.tail = tail;
        this.tailSide = tailSide;
        this.tailOffset = tailOffset;
        width = format.width;
    }

    /**
     * These are sizes of the text area alone: width 100 with padding 3 left and right and border 1
     * gives a box 108 wide.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int[] rgb) {
        textColor = rgb;
    }

    public void setFillColor(int[] rgb) {
        fillColor = rgb;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public int[] getSize() {
        return new int[] { 0, 0, width + padding[1] + padding[3] + 2 * border,
                height + padding[0] + padding[2] + 2 * border };
    }

    public void paint(Graphics g, int left, int top) {
        int[] size = getSize();
        g.setColor(textColor[0], textColor[1], textColor[2]);
        g.fillRect(left, top, size[2], size[3]);
        g.setColor(fillColor[0], fillColor[1], fillColor[2]);
        // The inner fill over the full text-coloured rectangle leaves a border-thick frame, so the
        // two fills must run in this order.
        g.fillRect(left + border, top + border, size[2] - 2 * border, size[3] - 2 * border);
        if (tail != null && tailSide == 1) {
            tail.draw(g, left + size[2] + tailOffset, top + size[3] + tail.getSize()[1]);
        }
        if (font == null) {
            return;
        }
        Vector lines = font.wrap(text, width);
        int lineHeight = font.lineHeight(format);
        int y = top + border + padding[0];
        if ((format.align & 2) != 0) {
            // Middle alignment centres the block of lines in the area, never starting above its
            // top; height 40 with 2 lines of 12 and spacing 2 moves the text down 9.
            y += Math.max(0, (height - (lines.size() * lineHeight - format.spacing)) / 2);
        }
        g.setColor(textColor[0], textColor[1], textColor[2]);
        // A line is drawn only if its bottom stays within height: with height 30, lineHeight 12
        // and spacing 2, the third line would end at 34, so only two are drawn.
        for (int i = 0; i < lines.size() && (i + 1) * lineHeight - format.spacing <= height; i++) {
            font.drawString(g, (String) lines.elementAt(i), left + border + padding[3], y + i * lineHeight);
        }
    }
}
