import javax.microedition.lcdui.Graphics;

/**
 * Something drawable that an ItemSet holds.
 */
public abstract class Sprite {
    /**
     * {anchor x, anchor y, width, height}: the anchor is the point, counted from the top left
     * corner, that an item's position names.
     */
    public abstract int[] getSize();

    public abstract void paint(Graphics g, int left, int top);

    public void dispose() {
    }
}
