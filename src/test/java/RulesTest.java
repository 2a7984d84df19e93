/*
 * Calls private rules of a running game's scene by name and checks them against numbers chosen by
 * hand: question queues, level scaling, score collection, lifeline thresholds, text paging, ranks,
 * dart scoring, the zero bet and the slot machine. The setup starts a game only when no scene
 * exists, so values one test writes into the scene can carry over to the next. run, put and dart
 * wrap the base class's call and set with the argument types each rule needs.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on a running game's scene.
 */
public class RulesTest extends EmulatorTest {
    /**
     * These are the parameter type lists for the reflective calls: no arguments, or one int.
     */
    private static final Class[] NONE = new Class[0];
    private static final Class[] INT = new Class[] { int.class };

    @Before
    public void game() {
        if (scene() == null) {
            newGame(0);
        }
    }

    private static Object run(String method) {
        return call(scene(), method, NONE, new Object[0]);
    }

    private static Object run(String method, int value) {
        return call(scene(), method, INT, new Object[] { new Integer(value) });
    }

    private static void put(String field, int value) {
        set(scene(), field, new Integer(value));
    }

    private static int dart(int dx, int dy) {
        return ((Integer) call(scene(), "dartScore", new Class[] { int.class, int.class },
                new Object[] { new Integer(dx), new Integer(dy) })).intValue();
    }

    @Test
    public void answersAreShuffledAndTheRightOneIsFound() throws Exception {
        // Twenty times, the head of category 1's queue is taken. Its right answer must sit at
        // correctAnswer among the four shown, and sorting both arrays shows that the shown answers
        // are exactly the question's four.
        for (int i = 0; i < 20; i++) {
            Vector queue = ((Vector[]) get(scene(), "questionQueues"))[1];
            Question question = Question.fromBytes((byte[]) queue.elementAt(0));
            int pointer = scene().questionPointers[1];
            run("takeQuestion", 1);
            String[] answers = (String[]) get(scene(), "answers");
            assertEquals(question.getAnswer(), answers[number("correctAnswer")]);
            String[] all = new String[] { question.getAnswer(), question.getWrongAnswers()[0],
                    question.getWrongAnswers()[1], question.getWrongAnswers()[2] };
            String[] shown = (String[]) answers.clone();
            Arrays.sort(all);
            Arrays.sort(shown);
            assertArrayEquals(all, shown);
            // The pointer wraps at the category's count, so at count - 1 it next becomes 0.
            assertEquals((pointer + 1) % scene().questionCounts[1], scene().questionPointers[1]);
        }
    }

    @Test
    public void theQuestionQueueWrapsAtTheEndOfItsFile() throws Exception {
        // With the pointer three before the end and the queue emptied, loading 25 reads the last
        // three questions of the file and then wraps to its start. So index 3 holds the file's
        // first question.
        int count = scene().questionCounts[2];
        scene().questionPointers[2] = count - 3;
        ((Vector[]) get(scene(), "questionQueues"))[2] = new Vector();
        call(scene(), "loadQuestions", new Class[] { short.class, int.class }, new Object[] { new Short((short) 25), new Integer(2) });
        Vector queue = ((Vector[]) get(scene(), "questionQueues"))[2];
        assertEquals(25, queue.size());
        // The file opens with an int ahead of its questions, and that int is skipped here.
        java.io.DataInputStream file = new java.io.DataInputStream(getClass().getResourceAsStream("/questions_2.dat"));
        file.readInt();
        String first = Question.read(file).getText();
        assertEquals(first, Question.fromBytes((byte[]) queue.elementAt(3)).getText());
    }

    @Test
    public void theLevelAgesTheChancesAndRaisesThePoints() {
        put("easyPoints", 10);
        put("averagePoints", 20);
        put("toughPoints", 30);
        put("bonusPoints", 10);
        put("easyChance", 90);
        put("averageChance", 90);
        put("roundNumber", 0);
        // With these starting values, level 2 sets easyChance to 20 and averageChance to 60, and
        // raises easy, tough and bonus points by 10 each, while roundNumber stays 0.
        run("setDifficulty", 2);
        assertEquals(20, number("easyChance"));
        assertEquals(60, number("averageChance"));
        assertEquals(0, number("roundNumber"));
        assertEquals(20, number("easyPoints"));
        assertEquals(40, number("toughPoints"));
        assertEquals(20, number("bonusPoints"));
        // From 20 and 60, thirty calls to ageChances bring both chances down to 10.
        for (int i = 0; i < 30; i++) {
            run("ageChances");
        }
        assertEquals(10, number("easyChance"));
        assertEquals(10, number("averageChance"));
    }

