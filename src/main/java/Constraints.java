import java.util.Hashtable;

/**
 * Settings by key for an item's behaviour on one axis. Keys that nothing reads are kept all the
 * same.
 */
public class Constraints {
    private Hashtable values = new Hashtable();

    public void set(int key, int value) {
        values.put(new Integer(key), new Integer(value));
    }

    public int get(int key) {
        Integer value = (Integer) values.get(new Integer(key));
        return value == null ? 0 : value.intValue();
    }

    /**
     * Called every frame for the item that holds these constraints.
     */
    public void move() {
    }
}
