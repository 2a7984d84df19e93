/*
 * Drives a MIDP menu canvas. The int menuState decides where key presses go: the main option list,
 * the paged instruction or about text, a running game scene, or a quit confirmation. setState
 * builds or opens the layout for a state and shows it. selectOption turns a chosen option into
 * disposal, a new state, a sound toggle or quitting. A running scene can be parked in overlayScene
 * while the menu is rebuilt over it, and swapOverlay later brings it back. Text comes from a
 * binary key/value resource, sounds from an indexed archive, and progress, sound flag and volume
 * persist in one record of the "save_game" store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Subclasses supply createScene, getTitle, isUnlocked and disposeScene. The layout system calls
 * back into getItem, handleItemAction, onItemAction and onItemCommand, and key input arrives
 * through onKeyPressed and onKeyRepeat.
 */
public abstract class GameMenu extends MainCanvas implements CommandListener, KeyListener {
    public static int menuIndex = -1;

    /**
     * When true, buildMenu appends optionSprites[7]. Choosing that entry reaches selectOption as
     * option 7, which opens the about screen.
     */
    public static boolean allUnlocked = false;

    /**
     * Written by saveGame and read back by loadSave, which also passes it to sound.setVolume.
     */
    public static int soundVolume = 100;
    /**
     * When true, the quit dialog labels get a "# " or "* " prefix. These match the keys
     * onKeyPressed accepts in state 12: '#' (35) quits and '*' (42) closes the dialog.
     */
    public static boolean useMarkers = true;
    public static int lastScene = 1;
    public static int backMode = 1;
    /**
     * playTitle turns soundOn off after loading the save when this is true, so it overrides the
     * saved sound flag.
     */
    public static boolean musicOn = false;
    public static int[] sceneCount = null;

    public static final byte nextScene = Sprites.FLAG_VISIBLE;

    public static int popupWidth = 160;
    /**
     * Main menu list. It receives keys in states 3 and 10, is reset by selectOption option 4, and
     * is released and nulled by disposeResources.
     */
    private Sprites menuLayer;
    /**
     * Holds the option list built by buildMenu. While it is non-null, setState(3) changes
     * menuState to 11 so keys reach it. Several paths cast it to CommandListener and call onResult
     * to close it.
     */
    private Layout dialogLayer;
    /**
     * Paging list created only by showInstructions, with one cell per page. The about screen does
     * not create one, so updateScroll then moves activeScene directly.
     */
    private Sprites scrollList;
    /**
     * The dirtyRect saved by swapOverlay when a scene is parked, and put back when the scene
     * resumes.
     */
    private int[] clipCopy;
    /**
     * Maps sound names to the ids returned by sound.load, so loadSound reads the archive once per
     * successfully loaded name.
     */
    private Hashtable resourceCache = new Hashtable();
    public static int clickSound = -1;
    public static int menuClickSound = -1;


    public String emptyText = "";

    /**
     * A scene parked behind the menu by swapOverlay(true). When it is non-null, the menu was
     * opened from inside a running game, which changes the options buildMenu offers and what
     * selectOption does with them.
     */
    public Layout overlayScene;

    /**
     * Passed to setBackground by initScene, but only when no scene is parked.
     */
    public static final int[] menuAlphas = new int[] { 0, 0, 24 };

    /**
     * RGB components used as the fill colour of the instruction and about screens, their border
     * boxes and the pre-rendered page images. setTheme overwrites the elements in place, since
     * only the array reference is final.
     */
    public static final int[] menuColors = new int[] { 158, 9, 19 };

    /**
     * RGB components applied to every page line and page header built by layoutText.
     */
    public static final int[] textColors = new int[] { 244, 214, 103 };

    /**
     * Background captured when a text screen opens. unloadPage puts it back.
     */
    public static int[] savedBackground;

    /**
     * layoutText draws ordinary page lines in this plain font and the page-count header in the
     * bold bodyFont below.
     */
    public Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Current page of the text screen. getItem kind 3 updates it as the scroll list builds pages,
     * and onKeyPressed compares it with pageCount to choose between turning a page and leaving.
     */
    private int pageIndex;
    private int pageCount;
    private Vector pageTexts;
    private ItemSet pageImageItem;
    /**
     * One off-screen image shared by every pre-rendered instruction page. It is created at the
     * size of the first page built after unloadPage clears it.
     */
    private Image pageImage;
    private LayoutItem frameItem;
    private Layout rootLayout;
    private LayoutItem topArrow;
    private LayoutItem bottomArrow;
    private LayoutItem leftArrow;
    private LayoutItem rightArrow;
    /**
     * Set by layoutText to the bottom y of the last line plus 8. Compared with height - 16 to
     * decide whether the page scrolls and whether the arrows are shown.
     */
    private int contentHeight;
    public static final int margin = scale(8);

    public static final int halfMargin = sum(margin, padding + gap);
    public static final int smallMargin = sum(margin, scale(4));
    public static final int largeMargin = sum(margin, scale(8));

    /**
     * Example: on a 208-pixel-high screen, (208 - 88) / 3 + 44 = 40 + 44 = 84.
     */
    public static int listOffset = (height - 88) / 3 + 44;


    /**
     * Index re-selected in the option list on every buildMenu. getItem kind 2 overwrites it with
     * the row being built, and option 4 resets it to 0.
     */
    public int selectedOption = 0;
    public int optionCount = 0;
    public int sceneId = 0;
    public int savedOption = 0;
    public int lastKey = 0;

    /**
     * One slot of saved progress. recordScore indexes it with sceneId, so sceneId must be 0 while
     * the array has length 1. saveGame and loadSave read and write exactly one int.
     */
    public int[] unlockFlags = new int[1];
    /**
     * Filled on the first getText call. After that, every lookup uses only this table.
     */
    public Hashtable textTable = null;

    /**
     * Current menu entries, built by buildMenu. Its items are optionSprites entries, and
     * onItemAction finds the chosen option by matching sprite identity, not position.
     */
    public ItemSet optionSet;
    public ItemSet backgroundSet;
    public ItemSet decorSet;
    public Image[] menuImages;
    public ItemSet titleSet;
    public ItemSet buttonSet;

    /**
     * Four arrow sprites from loadSprites. The text screens place entries 0 and 2 at the top and
     * bottom centre, and entries 1 and 3 at the left and right middle.
     */
    public ItemSet[] buttonSprites;
    /**
     * Eight frames from options.png, addressed by index in buildMenu and selectOption. Entries 3
     * and 6 are the two sound-toggle frames: 3 is shown while sound is on, 6 while it is off.
     */
    public Sprite[] optionSprites;
    /**
     * Vertical anchor for the option list. buildMenu recomputes it from the main menu's height
     * once menuLayer exists.
     */
    public int listBottom = height - 16 - 5;

