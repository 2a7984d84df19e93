/*
 * Drives the main menu on the shared screen through each option: the instructions pages, the sound
 * switch, the about page and the quit dialog, plus the text, resource and record helpers behind
 * them. Private members are reached by name through the base class helpers, or by reflection for
 * layoutText. Tests that move the selection press up at the end until it is back at the top of the
 * list.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class MenuTest extends EmulatorTest {
    /**
     * pageIndex is zero-based, so the caption below adds one: page 0 shows as "(1/4)".
     */
    private static int page() {
        return ((Integer) get(screen, "pageIndex")).intValue();
    }

    @Test
    public void instructionsPagesScrollAndGoBack() throws Exception {
        choose(2);
        assertEquals(4, screen.menuState);
        assertEquals("instructions (1/4)", screen.getTextOr("M_INSTRUCTIONS", "") + " (" + (page() + 1) + "/4)");
        press(RIGHT);
        assertEquals(1, page());
        // The second page is taller than the screen: the arrows show and a held key scrolls it.
        Sprites pages = (Sprites) get(screen, "scrollList");
        assertTrue(((Layout) get(screen, "rootLayout")).isShowing());
        // Held down for three frames, the list moves up 24 pixels, which is 8 pixels a frame.
        int top = pages.getRoot().getTop();
        screen.keyPressed(DOWN);
        frames(3);
        screen.keyReleased(DOWN);
        assertEquals(top - 24, pages.getRoot().getTop());
        // Left steps back one page, and on page 0 it closes the instructions and returns to the
        // list in state 11.
        press(LEFT);
        assertEquals(0, page());
        press(LEFT);
        assertEquals(11, screen.menuState);
        choose(2);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(3, page());
        // Right past the fourth page, index 3, closes them the same way.
        press(RIGHT);
        assertEquals(11, screen.menuState);
        choose(2);
        // '9' is no paging key, and it also closes the pages.
        press('9');
        assertEquals(11, screen.menuState);
        // Each line keeps its last character, and a blank line is dropped.
        screen.menuState = 4;
        // layoutText runs with the menu put in the instructions state, which is set back to the
        // list afterwards; for "ab\n\ncd" the layout gets three items, with "ab" at index 1.
        Layout layout = new Layout();
        Method layoutText = GameMenu.class.getDeclaredMethod("layoutText", new Class[] { Layout.class, String.class, int.class });
        layoutText.setAccessible(true);
        layoutText.invoke(screen, new Object[] { layout, "ab\n\ncd", new Integer(0) });
        assertEquals(3, layout.items.size());
        assertEquals("ab", get(((LayoutItem) layout.items.elementAt(1)).getItemSet().getSprite(), "text"));
        screen.menuState = 11;
    }

    @Test
    public void soundOffAndOnSwapTheOptionAndAreSaved() {
        // Option 3 turns sound off and swaps that option's sprite to optionSprites[6]; setting
        // soundOn back by hand and reloading shows that the off value was already saved.
        choose(3);
        assertFalse(screen.soundOn);
        assertSame(screen.optionSprites[6], screen.optionSet.getItems()[3]);
        assertSame(screen.optionSprites[6], screen.optionSet.getSprite());
        screen.soundOn = true;
        screen.loadSave();
        assertFalse(screen.soundOn);
        // FIRE turns it on again and restores optionSprites[3], and a second reload finds that
        // value saved too.
        press(FIRE);
        assertTrue(screen.soundOn);
        assertSame(screen.optionSprites[3], screen.optionSet.getSprite());
        screen.soundOn = false;
        screen.loadSave();
        assertTrue(screen.soundOn);
        // Three presses up take the selection from option 3 back to the top.
        press(UP);
        press(UP);
        press(UP);
    }

    @Test
    public void aboutShowsTheVersion() {
        // allUnlocked is static, so after the rebuild adds the about option at index 5, the flag
        // and the menu are reset at the end.
        GameMenu.allUnlocked = true;
        screen.rebuild();
        choose(5);
        assertEquals(8, screen.menuState);
        // The about text has its '*' replaced by the version, so it contains "1.0" and no '*' is
        // left.
        String about = (String) ((java.util.Vector) get(screen, "pageTexts")).elementAt(0);
        assertTrue(about, about.indexOf("1.0") > 0);
        assertEquals(-1, about.indexOf('*'));
        press(FIRE);
        assertEquals(11, screen.menuState);
        GameMenu.allUnlocked = false;
        screen.rebuild();
    }

    @Test
    public void quitDialogClosesOnNoByKeyOrTap() {
        // Option 4 opens the quit dialog in state 12, where '9' does nothing; both the left soft
        // key and '1' answer no.
        choose(4);
        assertEquals(12, screen.menuState);
        press('9');
        assertEquals(12, screen.menuState);
        press(SOFT_LEFT);
        assertEquals(11, screen.menuState);
        // The list has the keys again, on the quit option.
        press(FIRE);
        assertEquals(12, screen.menuState);
        press('1');
        assertEquals(11, screen.menuState);
        press(FIRE);
        LayoutItem no = null;
        // The no answer is also checked by tapping: the dialog item with this id is pressed two
        // pixels inside its top-left corner, and one frame later the list is back.
        Layout dialog = (Layout) get(screen, "quitDialog");
        for (int i = 0; i < dialog.items.size(); i++) {
            LayoutItem item = (LayoutItem) dialog.items.elementAt(i);
            if (item.getId() == 25072) {
                no = item;
            }
        }
        screen.pointerPressed(no.getLeft() + 2, no.getTop() + 2);
        frames(1);
        assertEquals(11, screen.menuState);
        // Four presses up take the selection from the quit option back to the top.
        press(UP);
        press(UP);
        press(UP);
        press(UP);
    }

    @Test
    public void textsAndRecords() throws Exception {
        // replaceChar replaces only the first match, and it returns the string unchanged when
        // there is none.
        assertEquals("a1.0b*", GameMenu.replaceChar("a*b*", '*', "1.0"));
        assertEquals("1.0 v", GameMenu.replaceChar("* v", '*', "1.0"));
        assertEquals("none", GameMenu.replaceChar("none", '*', "x"));
        assertNull(screen.getText("NO_SUCH_KEY"));
        assertEquals("fallback", screen.getTextOr("NO_SUCH_KEY", "fallback"));
        assertEquals("yes", screen.getTextOr("M_YES", "fallback"));

        // There are two index entries, each made of a short name length, the name, an int offset
        // and an int length, followed by the data "xyz12Q". The offset counts from the end of its
        // own entry: "a" ends at byte 11, and 11 + 15 = 26 is the '1' of the data, which starts at
        // byte 23; "bb" ends at 23, so offset 5 reaches 'Q'.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeBytes("a");
        out.writeInt(12 + 3);
        out.writeInt(2);
        out.writeShort(2);
        out.writeBytes("bb");
        out.writeInt(5);
        out.writeInt(1);
        out.writeBytes("xyz12Q");
        assertArrayEquals("12".getBytes(), GameMenu.findRecord(new ByteArrayInputStream(bytes.toByteArray()), "a"));
        assertArrayEquals("Q".getBytes(), GameMenu.findRecord(new ByteArrayInputStream(bytes.toByteArray()), "bb"));
        // A name missing from the index makes the reader run past the last entry and throw
        // EOFException.
        try {
            GameMenu.findRecord(new ByteArrayInputStream(bytes.toByteArray()), "c");
            fail();
        } catch (EOFException e) {
        }
        // The real audio resource is read the same way, and its "click" record begins with a MIDI
        // file header.
        InputStream audio = GameMenu.openResource("/audio.dat");
        byte[] click = GameMenu.findRecord(audio, "click");
        assertEquals("MThd", new String(click, 0, 4));

        byte[] data = new byte[5];
        // When the stream ends early, readFully returns how many bytes it got, here 3 of the 5
        // asked for.
        assertEquals(3, GameMenu.readFully(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), data, 5));

        // recordScore stores a score only when it beats unlockFlags[0]: 120 beats 0 and 100 does
        // not beat 120, and reloading brings back 120 over the 7 set by hand.
        screen.unlockFlags[0] = 0;
        assertTrue(screen.recordScore(120));
        assertFalse(screen.recordScore(100));
        screen.unlockFlags[0] = 7;
        screen.loadSave();
        assertEquals(120, screen.unlockFlags[0]);
    }
}