    @Test
    public void collectionMovesAFiftiethATickAndEndsExactly() {
        // Each tick moves a fiftieth of pointsToCollect, rounded down. For 120 that is 2 on the
        // first tick, and sixty ticks of 2 reach 120 exactly, after which the scene is in state 4.
        int score = number("score");
        put("pointsToCollect", 120);
        put("roundPoints", 120);
        scene().state = 10;
        set(scene(), "scorePicker", new Picker(0, 0, 7, (ItemSet) get(scene(), "digitsSet")));
        scene().tick();
        assertEquals(score + 2, number("score"));
        for (int i = 0; i < 59; i++) {
            scene().tick();
        }
        assertEquals(score + 120, number("score"));
        assertEquals(4, scene().state);
        // For -7 a fiftieth rounds to 0, yet seven ticks take all 7 points, so each tick moves at
        // least one. The score ends 120 - 7 = 113 above its start, and roundPoints ends at 0.
        put("pointsToCollect", -7);
        put("roundPoints", -7);
        scene().state = 10;
        for (int i = 0; i < 7; i++) {
            scene().tick();
        }
        assertEquals(score + 113, number("score"));
        assertEquals(0, number("roundPoints"));
    }

    @Test
    public void thresholdsGiveOneLifelineEachPerCall() {
        put("fiftyLeft", 0);
        put("passesLeft", 0);
        put("livesLeft", 0);
        put("fiftyThreshold", 250);
        put("passThreshold", 500);
        put("lifeThreshold", 1000);
        // From 240 to 510 the score crosses 250 and 500 but not 1000, so one fifty-fifty and one
        // pass are given and both thresholds double, to 500 and 1000. Even though 510 also passes
        // the new fifty threshold of 500, the call gives only one.
        put("scoreBefore", 240);
        put("score", 510);
        assertEquals(Boolean.TRUE, run("checkThresholds"));
        assertEquals(1, number("fiftyLeft"));
        assertEquals(1, number("passesLeft"));
        assertEquals(0, number("livesLeft"));
        assertEquals(500, number("fiftyThreshold"));
        assertEquals(1000, number("passThreshold"));
        // From 510 to 520 no threshold lies between the two scores, so the call returns false.
        put("scoreBefore", 510);
        put("score", 520);
        assertEquals(Boolean.FALSE, run("checkThresholds"));
    }

    @Test
    public void longTextSplitsIntoPagesAndNumbersPad() {
        // The ten words fall into pages of four, four and two, and each page but the last ends in
        // "...".
        call(scene(), "splitText", new Class[] { String.class, int.class }, new Object[] { "a b c d e f g h i j", new Integer(3) });
        assertArrayEquals(new String[] { "a b c d...", "e f g h...", "i j " }, (String[]) get(scene(), "messagePages"));
        // padNumber fills with zeros up to the width, counting the minus sign, so -5 at width 4
        // becomes "00-5"; a number wider than the width keeps all its digits.
        assertEquals("00-5", QuizSlotsCanvas.padNumber(-5, 4));
        assertEquals("000042", QuizSlotsCanvas.padNumber(42, 6));
        assertEquals("1234567", QuizSlotsCanvas.padNumber(1234567, 6));
        // A long question gets more than one page, each fitting the box.
        call(scene(), "showMessage", new Class[] { String.class }, new Object[] { "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty twentyone twentytwo" });
        String[] pages = (String[]) get(scene(), "messagePages");
        assertTrue(pages.length > 1);
        assertTrue(QuizSlotsCanvas.font.getWidth(pages[0], QuizSlotsCanvas.titleFont) <= QuizSlotsCanvas.TEXT_LIMIT);
        // The blinking arrow marks more pages, and right cycles them.
        LayoutItem arrow = (LayoutItem) get(scene(), "moreArrow");
        // The arrow hides on alternate runs of four ticks, so it counts as present when it is
        // showing or when ticks / 4 is odd; its frame is the menu's shared blinkFrame.
        assertTrue(arrow.isShowing() || arrow.ticks / 4 % 2 == 1);
        assertEquals(GameMenu.blinkFrame, arrow.frame);
        // Right pages the message only with the scene in state 7.
        scene().state = 7;
        press(RIGHT);
        assertEquals(1, number("messagePage"));
    }

    @Test
    public void ranksFollowTheScoreBands() {
        // The second rank starts at 50; 9999 already earns the eleventh, and 10000 keeps it.
        int[] scores = new int[] { 49, 50, 9999 };
        String[] ranks = new String[] { "M_TRIV_RANK1", "M_TRIV_RANK2", "M_TRIV_RANK11" };
        for (int i = 0; i < scores.length; i++) {
            put("score", scores[i]);
            run("showRank");
            assertEquals(screen.getText(ranks[i]), message());
        }
        put("score", 10000);
        run("showRank");
        assertEquals(screen.getText("M_TRIV_RANK11"), message());
    }