    public Layout activeScene;
    private Layout backLayer;
    private Layout fullLayer;
    /**
     * Which screen owns input. onKeyPressed switches on it: for example 4 and 8 for the text
     * pages, 7 and 20 for a running scene, 11 for the option list and 12 for the quit dialog.
     */
    public int menuState;

    /**
     * Filled by getBitmapFont. It stays null if loading fails, so a later call tries again.
     */
    private static BitmapFont fontCache;

    public static int nextLevelIndex = 1;

    /**
     * Full-screen rectangle returned by getViewport, sized from width and height when the menu is
     * constructed.
     */
    private int[] viewport = new int[] { 0, 0, width, height };

    private Layout quitDialog;

    public static int overlayLayer = 1024;

    // The frame that makes an item blink.
    public static final byte blinkFrame = -1;

    public GameMenu(MIDlet midlet, int width, int height) {
        super(midlet, width, height);
    }

    /**
     * Clears the background and stops sound before asking the subclass for the scene at sceneId.
     * setState then shows the new activeScene and, for state 20, loads its saved state.
     */
    private void openScene(int state) {
        setBackground(null);
        sound.stop();

        pause(0);

        Scene scene = createScene(sceneId);

        pause(20);

        activeScene = scene;
    }

    /**
     * Hides and detaches the running scene, reloads the arrow sprites and returns to the main menu
     * through setState(3).
     */
    public void leaveScene() {
        hide(activeScene);
        activeScene.owner = null;

        activeScene = null;

        loadSprites();
        setState((byte)3);
    }

    /**
     * Makes an empty layout the active scene, ensures the option frames are loaded and rebuilds
     * the option list. The background and the onLoad hook run only when no game scene is parked.
     */
    private void initScene() {
        activeScene = new Layout();

        loadFonts();

        if(overlayScene == null) {
            setBackground(menuAlphas);
            onLoad();
        }

        rebuild();
    }

    public void releaseAudio() {
        getDisplay().flush();
    }

    public int[] getViewport() {
        return viewport;
    }

    /**
     * Cell factory for the lists. Kind 1 builds a scene row, kind 2 one option, kind 3 one text
     * page. Each call also stores the cell in sceneId, selectedOption or pageIndex, so those
     * fields follow the most recently built cell.
     */
    public LayoutItem getItem(int kind, int row, int col) {
        switch(kind) {
            case 1: {
                // Row and column combine with a column width of 1, so row 2 in column 0 gives
                // scene 2.
                sceneId = col * 1 + row;
                return buildRow(row, col);
            }
            case 2: {
                selectedOption = row;
                return buildHeader(selectedOption);
            }
            case 3: {
                pageIndex = row;
                return buildPage(pageIndex);
            }
        }
        return null;
    }

    /**
     * Tags freshly built cells so onItemAction can recognise them. Scene rows get id 14 with
     * action 15, and option cells get id 16 with action 18. Other kinds return false.
     */
    public boolean handleItemAction(int kind, LayoutItem item, int row, int col) {
        switch(kind) {
            case 1: {
                item.setId((short)14);
                item.owner = this;
                item.setFlag(Sprites.FLAG_VISIBLE);
                item.setAction((short)24, (byte)15);
                return true;
            }
            case 2: {
                item.setId((short)16);
                item.owner = this;
                item.setFlag(Sprites.FLAG_VISIBLE);
                item.setAction((short)24, (byte)18);
                return true;
            }
        }
        return false;
    }

    /**
     * When the kind 3 list changes page, the scroll arrows are re-evaluated for the new page's
     * height.
     */
    public void onItemEvent(int kind, LayoutItem item, int row, int col) {
        switch(kind) {
            case 3: {
                updateScrollBar();
                return;
            }
        }
    }

    /**
     * Stacks the scene's background frame and its decor frame into one layout. Both shared item
     * sets are pointed at sceneId first, so sceneId must be set before the call, as getItem does.
     */
    private LayoutItem buildRow(int row, int col) {
        Layout layout = new Layout();

        backgroundSet.setIndex(sceneId);
        LayoutItem backgroundItem = new LayoutItem(backgroundSet);

        layout.add(backgroundItem);

        decorSet.setIndex(sceneId);
        LayoutItem decorItem = new LayoutItem(decorSet);
        // The decor's left edge is set to the background's height, and its top sits 2 pixels below
        // the background's bottom.
        decorItem.setLeft(backgroundItem.getHeight());
        decorItem.setTop(backgroundItem.getBottom() + 2);

        layout.add(decorItem);

        return layout;
    }

    /**
     * Points the shared optionSet at the row and wraps it, leaving the set's index at that row.
     */
    private LayoutItem buildHeader(int row) {
        optionSet.setIndex(row);
        LayoutItem infoLayout = new LayoutItem(optionSet);

        return infoLayout;
    }

    /**
     * States 4 and 8 build their own text screens and return at once. States 3, 7 and 20 first
     * create or open activeScene. Then, like any other value, they go on to record menuState and
     * to tag, own and show activeScene.
     */
    public void setState(byte state) {
        switch(state) {
            case 3: {
                initScene();
                break;
            }
            case 4: {
                showInstructions();
                return;
            }
            case 8: {
                showAbout();
                return;
            }
            case 7:
            case 20: {
                openScene(state);
                break;
            }
        }

        menuState = state;

        // With an option list open, the main-menu state becomes 11 so key presses reach
        // dialogLayer instead of menuLayer.
        if(menuState == 3 && dialogLayer != null) {
            menuState = 11;
        }

        activeScene.alignment = 10;

        activeScene.setId((short)state);

        // Ownership is taken only when no other owner is set.
        if(activeScene.owner == null) {
            activeScene.owner = this;
        }

        show(activeScene);

        // A state 20 scene resumes from saved data, and any Throwable from loadState makes it
        // abort. State 7 calls abort without loading.
        if(state == 20) {
            try {
                ((Scene)activeScene).loadState();
            } catch(Exception e) {
                e.printStackTrace();
                ((Scene)activeScene).abort();
            } catch(Throwable t) {
                ((Scene)activeScene).abort();
            }
        } else if(state == 7) {
            ((Scene)activeScene).abort();
        }
    }

