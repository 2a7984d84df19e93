/*
 * Plays the game through key presses in the emulator and checks its private state by reflection.
 * One test runs a full game at level 2: a right answer, 50/50, a pass and four wrong answers, then
 * back to the menu. The other plays round 1 at level 0 and checks lifelines that are used up.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One MIDlet serves the class: the whole game ends in the main menu that the next test starts from.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends EmulatorTest {
    @Test
    public void aGameFromTheLevelQuestionToGameOver() {
        press(FIRE);
        untilState(7);
        assertEquals("How hard do you want to play?", message());
        assertArrayEquals(new String[] { "easy", "average", "tough", "genius" }, (String[]) get(scene(), "answers"));
        // Key 3 picks the third answer, tough, which is level 2.
        press('3');
        untilState(4);
        frames(30);
        assertEquals("Let the game commence...", message());
        untilState(7);
        assertEquals(2, number("level"));
        assertEquals(1, scene().roundType);

        // A right answer is collected onto the score.
        int points = new int[] { 20, 30, 40 }[number("difficulty")];
        answer(true);
        untilState(10);
        untilState(7);
        assertEquals(points, number("score"));

        // 50/50 wipes two wrong answers; a second one on the question only shakes the icon.
        press(STAR);
        untilState(7);
        boolean[] enabled = (boolean[]) get(scene(), "answerEnabled");
        int off = 0;
        for (int i = 0; i < 4; i++) {
            off += enabled[i] ? 0 : 1;
        }
        assertEquals(2, off);
        assertTrue(enabled[number("correctAnswer")]);
        assertEquals(2, number("fiftyLeft"));
        press(STAR);
        // Only the one frame stepped by press has run, yet the scene is already in state 8 and the
        // count has not changed.
        assertEquals(8, scene().state);
        assertEquals(2, number("fiftyLeft"));
        untilState(7);
        // Pass: the next question comes without scoring.
        String question = (String) get(scene(), "questionText");
        // The question text was read before the pass, so the new question can be told apart from
        // it.
        press(POUND);
        assertEquals(2, number("passesLeft"));
        untilState(7);
        assertFalse(question.equals(get(scene(), "questionText")));
        assertEquals(points, number("score"));

        // Four wrong answers end the game.
        for (int lives = 2; lives >= 0; lives--) {
            answer(false);
            untilState(4);
            assertEquals("Wrong! Life lost.", message());
            assertEquals(lives, number("livesLeft"));
            untilState(7);
        }
        // After three wrong answers leaving 2, 1 and 0 lives, a fourth one ends the game.
        answer(false);
        untilState(4);
        assertEquals("Wrong! It's game over for you!", message());
        assertTrue(scene().isComplete());
        Vector messages = new Vector();
        // Steps up to 2000 frames until the menu reaches state 11, gathering each new message page
        // on the way.
        for (int i = 0; i < 2000 && screen.menuState != 11; i++) {
            frames(1);
            if (scene() != null && !messages.contains(message())) {
                messages.addElement(message());
                // The final score waits for a key.
                if (message().equals("New high score...")) {
                    press(FIRE);
                }
            }
        }
        assertTrue(messages.contains("New high score..."));
        assertTrue(messages.contains(screen.getText("M_TRIV_RANK1")));
        assertTrue(messages.contains("See you again soon..."));
        assertEquals(11, screen.menuState);
        // The final score, the points of the one right answer, ends up in unlockFlags[0].
        assertEquals(points, screen.unlockFlags[0]);
    }

    @Test
    public void fourRightAnswersEndTheRoundAndLifelinesRunOut() {
        newGame(0);
        for (int q = 0; q < 4; q++) {
            untilState(7);
            answer(true);
            frames(3);
        }
        // State 25 follows the fourth right answer, with roundIndex moved to 1.
        untilState(25);
        assertEquals(1, scene().roundIndex);
        press(STAR);
        untilState(7);
        set(scene(), "passesLeft", new Integer(0));
        set(scene(), "fiftyLeft", new Integer(0));
        // With both counts forced to zero by reflection, each press only goes to state 8.
        press(POUND);
        assertEquals(8, scene().state);
        untilState(7);
        press(STAR);
        assertEquals(8, scene().state);
        untilState(7);
    }
}
