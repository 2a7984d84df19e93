import javax.microedition.lcdui.Graphics;

/**
 * Shows a number with digit frames 0 to 9 of an ItemSet, centred on its position. With a step the
 * shown number rolls toward a new value by that much a frame.
 */
public class Picker extends LayoutItem {
    private int value;
    private int shown;
    private int digits = 1;
    private int step;
    private int style;

    public Picker(int x, int y, int layer, ItemSet digitSet) {
        super(x, y, digitSet);
        this.layer = layer;
    }

    /**
     * The least number of digits shown, padded with zeros.
     */
    public void setDigits(int digits) {
        this.digits = digits;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * The gap in pixels between digits.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setValue(int value) {
        this.value = value;
        if (step == 0) {
            shown = value;
        }
    }

    private String text() {
        return QuizSlotsCanvas.padNumber(shown, digits);
    }

    protected int[] size() {
        int[] digit = itemSet.getSize();
        int width = text().length() * (digit[2] + style) - style;
        return new int[] { width / 2, digit[3] / 2, width, digit[3] };
    }

    public void update() {
        super.update();
        if (shown < value) {
            shown = Math.min(shown + step, value);
        } else if (shown > value) {
            shown = Math.max(shown - step, value);
        }
    }

    public void paint(int x, int y, Graphics g) {
        if (!isShowing()) {
            return;
        }
        int[] bounds = getBounds();
        int left = x + bounds[0];
        String text = text();
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            if (digit >= 0 && digit <= 9) {
                Sprite sprite = itemSet.getItems()[digit];
                sprite.paint(g, left, y + bounds[1]);
            }
            left += itemSet.getSize()[2] + style;
        }
    }
}