    /**
     * Builds a one-page about screen. The text comes from the key formed by the scene title plus
     * "AboutText", with its first '*' replaced by the MIDlet-Version property. The page is shown
     * through showPage, with no scroll list, so pageIndex 0 and pageCount 1 make left and right
     * both leave.
     */
    private void showAbout() {

        savedBackground = getDisplay().getBackground();

        fullLayer = new Layout(0, 0, width, height);
        fullLayer.setBackground(menuColors);
        fullLayer.alignment = 10;
        show(fullLayer);

        backLayer = new Layout(0, 0, width, height);

        menuState = 8;

        if(overlayScene != null) {
            overlayScene.clear();
        }

        pageTexts = new Vector();
        pageIndex = 0;
        pageCount = 1;

        String aboutText;

        menuState = 8;

        setBackground(menuColors);

        String sceneName = getTitle(sceneId);
        String aboutKey = new StringBuffer().append(sceneName).append("AboutText").toString();
        aboutText = getText(aboutKey);
        String versionText = midlet().getAppProperty("MIDlet-Version");

        aboutText = replaceChar(aboutText, '*', versionText);
        pageTexts.addElement(aboutText);

        rootLayout = new Layout();

        topArrow = new LayoutItem(buttonSprites[0]);

        topArrow.position[0] = width / 2;
        topArrow.position[1] = 4;

        rootLayout.add(topArrow);

        bottomArrow = new LayoutItem(buttonSprites[2]);
        bottomArrow.position[0] = width / 2;
        bottomArrow.position[1] = height - 4;

        rootLayout.add(bottomArrow);

        BorderBox dialog = new BorderBox(0, 0, width, 8);
        dialog.setColor(menuColors);

        ItemSet topSet = new ItemSet(dialog);

        LayoutItem topDialog = new LayoutItem(topSet);
        LayoutItem bottomDialog = new LayoutItem(0, height - 8, topSet);

        rootLayout.setFlag(Sprites.FLAG_VISIBLE);
        backLayer.add(topDialog);
        backLayer.add(bottomDialog);

        leftArrow = new LayoutItem(buttonSprites[1]);
        leftArrow.position[0] = 8;
        leftArrow.position[1] = height / 2;

        leftArrow.setFlag(Sprites.FLAG_VISIBLE);
        backLayer.add(leftArrow);

        rightArrow = new LayoutItem(buttonSprites[3]);
        rightArrow.position[0] = width - 8;
        rightArrow.position[1] = height / 2;

        rightArrow.setFlag(Sprites.FLAG_VISIBLE);
        backLayer.add(rightArrow);

        // menuState is already 8 here, so buildPage returns the plain text layout without
        // rendering it into pageImage.
        showPage(0);

        rootLayout.setFlag(Sprites.FLAG_VISIBLE);
        backLayer.add(rootLayout);

        updateScrollBar();

        show(backLayer);

    }

    /**
     * Replaces only the first occurrence of target. Example: ("v*x", '*', "1.0") finds index 1 and
     * yields "v" + "1.0" + "x" = "v1.0x". A target at index 0 takes the branch without a prefix. A
     * null replacement is appended by StringBuffer as the text "null".
     */
    public static String replaceChar(String source, char target, String replacement) {

        int charIndex = source.indexOf(target);

        if(source.indexOf(target) == -1) {
            return source;
        }

        if(charIndex > 0 && charIndex < source.length()) {
            return new StringBuffer().append(source.substring(0, charIndex)).append(replacement).append(source.substring(charIndex + 1)).toString();
        }

        if(charIndex == 0) {
            return new StringBuffer().append(replacement).append(source.substring(charIndex + 1)).toString();
        }

        return new StringBuffer().append(source.substring(0, charIndex)).append(replacement).toString();

    }

    /**
     * Hook run by showInstructions after the full-screen fill layer is shown. It does nothing
     * here.
     */
    public void initMenu() {
    }

    public String getProperty(String key) {
        return midlet().getAppProperty(key);
    }

    /**
     * A theme of the form "r,g,b" replaces the menu colour from component index on.
     */
    public static void setTheme(String theme, int index) {
        // Example: setTheme("10, 20,30", 0) parses "10", " 20" (trimmed to 20) and "30" into
        // components 0, 1 and 2. With start index 1, "10,20,30" fills components 1 and 2 with 10
        // and 20, and the loop stops. A null theme changes nothing, and a non-numeric part throws
        // NumberFormatException.
        for(int start = 0; theme != null && index < menuColors.length; index++) {
            int end = theme.indexOf(',', start);
            menuColors[index] = Integer.parseInt(theme.substring(start, end < 0 ? theme.length() : end).trim());
            if(end < 0) {
                return;
            }
            start = end + 1;
        }
    }

    /**
     * Collects pages keyed by the scene title plus 0, 1, 2 and so on, lays each out to find the
     * tallest, then builds a scroll list with one cell per page. The list fetches pages through
     * getItem kind 3.
     */
    private void showInstructions() {

        // The current background colour is saved here and put back by unloadPage when the page
        // closes.
        savedBackground = getDisplay().getBackground();

        fullLayer = new Layout(0, 0, width, height);
        fullLayer.setBackground(menuColors);
        fullLayer.alignment = 10;

        show(fullLayer);

        initMenu();

        backLayer = new Layout(0, 0, width, height);

        if(overlayScene != null) {
            overlayScene.clear();
        }

        pageIndex = 0;
        menuState = 4;

        setBackground(menuColors);

        pageCount = 0;

        pageTexts = new Vector();

        String title = getTitle(sceneId);
        String pageText;

        // Collection stops at the first missing number, so a gap ends the page list. A page ending
        // in "Version: " gets the MIDlet-Version property appended.
        while((pageText = getText(new StringBuffer().append(title).append(pageCount).toString())) != null) {
            if(pageText.endsWith("Version: ")) {
                pageText = new StringBuffer().append(pageText).append(midlet().getAppProperty("MIDlet-Version")).toString();
            }

            pageTexts.addElement(pageText);
            pageCount++;
        }

        int maxHeight = 0;
        int maxPage = -1;

        // Each page is laid out here only to measure its height. That layout is then dropped.
        for(int p = 0; p < pageCount; p++) {
            Layout pageLayout = new Layout();
            layoutText(pageLayout, pageTexts.elementAt(p).toString(), p);

            pageLayout.layout();
            if(pageLayout.getBounds()[3] > maxHeight) {
                maxHeight = pageLayout.getBounds()[3];
                maxPage = p;
            }
        }

        // Builds the tallest page once so the shared page image gets its full size.
        buildPage(maxPage);

        rootLayout = new Layout();

        topArrow = new LayoutItem(buttonSprites[0]);

        topArrow.position[0] = width / 2;
        topArrow.position[1] = 4;

        rootLayout.add(topArrow);

        bottomArrow = new LayoutItem(buttonSprites[2]);
        bottomArrow.position[0] = width / 2;
        bottomArrow.position[1] = height - 4;

        rootLayout.add(bottomArrow);

        BorderBox dialog = new BorderBox(0, 0, width, 8);
        dialog.setColor(menuColors);

        ItemSet background = new ItemSet(dialog);
        LayoutItem topDialog = new LayoutItem(background);
        LayoutItem bottomDialog = new LayoutItem(0, height - 8, background);
        rootLayout.setFlag(Sprites.FLAG_VISIBLE);
        backLayer.add(topDialog);
        backLayer.add(bottomDialog);

        // Kind 3 makes the list request its cells through getItem(3, ...). The origin sits at
        // mid-height on the left edge.
        scrollList = new Sprites(3, this, pageCount, 1, 0, 0, 0, 0);

        scrollList.setOriginX(0);
        scrollList.setOriginY(height / 2);
        scrollList.setSize(10);

        rootLayout.setFlag(Sprites.FLAG_VISIBLE);
        backLayer.add(rootLayout);

        updateScrollBar();

        show(backLayer);

    }

