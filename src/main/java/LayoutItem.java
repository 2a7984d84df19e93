import javax.microedition.lcdui.Graphics;

/**
 * A placed item showing an ItemSet. Its position is the point the set's anchor names (the centre
 * of an image), relative to the layout holding it. Each frame it runs its timer, timed frame,
 * motions and animation.
 */
public class LayoutItem {
    public static final byte FLAG_VISIBLE = 1;
    public static final int FLAG_ACTIVE = 1024;

    public int[] position = new int[2];
    public int layer;
    public SpriteListener listener;
    public GameMenu owner;
    public Layout parent;

    protected ItemSet itemSet;
    protected int frame;
    protected int flags = FLAG_VISIBLE | FLAG_ACTIVE;
    protected int ticks;

    short actionCode;
    byte actionKind;

    private short id;
    private int timer;
    private int frameTimer;
    private int timedFrame;
    private Constraints xMotion;
    private Constraints yMotion;
    private int[] movement;
    private byte endEvent;

    public LayoutItem() {
    }

    /**
     * The item starts on the set's current index, so items made while a list moves through a set
     * keep their own entry.
     */
    public LayoutItem(ItemSet set) {
        itemSet = set;
        frame = set == null ? 0 : set.getIndex();
    }

    public LayoutItem(int x, int y, ItemSet set) {
        this(set);
        position[0] = x;
        position[1] = y;
    }

    public ItemSet getItemSet() {
        return itemSet;
    }

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    public void setFlag(byte flag) {
        flags |= flag;
    }

    public void setFlag(int flag, boolean on) {
        if (on) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    public boolean isActive() {
        return (flags & FLAG_ACTIVE) != 0;
    }

    public void show() {
        flags |= FLAG_VISIBLE;
    }

    public void hide() {
        flags &= ~FLAG_VISIBLE;
    }

    /**
     * Shows the item on the given frame of its set; GameMenu.blinkFrame makes it blink.
     */
    public void setFrame(byte frame) {
        this.frame = frame;
        show();
    }

    /**
     * After delay frames the item turns to frame and its listener hears of it.
     */
    public void setTimedFrame(short delay, byte frame) {
        frameTimer = delay;
        timedFrame = frame;
    }

    /**
     * After frames frames the item leaves its layout and its listener gets onTimerExpired.
     */
    public void setTimer(short frames) {
        timer = frames;
    }

    public void setXMotion(Constraints motion) {
        xMotion = motion;
    }

    public void setYMotion(Constraints motion) {
        yMotion = motion;
    }

    public Constraints getXMotion() {
        return xMotion;
    }

    public Constraints getYMotion() {
        return yMotion;
    }

    /**
     * The area {left, top, right, bottom} the position may move in; leaving it ends the item.
     */
    public void setMovement(int left, int top, int right, int bottom) {
        movement = new int[] { left, top, right, bottom };
    }

    /**
     * A non-zero end event makes leaving the movement area reach the listener as onTimerExpired.
     */
    public void setEndEvent(byte event) {
        endEvent = event;
    }

    /**
     * Fire on the item, or a tap that the owner's onItemCommand does not take, calls the owner's
     * onItemAction with kind; a tap passes code to onItemCommand.
     */
    public void setAction(short code, byte kind) {
        actionCode = code;
        actionKind = kind;
    }

    /**
     * {anchor x, anchor y, width, height}.
     */
    protected int[] size() {
        return itemSet == null ? new int[4] : itemSet.getSize();
    }

    /**
     * {left, top, width, height} in the coordinates of the layout holding the item.
     */
    public int[] getBounds() {
        int[] size = size();
        return new int[] { position[0] - size[0], position[1] - size[1], size[2], size[3] };
    }

    public int getLeft() {
        return getBounds()[0];
    }

    public int getTop() {
        return getBounds()[1];
    }

    public int getRight() {
        int[] bounds = getBounds();
        return bounds[0] + bounds[2];
    }

    public int getBottom() {
        int[] bounds = getBounds();
        return bounds[1] + bounds[3];
    }

    public int getHeight() {
        return getBounds()[3];
    }

    public void setLeft(int x) {
        position[0] += x - getLeft();
    }

    public void setTop(int y) {
        position[1] += y - getTop();
    }

    public void setRight(int x) {
        position[0] += x - getRight();
    }

    public void setBottom(int y) {
        position[1] += y - getBottom();
    }

    /**
     * Takes the item out of its layout. An item that still carries an event (a running timer, or
     * no picture at all) fires it now.
     */
    public void remove() {
        detach();
        if (listener != null && (timer > 0 || itemSet == null)) {
            timer = 0;
            listener.onTimerExpired(this);
        }
    }

    void detach() {
        if (parent != null) {
            parent.removeItem(this);
        }
    }

    public void update() {
        ticks++;
        if (timer > 0 && --timer == 0) {
            detach();
            if (listener != null) {
                listener.onTimerExpired(this);
            }
            return;
        }
        if (frameTimer > 0 && --frameTimer == 0) {
            frame = timedFrame;
            if (listener != null) {
                listener.onAnimationEnd(this, timedFrame);
            }
        }
        if (xMotion != null) {
            xMotion.move();
        }
        if (yMotion != null) {
            yMotion.move();
        }
        if (movement != null && (position[0] < movement[0] || position[1] < movement[1]
                || position[0] > movement[2] || position[1] > movement[3])) {
            movement = null;
            detach();
            if (endEvent != 0 && listener != null) {
                listener.onTimerExpired(this);
            }
            return;
        }
        if (itemSet != null) {
            itemSet.animate();
        }
    }

    protected boolean isShowing() {
        return (flags & FLAG_VISIBLE) != 0 && (frame != GameMenu.blinkFrame || ticks / 4 % 2 == 0);
    }

    /**
     * Paints the item with its layout's origin at (x, y).
     */
    public void paint(int x, int y, Graphics g) {
        if (!isShowing() || itemSet == null) {
            return;
        }
        Sprite sprite = itemSet.spriteFor(frame == GameMenu.blinkFrame ? 0 : frame);
        if (sprite != null) {
            int[] size = sprite.getSize();
            sprite.paint(g, x + position[0] - size[0], y + position[1] - size[1]);
        }
    }

    /**
     * The item a tap at (x, y) reaches: this one, when it shows there and has an owner.
     */
    public LayoutItem itemAt(int x, int y) {
        int[] bounds = getBounds();
        if (owner != null && isShowing() && x >= bounds[0] && y >= bounds[1] && x < bounds[0] + bounds[2]
                && y < bounds[1] + bounds[3]) {
            return this;
        }
        return null;
    }
}
