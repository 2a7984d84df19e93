import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A container of items. Its position is the origin of its items, which paint in layer order, a
 * later one over an earlier one of its layer. A layout made with a size covers that rectangle and
 * can fill it with a background colour.
 */
public class Layout extends LayoutItem {
    public int alignment;

    protected Vector items = new Vector();
    protected boolean focused = true;
    private int[] area;
    private int[] fill;

    public Layout() {
        super(new ItemSet());
    }

    public Layout(int x, int y, int width, int height) {
        this();
        position[0] = x;
        position[1] = y;
        area = new int[] { 0, 0, width, height };
    }

    public void add(LayoutItem item) {
        int i = items.size();
        while (i > 0 && ((LayoutItem) items.elementAt(i - 1)).layer > item.layer) {
            i--;
        }
        items.insertElementAt(item, i);
        item.parent = this;
    }

    void removeItem(LayoutItem item) {
        items.removeElement(item);
        item.parent = null;
    }

    /**
     * Hides the layout; its items stay.
     */
    public void clear() {
        hide();
    }

    /**
     * Takes every item out of the layout.
     */
    public void clearFocus() {
        LayoutItem[] all = snapshot();
        for (int i = 0; i < all.length; i++) {
            all[i].parent = null;
        }
        items.removeAllElements();
    }

    /**
     * The bounds follow the items at once, so there is nothing left to lay out.
     */
    public void layout() {
    }

    public void setBackground(int[] rgb) {
        fill = rgb;
    }

    public void setLayer(int flag, boolean on) {
        setFlag(flag, on);
    }

    public void unfocus() {
        focused = false;
    }

    public void handleKey(int keyCode) {
    }

    public void repeatKey(int keyCode) {
        handleKey(keyCode);
    }

    /**
     * Takes the layout off the screen.
     */
    public void release() {
        MainCanvas.gameCanvas.hide(this);
    }

    /**
     * Puts a layout hidden by clear back on the screen, repainted whole.
     */
    public void restoreLayout() {
        show();
        MainCanvas.gameCanvas.fullRepaint = true;
    }

    protected int[] size() {
        if (area != null) {
            return new int[] { -area[0], -area[1], area[2], area[3] };
        }
        LayoutItem[] all = snapshot();
        if (all.length == 0) {
            return new int[4];
        }
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < all.length; i++) {
            int[] bounds = all[i].getBounds();
            left = Math.min(left, bounds[0]);
            top = Math.min(top, bounds[1]);
            right = Math.max(right, bounds[0] + bounds[2]);
            bottom = Math.max(bottom, bounds[1] + bounds[3]);
        }
        return new int[] { -left, -top, right - left, bottom - top };
    }

    public void update() {
        super.update();
        LayoutItem[] all = snapshot();
        for (int i = 0; i < all.length; i++) {
            if (all[i].parent == this && all[i].isActive()) {
                all[i].update();
            }
        }
    }

    public void paint(int x, int y, Graphics g) {
        if (!isShowing()) {
            return;
        }
        if (fill != null && area != null) {
            g.setColor(fill[0], fill[1], fill[2]);
            g.fillRect(x + position[0] + area[0], y + position[1] + area[1], area[2], area[3]);
        }
        LayoutItem[] all = snapshot();
        for (int i = 0; i < all.length; i++) {
            all[i].paint(x + position[0], y + position[1], g);
        }
    }

    public LayoutItem itemAt(int x, int y) {
        if (!isShowing()) {
            return null;
        }
        LayoutItem[] all = snapshot();
        for (int i = all.length - 1; i >= 0; i--) {
            LayoutItem item = all[i].itemAt(x - position[0], y - position[1]);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    protected LayoutItem[] snapshot() {
        synchronized (items) {
            LayoutItem[] all = new LayoutItem[items.size()];
            items.copyInto(all);
            return all;
        }
    }
}