    /**
     * Releases the previous active layout and replaces it with a freshly built page, centred
     * horizontally and 8 pixels from the top.
     */
    private void showPage(int pageIndex) {

        if(activeScene != null) {
            activeScene.release();
        }

        Layout infoLayout = (Layout)buildPage(pageIndex);
        activeScene = infoLayout;

        activeScene.position[0] = width / 2;

        activeScene.setTop(8);

        infoLayout.alignment = 10;

        show(activeScene);

    }

    /**
     * Lays out the text of page p. Outside the about screen, it renders that layout into the
     * shared pageImage over a menu-colour fill and appends an image item, so the page is drawn
     * from the image.
     */
    private LayoutItem buildPage(int p) {

        Layout textLayout = new Layout();

        layoutText(textLayout, pageTexts.elementAt(p).toString(), p);

        textLayout.layout();

        // Outside the about screen the page is pre-rendered into an image.
        if(menuState != 8) {
            // The image is created once, at the size of the first page built, and reused for later
            // pages. unloadPage clears it, so the next text screen sizes it again.
            if(pageImage == null) {
                pageImage = createImage(textLayout.getBounds()[2], textLayout.getBounds()[3], 0);
            }

            Graphics graphics = pageImage.getGraphics();
            graphics.setClip(0, 0, pageImage.getWidth(), pageImage.getHeight());

            graphics.setColor(menuColors[0], menuColors[1], menuColors[2]);
            graphics.fillRect(0, 0, pageImage.getWidth(), pageImage.getHeight());

            textLayout.paint(pageImage.getWidth() / 2, 0, graphics);

            pageImageItem = new ItemSet(pageImage);
            frameItem = new LayoutItem(pageImageItem);

            frameItem.position[0] = width / 2;
            frameItem.setTop(8);

            // Focus is cleared before the image item is added, and the layout is run again
            // afterwards to place it.
            textLayout.clearFocus();

            textLayout.add(frameItem);

        }

        textLayout.layout();

        return textLayout;

    }

    /**
     * Splits the text on newlines and stacks one item per non-empty line, 8 pixels apart, below an
     * optional header. It leaves contentHeight at the next free y. Outside the about screen, page
     * 2 of 3 gets a header of the M_INSTRUCTIONS text followed by " (2/3)".
     */
    private final void layoutText(Layout layout, String text, int p) {
        LayoutItem headerItem = null;

        if(menuState != 8) {
            String header = new StringBuffer("").append(getTextOr("M_INSTRUCTIONS", "instructions")).append(" (").append(p + 1).append("/").append(pageCount).append(")").toString();

            TextItem infoItem = new TextItem(header);
            infoItem.setFont(bodyFont);
            infoItem.setColor(textColors);

            ItemSet infoBackground = new ItemSet(infoItem);
            headerItem = new LayoutItem(infoBackground);
            headerItem.setTop(0);
            layout.add(headerItem);
        }

        Vector lines = new Vector();
        int pos = 0;
        int idx = -1;

        // A trailing newline adds no empty last line, and blank lines are skipped below. So
        // "a\n\nb\n" splits into "a", "" and "b" and yields two items.
        while(pos < text.length() && (idx = text.indexOf("\n", pos)) != -1) {
            String line = text.substring(pos, idx);
            lines.addElement(line);
            pos = idx + 1;
        }

        if(pos < text.length()) {
            String lastLine = text.substring(pos, text.length());
            lines.addElement(lastLine);
        }

        Enumeration lineEnum = lines.elements();
        // The first line starts 8 pixels below the header, or at y 0 when there is no header.
        int y = (headerItem != null ? headerItem.getHeight() + 8 : 0);

        while(lineEnum.hasMoreElements()) {
            String line = lineEnum.nextElement().toString();

            if(line.length() == 0) {
                continue;
            }

            LayoutItem labelEntry;
            // A line wrapped in angle brackets is handed to textItem. Other lines wrap to width -
            // 16, leaving an 8-pixel margin on each side.
            if(line.startsWith("<") && line.endsWith(">")) {
                labelEntry = textItem(line);
            } else {
                TextItem label = new TextItem(line);
                label.setFont(titleFont);
                label.setColor(textColors);
                label.setWidth(width - 16);

                ItemSet labelBackground = new ItemSet(label);
                labelEntry = new LayoutItem(labelBackground);
            }

            labelEntry.setTop(y);
            layout.add(labelEntry);

            y = labelEntry.getBottom() + 8;
        }

        contentHeight = y;
    }

    /**
     * Default handler for angle-bracket lines. It returns a placeholder text item and does not
     * read the markup. Since it is public and not final, a subclass can replace it.
     */
    public LayoutItem textItem(String markup) {

        TextItem textItem = new TextItem("undefined");

        ItemSet textBackground = new ItemSet(textItem);

        LayoutItem infoItem = new LayoutItem(textBackground);

        return infoItem;
    }

    public void onLoad() {
    }

    /**
     * Resets the canvas screen rectangle to the whole screen. It then has the active Scene, or
     * else the parked one, release its resources before resetView.
     */
    public void restoreViewport() {
        gameCanvas.screenRect = new int[] { 0, 0, width, height };

        if(activeScene instanceof Scene) {
            ((Scene)activeScene).releaseResources();
        } else {
            if(overlayScene != null) {
                ((Scene)overlayScene).releaseResources();
            }
        }

        resetView();
    }

