import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the trivia screen, shows it and plays the title.
 */
public class TriviaMIDlet extends MIDlet {
    private TriviaScreen screen;

    protected void startApp() {
        if (screen == null) {
            MainCanvas.application = this;
            screen = new TriviaScreen();
            Display.getDisplay(this).setCurrent(screen);
            // The frame loop may already run once the screen shows.
            synchronized (screen) {
                screen.playTitle();
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
