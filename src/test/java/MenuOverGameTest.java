/*
 * Checks the menu that opens over a running game: key '0' lays it over the scene and pauses it,
 * and each option resumes the same scene, goes through the instructions and back, or sends the
 * game on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuOverGameTest extends EmulatorTest {
    @Test
    public void theMenuOverARunningGame() {
        newGame(0);
        QuizSlotsCanvas game = scene();
        press('0');
        assertSame(game, screen.overlayScene);
        assertFalse(game.isActive());
        assertEquals(11, screen.menuState);
        // Continue, instructions, sound and option 5.
        assertEquals(4, screen.optionCount);
        // Option 0 resumes the very scene object that was paused rather than building a new one.
        choose(0);
        assertSame(game, screen.activeScene);
        assertTrue(game.isActive());
        assertEquals(7, screen.menuState);
        press('0');
        choose(1);
        assertEquals(4, screen.menuState);
        press(FIRE);
        assertEquals(11, screen.menuState);
        assertSame(game, screen.overlayScene);
        assertTrue(game.isShowing());
        choose(3);
        assertSame(game, screen.activeScene);
        assertEquals(7, game.state);
    }

}