    /**
     * Tears down a text screen. It disposes the page image set, releases the current page and the
     * arrow and border layers, restores savedBackground and hides the scroll list if there is one.
     * Clearing pageImage makes the next text screen allocate a fresh image.
     */
    public void unloadPage() {
        if(pageImageItem != null) {
            pageImageItem.dispose();
        }

        if(activeScene != null) {
            activeScene.release();
        }

        // Puts back the background colour saved by showInstructions or showAbout.
        setBackground(savedBackground);

        backLayer.clearFocus();
        backLayer.release();
        rootLayout.release();

        if(scrollList != null) {
            scrollList.getView().unfocus();
            scrollList.release();
            hide(scrollList.getView());
        }

        backLayer = null;
        pageImage = null;
        frameItem = null;
        scrollList = null;

        System.gc();

    }

    /**
     * Frees menu graphics before the menu gives way to a scene or a text screen. The title and
     * button sets are disposed only when decorSet is non-null, and activeScene is released only
     * when no game scene is parked.
     */
    public void disposeResources() {
        if(backgroundSet != null) {
            backgroundSet.dispose();
            backgroundSet = null;
        }

        if(decorSet != null) {
            decorSet.dispose();
            menuImages = null;
            titleSet.dispose();
            buttonSet.dispose();
        }

        disposeScene();

        if(dialogLayer != null) {
            dialogLayer.release();
        }

        if(menuLayer != null) {
            menuLayer.release();
        }

        dialogLayer = null;
        menuLayer = null;

        if(overlayScene == null) {
            activeScene.release();
        }
    }

    /**
     * Subclass hook for freeing its own menu resources, called in the middle of disposeResources.
     */
    public abstract void disposeScene();

    /**
     * Cuts four 5x5 arrow frames from menu_items.png, at x 64 or 69 and y 0 or 5. If reading the
     * image throws, the frames are built with a null image.
     */
    public void loadSprites() {

        Image image = null;

        try {
            image = readImage("menu_items.png");
        } catch(Exception e) {
        }

        buttonSprites = new ItemSet[4];

        Sprite arrow = new SpriteFrame(0, 0, image, new int[] { 64, 0, 5, 5}, null);
        buttonSprites[0] = new ItemSet(arrow);

        arrow = new SpriteFrame(0, 0, image, new int[] { 69, 0, 5, 5}, null);
        buttonSprites[1] = new ItemSet(arrow);

        arrow = new SpriteFrame(0, 0, image, new int[] { 64, 5, 5, 5}, null);
        buttonSprites[2] = new ItemSet(arrow);

        arrow = new SpriteFrame(0, 0, image, new int[] { 69, 5, 5, 5}, null);
        buttonSprites[3] = new ItemSet(arrow);

    }

    public void loadFonts() {
        loadOptionIcons();
    }

    /**
     * Loads the bitmap font once. If construction throws, null is returned and the next call tries
     * again.
     */
    public static BitmapFont getBitmapFont() {
        if(fontCache == null) {
            try {
                fontCache = new BitmapFont("/04b038px.gfnt");
            } catch(Exception e) {
            }
        }

        return fontCache;
    }

    /**
     * Runs once: later calls stop at the null check. It cuts eight 64x10 frames stacked
     * vertically, so frame i starts at y = 10 * i, and frame 3 spans y 30 to 39.
     */
    private final void loadOptionIcons() {
        if(optionSprites != null) {
            return;
        }

        Image optionFrames = null;
        int offsetX = 0;
        int offsetY = 0;

        optionSprites = new Sprite[8];

        try {
            optionFrames = loadImage("options.png");
        } catch(Exception e) {
            e.printStackTrace();
        }

        for(int i = 0; i < optionSprites.length; ++i) {
            optionSprites[i] = new SpriteFrame(0, 0, optionFrames, new int[] { offsetX, offsetY, 64, 10}, null);
            offsetY += 10;
        }

    }

    /**
     * Returns the cached id for a name. Otherwise it reads the named record from /audio.dat and
     * hands it to sound.load. On failure it returns -1 and caches nothing, so the next call
     * retries.
     */
    public int loadSound(String s) {
        if(resourceCache.containsKey(s)) {
            return ((Integer)resourceCache.get(s)).intValue();
        }

        int soundId = -1;

        try {
            soundId = sound.load(findRecord(getClass().getResourceAsStream("/audio.dat"), s), 1);

            resourceCache.put(s, new Integer(soundId));
        } catch(Exception e) {
            e.printStackTrace();
        }

        return soundId;
    }

    /**
     * Opens the title menu. It sets layer 22, loads the click sound, sprites and save data, then
     * shows the main menu. soundOn is set true first, so it stays on if no save exists, unless
     * musicOn forces it off.
     */
    public void playTitle() {
        setLayer(22);
        soundOn = true;
        clickSound = -1;
        menuClickSound = loadSound("click");
        loadSprites();
        loadSave();

        if(musicOn) {
            soundOn = false;
        }

        setState((byte)3);
    }

    /**
     * Runs when a text screen is up and scrollList is absent or in state 2. Holding code 1 or 50
     * moves the page down 8 pixels, and holding 6 or 56 moves it up. Example: with height 208 and
     * contentHeight 300, the top ranges from 8 down to 208 - 8 - 300 = -100.
     */
    public void updateScroll() {
        if(menuState == 4 || menuState == 8) {
            if(scrollList == null || scrollList.getState() == 2) {
                LayoutItem sceneItem;
                if(scrollList == null) {
                    sceneItem = activeScene;
                } else {
                    sceneItem = scrollList.getRoot();
                }

                if(isKeyHeld(1) || isKeyHeld(50)) {
                    if(contentHeight > height - 16) {
                        if(sceneItem.getTop() < 8) {
                            sceneItem.setTop(Math.min(sceneItem.getTop() + 8, 8));
                        }
                    }
                } else if(isKeyHeld(6) || isKeyHeld(56)) {
                    if(contentHeight > height - 16 && sceneItem.getTop() + contentHeight > height - 8) {
                        sceneItem.setTop(Math.max(sceneItem.getTop() - 8, height - 8 - contentHeight));
                    }
                }
            }
        }

        // The canvas is repainted on every call, scrolled or not.
        repaintNow();
    }

