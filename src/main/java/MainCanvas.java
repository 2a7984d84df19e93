import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The engine canvas: the layouts on screen, the frame loop that updates and paints them, the keys,
 * the sound player, images, random numbers and the fixed-point helpers.
 */
public class MainCanvas extends Canvas implements Runnable {
    public static int width;
    public static int height;

    public static MIDlet application;
    public static MainCanvas gameCanvas;
    // The canvas's frame loop keeps the game's time; setDelay sets its frame length.
    public static MainCanvas timer;
    public static SoundPlayer sound = new SoundPlayer();

    // The part of the screen repainted each frame, {left, top, width, height}.
    public static int[] dirtyRect;
    public static int[] panelColor = new int[] { 32, 16, 8 };

    // Fixed point with 12 fraction bits.
    public static final int FIXED_ONE = 4096;
    private static final int FIXED_PI = 12868;

    public static int padding = 2;
    public static int gap = 2;

    private static Random generator = new Random();

    public boolean soundOn = true;
    public boolean fullRepaint = true;
    // Set while the phone has put the canvas away; the frame loop then updates nothing.
    public boolean active = false;
    public int sleepTime = 50;
    public boolean fullScreen = false;
    public int contentY;
    // The part of the screen a full repaint covers.
    public int[] screenRect;
    public int softKeys;
    // The layer lists show on, above the scene.
    public int layer;

    private Vector shown = new Vector();
    private int[] background;
    private Vector heldKeys = new Vector();
    // Keys and taps wait here for the frame loop, so that the game runs on its thread alone.
    private Vector events = new Vector();
    Thread loop;

    // The screen size is known before GameMenu's and QuizSlotsCanvas's static layout values are set.
    static {
        Canvas probe = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        probe.setFullScreenMode(true);
        width = probe.getWidth();
        height = probe.getHeight();
        dirtyRect = new int[] { 0, 0, width, height };
    }

    /**
     * A width or height of -1 keeps the phone's screen size.
     */
    public MainCanvas(MIDlet midlet, int width, int height) {
        application = midlet;
        if (width > 0) {
            MainCanvas.width = width;
        }
        if (height > 0) {
            MainCanvas.height = height;
        }
        gameCanvas = this;
        timer = this;
        screenRect = new int[] { 0, 0, MainCanvas.width, MainCanvas.height };
    }

    public static MIDlet midlet() {
        return application;
    }

    public MainCanvas getDisplay() {
        return this;
    }

    public void setDelay(int delay) {
        sleepTime = delay;
    }

    public void layout() {
        if (contentY <= 0) {
            contentY = height;
        }
    }

    public void show(Layout layout) {
        if (layout == null || shown.contains(layout)) {
            return;
        }
        // Layouts paint in layer order, and a later one paints over an earlier one of its layer.
        int i = shown.size();
        while (i > 0 && ((Layout) shown.elementAt(i - 1)).layer > layout.layer) {
            i--;
        }
        shown.insertElementAt(layout, i);
        fullRepaint = true;
    }

    public void hide(Layout layout) {
        shown.removeElement(layout);
        fullRepaint = true;
    }

    public void setBackground(int[] rgb) {
        background = rgb;
        fullRepaint = true;
    }

    /**
     * The background colour now in use, for setBackground to put back later.
     */
    public int[] getBackground() {
        return background;
    }

    public void flush() {
        serviceRepaints();
    }

    public void resetView() {
        dirtyRect = new int[] { 0, 0, width, height };
        fullRepaint = true;
    }

