/*
 * Fills a rectangle offset by (x, y) from where it is painted, but only once setColor gives it a
 * colour.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A rectangle at (x, y) from its item's position, filled with its colour.
 */
public class BorderBox extends Sprite {
    private int x;
    private int y;
    private int width;
    private int height;
    private int[] color;

    public BorderBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setColor(int[] rgb) {
        color = rgb;
    }

    public int[] getSize() {
        // Callers subtract the anchor, so negating it places the box at x, y beyond the position:
        // x = 4 paints 4 pixels right.
        return new int[] { -x, -y, width, height };
    }

    public void paint(Graphics g, int left, int top) {
        if (color != null) {
            g.setColor(color[0], color[1], color[2]);
            g.fillRect(left, top, width, height);
        }
    }
}