    /**
     * Shows a centred question, a yes label in the bottom-right corner and a no label in the
     * bottom-left. State 12 routes keys to onKeyPressed's confirm handling, and the two label ids
     * are matched in onItemCommand.
     */
    public final void showQuitDialog() {
        menuState = 12;
        quitDialog = new Layout(0, 0, width, height);

        LayoutItem infoItem = Scene.createLabel(quitDialog, getTextOr("M_QUIT", "Are you sure you want to quit the game?"), (short)0, 0);

        infoItem.position[0] = width / 2;
        infoItem.position[1] = height / 2;

        LayoutItem confirmItem = Scene.createLabel(quitDialog, useMarkers ? new StringBuffer("# ").append(getTextOr("M_YES", "yes")).toString() : getTextOr("M_YES", "yes"), (short)0, 0);

        confirmItem.setBottom(height);
        confirmItem.setRight(width);

        // Id 25071 quits the application. Id 25072 closes the dialog through confirmDialog.
        confirmItem.setId((short)25071);
        confirmItem.owner = this;

        LayoutItem cancelItem = Scene.createLabel(quitDialog, useMarkers ? new StringBuffer().append("* ").append(getTextOr("M_NO", "no")).toString() : getTextOr("M_NO", "no"), (short)0, 0);

        cancelItem.setBottom(height);
        cancelItem.setLeft(0);
        cancelItem.setId((short)25072);
        cancelItem.owner = this;

        show(quitDialog);
    }

