import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;

/**
 * Starts the real MIDlet in the emulator's MIDP runtime with no window, on a 128x160 screen and a
 * record store in memory, then stops the frame loop so that each test steps the frames itself.
 */
public abstract class EmulatorTest {
    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, STAR = 42, POUND = 35;

    protected static TriviaScreen screen;

    @BeforeClass
    public static void startMidlet() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "128", "160", "--propertiesjad", "Trivia.jad", "TriviaMIDlet" });
        screen = (TriviaScreen) MainCanvas.gameCanvas;
        // The loop starts when the screen shows; once it runs, the tests take over its frames.
        for (int i = 0; i < 500 && screen.loop == null; i++) {
            Thread.sleep(20);
        }
        if (screen.loop == null) {
            throw new AssertionError("the frame loop did not start");
        }
        screen.loop = null;
        Thread.sleep(300);
    }

    /**
     * Presses and releases a key, and steps the frame that handles it.
     */
    protected static void press(int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        screen.frame();
    }

    /**
     * Moves the option list down count times and fires.
     */
    protected static void choose(int count) {
        for (int i = 0; i < count; i++) {
            press(DOWN);
        }
        press(FIRE);
        frames(2);
    }

    protected static void frames(int count) {
        for (int i = 0; i < count; i++) {
            screen.frame();
        }
    }

    protected static QuizSlotsCanvas scene() {
        return (QuizSlotsCanvas) (screen.activeScene instanceof QuizSlotsCanvas ? screen.activeScene
                : screen.overlayScene);
    }

    /**
     * Steps frames until the scene is in the given state; fails after 2000 frames.
     */
    protected static void untilState(int state) {
        for (int i = 0; i < 2000; i++) {
            if (scene() != null && scene().state == state) {
                return;
            }
            screen.frame();
        }
        throw new AssertionError("state " + state + " not reached, at " + (scene() == null ? -1 : scene().state));
    }

    /**
     * Steps frames until a round of the given type is under way, or with leave until it is over;
     * fails after 3000 frames.
     */
    protected static void untilRound(int type, boolean leave) {
        for (int i = 0; i < 3000; i++) {
            if ((scene().roundType == type) != leave) {
                return;
            }
            screen.frame();
        }
        throw new AssertionError("round " + type + (leave ? " not left" : " not reached") + ", at state " + scene().state);
    }

    /**
     * The message page on show.
     */
    protected static String message() {
        String[] pages = (String[]) get(scene(), "messagePages");
        return pages[((Integer) get(scene(), "messagePage")).intValue()];
    }

    protected static int number(String field) {
        return ((Integer) get(scene(), field)).intValue();
    }

    protected static Object get(Object target, String name) {
        try {
            Field field = field(target.getClass(), name);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void set(Object target, String name, Object value) {
        try {
            // A class stands for its static field.
            boolean type = target instanceof Class;
            field(type ? (Class) target : target.getClass(), name).set(type ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class type, String name) throws NoSuchFieldException {
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * From the main menu, option 0, then the level question answered with level 0 to 3; returns
     * when the first question of round 1 can be answered.
     */
    protected static void newGame(int level) {
        press(FIRE);
        untilState(7);
        press('1' + level);
        untilState(7);
    }

    /**
     * Presses the key of the right answer, or of a wrong one.
     */
    protected static void answer(boolean right) {
        int correct = number("correctAnswer");
        boolean[] enabled = (boolean[]) get(scene(), "answerEnabled");
        int pick = correct;
        for (int i = 0; !right && i < 4; i++) {
            if (i != correct && enabled[i]) {
                pick = i;
            }
        }
        press('1' + pick);
    }
}
