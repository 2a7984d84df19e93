/*
 * Plays a game far enough to be saved, loses it, and checks that continue restores the saved
 * fields, and that the pointers saved in the "pointers" record move each category past the
 * questions used. The second test feeds loadSave a settings record that is empty, then one only
 * four bytes long.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class SaveTest extends EmulatorTest {
    @Test
    public void continueRestoresTheSavedGameAndQuestionsGoOnUnseen() throws Exception {
        // Nothing saved: continue starts a new game.
        choose(1);
        // The answer '2' to the difficulty prompt and four right answers reach the slots; after *
        // there, the test waits for the next question round, which has roundIndex 2.
        untilState(7);
        assertEquals("How hard do you want to play?", message());
        press('2');
        for (int q = 0; q < 4; q++) {
            untilState(7);
            answer(true);
            frames(3);
        }
        untilState(25);
        press(STAR);
        untilRound(1, false);
        // These nine values are compared after continue.
        int[] saved = new int[] { number("fiftyLeft"), number("passesLeft"), number("livesLeft"), number("score"),
                number("roundIndex"), number("level"), number("roundNumber"), number("easyChance"),
                number("averageChance") };
        assertEquals(2, saved[4]);

        // Four wrong answers end the game; the save stays.
        for (int lives = 3; lives >= 0; lives--) {
            untilState(7);
            answer(false);
            frames(3);
        }
        // The test waits up to 3000 frames for the list to return, pressing FIRE whenever the new
        // high score message waits for a key.
        for (int i = 0; i < 3000 && screen.menuState != 11; i++) {
            frames(1);
            if (scene() != null && scene().state == 4 && "New high score...".equals(message())) {
                press(FIRE);
            }
        }
        assertEquals(11, screen.menuState);

        // Each question used moved its category's pointer, saved at once.
        int[] pointers = new int[3];
        DataInputStream stored = Scene.loadRecord("pointers");
        for (int i = 0; i < 3; i++) {
            pointers[i] = stored.readInt();
        }
        // At least eight questions were used, four answered right and four wrong, so the three
        // pointers sum to 8 or more.
        assertTrue(pointers[0] + pointers[1] + pointers[2] >= 8);

        // Continue now restores round 2 instead of asking for a difficulty.
        choose(1);
        untilState(4);
        assertEquals("Round 2", message());
        int[] restored = new int[] { number("fiftyLeft"), number("passesLeft"), number("livesLeft"),
                number("score"), number("roundIndex"), number("level"), number("roundNumber"),
                number("easyChance"), number("averageChance") };
        assertArrayEquals(saved, restored);
        assertEquals(15, number("easyPoints"));
        // The next question of each category is the one after the saved pointer.
        for (int category = 0; category < 3; category++) {
            DataInputStream file = new DataInputStream(getClass().getResourceAsStream("/questions_" + category + ".dat"));
            file.readInt();
            // Skipping pointer-many questions after the leading int reaches the question due next,
            // and that question must head the category's queue.
            for (int i = 0; i < pointers[category]; i++) {
                Question.skip(file);
            }
            java.util.Vector queue = ((java.util.Vector[]) get(scene(), "questionQueues"))[category];
            assertEquals(Question.read(file).getText(), Question.fromBytes((byte[]) queue.elementAt(0)).getText());
        }
    }

    @Test
    public void settingsRecordShorterThanItsFieldsKeepsWhatItHas() throws Exception {
        // Every record of "save_game" is deleted and one empty record added; loading it sets
        // unlockFlags[0] to 0 rather than keeping 5.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("save_game", true);
        javax.microedition.rms.RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            store.deleteRecord(records.nextRecordId());
        }
        int empty = store.addRecord(new byte[0], 0, 0);
        screen.unlockFlags[0] = 5;
        screen.loadSave();
        assertEquals(0, screen.unlockFlags[0]);
        store = javax.microedition.rms.RecordStore.openRecordStore("save_game", true);
        store.deleteRecord(empty);
        // Four bytes read as a big-endian int give 0x00000100 = 256. The record ends there, and
        // soundOn keeps the false set before loading.
        store.addRecord(new byte[] { 0, 0, 1, 0 }, 0, 4);
        store.closeRecordStore();
        screen.soundOn = false;
        screen.loadSave();
        assertEquals(256, screen.unlockFlags[0]);
        assertFalse(screen.soundOn);
    }
}
