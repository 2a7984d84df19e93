import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Trivia screen.
 */
public class TriviaScreen extends BaseScreen {
    public TriviaScreen() {
        super(GameCanvas.getMidlet(), -1, -1);
        sleepTime = 100;
        fullScreen = true;
        GameCanvas.timer.setDelay(sleepTime);
    }

    public TriviaScreen(MIDlet midlet, int width, int height) {
        super(midlet, width, height);
    }

    public void layout() {
        // The layout variant is fixed at 12
        switch (12) {
            case 8:
                contentY = GameCanvas.screenHeight - 8;
                break;
            case 12:
                contentY = GameCanvas.screenHeight - 12;
                break;
            case 18:
                contentY = GameCanvas.screenHeight - 22;
                break;
            case 24:
                contentY = GameCanvas.screenHeight - 20;
                break;
        }
        super.layout();
    }

    public Scene createScene(int id) {
        return new Layout(this);
    }

    public void loadResources() {
        BaseScreen.setTheme(getProperty("theme"), 0);

        try {
            // Load splash image
            Image img = GameCanvas.loadImage("splash_2.png");
            splashLayer = new Sprite(new Frame(img));
            splashLayer.setHeight(GameCanvas.screenHeight);
            splashLayer.position[0] = GameCanvas.screenWidth / 2;
            addSprite(splashLayer);

            // Load hiscore sprites
            Image hiImg = GameCanvas.loadImage("hiscore.png");
            Image hiTextImg = GameCanvas.createImage(hiImg.getWidth(), hiImg.getHeight(), 0);
            FontLoader font = new FontLoader("/TeachersPetBold8px.gfnt");
            TextFormat hiTextFormat = new TextFormat(-1, 3, 32, hiImg.getWidth());
            TextLabel hiLabel = new TextLabel(font, hiTextFormat, Layout.inset(frames[0], 6), null);
            Graphics g = hiTextImg.getGraphics();
            g.drawImage(hiImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            hiLabel.draw(g, Layout.labelX, Layout.labelY);
            hiscoreFrame = new Frame(hiTextImg);
            hiscoreLayer = new Sprite(hiscoreFrame);
            hiscoreLayer.setX(Layout.hiscoreLayerX + Scene.sceneTopMargin);
            hiscoreLayer.setY(splashLayer.getY() + Layout.splashGap);
            if (hiscoreLayer.getY() < 0) {
                hiscoreLayer.setY(0);
            }
            addSprite(hiscoreLayer);
        } catch (Exception e) {
            // Resource loading failures are ignored
        }
    }

    public void releaseResources() {
        splashLayer.getFrame().dispose();
        splashLayer.dispose();
        hiscoreFrame.dispose();
        hiscoreLayer.dispose();
        if (overlay != null) {
            overlay.getFrame().dispose();
            overlay.dispose();
        }
        System.gc();
    }

    public void loadTriviaSprites() {
        if (triviaSheet == null) {
            try {
                triviaSheet = GameCanvas.loadImage("trivia.png");
            } catch (Exception e) {
                // Resource loading failures are ignored
            }
        }
        triviaFrames = new Frame[4];
        int base = Layout.triviaTop;
        int unit = Layout.triviaUnit;
        int sz = 7;
        int off = 1;
        triviaFrames[0] = new Frame(triviaSheet, unit * 4, base, sz, sz, off);
        base = base + sz;
        triviaFrames[1] = new Frame(triviaSheet, unit * 4, base, sz, sz, off);
        base = base + sz;
        triviaFrames[2] = new Frame(triviaSheet, unit * 4, base, sz, sz, off);
        base = base + sz;
        triviaFrames[3] = new Frame(triviaSheet, unit * 4, base, sz, sz, off);
    }

    public String getTitle(int id) {
        return "Trivia";
    }

    public boolean isEnabled(int id) {
        return true;
    }

    public void applyTheme() {
        BaseScreen.setTheme(getProperty("theme"), 0);
    }

    // Static trivia sprite sheet
    public static Image triviaSheet;
    public Sprite splashLayer; // splash image
    public Sprite overlay; // optional overlay, released if present
    public Sprite hiscoreLayer; // hiscore label overlay
    public Frame hiscoreFrame; // hiscore label frame
}
