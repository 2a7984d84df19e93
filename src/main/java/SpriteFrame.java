import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A region {x, y, width, height} cut from an image, anchored at its centre moved by (dx, dy). With
 * no image it draws the fill colour, or nothing when that is null too.
 */
public class SpriteFrame extends Sprite {
    private int dx;
    private int dy;
    private Image image;
    private int[] region;
    private int[] fill;

    public SpriteFrame(int dx, int dy, Image image, int[] region, int[] fill) {
        this.dx = dx;
        this.dy = dy;
        this.image = image;
        this.region = region;
        this.fill = fill;
    }

    public int[] getSize() {
        return new int[] { region[2] / 2 + dx, region[3] / 2 + dy, region[2], region[3] };
    }

    public void paint(Graphics g, int left, int top) {
        if (image != null) {
            g.drawRegion(image, region[0], region[1], region[2], region[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE, left, top,
                    Graphics.TOP | Graphics.LEFT);
        } else if (fill != null) {
            g.setColor(fill[0], fill[1], fill[2]);
            g.fillRect(left, top, region[2], region[3]);
        }
    }

    public void dispose() {
        image = null;
    }
}