    /**
     * The soft keys' labels; the full-screen canvas shows none of its own, so they are only kept.
     */
    public void setSoftKeys(int keys) {
        softKeys = keys;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void onResult(Object source, int code) {
        fullRepaint = true;
    }

    public void repaintNow() {
        repaint();
        serviceRepaints();
    }

    public void quit() {
        loop = null;
        sound.stop();
        application.notifyDestroyed();
    }

    public void updateScroll() {
        repaintNow();
    }

    protected void showNotify() {
        setFullScreenMode(fullScreen);
        layout();
        active = false;
        fullRepaint = true;
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void hideNotify() {
        active = true;
        heldKeys.removeAllElements();
    }

    public void run() {
        Thread thread = Thread.currentThread();
        while (loop == thread) {
            long start = System.currentTimeMillis();
            frame();
            long rest = sleepTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame: the keys and taps since the last are handled, the items of every active layout
     * are updated, the scene's tick runs, then the screen is painted.
     */
    public synchronized void frame() {
        while (!events.isEmpty()) {
            int[] event = (int[]) events.elementAt(0);
            events.removeElementAt(0);
            switch (event[0]) {
                case 0:
                    ((KeyListener) this).onKeyPressed(event[1]);
                    break;
                case 1:
                    ((KeyListener) this).onKeyRepeat(event[1]);
                    break;
                default:
                    tap(event[1], event[2]);
            }
        }
        if (!active) {
            Layout[] layouts = new Layout[shown.size()];
            shown.copyInto(layouts);
            for (int i = 0; i < layouts.length; i++) {
                if (layouts[i].isActive()) {
                    layouts[i].update();
                    if (layouts[i] instanceof Scene) {
                        ((Scene) layouts[i]).tick();
                    }
                }
            }
        }
        updateScroll();
    }

    protected void paint(Graphics g) {
        int[] rect = fullRepaint ? screenRect : dirtyRect;
        fullRepaint = false;
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        if (background != null) {
            g.setColor(background[0], background[1], background[2]);
            g.fillRect(0, 0, width, height);
        }
        Layout[] layouts = new Layout[shown.size()];
        shown.copyInto(layouts);
        for (int i = 0; i < layouts.length; i++) {
            layouts[i].paint(0, 0, g);
        }
    }

    /**
     * The soft keys answer 15 (left) and 17 (right), and a key with no game action its own code.
     */
    public int getGameAction(int keyCode) {
        if (keyCode == -6) {
            return 15;
        }
        if (keyCode == -7) {
            return 17;
        }
        int action = 0;
        try {
            action = super.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        return action != 0 ? action : keyCode;
    }

    public boolean isKeyHeld(int code) {
        for (int i = 0; i < heldKeys.size(); i++) {
            int keyCode = ((Integer) heldKeys.elementAt(i)).intValue();
            if (keyCode == code || getGameAction(keyCode) == code) {
                return true;
            }
        }
        return false;
    }

    protected void keyPressed(int keyCode) {
        heldKeys.addElement(new Integer(keyCode));
        events.addElement(new int[] { 0, keyCode });
    }

    protected void keyRepeated(int keyCode) {
        events.addElement(new int[] { 1, keyCode });
    }

    protected void keyReleased(int keyCode) {
        heldKeys.removeElement(new Integer(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        events.addElement(new int[] { 2, x, y });
    }

    /**
     * A tap goes to the topmost item under it that has an owner: first as a command, then, when the
     * owner does not take that, as the item's action.
     */
    private void tap(int x, int y) {
        for (int i = shown.size() - 1; i >= 0; i--) {
            LayoutItem item = ((Layout) shown.elementAt(i)).itemAt(x, y);
            if (item != null) {
                if (!item.owner.onItemCommand(item, item.actionCode, x, y) && item.actionKind != 0) {
                    item.owner.onItemAction(item, item.actionKind);
                }
                return;
            }
        }
    }

    public static Image readImage(String name) throws Exception {
        return Image.createImage("/" + name);
    }

    public static Image createImage(int width, int height, int color) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static int random(int range) {
        return (generator.nextInt() >>> 1) % range;
    }

    public static boolean chance(int percent) {
        return random(100) < percent;
    }

    public static int scale(int value) {
        return value * width / 128;
    }

    public static int sum(int a, int b) {
        return a + b;
    }

    public static int toFixed(int value) {
        return value << 12;
    }

    public static int fromFixed(int value) {
        return value >> 12;
    }

    public static int mulFixed(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static int divFixed(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    /**
     * Fixed-point radians to fixed-point degrees.
     */
    public static int toDegrees(int radians) {
        return (int) ((long) radians * 180 * FIXED_ONE / FIXED_PI);
    }

    public static int vectorLength(int[] vector) {
        long x = vector[0];
        long y = vector[1];
        return (int) Math.sqrt((double) (x * x + y * y));
    }

    /**
     * The engine keeps no lookup tables: vectorLength and the fixed-point helpers compute directly.
     */
    public static void initTables() {
    }
}
