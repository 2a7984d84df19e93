import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frames an item shows. The index picks a sprite, as a list's selection does; the frame is the
 * animation frame, which moves on by itself every frameDelay frames while an item shows the set.
 */
public class ItemSet {
    private Sprite[] items;
    private int index;
    private int frame;
    private int frameDelay;
    private int delayCount;

    public ItemSet() {
        items = new Sprite[0];
    }

    /**
     * An empty set to add sprites to; an animated one moves on a frame every frame.
     */
    public ItemSet(boolean animated) {
        this();
        frameDelay = animated ? 1 : 0;
    }

    public ItemSet(Sprite sprite) {
        items = new Sprite[] { sprite };
    }

    public ItemSet(Image image) {
        this(new SpriteFrame(0, 0, image, new int[] { 0, 0, image == null ? 0 : image.getWidth(),
                image == null ? 0 : image.getHeight() }, null));
    }

    public ItemSet(Image image, int x, int y, int width, int height, int count) {
        this(image, x, y, width, height, count, 0, Integer.MAX_VALUE);
    }

    /**
     * count frames of width x height from (x, y), columns to a row, moving on every delay frames.
     */
    public ItemSet(Image image, int x, int y, int width, int height, int count, int delay, int columns) {
        items = new Sprite[count];
        for (int i = 0; i < count; i++) {
            items[i] = new SpriteFrame(0, 0, image, new int[] { x + (i % columns) * width,
                    y + (i / columns) * height, width, height }, null);
        }
        frameDelay = delay;
    }

    public void add(Sprite sprite) {
        Sprite[] grown = new Sprite[items.length + 1];
        System.arraycopy(items, 0, grown, 0, items.length);
        grown[items.length] = sprite;
        items = grown;
    }

    /**
     * Finishes a set built with add: the index is brought inside the sprites it now has.
     */
    public void build() {
        if (index >= items.length) {
            index = items.length - 1;
        }
        if (index < 0) {
            index = 0;
        }
    }

    public Sprite[] getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Sprite getSprite() {
        return items[index];
    }

    public Sprite getSource() {
        return items[0];
    }

    public int[] getSize() {
        return items.length == 0 ? new int[4] : items[0].getSize();
    }

    public void setFrame(int frame) {
        this.frame = items.length == 0 ? 0 : frame % items.length;
    }

    public void nextFrame() {
        setFrame(frame + 1);
    }

    public void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    /**
     * Starts the current frame's delay again, so it shows for a whole delay.
     */
    public void refresh() {
        delayCount = 0;
    }

    /**
     * Back to the first frame with a fresh delay, for sprites whose content changed.
     */
    public void update() {
        frame = 0;
        delayCount = 0;
    }

    /**
     * The sprite an item with the given frame shows: the set's frame counts on from it.
     */
    public Sprite spriteFor(int base) {
        return items.length == 0 ? null : items[(base + frame) % items.length];
    }

    public void animate() {
        if (frameDelay > 0 && ++delayCount >= frameDelay) {
            delayCount = 0;
            nextFrame();
        }
    }

    /**
     * Draws the current frame with its anchor at (x, y).
     */
    public void draw(Graphics g, int x, int y) {
        Sprite sprite = spriteFor(0);
        if (sprite != null) {
            int[] size = sprite.getSize();
            sprite.paint(g, x - size[0], y - size[1]);
        }
    }

    public void dispose() {
        for (int i = 0; i < items.length; i++) {
            items[i].dispose();
        }
    }
}