    public void exitApp() {
        midlet().notifyDestroyed();
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Parks a running scene behind the menu, unless the scene reports that it cannot exit.
     */
    public void handleBack() {
        if(activeScene instanceof Scene && !((Scene)activeScene).canExit()) {
            return;
        }

        swapOverlay(true);
    }

    /**
     * With true, it parks a scene in state 7 or 20: saves the dirty rectangle, calls
     * setActive(true), clears the active-layer flag and rebuilds the menu over it. With false, it
     * closes the option list, restores the rectangle and viewport, calls setActive(false) on the
     * resumed scene and sets menuState to 7.
     */
    public void swapOverlay(boolean toScene) {
        if(toScene) {
            if(overlayScene == null && (menuState == 7 || menuState == 20)) {
                System.gc();

                clipCopy = dirtyRect;
                dirtyRect = new int[] { 0, 0, width, height};

                gameCanvas.fullRepaint = false;

                ((Scene)activeScene).setActive(true);

                activeScene.setLayer(LayoutItem.FLAG_ACTIVE, false);

                overlayScene = activeScene;

                // While parked, the scene's sprite step is set to 1.
                if(((Scene)activeScene).sprites != null) {
                    ((Scene)activeScene).sprites.step = 1;
                }

                activeScene = null;
                rebuild();
            }
        } else {
            if(dialogLayer != null) {
                dialogLayer.release();
            }

            dirtyRect = clipCopy;
            gameCanvas.fullRepaint = false;

            overlayScene.setLayer(LayoutItem.FLAG_ACTIVE, true);
            activeScene = overlayScene;

            restoreViewport();

            ((Scene)activeScene).setActive(false);
            overlayScene = null;
            active = false;

            menuState = 7;
        }
    }

    /**
     * Only a running scene receives key repeats.
     */
    public void onKeyRepeat(int keyCode) {
        switch(menuState) {
            case 7:
            case 20: {
                activeScene.repeatKey(keyCode);
                break;
            }
        }

    }

    /**
     * Routes a key press by menuState. On text pages, codes 1, 6, 50 and 56 are left to
     * updateScroll, left and right turn pages or leave at either end, and any other key leaves.
     * Key 48 in a running scene asks to park it.
     */
    public void onKeyPressed(int keyCode) {
        int gameCode = getGameAction(keyCode);

        switch(menuState) {
            case 3:
            case 10: {
                menuLayer.handleKey(keyCode);
                break;
            }
            case 4:
            case 8: {
                switch(gameCode) {
                    case 1:
                    case 6:
                    case 50:
                    case 56: {
                        break;
                    }
                    case 2:
                    case 52: {
                        // At the first page, left leaves the screen. Otherwise the arrows are
                        // cleared and the list moves back one page.
                        if(pageIndex == 0) {
                            goBack();
                        } else {
                            clearLayout();
                            scrollList.handleKey(52);
                        }

                        break;
                    }
                    case 5:
                    case 54: {
                        if(pageIndex == pageCount - 1) {
                            goBack();
                        } else {
                            clearLayout();
                            scrollList.handleKey(54);
                        }

                        break;
                    }
                    default: {
                        goBack();
                    }
                }

                break;
            }
            // Any key in state 2 returns to the main menu, and any key in state 1 advances to
            // state 2.
            case 2: {
                hide(activeScene);

                resetClip();

                setState((byte)3);
                break;
            }
            case 1: {
                hide(activeScene);

                resetClip();

                setState((byte)2);
                break;
            }
            case 7:
            case 20: {
                if(keyCode == 48) {
                    if(((Scene)activeScene).canExit()) {
                        handleBack();
                    }
                } else {
                    activeScene.handleKey(keyCode);
                }

                break;
            }
            case 11: {
                dialogLayer.handleKey(keyCode);
                break;
            }
            case 12: {
                // Game action 15, '*' (42) or '1' (49) close the dialog and return to the option
                // list. Game action 17, '#' (35) or '3' (51) quit.
                if(gameCode == 15 || keyCode == 42 || keyCode == 49) {
                    confirmDialog();
                } else if(gameCode == 17 || keyCode == 35 || keyCode == 51) {
                    quit();
                }
                break;
            }
            default: {
                onOtherKey(keyCode);
            }
        }

    }

    /**
     * Releases the quit dialog, passes result 6 to the option list's onResult and puts input back
     * on state 11.
     */
    private void confirmDialog() {
        quitDialog.release();

        ((CommandListener)dialogLayer).onResult(null, 6);

        menuState = 11;
    }

    public void onOtherKey(int keyCode) {
    }

    /**
     * Leaves a text screen. With no scene parked, it goes back to the main menu. Otherwise it
     * restores the parked scene's layout and viewport and rebuilds the menu over it.
     */
    private void goBack() {
        unloadPage();
        fullLayer.release();

        if(overlayScene == null) {
            setState((byte)3);
        } else {
            overlayScene.restoreLayout();
            restoreViewport();
            rebuild();
        }
    }

    /**
     * Widens the dirty rectangle to the whole screen.
     */
    private final void resetClip() {
        dirtyRect[0] = 0;
        dirtyRect[1] = 0;
        dirtyRect[2] = width;
        dirtyRect[3] = height;

        fullRepaint = false;
    }

    /**
     * Item id 1 clears the background and moves to state 2. Item id 2 returns to the main menu.
     */
    public void onItemSelected(LayoutItem item) {
        switch(item.getId()) {
            case 1: {
                resetClip();
                activeScene.setBackground(null);
                activeScene.unfocus();

                setState((byte)2);
                break;
            }
            case 2: {
                resetClip();
                activeScene.unfocus();

                setState((byte)3);
                break;
            }
        }

    }

    public void onItemLayout(LayoutItem item, ItemSet bg) {
    }

    public boolean canFocus(LayoutItem item) {
        return true;
    }

    public boolean canTraverse(LayoutItem item) {
        return true;
    }

    public boolean allowMove(LayoutItem item, int dir, int cell) {
        return true;
    }

    private void clearLayout() {
        rootLayout.clear();
    }

    /**
     * Shows the arrow layer only when the content is taller than height - 16, the space inside the
     * two 8-pixel borders. Otherwise it empties that layer. For example, a 208-pixel screen needs
     * more than 192 pixels of content.
     */
    private final void updateScrollBar() {
        if(contentHeight > height - 16) {
            rootLayout.setFlag(Sprites.FLAG_VISIBLE);
        } else {
            rootLayout.clear();
        }

    }

    /**
     * Id 5 passes kind straight on as an option index. Option cells find their index by matching
     * the selected sprite in optionSprites, so the index follows the sprite, not the cell
     * position. Scene rows clear their flag and rebuild the menu.
     */
    public void onItemAction(LayoutItem item, int kind) {
        switch(item.getId()) {
            case 5: {
                selectOption(kind);
                break;
            }
            case 14: {
                switch(kind) {
                    case 15: {
                        item.setFlag((byte)0);
                        rebuild();
                        break;
                    }
                }
                break;
            }
            case 16: {
                switch(kind) {
                    case 18: {
                        Sprite sprite = optionSet.getSprite();
                        int optionIndex;
                        // If no sprite matches, optionIndex ends at 8, which selectOption accepts
                        // without acting.
                        for(optionIndex = 0; optionIndex < optionSprites.length; ++optionIndex) {
                            if(optionSprites[optionIndex] == sprite) {
                                break;
                            }
                        }

                        item.setFlag((byte)0);
                        selectOption(optionIndex);
                        break;
                    }
                }
                break;
            }
        }

    }

    /**
     * Sets menuState to 18 before acting, and each branch then sets the next state. Example:
     * option 1 starts a saved game when no scene is parked, but resumes the parked scene
     * otherwise.
     */
    public void selectOption(int option) {
        menuState = 18;

        switch(option) {
            case 0: {
                disposeResources();
                setState((byte)7);
                break;
            }
            case 1: {
                if(overlayScene == null) {
                    disposeResources();
                    setState((byte)20);
                } else {
                    swapOverlay(false);
                }
                break;
            }
            case 2: {
                if(overlayScene == null) {
                    disposeResources();
                } else {
                    dialogLayer.release();
                }

                setState((byte)4);
                break;
            }
            case 3: {
                soundOn = false;
                sound.stop();
                // The sound entry's sprite is swapped in place for the off frame, and the new flag
                // is saved.
                optionSet.getItems()[optionSet.getIndex()] = optionSprites[6];
                ((CommandListener)dialogLayer).onResult(null, 6);
                menuState = 11;
                saveGame();
                break;
            }
            // With a parked scene, option 4 records its score, destroys it and returns to the main
            // menu. Without one, it closes the list and resets the main menu.
            case 4: {
                if(overlayScene != null) {
                    recordScore(((Scene)overlayScene).getSceneId());

                    ((Scene)overlayScene).destroy();
                    dialogLayer.release();
                    overlayScene.release();
                    hide(overlayScene);

                    overlayScene = null;
                    activeScene = null;

                    setState((byte)3);
                    menuState = 10;
                } else {
                    selectedOption = 0;
                    dialogLayer.release();
                    menuState = 10;
                    menuLayer.reset();
                }
                break;
            }
            // From a game, option 5 ends the scene only if it is complete, otherwise it resumes
            // it. From the main menu, it asks whether to quit.
            case 5: {
                if(overlayScene != null) {
                    recordScore(((Scene)overlayScene).getSceneId());

                    if(((Scene)overlayScene).isComplete()) {
                        ((Scene)overlayScene).destroy();
                        dialogLayer.release();
                        overlayScene.release();
                        hide(overlayScene);

                        overlayScene = null;
                        activeScene = null;

                        setState((byte)3);
                        menuState = 11;
                    } else {
                        swapOverlay(false);
                    }
                } else {
                    showQuitDialog();
                }
                break;
            }
            case 6: {
                soundOn = true;

                optionSet.getItems()[optionSet.getIndex()] = optionSprites[3];
                ((CommandListener)dialogLayer).onResult(null, 6);

                menuState = 11;

                saveGame();

                if(activeScene instanceof Scene) {
                    ((Scene)activeScene).onShow();
                } else {
                    playClickSound();
                }

                break;
            }
            case 7: {
                if(overlayScene == null) {
                    disposeResources();
                } else {
                    dialogLayer.release();
                }

                setState((byte)8);
                break;
            }
            case 8: {
                break;
            }
            default: {
                if(handleOption(option)) {
                    dialogLayer.release();
                }
            }
        }

    }

    /**
     * Hook for option indexes 9 and above. Returning true closes the option list.
     */
    public boolean handleOption(int idx) {
        return false;
    }

    public void rebuild() {
        buildMenu();
    }

    /**
     * Rebuilds the options: new game only when no scene is parked, continue when the scene is
     * unlocked or parked, then instructions, the sound toggle, option 5 and option 7 if
     * allUnlocked. Example: on the main menu, with the scene locked and sound on, the entries are
     * sprites 0, 2, 3 and 5, giving optionCount 4.
     */
    public final void buildMenu() {
        if(menuLayer != null) {
            menuLayer.dismiss();
        }

        optionSet = new ItemSet(false);

        if(overlayScene == null) {
            optionSet.add(optionSprites[0]);
        }

        if(isUnlocked(sceneId) || overlayScene != null) {
            optionSet.add(optionSprites[1]);
        }

        optionSet.add(optionSprites[2]);

        if(soundOn) {
            optionSet.add(optionSprites[3]);
        } else {
            optionSet.add(optionSprites[6]);
        }

        optionSet.add(optionSprites[5]);

        if(allUnlocked) {
            optionSet.add(optionSprites[7]);
        }

        optionSet.setIndex(selectedOption);
        optionSet.build();

        optionCount = optionSet.getItems().length;

        if(menuLayer != null) {
            int menuHeight = menuLayer.getView().getHeight();
            // Example: a 60-pixel main menu on a 208-pixel screen gives 60 + 148 / 3 = 60 + 49 =
            // 109.
            listBottom = menuHeight + (height - menuHeight) / 3;
        }

        // Kind 2 makes the list fetch its cells through getItem(2, ...), horizontally centred at
        // listBottom.
        dialogLayer = new Sprites(2, this, optionCount, 1, 0, 0, width / 2, listBottom);
        menuState = 11;
    }

    public boolean onItemCommand(LayoutItem item, int cmd, int x, int y) {
        switch(item.getId()) {
            case 25071: {
                quit();
                break;
            }
            case 25072: {
                confirmDialog();
                break;
            }
            default: {
                return false;
            }
        }

        return true;
    }

    /**
     * Looks paths up through Class.getResourceAsStream on the canvas's class, where a leading '/'
     * makes a path absolute.
     */
    public static InputStream openResource(String path) {
        return gameCanvas.getClass().getResourceAsStream(path);
    }

    public static Image loadImage(String path) throws Exception {
        return readImage(path);
    }

    // Each index entry is a length-prefixed name followed by the data offset and size.
    public static byte[] findRecord(InputStream in, String recordType) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);

