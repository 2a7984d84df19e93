/*
 * Runs as four steps on one game: NAME_ASCENDING makes the a-to-d method names the play order, and
 * only the first test starts a game, so each later test picks up where the previous one stopped.
 * Each test notes the score when its round opens, then checks after the round that exactly the
 * round's points were added.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game plays through the special rounds in the order of roundSequence: slots, quickfire,
 * darts and bet, each after a question round.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundsTest extends EmulatorTest {
    /**
     * Answers a question round right and waits for the round of the given type.
     */
    private static void questionRoundThen(int type) {
        untilRound(1, false);
        for (int q = 0; q < 4; q++) {
            untilState(7);
            answer(true);
            frames(3);
        }
        untilRound(type, false);
    }

    @Test
    public void aSlots() {
        newGame(0);
        questionRoundThen(5);
        untilState(25);
        int score = number("score");
        // '9' is ignored in state 25, # moves to state 19, and * puts 10 points into a spin,
        // leaving roundPoints at -10 while the reels turn in state 20.
        press('9');
        assertEquals(25, scene().state);
        press(POUND);
        assertEquals(19, scene().state);
        press(STAR);
        assertEquals(-10, number("roundPoints"));
        assertEquals(20, scene().state);
        untilState(19);
        // Once the reels stop, the middle row of each reel shows the target symbol picked for it.
        int[] targets = (int[]) get(scene(), "reelTargets");
        LayoutItem[][] reels = (LayoutItem[][]) get(scene(), "reelItems");
        for (int i = 0; i < 3; i++) {
            assertEquals(targets[i], reels[i][1].getId());
        }
        // With every reel held the spin pays at once on the same symbols.
        set(scene(), "holdAllowed", Boolean.TRUE);
        // Keys 1, 2 and 3 hold the three reels, so the spin settles within a frame with the
        // symbols unchanged.
        press('1');
        press('2');
        press('3');
        int before = number("roundPoints");
        press(STAR);
        frames(1);
        assertEquals(19, scene().state);
        for (int i = 0; i < 3; i++) {
            assertEquals(targets[i], reels[i][1].getId());
        }
        // Adding back the 10-point spin cost gives the win. For example, from -10 a spin that pays
        // 30 leaves 10, and 10 - (-10) + 10 = 30. When nothing is won, the message is not checked.
        int won = number("roundPoints") - before + 10;
        assertEquals(won > 0 ? "You scored " + won : message(), message());
        int net = number("roundPoints");
        // # leaves the machine, the message reports the round's net points, and that net is later
        // added to the score.
        press(POUND);
        assertEquals(net >= 0 ? "You won " + net + " points." : "You lost " + -net + " points.", message());
        untilRound(5, true);
        assertEquals(score + net, number("score"));
    }

    @Test
    public void bQuickfire() {
        questionRoundThen(2);
        untilState(4);
        assertEquals("Quickfire round. Press a key when you're ready...", message());
        int score = number("score");
        press(FIRE);
        untilState(7);
        assertEquals(0, number("difficulty"));
        // While a question is shown, the time drops by one per frame.
        int time = number("timeLeft");
        frames(3);
        assertEquals(time - 3, number("timeLeft"));
        answer(true);
        untilState(7);
        // One right answer in quickfire is worth 10 points.
        assertEquals(10, number("roundPoints"));
        assertEquals(89, number("quickfireTime"));
        // With no answer given, the test waits at most 200 frames for the time to run out.
        for (int i = 0; i < 200 && scene().state == 7; i++) {
            frames(1);
        }
        assertEquals("Out of time - quickfire round over", message());
        untilRound(2, true);
        assertEquals(score + 10, number("score"));
    }

    @Test
    public void cDarts() {
        questionRoundThen(4);
        untilState(4);
        int score = number("score");
        press(FIRE);
        int total = 0;
        // For each dart, FIRE in state 15 and again in state 16 sets aimX and aimY; the test waits
        // 4, 5 and then 6 frames before the first press.
        for (int dart = 0; dart < 3; dart++) {
            untilState(15);
            frames(4 + dart);
            press(FIRE);
            assertEquals(16, scene().state);
            frames(6);
            press(FIRE);
            assertEquals(17, scene().state);
            int aimX = number("aimX");
            int aimY = number("aimY");
            LayoutItem dartItem = (LayoutItem) get(scene(), "dartItem");
            int before = number("roundPoints");
            // While the dart flies in state 17, its bottom never rises above the aim line, and it
            // stops at aimX and within a pixel of aimY.
            for (int i = 0; i < 100 && scene().state == 17; i++) {
                frames(1);
                if (scene().state == 17) {
                    assertTrue(dartItem.getBottom() >= aimY);
                }
            }
            // Its bottom stops on the aim, to the pixel that the odd height rounds away.
            assertEquals(aimY, dartItem.getBottom(), 1);
            assertEquals(aimX, dartItem.position[0]);
            total += number("roundPoints") - before;
            // Each dart earns dartScore of its aim measured from the board centre, taken as the
            // centre minus the aim on both axes.
            assertEquals(call(scene(), "dartScore", new Class[] { int.class, int.class },
                    new Object[] { new Integer(QuizSlotsCanvas.dartCenterX - aimX), new Integer(QuizSlotsCanvas.dartCenterY - aimY) }),
                    new Integer(number("roundPoints") - before));
        }
        untilState(4);
        assertEquals("You scored " + total, message());
        untilRound(4, true);
        assertEquals(score + total, number("score"));
    }

    @Test
    public void dBet() {
        questionRoundThen(3);
        untilState(9);
        int score = number("score");
        // Down at a stake of 0 leaves it at 0, and the first frame with up held adds 5.
        press(DOWN);
        assertEquals(0, number("stake"));
        // A held key repeats the step once the press is over 500 ms old.
        screen.keyPressed(UP);
        frames(1);
        assertEquals(5, number("stake"));
        set(scene(), "lastKeyTime", new Long(System.currentTimeMillis() - 600));
        // Moving lastKeyTime 600 ms into the past makes the next frame treat the key as held that
        // long, so the stake steps to 10.
        frames(1);
        assertEquals(10, number("stake"));
        screen.keyReleased(UP);
        for (int i = 0; i < 80; i++) {
            press(UP);
        }
        // Up steps while the stake is below both the score and 250.
        assertEquals(Math.min((score + 4) / 5 * 5, 250), number("stake"));
        // Stepping down by 5 from a multiple of 5 stops at exactly 10 when the stake is above
        // that.
        for (int i = 0; i < 80 && number("stake") > 10; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("You've bet 10 points.", message());
        untilState(7);
        // A wrong answer costs the whole stake.
        answer(false);
        untilState(4);
        assertEquals("Wrong! You lost 10 points.", message());
        untilRound(3, true);
        assertEquals(score - 10, number("score"));
    }
}
