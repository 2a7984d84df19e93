/**
 * Receives a result, such as a list being told to show its current entry again (code 6).
 */
public interface CommandListener {
    void onResult(Object source, int code);
}
