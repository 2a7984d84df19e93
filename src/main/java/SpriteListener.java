/**
 * Receives an item's events: its timer running out, a motion reaching a limit that carries an
 * event, and a timed frame ending.
 */
public interface SpriteListener {
    void onTimerExpired(LayoutItem item);

    boolean onMotion(LayoutItem item, int axis, int event);

    void onAnimationEnd(LayoutItem item, int frame);
}
