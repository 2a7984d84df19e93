/**
 * How text is laid out: colour (-1 is white), extra pixels between lines, alignment (Graphics bits:
 * 1 centre and 8 right across; 2 middle, 16 top, else bottom, down) and the width text wraps at.
 */
public class TextFont {
    public int color;
    public int spacing;
    public int align;
    public int width;

    public TextFont(int color, int spacing, int align, int width) {
        this.color = color;
        this.spacing = spacing;
        this.align = align;
        this.width = width;
    }
}