        // Each pass reads one index entry, and the loop ends only on a match. A name that is
        // absent makes readShort run past the end of the stream, which throws EOFException. The
        // stream is closed either way.
        try {
            while(true) {
                // The length is a big-endian 16-bit value, and the name bytes are decoded with the
                // platform's default encoding.
                byte[] typeBytes = new byte[dataIn.readShort()];
                readFully(in, typeBytes, typeBytes.length);

                String currentType = new String(typeBytes);

                if(recordType.equals(currentType)) {
                    int offset = dataIn.readInt();
                    int recordLength = dataIn.readInt();
                    // The offset is skipped from the position just after this entry's size field, so
                    // offsets count from that point, not from the start of the stream.
                    // skip may pass fewer bytes than asked, so it is repeated until offset bytes are
                    // passed or the stream ends.
                    long skipped = 0;
                    long n;

                    while(skipped < offset && (n = in.skip(offset - skipped)) > 0) {
                        skipped += n;
                    }

                    byte[] recordData = new byte[recordLength];

                    readFully(in, recordData, recordData.length);

                    return recordData;
                }

                // A non-matching entry still carries its 4-byte offset and 4-byte size, which are
                // read past to reach the next name.
                dataIn.readLong();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Reads until length bytes have arrived or the stream ends. It returns the count actually
     * read, which is less than length after an early end or an exception.
     */
    public static int readFully(InputStream in, byte[] data, int length) {
        int totalRead = 0;

        try {
            while(totalRead < length) {
                int n = in.read(data, totalRead, length - totalRead);

                if(n < 0) {
                    break;
                }

                totalRead += n;
            }
        } catch(Exception e) {
            return totalRead;
        }

        return totalRead;
    }

    public String getTextOr(String key, String fallback) {
        String result = getText(key);

        if(result != null) {
            return result;
        }

        return fallback;
    }

    /**
     * The first call reads the whole table: pairs of modified-UTF-8 strings, ended by an empty
     * key. If reading fails, that call returns null, but the table keeps any pairs already read,
     * and later calls look it up without retrying.
     */
    public String getText(String key) {
        String resourcePath = "/properties.txt";

        if(textTable == null) {
            textTable = new Hashtable();
        } else {
            return (String)textTable.get(key);
        }

        DataInputStream dataIn = new DataInputStream(openResource(resourcePath));

        try {
            while(true) {
                String textKey = dataIn.readUTF();

                if(textKey.length() == 0) {
                    break;
                }

                String textValue = dataIn.readUTF();

                textTable.put(textKey, textValue);
            }

            dataIn.close();

        } catch(Exception e) {
            return null;
        }

        return (String)textTable.get(key);
    }

    public Renderer createRenderer() {
        MenuRenderer renderer = new MenuRenderer(this);
        renderer.setStyle(1);
        return renderer;
    }

    public int getMenuId() {
        return 14;
    }

    public static void playSound(int id, int volume) {
        sound.play(id, volume);
    }

    public void onTick(int code, int arg) {
    }

    public int getCurrentIndex() {
        return sceneId;
    }

    public abstract Scene createScene(int sceneIndex);

    public abstract String getTitle(int sceneIndex);

    public abstract boolean isUnlocked(int index);

    /**
     * Keeps the highest value per slot. It saves and returns true only when levelIndex beats the
     * stored value. Example: with 3 stored, 5 is stored and saved, while 3 returns false.
     */
    public boolean recordScore(int levelIndex) {
        if(unlockFlags[sceneId] >= levelIndex) {
            return false;
        }

        unlockFlags[sceneId] = levelIndex;
        saveGame();
        return true;
    }

    /**
     * Reads the first record of "save_game": one int per unlockFlags slot, the sound flag, then
     * the volume, which is applied to the sound player. unlockFlags is zeroed first. A missing
     * store or a short record stops reading quietly and keeps the fields already read.
     */
    public void loadSave() {
        RecordStore recordStore = null;
        RecordEnumeration recordEnum = null;

        unlockFlags = new int[1];

        try {
            recordStore = RecordStore.openRecordStore("save_game", false);

            recordEnum = recordStore.enumerateRecords(null, null, false);

            int recordId = recordEnum.nextRecordId();

            byte[] data = recordStore.getRecord(recordId);

            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));

            for(int i = 0; i < 1; ++i) {
                unlockFlags[i] = dataIn.readInt();
            }

            soundOn = dataIn.readBoolean();

            soundVolume = dataIn.readInt();
            sound.setVolume(soundVolume);

            recordStore.closeRecordStore();
            dataIn.close();
            recordStore = null;

            System.gc();
        } catch(Exception e) {
        }

        // Closes the store when an exception left it open.
        if(recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch(Exception e) {
            }
        }
    }

    /**
     * Writes the layout loadSave reads (4 + 1 + 4 = 9 bytes with one slot), deletes every existing
     * record and adds the new one, so the store holds a single record. Returns false if any step
     * throws.
     */
    public boolean saveGame() {
        RecordStore recordStore = null;
        RecordEnumeration recordEnum = null;

        try {
            recordStore = RecordStore.openRecordStore("save_game", true);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            DataOutputStream dataOut = new DataOutputStream(byteStream);

            for(int i = 0; i < 1; ++i) {
                dataOut.writeInt(unlockFlags[i]);
            }

            dataOut.writeBoolean(soundOn);
            dataOut.writeInt(soundVolume);
            dataOut.close();

            byte[] data = byteStream.toByteArray();

            recordEnum = recordStore.enumerateRecords(null, null, false);

            while(recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                recordStore.deleteRecord(recordId);
            }

            recordStore.addRecord(data, 0, data.length);

            byteStream.close();
            recordStore.closeRecordStore();
            recordStore = null;

            return true;
        } catch(Exception e) {
            if(recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch(Exception ex) {
                }
            }

            return false;
        }
    }

    /**
     * Plays the click sound loaded by playTitle, at volume argument 1.
     */
    public void playClickSound() {
        playSound(menuClickSound, 1);
    }

    public static void pause(int duration) {
    }

}
