/**
 * Receives the canvas's key presses and repeats.
 */
public interface KeyListener {
    void onKeyPressed(int keyCode);

    void onKeyRepeat(int keyCode);
}
