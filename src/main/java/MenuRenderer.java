/**
 * The menu's text, drawn with the menu font across the screen.
 */
public class MenuRenderer extends Renderer {
    public MenuRenderer(GameMenu menu) {
        super(GameMenu.getBitmapFont(), new TextFont(-1, 0, 0, MainCanvas.width), "", GameMenu.textColors);
    }

    /**
     * The text's alignment, as TextFont's.
     */
    public void setStyle(int style) {
        format = new TextFont(format.color, format.spacing, style, format.width);
    }
}
