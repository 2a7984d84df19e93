/*
 * Builds the trivia menu screen on GameMenu and supplies a QuizSlotsCanvas as the scene for every
 * id. onLoad applies the theme, adds a splash layer, then bakes a high-score label into a copy of
 * the hiscore image and adds it as a second layer. disposeScene releases those layers and depends
 * on the fields onLoad set. loadTriviaSprites cuts four frames from a static sheet that is loaded
 * at most once and shared by all instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Trivia screen.
 */
public class TriviaScreen extends GameMenu {
    public TriviaScreen() {
        super(midlet(), -1, -1);
        // sleepTime is set before it is passed to the timer, so the timer delay matches it at 100.
        sleepTime = 100;
        fullScreen = true;
        timer.setDelay(sleepTime);
    }

    public TriviaScreen(MIDlet midlet, int width, int height) {
        super(midlet, width, height);
    }

    public void layout() {
        // The layout variant is fixed at 12
        switch (12) {
            case 8:
                contentY = height - 8;
                break;
            // With the switch fixed at 12, this is the only branch that runs, so contentY is
            // always height - 12, e.g. 308 for a height of 320.
            case 12:
                contentY = height - 12;
                break;
            case 18:
                contentY = height - 22;
                break;
            case 24:
                contentY = height - 20;
                break;
        }
        super.layout();
    }

    public Scene createScene(int id) {
        return new QuizSlotsCanvas(this);
    }

    public void onLoad() {
        setTheme(getProperty("theme"), 0);

        // A failure at any step skips the rest of the block, so the hiscore layer is added only if
        // the splash image also loaded.
        try {
            // Load splash image
            Image img = loadImage("splash_2.png");
            splashLayer = new LayoutItem(new ItemSet(img));
            splashLayer.setBottom(height);
            // position[0] takes the horizontal midpoint, e.g. 120 for a width of 240.
            splashLayer.position[0] = width / 2;
            activeScene.add(splashLayer);

            // Load hiscore sprites
            Image hiImg = loadImage("hiscore.png");
            // The score text is drawn together with the hiscore image onto this blank image of the
            // same size, so the label becomes one frame.
            Image hiTextImg = createImage(hiImg.getWidth(), hiImg.getHeight(), 0);
            BitmapFont font = new BitmapFont("/TeachersPetBold8px.gfnt");
            TextFont hiTextFormat = new TextFont(-1, 3, 32, hiImg.getWidth());
            Renderer hiLabel = new Renderer(font, hiTextFormat, QuizSlotsCanvas.padNumber(unlockFlags[0], 6), null);
            Graphics g = hiTextImg.getGraphics();
            g.drawImage(hiImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            hiLabel.draw(g, QuizSlotsCanvas.labelX, QuizSlotsCanvas.labelY);
            hiscoreFrame = new ItemSet(hiTextImg);
            hiscoreLayer = new LayoutItem(hiscoreFrame);
            hiscoreLayer.setLeft(QuizSlotsCanvas.hiscoreLayerX + Scene.screenOffsetX);
            hiscoreLayer.setTop(splashLayer.getTop() + QuizSlotsCanvas.splashGap);
            // Keeps the label on screen: a top of -5 is clamped to 0.
            if (hiscoreLayer.getTop() < 0) {
                hiscoreLayer.setTop(0);
            }
            activeScene.add(hiscoreLayer);
        } catch (Exception e) {
            // Resource loading failures are ignored
        }
    }

    public void disposeScene() {
        splashLayer.getItemSet().dispose();
        splashLayer.remove();
        hiscoreFrame.dispose();
        hiscoreLayer.remove();
        // overlay is never set in this class, so it is released only when it is non-null.
        if (overlay != null) {
            overlay.getItemSet().dispose();
            overlay.remove();
        }
        System.gc();
    }

    public void loadTriviaSprites() {
        // If this load fails, triviaSheet stays null and the ItemSets below are built from null.
        if (triviaSheet == null) {
            try {
                triviaSheet = loadImage("trivia.png");
            } catch (Exception e) {
                // Resource loading failures are ignored
            }
        }
        triviaFrames = new ItemSet[4];
        int base = QuizSlotsCanvas.triviaTop;
        int unit = QuizSlotsCanvas.triviaUnit;
        int size = 7;
        int count = 1;
        // The x offset is unit * 4 for all four frames, and y steps by 7 from triviaTop, giving
        // 10, 17, 24 and 31 when triviaTop is 10.
        triviaFrames[0] = new ItemSet(triviaSheet, unit * 4, base, size, size, count);
        base = base + size;
        triviaFrames[1] = new ItemSet(triviaSheet, unit * 4, base, size, size, count);
        base = base + size;
        triviaFrames[2] = new ItemSet(triviaSheet, unit * 4, base, size, size, count);
        base = base + size;
        triviaFrames[3] = new ItemSet(triviaSheet, unit * 4, base, size, size, count);
    }

    public String getTitle(int id) {
        return "Trivia";
    }

    public boolean isUnlocked(int id) {
        return true;
    }

    public void applyTheme() {
        setTheme(getProperty("theme"), 0);
    }

    // Static trivia sprite sheet
    public static Image triviaSheet;
    public LayoutItem splashLayer; // splash image
    public LayoutItem overlay; // optional overlay, released if present
    public LayoutItem hiscoreLayer; // hiscore label overlay
    public ItemSet hiscoreFrame; // hiscore label frame
    public ItemSet[] triviaFrames; // trivia sprite frames
}
