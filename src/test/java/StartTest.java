/*
 * Checks the screen right after start: the main list, in menu state 11, sits over a scene holding
 * the splash and high score layers, with five options and the first one selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends EmulatorTest {
    @Test
    public void startShowsTheMainMenuAndTheKeysMoveThroughIt() {
        assertEquals(11, screen.menuState);
        assertTrue(screen.activeScene.items.contains(screen.splashLayer));
        assertTrue(screen.activeScene.items.contains(screen.hiscoreLayer));
        // New game, continue, instructions, sound and quit; about only when unlocked.
        assertEquals(5, screen.optionCount);
        assertSame(screen.optionSprites[0], screen.optionSet.getSprite());
        press(DOWN);
        assertSame(screen.optionSprites[1], screen.optionSet.getSprite());
        // Up from the first option wraps round to the end of the list instead of stopping.
        press(UP);
        press(UP);
        assertSame(screen.optionSprites[5], screen.optionSet.getSprite());
    }
}
