/**
 * A list that shows one entry at a time, taken from its menu: getItem builds the entry for a row,
 * handleItemAction sets it up and onItemEvent hears that it is shown. Up, left, 2 or 4 go back a
 * row, down, right, 6 or 8 on, and fire or 5 runs the entry's action. The list shows itself when made.
 */
public class Sprites extends Layout implements CommandListener {
    public int step = 1;

    private int kind;
    private GameMenu menu;
    private int count;
    private int index;
    private int rowX;
    private int rowY;
    private int originX;
    private int originY;
    private int size;
    private int state;
    private LayoutItem row;

    /**
     * count rows of columns entries, starting at (row, column), each entry placed at (x, y).
     */
    public Sprites(int kind, GameMenu menu, int count, int columns, int row, int column, int x, int y) {
        this.kind = kind;
        this.menu = menu;
        this.count = count;
        this.index = row;
        this.rowX = x;
        this.rowY = y;
        layer = MainCanvas.gameCanvas.layer;
        showRow();
        MainCanvas.gameCanvas.show(this);
    }

    private void showRow() {
        if (row != null) {
            removeItem(row);
        }
        row = menu.getItem(kind, index, 0);
        if (row != null) {
            menu.handleItemAction(kind, row, index, 0);
            row.position[0] += rowX;
            row.position[1] += rowY;
            add(row);
            menu.onItemEvent(kind, row, index, 0);
        }
        state = 2;
    }

    public void handleKey(int keyCode) {
        if (!focused || count == 0) {
            return;
        }
        switch (MainCanvas.gameCanvas.getGameAction(keyCode)) {
            case 1:
            case 2:
            case 50:
            case 52:
                index = (index - step + count) % count;
                showRow();
                break;
            case 5:
            case 6:
            case 54:
            case 56:
                index = (index + step) % count;
                showRow();
                break;
            case 8:
            case 53:
                if (row != null && row.owner != null && row.actionKind != 0) {
                    row.owner.onItemAction(row, row.actionKind);
                }
                break;
        }
    }

    /**
     * Code 6 shows the current row again, built anew.
     */
    public void onResult(Object source, int code) {
        if (code == 6) {
            focused = true;
            showRow();
        }
    }

    public LayoutItem getRoot() {
        return row;
    }

    public Layout getView() {
        return this;
    }

    /**
     * 2 once a row is shown.
     */
    public int getState() {
        return state;
    }

    public void reset() {
        index = 0;
        showRow();
    }

    public void dismiss() {
        release();
    }

    public void setOriginX(int x) {
        originX = x;
    }

    public void setOriginY(int y) {
        originY = y;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