    @Test
    public void dartsScoreByRingAndSector() {
        // By distance from the centre: up to 3 scores 50, 4 to 6 scores 25, 10 gives a single, 25
        // a treble (33 is 3 × 11), 40 to 44 a double (22), and 45 misses. Positive dx, which is an
        // aim left of the centre, lies in sector 11.
        assertEquals(50, dart(0, 0));
        assertEquals(50, dart(3, 0));
        assertEquals(25, dart(4, 0));
        assertEquals(25, dart(6, 0));
        assertEquals(11, dart(10, 0));
        assertEquals(33, dart(25, 0));
        assertEquals(22, dart(40, 0));
        assertEquals(22, dart(44, 0));
        assertEquals(0, dart(45, 0));
        // Up is 20, right 6 and down 3; the sector edge lies 9 degrees from a direction.
        assertEquals(20, dart(0, 10));
        assertEquals(6, dart(-10, 0));
        assertEquals(3, dart(0, -10));
        // At dx 20 and dy 3 the angle is about 8.5 degrees, still in 11; at dy 4 it is about 11.3
        // degrees, past the 9-degree edge, so it falls in 14.
        assertEquals(11, dart(20, 3));
        assertEquals(14, dart(20, 4));
        // arcTan is odd: it gives 0 at 0, and a negative argument gives the negated result.
        assertEquals(0, QuizSlotsCanvas.arcTan(0));
        assertEquals(-QuizSlotsCanvas.arcTan(4096), QuizSlotsCanvas.arcTan(-4096));
        // angleOf is checked against fixed values for the points (0, 5) and (-5, 0).
        assertEquals(new Integer(6433), call(scene(), "angleOf", new Class[] { int.class, int.class }, new Object[] { new Integer(0), new Integer(5) }));
        assertEquals(new Integer(12867), call(scene(), "angleOf", new Class[] { int.class, int.class }, new Object[] { new Integer(-5), new Integer(0) }));
    }

    @Test
    public void aZeroStakeIsChickenAndSkipsTheRound() {
        // A zero stake ends the bet as "Chicken!" after FIRE. The next FIRE moves roundIndex to
        // the next of eight rounds, wrapping to 0 after 7.
        int round = scene().roundIndex;
        put("stake", 0);
        run("startBet");
        press(FIRE);
        assertEquals("Chicken!", message());
        // A key ends the wait at once.
        press(FIRE);
        assertEquals((round + 1) % 8, scene().roundIndex);
    }

    @Test
    public void slotsPayAndPickTheirTargets() throws Exception {
        put("score", 0);
        run("startSlots");
        LayoutItem[][] reels = (LayoutItem[][]) get(scene(), "reelItems");
        int[] payouts = new int[3];
        int[][] symbols = new int[][] { { 0, 0, 0 }, { 6, 6, 1 }, { 1, 2, 2 } };
        for (int i = 0; i < 3; i++) {
            // roundPoints is cleared before each payout, so each entry in payouts is the pay for
            // that set of middle symbols alone.
            put("roundPoints", 0);
            for (int reel = 0; reel < 3; reel++) {
                reels[reel][1].setId((short) symbols[i][reel]);
            }
            run("slotsPayout");
            payouts[i] = number("roundPoints");
        }
        assertArrayEquals(new int[] { 110, 10, 0 }, payouts);
        // The last spin left less than 10 credit: the machine closes.
        assertEquals("Not enough points to spin again!", message());

        // After three offers in a row a held pair is completed.
        put("holdStreak", 3);
        // With three offers behind it and reels 0 and 1 held on symbol 4, pickReels sets the free
        // reel's target to 4 as well.
        boolean[] held = (boolean[]) get(scene(), "reelHeld");
        held[0] = true;
        held[1] = true;
        set(scene(), "reelTargets", new int[] { 4, 4, 1 });
        run("pickReels");
        assertArrayEquals(new int[] { 4, 4, 4 }, (int[]) get(scene(), "reelTargets"));
        // A forced pair: random(odds) is 0, and the weighted roll 0 is the best symbol.
        set(MainCanvas.class, "generator", new Random() {
            // Only nextInt() is overridden, so every draw made through it returns 0; with no
            // streak and no held reels, pickReels then sets all targets to 0.
            public int nextInt() {
                return 0;
            }
        });
        put("holdStreak", 0);
        held[0] = false;
        held[1] = false;
        // The stub is swapped back right after this call and before the assert, so a failing check
        // cannot leave it in place for later tests.
        run("pickReels");
        set(MainCanvas.class, "generator", new Random());
        assertArrayEquals(new int[] { 0, 0, 0 }, (int[]) get(scene(), "reelTargets"));
    }
}
