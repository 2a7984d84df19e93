/**
 * Moves an item along axis 15 (x) or 16 (y): key 0 is the upper limit, 1 the lower limit, 3 the
 * step per frame and 4 the event sent to the listener's onMotion on reaching the limit ahead, where
 * the item then stops. With no event the item bounces between its limits.
 */
public class MotionConstraints extends Constraints {
    private LayoutItem item;
    private int axis;

    public MotionConstraints(LayoutItem item, int axis) {
        this.item = item;
        this.axis = axis;
        set(0, 32767);
        set(1, -32768);
    }

    public void move() {
        int step = get(3);
        if (step == 0) {
            return;
        }
        int coordinate = axis == 15 ? 0 : 1;
        int next = item.position[coordinate] + step;
        int limit = step > 0 ? get(0) : get(1);
        if (step > 0 ? next >= limit : next <= limit) {
            item.position[coordinate] = limit;
            int event = get(4);
            if (event != 0) {
                set(3, 0);
                if (item.listener != null) {
                    item.listener.onMotion(item, axis, event);
                }
            } else {
                set(3, -step);
            }
            return;
        }
        item.position[coordinate] = next;
    }
}
