import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The game-scene base: a screen-sized layout that the menu starts, pauses, shows again and ends,
 * with the saved game and named records kept in record stores.
 */
public abstract class Scene extends Layout {
    // The scene is laid out 128 pixels wide, centred on wider screens.
    public static int screenOffsetX = Math.max(0, (MainCanvas.width - 128) / 2);

    public GameMenu menu;
    public int state;
    public int sceneWidth;
    public int sceneHeight;
    public Sprites sprites;

    private int sceneId;
    private boolean complete;

    public Scene(GameMenu menu) {
        super(0, 0, MainCanvas.width, MainCanvas.height);
        this.menu = menu;
        sceneWidth = MainCanvas.width;
        sceneHeight = MainCanvas.height;
        sceneId = menu.getCurrentIndex();
    }

    public abstract void start();

    public abstract void restoreGame() throws Exception;

    public abstract void cleanup();

    public abstract void onPauseChanged(boolean paused);

    public abstract void loadSounds();

    public abstract boolean tick();

    public abstract void onShow();

    /**
     * New game.
     */
    public void abort() {
        loadSounds();
        start();
    }

    /**
     * Continues the saved game; throws when nothing is saved.
     */
    public void loadState() throws Exception {
        loadSounds();
        restoreGame();
    }

    public void destroy() {
        cleanup();
    }

    /**
     * True when the scene goes behind the menu.
     */
    public void setActive(boolean paused) {
        onPauseChanged(paused);
    }

    /**
     * The scene is shown again after the menu: it is repainted whole.
     */
    public void releaseResources() {
        MainCanvas.gameCanvas.fullRepaint = true;
    }

    public boolean canExit() {
        return true;
    }

    public boolean isComplete() {
        return complete;
    }

    public void onGameOver() {
        complete = true;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void exitScene() {
        destroy();
        menu.leaveScene();
    }

    public int[] getArea() {
        return new int[] { 0, 0, sceneWidth, sceneHeight };
    }

    public void addSprite(LayoutItem item) {
        add(item);
    }

    public DataInputStream readState() throws Exception {
        return loadRecord("game" + sceneId);
    }

    public void writeState(byte[] data) throws Exception {
        saveRecord("game" + sceneId, data);
    }

    /**
     * Keeps data as the one record of the record store of that name.
     */
    public static void saveRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * The record saved under name; throws when there is none.
     */
    public static DataInputStream loadRecord(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(records.nextRecordId())));
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * A label in the menu's text colour, added to layout.
     */
    public static LayoutItem createLabel(Layout layout, String text, short id, int layer) {
        TextItem label = new TextItem(text);
        label.setColor(GameMenu.textColors);
        label.setWidth(MainCanvas.width - 8);
        LayoutItem item = new LayoutItem(new ItemSet(label));
        item.setId(id);
        item.layer = layer;
        layout.add(item);
        return item;
    }
}
