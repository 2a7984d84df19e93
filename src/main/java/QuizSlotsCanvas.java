/*
 * Runs a pub-quiz game scene: four-answer trivia questions with 50/50 and pass lifelines and
 * lives, interleaved with quickfire, betting, darts and slot-machine rounds that all feed points
 * into one score. Most drawing goes into one off-screen image shown by a single full-screen
 * sprite, so setClipRect, showMessage and the draw helpers erase and repaint regions of that image
 * rather than the screen. Control advances through the inherited state field: scheduleEvent queues
 * a one-shot event that onTimerExpired dispatches by id, tick animates the wipe, timer, point
 * counting and reels, onMotion and onAnimationEnd react to sprites arriving, and handleKey reads
 * input per state. Questions come from three resource files, one per difficulty, into byte queues,
 * with read positions kept in a saved record and a loader thread showing messages while they load.
 * init must run before any round, and saveGame and restoreGame write and read the same thirteen
 * ints in the same order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the listener for its own sprites and as the Runnable of the loader thread, so run and
 * the game thread share the message block and meet on this object's lock.
 */
public class QuizSlotsCanvas extends Scene implements SpriteListener, Runnable {
    public static final int[] DART_COLORS = { 71, 45, 20 };
    /**
     * Red, green and blue that dartsSetup fills the buffer with before the board picture is drawn
     * over it.
     */
    public static final int[] BG_RGB = { 43, 19, 9 };
    /**
     * Sound handles filled by loadSounds; each stays -1 until then.
     */
    public static int themeSound = -1;
    public static int jingleSound = -1;
    public static int foulSound = -1;
    public static int foulSoundAlt = -1;
    public static int ticSound = -1;
    public static int alaSound = -1;
    public static int thwumpSound = -1;
    public static int tingSound = -1;
    public static int levelUpSound = -1;
    public static int winSound = -1;
    public static int clickSound = -1;
    public static int smartBombSound = -1;
    /**
     * Screen geometry from here on is assigned in the static block from the chosen size set and
     * read by the layout code below.
     */
    public static int iconMargin;
    public static int answerLeft;
    public static int iconGap;
    public static int answerGap;
    public static int answersTop;
    public static int answerTextInset;
    public static int answerTextX;
    public static int hostBottom;
    public static int hostLeft;
    public static int messageWidth;
    public static int messageHeight;
    public static int messageMargin;
    public static int messageTop;
    public static int counterOffset;
    public static int counterInset;
    public static final int TEXT_LIMIT;
    /**
     * X at which answer boxes rest; slide-ins stop here and slide-outs restart from here.
     */
    public static final int ANSWER_CENTER_X;
    public static int shakeAmount;
    public static int pickerTop;
    public static int pickerLeft;
    public static int pickerStyle;
    public static int fontSpacing;
    public static int wipeStep;
    public static int extraTop;
    public static int extraLeft;
    public static int extraWidth;
    public static int extraStep;
    public static int answerWidth;
    public static int answerHeight;
    public static int iconWidth;
    public static int iconHeight;
    public static int hostWidth;
    public static int hostHeight;
    public static int tailX;
    public static int tailY;
    public static int tailWidth;
    public static int tailHeight;
    public static int digitsX;
    public static int digitsY;
    public static int digitWidth;
    public static int digitHeight;
    public static int dartSpriteX;
    public static int dartSpriteY;
    public static int dartSpriteWidth;
    public static int dartSpriteHeight;
    public static int slotsWidth;
    public static int slotsHeight;
    public static int symbolX;
    public static int symbolY;
    public static int symbolWidth;
    public static int symbolHeight;
    public static int holdX;
    public static int holdY;
    public static int holdWidth;
    public static int holdHeight;
    // The main menu's high-score panel (hiscore.png) and the small frames TriviaScreen cuts from
    // trivia.png.
    public static int labelX = 9;
    public static int labelY = 11;
    public static int hiscoreLayerX = 40;
    public static int splashGap = 4;
    public static int triviaTop = 22;
    public static int triviaUnit = 26;
    /**
     * Points for a correct easy, average and tough question and the per-answer quickfire bonus;
     * applyBonus raises all four by 5 per level.
     */
    private int easyPoints = 10;
    private int averagePoints = 20;
    private int toughPoints = 30;
    private int bonusPoints = 10;
    private final int MAX_TRIES;
    /**
     * Shared fonts built in init; fontRef is the same BitmapFont as font and is what the number
     * and label renderers draw with.
     */
    public static BitmapFont font;
    public static TextFont titleFont;
    public static TextFont bodyFont;
    public static BitmapFont fontRef;
    public static TextFont boldFont;
    /**
     * Frame sets cut from trivia.png in initLoad: the answer box, the lifeline, lives and timer
     * icons, the message tail, the score digits and the dart.
     */
    private ItemSet triviaSprites;
    private ItemSet fiftyImage;
    private ItemSet passImage;
    private ItemSet livesImage;
    private ItemSet timerImage;
    /**
     * Text block of the host's message; showMessage paints it into the buffer rather than adding
     * it as a sprite.
     */
    private TextBlock messageBlock;
    private ItemSet hostSprite;
    private ItemSet emptySet;
    private ItemSet backgroundSet;
    private ItemSet bufferSet;
    /**
     * Per-answer off-screen images: showAnswer draws the box and label into answerImages through
     * imageGraphics, and loadedImages wraps them for the answer sprites.
     */
    private ItemSet[] loadedImages;
    private Graphics[] imageGraphics;
    private Image[] answerImages;
    /**
     * Number renderers drawn over the icons by the draw*Count helpers and drawTimer.
     */
    private ItemSet fiftyCountLabel;
    private ItemSet passCountLabel;
    private ItemSet livesCountLabel;
    private ItemSet timerCountLabel;
    private ItemSet scoreLabel;
    private ItemSet digitsSet;
    private ItemSet tailSet;
    private ItemSet dartSet;
    private ItemSet[] symbolSets;
    private ItemSet[] holdSets;
    /**
     * Screen-sized image into which nearly all static drawing is baked through backgroundGraphics;
     * bufferItem shows it on layer 0.
     */
    private Image backgroundImage;
    private Graphics backgroundGraphics;
    private LayoutItem bufferItem;
    private LayoutItem backgroundItem;
    private LayoutItem messageItem;
    private LayoutItem[] answerItems;
    private LayoutItem fiftyItem;
    private LayoutItem passItem;
    private LayoutItem livesItem;
    private LayoutItem timerItem;
    private LayoutItem spareLivesItem;
    private LayoutItem spareTimerItem;
    private LayoutItem hostItem;
    private LayoutItem hostShadowItem;
    private LayoutItem moreArrow;
    /**
     * Carrier of the one pending event from scheduleEvent; each new call replaces the reference.
     */
    private LayoutItem eventItem;
    private LayoutItem betUpArrow;
    private LayoutItem betDownArrow;
    private Layout ringGirlLayout;
    /**
     * Digit display reused by the bet slider, point collection and final-score dialog; each of
     * those builds a new one here.
     */
    private Picker scorePicker;
    private Layout betLayout;
    /**
     * Lifeline, lives and timer icons that drawScene bakes into the buffer in one pass.
     */
    private Vector iconItems;
    /**
     * Dartboard centre and ring radii in pixels; doubles lie between doubleInner and dartRadius,
     * trebles between trebleInner and trebleOuter.
     */
    public static int dartCenterX;
    public static int dartCenterY;
    public static int dartRadius;
    public static int doubleInner;
    public static int trebleOuter;
    public static int trebleInner;
    public static int bullRadius;
    public static int bullseyeRadius;
    /**
     * The same board values in fixed point, set once in the static block so dartScore can compare
     * them with a fixed-point distance.
     */
    private static int fixedCenterX;
    private static int fixedCenterY;
    private static int fixedDoubleOuter;
    private static int fixedDoubleInner;
    private static int fixedTrebleOuter;
    private static int fixedTrebleInner;
    private static int fixedBull;
    private static int fixedBullseye;
    // dartboard numbers, one per 18 degree sector
    private static final int[] DART_SECTORS = { 11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8 };
    private LayoutItem dartItem;
    /**
     * Aim point fixed by the two sliding markers; throwDart scores it against the board centre.
     */
    private int aimX;
    private int aimY;
    private int dartsThrown;
    /**
     * Reel window, hold row, credit counter and reel columns, all placed relative to hostBottom.
     */
    public static int reelsX;
    public static int reelsY;
    public static int reelsWidth;
    public static int reelsHeight;
    public static int holdLeft;
    public static int holdTop;
    public static int creditLeft;
    public static int creditTop;
    public static int[] reelXs;
    public static int reelBaseY;
    public static int reelSpeed;
    private LayoutItem slotsItem;
    private LayoutItem[] holdItems;
    /**
     * Each reel is a ring of 7 symbol sprites whose id is the symbol index; rotateReel cycles the
     * ring, ring slots 0 to 3 are drawn and slot 1 is the payline row.
     */
    private LayoutItem[][] reelItems;
    private LayoutItem creditItem;
    private LayoutItem reelWindowItem;
    private Layout gamblePrompt;
    /**
     * Scroll of each reel within one symbol, between minus symbolHeight and 0 while spinning.
     */
    private int[] reelOffsets;
    /**
     * Reels still moving; slotsPayout runs when it reaches 0.
     */
    private int reelsSpinning;
    /**
     * Symbol each reel must show on the payline before it may stop; pickReels sets them, and they
     * stay as the last result for the hold bonus of the next spin.
     */
    private int[] reelTargets;
    private boolean[] reelRunning;
    /**
     * Ticks since the spin began; no reel stops before 48.
     */
    private int spinFrames;
    /**
     * Whether hold keys work, and which reels are held, until the next payout.
     */
    private boolean holdAllowed;
    private boolean[] reelHeld;
    /**
     * Hold offers in a row; at 3 or more pickReels completes a held pair.
     */
    private int holdStreak;
    private int backgroundX;
    private int backgroundY;
    /**
     * Time of the last bet key press; tick repeats a held key only after 500 ms.
     */
    private long lastKeyTime;
    private int fiftyLeft;
    private int passesLeft;
    private int livesLeft;
    /**
     * Correct answers in the current normal round; 4 end it.
     */
    private int correctInRound;
    /**
     * Quickfire countdown in ticks; it is 0 outside quickfire, which also switches off the
     * countdown in tick.
     */
    private int timeLeft;
    private int messagePage;
    /**
     * Index of the correct answer after shuffling.
     */
    private int correctAnswer;
    private int chosenAnswer;
    /**
     * What follows the current wipe or slide: 1 moves on via afterQuestion, 3 shows the answer
     * result, 7 returns to answering after a 50/50, and 10 collects points.
     */
    private int pendingAction;
    /**
     * Answer sprites still sliding; reaching 0 ends the slide in onMotion.
     */
    private int movingItems;
    /**
     * Reset to 4 per question; a 50/50 needs 4 and costs 2 and a pass costs 4, so only one 50/50
     * fits in a question.
     */
    private int lifelineAllowance;
    private int score;
    private int stake;
    /**
     * Points won, or lost when negative, in the current round and not yet in score; tick moves
     * them over during collection.
     */
    private int roundPoints;
    /**
     * roundPoints at the start of collection; it fixes the step size in tick.
     */
    private int pointsToCollect;
    /**
     * Score when collection started; checkThresholds compares it with the new score.
     */
    private int scoreBefore;
    /**
     * Scores at which an extra life, 50/50 or pass is awarded; each moves up by its own step when
     * crossed.
     */
    private int lifeThreshold;
    private int fiftyThreshold;
    private int passThreshold;
    /**
     * Pages of the current message and the one on screen, cycled by cycleMessage.
     */
    private String[] messagePages;
    private String questionText;
    private String[] answers;
    /**
     * answerWipe marks boxes to dissolve or slide out; answerEnabled is cleared for boxes a 50/50
     * removed.
     */
    private boolean[] answerWipe;
    private boolean[] answerEnabled;
    /**
     * Wipe progress; wipeAnswers ends the wipe when it reaches 8.
     */
    private int wipeFrame;
    /**
     * Polled by the loader thread and cleared by stopLoader under the same lock.
     */
    private boolean loaderRunning;
    private Thread loaderThread;
    public int[] roundSequence;
    public int roundIndex;
    /**
     * Round type: 1 normal, 2 quickfire, 3 bet, 4 darts, 5 slots, 6 game over and 7 level choice,
     * as nextRound, showAnswerResult and afterQuestion branch on it.
     */
    public int roundType;
    public int questionsPerRound;
    public int questionsAsked;
    public int roundNumber;
    /**
     * Difficulty of the current question, 0 easy, 1 average, 2 hard; it also picks the question
     * queue.
     */
    public int difficulty;
    /**
     * Inputs to MainCanvas.chance in announceRound; ageChances lowers them in steps of 10 down to
     * 10.
     */
    public int easyChance;
    public int averageChance;
    /**
     * Level chosen on the first screen, 0 to 3, saved with the game.
     */
    public int level;
    /**
     * Ticks each quickfire question starts with; afterQuestion lowers it after each correct
     * answer.
     */
    public int quickfireTime;
    /**
     * One queue per difficulty holding questions as byte arrays, oldest first.
     */
    private Vector[] questionQueues;
    /**
     * X of the icon being shaken, restored when the shake ends.
     */
    private int shakeX;
    /**
     * Angle that angleOf returns for a vector pointing straight down.
     */
    private static final int ANGLE_DOWN;
    /**
     * Paired angle and tangent tables, built on the first arcTan call.
     */
    private static int[] atanAngles;
    private static int[] atanTangents;
    public DataInputStream[] questionStreams;
    /**
     * Index in each question file of the next question not yet taken; saved under "pointers".
     */
    public int[] questionPointers;
    /**
     * Question totals read from the first int of each file.
     */
    public int[] questionCounts;
    /**
     * Scratch rectangle reused by every wipe step.
     */
    public int[] wipeRect;

    // layout values for each supported screen size; this build uses the first set
    static {
        switch (8) {
        case 8:
            // Sizes of the frames cut from trivia.png; the tail, digits and icon positions below
            // are derived from them.
            answerWidth = 116;
            answerHeight = 11;
            iconWidth = 26;
            iconHeight = 11;
            hostWidth = 32;
            hostHeight = 32;
            tailX = iconWidth * 2;
            tailY = answerHeight * 2;
            tailWidth = 13;
            tailHeight = 11;
            digitsX = 0;
            digitsY = answerHeight * 3;
            digitWidth = 11;
            digitHeight = 13;
            iconMargin = 2;
            answerLeft = 6 + Scene.screenOffsetX;
            iconGap = 4;
            answerGap = 1;
            // Answers and host are placed from the screen bottom; on a 128-pixel-high screen
            // answersTop is 66 and hostBottom 64, so the four 11-pixel boxes with 1-pixel gaps end
            // at 113.
            answersTop = MainCanvas.height - 62;
            hostBottom = MainCanvas.height - 64;
            hostLeft = MainCanvas.width - hostWidth + Scene.screenOffsetX;
            // Screens wider than 120 get 118 when taller than 116 and 100 otherwise; narrower
            // screens get 110.
            messageWidth = MainCanvas.width > 120 ? MainCanvas.height > 116 ? 118 : 100 : 110;
            messageMargin = 4;
            // Below 142 pixels of height the message starts at the height minus 128, floored at 0,
            // e.g. 0 at 128 and 10 at 138.
            messageTop = MainCanvas.height >= 142 ? MainCanvas.height - 138
                    : MainCanvas.height - Math.min(128, MainCanvas.height);
            messageHeight = MainCanvas.height >= 142 ? 41 : 31;
            fontSpacing = 1;
            answerTextInset = 3;
            answerTextX = 3;
            counterInset = 3;
            counterOffset = 13;
            shakeAmount = 1;
            wipeStep = 1;
            dartCenterX = 64;
            dartCenterY = 59;
            dartRadius = 44;
            doubleInner = 39;
            trebleOuter = 28;
            trebleInner = 23;
            bullRadius = 6;
            bullseyeRadius = 3;
            dartSpriteX = 55;
            dartSpriteY = 33;
            dartSpriteWidth = 12;
            dartSpriteHeight = 19;
            slotsWidth = 128;
            slotsHeight = 64;
            symbolX = 0;
            // Symbols and hold buttons are cut from slots.png below the 128x64 machine picture,
            // symbols first and hold buttons under them.
            symbolY = slotsHeight;
            symbolWidth = 16;
            symbolHeight = 16;
            holdX = 0;
            holdY = slotsHeight + symbolHeight;
            holdWidth = 24;
            holdHeight = 12;
            // The slot machine sits just below hostBottom, so the reel window, hold row, reel rows
            // and credit all follow it.
            reelsX = 9 + Scene.screenOffsetX;
            reelsY = 4 + hostBottom;
            reelsWidth = 72;
            reelsHeight = 42;
            holdLeft = 6 + Scene.screenOffsetX;
            holdTop = 50 + hostBottom;
            // Left edges of the three reel columns, 26 and 27 pixels apart.
            reelXs = new int[] { 11 + Scene.screenOffsetX, 37 + Scene.screenOffsetX, 64 + Scene.screenOffsetX };
            reelBaseY = 25 + hostBottom;
            creditLeft = 88 + Scene.screenOffsetX;
            creditTop = 40 + hostBottom;
            // Pixels of scroll per tick while a reel spins.
            reelSpeed = 5;
            pickerTop = 58;
            pickerLeft = 12;
            pickerStyle = 0;
            extraTop = 65;
            extraLeft = 14;
            extraWidth = 27;
            extraStep = 2;
            break;
        case 18:
            answerWidth = 220;
            answerHeight = 23;
            iconWidth = 52;
            iconHeight = 23;
            hostWidth = 32;
            hostHeight = 32;
            tailX = iconWidth * 2;
            tailY = answerHeight * 2;
            tailWidth = 26;
            tailHeight = 23;
            digitsX = 0;
            digitsY = answerHeight * 3;
            digitWidth = 24;
            digitHeight = 33;
            iconMargin = 4;
            answerLeft = 10;
            iconGap = 4;
            answerGap = 4;
            answersTop = MainCanvas.height - 137;
            hostBottom = MainCanvas.height - 147;
            hostLeft = MainCanvas.width - hostWidth;
            messageWidth = 218;
            messageHeight = MainCanvas.height > 260 ? 82 : 57;
            messageMargin = 10;
            messageTop = MainCanvas.height > 260 ? MainCanvas.height - 292 : 0;
            fontSpacing = 4;
            answerTextInset = 6;
            answerTextX = 9;
            counterInset = 6;
            counterOffset = 27;
            shakeAmount = 3;
            wipeStep = 2;
            dartCenterX = 120;
            dartCenterY = 141;
            dartRadius = 80;
            doubleInner = 70;
            trebleOuter = 51;
            trebleInner = 40;
            bullRadius = 9;
            bullseyeRadius = 4;
            dartSpriteX = 120;
            dartSpriteY = 69;
            dartSpriteWidth = 28;
            dartSpriteHeight = 42;
            slotsWidth = 240;
            slotsHeight = 141;
            symbolX = 0;
            symbolY = slotsHeight;
            symbolWidth = 32;
            symbolHeight = 32;
            holdX = 0;
            holdY = slotsHeight + symbolHeight;
            holdWidth = 48;
            holdHeight = 23;
            reelsX = 19;
            reelsY = 13 + hostBottom;
            reelsWidth = 131;
            reelsHeight = 80;
            holdLeft = 12;
            holdTop = 111 + hostBottom;
            reelXs = new int[] { 19, 68, 117 };
            reelBaseY = 53 + hostBottom;
            creditLeft = 162;
            creditTop = 81 + hostBottom;
            reelSpeed = 12;
            pickerLeft = 26;
            pickerTop = 114;
            pickerStyle = 0;
            extraTop = 123;
            extraLeft = 45;
            extraWidth = 47;
            extraStep = 4;
            break;
        case 24:
            answerWidth = 304;
            answerHeight = 36;
            iconWidth = 72;
            iconHeight = 36;
            hostWidth = 32;
            hostHeight = 32;
            tailX = iconWidth * 2;
            tailY = answerHeight * 2;
            tailWidth = 36;
            tailHeight = 36;
            digitsX = 0;
            digitsY = answerHeight * 3;
            digitWidth = 32;
            digitHeight = 44;
            iconMargin = 4;
            answerLeft = 24;
            iconGap = 6;
            answerGap = 4;
            answersTop = MainCanvas.height - 208;
            hostBottom = MainCanvas.height - 224;
            hostLeft = MainCanvas.width - hostWidth;
            messageWidth = 340;
            messageHeight = 95;
            messageMargin = 4;
            messageTop = MainCanvas.height - 410;
            fontSpacing = 4;
            answerTextInset = 10;
            answerTextX = 6;
            counterInset = 10;
            counterOffset = 36;
            shakeAmount = 2;
            wipeStep = 2;
            dartCenterX = 178;
            dartCenterY = 200;
            dartRadius = 132;
            doubleInner = 114;
            trebleOuter = 82;
            trebleInner = 66;
            bullRadius = 14;
            bullseyeRadius = 6;
            dartSpriteX = 160;
            dartSpriteY = 108;
            dartSpriteWidth = 38;
            dartSpriteHeight = 56;
            slotsWidth = 352;
            slotsHeight = 242;
            symbolX = 0;
            symbolY = slotsHeight;
            symbolWidth = 48;
            symbolHeight = 48;
            holdX = 0;
            holdY = slotsHeight + symbolHeight;
            holdWidth = 72;
            holdHeight = 42;
            reelsX = 28;
            reelsY = 20 + hostBottom;
            reelsWidth = 192;
            reelsHeight = 116;
            holdLeft = 15;
            holdTop = 157 + hostBottom;
            reelXs = new int[] { 28, 100, 172 };
            reelBaseY = 74 + hostBottom;
            creditLeft = 238;
            creditTop = 118 + hostBottom;
            reelSpeed = 16;
            pickerTop = 148;
            pickerLeft = 20;
            pickerStyle = 2;
            extraTop = 175;
            extraLeft = 54;
            extraWidth = 78;
            extraStep = 6;
            break;
        default:
            answerWidth = 152;
            answerHeight = 18;
            iconWidth = 36;
            iconHeight = 18;
            hostWidth = 32;
            hostHeight = 32;
            tailX = iconWidth * 2;
            tailY = answerHeight * 2;
            tailWidth = 18;
            tailHeight = 18;
            digitsX = 0;
            digitsY = answerHeight * 3;
            digitWidth = 16;
            digitHeight = 22;
            iconMargin = 2;
            answerLeft = 12 + Scene.screenOffsetX;
            iconGap = 3;
            answerGap = 2;
            answersTop = MainCanvas.height - 104;
            hostBottom = MainCanvas.height - 112;
            hostLeft = MainCanvas.width - hostWidth - Scene.screenOffsetX;
            messageWidth = 160;
            messageHeight = 48;
            messageMargin = 2;
            messageTop = MainCanvas.height - 204;
            fontSpacing = 3;
            answerTextInset = 5;
            answerTextX = 3;
            counterInset = 5;
            counterOffset = 18;
            shakeAmount = 1;
            wipeStep = 1;
            dartCenterX = 89 + Scene.screenOffsetX;
            dartCenterY = 100;
            dartRadius = 66;
            doubleInner = 57;
            trebleOuter = 41;
            trebleInner = 33;
            bullRadius = 7;
            bullseyeRadius = 3;
            dartSpriteX = 80;
            dartSpriteY = 54;
            dartSpriteWidth = 20;
            dartSpriteHeight = 28;
            slotsWidth = 176;
            slotsHeight = 122;
            symbolX = 0;
            symbolY = slotsHeight;
            symbolWidth = 24;
            symbolHeight = 24;
            holdX = 0;
            holdY = slotsHeight + symbolHeight;
            holdWidth = 36;
            holdHeight = 21;
            reelsX = 14 + Scene.screenOffsetX;
            reelsY = 10 + hostBottom;
            reelsWidth = 96;
            reelsHeight = 58;
            holdLeft = 8 + Scene.screenOffsetX;
            holdTop = 79 + hostBottom;
            reelXs = new int[] { 14 + Scene.screenOffsetX, 50 + Scene.screenOffsetX, 86 + Scene.screenOffsetX };
            reelBaseY = 37 + hostBottom;
            creditLeft = 120 + Scene.screenOffsetX;
            creditTop = 59 + hostBottom;
            reelSpeed = 8;
            pickerTop = 78;
            pickerLeft = 13;
            pickerStyle = 1;
            extraTop = 94;
            extraLeft = 28;
            extraWidth = 36;
            extraStep = 3;
            break;
        }
        // showMessage compares the first page's text width against this value.
        TEXT_LIMIT = messageHeight;
        // With a zero screen offset this is 6 + 116 / 2 = 64.
        ANSWER_CENTER_X = answerLeft + answerWidth / 2;
        // Board geometry is converted to fixed point once, so dartScore compares distances
        // directly.
        fixedCenterX = MainCanvas.toFixed(dartCenterX);
        fixedCenterY = MainCanvas.toFixed(dartCenterY);
        fixedDoubleOuter = MainCanvas.toFixed(dartRadius);
        fixedDoubleInner = MainCanvas.toFixed(doubleInner);
        fixedTrebleOuter = MainCanvas.toFixed(trebleOuter);
        fixedTrebleInner = MainCanvas.toFixed(trebleInner);
        fixedBull = MainCanvas.toFixed(bullRadius);
        fixedBullseye = MainCanvas.toFixed(bullseyeRadius);
        // Three times the half-pi constant, i.e. three halves of pi, for x 0 and y negative.
        ANGLE_DOWN = MainCanvas.mulFixed(MainCanvas.FIXED_ONE * 3, 6433);
    }

    /**
     * Loader thread: alternates two loading messages a second apart while loaderRunning is true.
     * The flag is rechecked before every step, so the thread stops within about a second of
     * stopLoader; a message is checked and shown under the lock that stopLoader takes, so none
     * lands after it. Any exception ends it silently.
     */
    public void run() {
        try {
            while (loaderRunning) {
                synchronized (this) {
                    if (loaderRunning)
                        this.showMessage("loading questions");
                }
                // The repaint and sleep run outside the lock, so stopLoader never waits on them.
                if (loaderRunning)
                    this.menu.repaintNow();
                if (loaderRunning)
                    Thread.sleep(1000L);
                synchronized (this) {
                    if (loaderRunning)
                        this.showMessage("won't be a minute");
                }
                if (loaderRunning)
                    this.menu.repaintNow();
                if (loaderRunning)
                    Thread.sleep(1000L);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Sets per-game defaults that resetGame also restores, and allocates the four-answer and
     * three-category arrays.
     */
    public QuizSlotsCanvas(GameMenu gameMenu) {
        super(gameMenu);
        this.MAX_TRIES = 10;
        this.lifeThreshold = 1000;
        this.fiftyThreshold = 250;
        this.passThreshold = 500;
        this.answers = new String[4];
        this.answerWipe = new boolean[4];
        this.answerEnabled = new boolean[4];
        this.wipeFrame = 0;
        // Round types in play order: normal rounds alternate with slots, quickfire, darts and bet
        // rounds, and advanceRound wraps the index.
        this.roundSequence = new int[] { 1, 5, 1, 2, 1, 4, 1, 3 };
        this.questionsPerRound = 4;
        this.questionsAsked = 0;
        this.roundNumber = 0;
        this.difficulty = 0;
        this.easyChance = 90;
        this.averageChance = 90;
        this.questionPointers = new int[3];
        this.questionCounts = new int[3];
        this.wipeRect = new int[4];
    }

    /**
     * Queues one event: the carrier item gets the id and, for a non-zero delay, a timer and a
     * place in the scene, so onTimerExpired later dispatches on that id. A zero delay leaves the
     * item out of the scene; those events go with messages asking for a key, and handleKey in
     * state 4 removes the item on any key unless its id is 8. State 4 keeps answer and bet keys
     * from acting while the event waits.
     */
    public void scheduleEvent(short delay, short id) {
        this.eventItem = new LayoutItem();
        this.eventItem.setId(id);
        if (delay != 0) {
            this.eventItem.setTimer(delay);
            this.addSprite(this.eventItem);
        }
        this.eventItem.listener = this;
        this.state = 4;
    }

    /**
     * Refuses a lifeline use with a shake: the icon's x is kept in shakeX, the area under it is
     * repainted from the background, and the icon moves within shakeAmount either side while a
     * timed frame runs. onAnimationEnd for ids 4 and 5 puts it back and returns to state 7;
     * meanwhile state 8 makes handleKey ignore keys.
     */
    private final void shakeIcon(LayoutItem item) {
        this.shakeX = item.position[0];
        this.setClipRect(item.getBounds());
        item.show();
        item.listener = this;
        Constraints motion = new MotionConstraints(item, 15);
        motion.set(3, shakeAmount * 2);
        motion.set(1, this.shakeX - shakeAmount);
        motion.set(0, this.shakeX + shakeAmount);
        item.setXMotion(motion);
        this.state = 8;
        item.setTimedFrame((short) 24, (byte) 8);
    }

    /**
     * Called before ringgirl.png, slots.png, darts.png and question files are loaded;
     * setBackground loads the picture again afterwards.
     */
    public void clearBackground() {
        this.backgroundSet.dispose();
    }

    /**
     * On a load failure the trace is printed and the disposed set stays, so the new backgroundItem
     * is built on it anyway. The item goes at backgroundX and backgroundY from initLoad and is
     * painted into the buffer at once.
     */
    public void setBackground(String name) {
        this.backgroundSet.dispose();
        try {
            this.backgroundSet = new ItemSet(GameMenu.loadImage(name));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.backgroundItem = new LayoutItem(this.backgroundSet);
        this.backgroundItem.setLeft(this.backgroundX);
        this.backgroundItem.setTop(this.backgroundY);
        this.backgroundItem.paint(0, 0, this.backgroundGraphics);
    }

    /**
     * restorePointers must come first so the question loads start at the saved positions, and
     * initLoad must come before initSprites, which places sprites on the images and sets it
     * creates. If the font file fails, font stays null for the width checks in showMessage.
     */
    public void init() {
        this.restorePointers();
        try {
            font = new BitmapFont("/04b038px.gfnt");
            fontRef = font;
        } catch (IOException ioexception) {
            font = null;
            ioexception.printStackTrace();
        }
        titleFont = new TextFont(-1, fontSpacing, 34, messageWidth);
        boldFont = new TextFont(-1, 3, 0, answerWidth);
        bodyFont = new TextFont(-1, 0, 10, answerWidth);
        this.initLoad();
        this.initSprites();
    }

    /**
     * Builds every fixed sprite: the buffer sprite on layer 0 showing the whole off-screen image,
     * the four icons along the bottom, the host, the message block and the four answer boxes. The
     * icons are added hidden because drawScene and the draw helpers paint them into the buffer
     * instead.
     */
    private final void initSprites() {
        this.iconItems = new Vector();
        this.bufferItem = new LayoutItem(this.bufferSet);
        this.bufferItem.setBottom(this.sceneHeight);
        this.bufferItem.setLeft(0);
        this.bufferItem.layer = 0;
        this.addSprite(this.bufferItem);
        this.backgroundItem = new LayoutItem(this.backgroundSet);
        this.backgroundItem.setLeft(this.backgroundX);
        this.backgroundItem.setTop(this.backgroundY);
        this.backgroundItem.paint(0, 0, this.backgroundGraphics);
        this.fiftyItem = new LayoutItem(this.fiftyImage);
        this.fiftyItem.setLeft(answerLeft);
        this.fiftyItem.setBottom(MainCanvas.height - iconMargin);
        this.fiftyItem.layer = 5;
        this.fiftyItem.setId((short) 4);
        this.addSprite(this.fiftyItem);
        this.fiftyItem.hide();
        this.iconItems.addElement(this.fiftyItem);
        this.passItem = new LayoutItem(this.passImage);
        // Each icon starts iconGap right of the previous one, and all share a bottom iconMargin
        // above the screen edge.
        this.passItem.setLeft(this.fiftyItem.getRight() + iconGap);
        this.passItem.setBottom(MainCanvas.height - iconMargin);
        this.passItem.layer = 5;
        this.passItem.setId((short) 5);
        this.addSprite(this.passItem);
        this.passItem.hide();
        this.iconItems.addElement(this.passItem);
        this.livesItem = new LayoutItem(this.livesImage);
        this.livesItem.setLeft(this.passItem.getRight() + iconGap);
        this.livesItem.setBottom(MainCanvas.height - iconMargin);
        this.livesItem.layer = 5;
        this.addSprite(this.livesItem);
        this.livesItem.hide();
        this.iconItems.addElement(this.livesItem);
        this.timerItem = new LayoutItem(this.timerImage);
        this.timerItem.setLeft(this.livesItem.getRight() + iconGap);
        this.timerItem.setBottom(MainCanvas.height - iconMargin);
        this.timerItem.layer = 5;
        this.addSprite(this.timerItem);
        this.timerItem.hide();
        this.iconItems.addElement(this.timerItem);
        this.hostItem = new LayoutItem(this.hostSprite);
        this.hostItem.setBottom(hostBottom);
        this.hostItem.setLeft(hostLeft);
        this.hostItem.listener = this;
        // Id 24 routes the host's motion events to the host branch of onMotion.
        this.hostItem.setId((short) 24);
        this.addSprite(this.hostItem);
        this.hostShadowItem = new LayoutItem(this.hostItem.position[0], this.hostItem.position[1], this.emptySet);
        this.addSprite(this.hostShadowItem);
        System.out.println(("Host bottom is " + hostBottom + ", Host height is "
                + this.hostItem.getBounds()[3]));
        this.messageBlock = new TextBlock(font, titleFont, " ", new int[] { 2, 2, 2, 2 },
                this.tailSet, 1, 0 - hostWidth);
        // The block's width is messageWidth and its second size value is TEXT_LIMIT.
        this.messageBlock.setSize(messageWidth, TEXT_LIMIT);
        this.messageBlock.setTextColor(new int[] { 255, 255, 255 });
        this.messageBlock.setFillColor(new int[] { 0, 0, 0 });
        this.messageBlock.setBorder(2);
        // messageItem is never added to the scene; showMessage and showMessagePage paint it into
        // the buffer.
        this.messageItem = new LayoutItem(new ItemSet(this.messageBlock));
        this.answerItems = new LayoutItem[4];
        int top = answersTop;
        for (int i = 0; i < 4; i++) {
            this.answerItems[i] = new LayoutItem(this.loadedImages[i]);
            this.answerItems[i].setTop(top);
            this.answerItems[i].setLeft(answerLeft);
            this.answerItems[i].layer = 5;
            // Ids 256 to 259 mark answer boxes: onMotion treats any id of 256 or more as one and
            // recovers the index with ^ 0x100, e.g. 258 gives 2.
            this.answerItems[i].setId((short) (256 | i));
            this.addSprite(this.answerItems[i]);
            this.answerItems[i].hide();
            // Boxes stack downwards; in the 128-high layout their tops are 66, 78, 90 and 102.
            top += answerHeight + answerGap;
            Constraints motion = new MotionConstraints(this.answerItems[i], 15);
            motion.set(3, 0);
            motion.set(4, 9);
            motion.set(10220222, 0);
            this.answerItems[i].setXMotion(motion);
        }
        this.spareLivesItem = new LayoutItem(this.livesImage);
        this.spareLivesItem.setLeft(0);
        this.spareLivesItem.setTop(0);
        this.spareTimerItem = new LayoutItem(this.timerImage);
        this.spareTimerItem.setLeft(0);
        this.spareTimerItem.setTop(0);
        // showMessage positions this arrow at the message's right edge.
        this.moreArrow = new LayoutItem(this.menu.buttonSprites[3]);
        this.addSprite(this.moreArrow);
        this.moreArrow.hide();
        this.drawScene();
    }

    /**
     * Starts moving roundPoints into score: scoreBefore lets checkThresholds see which thresholds
     * this round crossed, and pointsToCollect fixes the per-tick step in state 10 of tick.
     */
    private final void collectPoints() {
        this.scoreBefore = this.score;
        this.pointsToCollect = this.roundPoints;
        this.showRingGirl();
    }

    /**
     * Slides the ring-girl picture in from the right edge toward the horizontal centre with a
     * score picker on it, while the host slides off to the right. In state 22 the host's motion
     * event hides the host and sets state 23, and the layout's motion event (id 25) outside state
     * 24 switches to state 10, where tick counts the points. Any failure, such as the image not
     * loading, falls back to showScoreMessage.
     */
    private final void showRingGirl() {
        try {
            // Repaints the area above hostBottom from the background, wiping the old message,
            // before the background pictures are freed.
            this.setClipRect(new int[] { 0, 0, MainCanvas.width, hostBottom });
            this.clearBackground();
            this.ringGirlLayout = new Layout();
            LayoutItem girl = new LayoutItem(new ItemSet(GameMenu.loadImage("ringgirl.png")));
            girl.setLeft(0);
            girl.setTop(0);
            this.ringGirlLayout.add(girl);
            this.scorePicker = new Picker(MainCanvas.width / 2, hostBottom
                    + (MainCanvas.height - hostBottom) / 3, 6, this.digitsSet);
            this.scorePicker.setStyle(pickerStyle);
            this.scorePicker.setId((short) 28);
            this.scorePicker.listener = this;
            this.scorePicker.setDigits(2);
            this.scorePicker.setValue(this.score);
            this.scorePicker.setTop(pickerTop);
            this.scorePicker.setLeft(pickerLeft);
            this.ringGirlLayout.add(this.scorePicker);
            this.ringGirlLayout.setTop(0);
            this.ringGirlLayout.setLeft(MainCanvas.width);
            Constraints motion = new MotionConstraints(this.ringGirlLayout, 15);
            // The layout's key-1 bound is (screen width minus layout width) / 2, which centres it.
            motion.set(1, (MainCanvas.width - this.ringGirlLayout.getBounds()[2]) / 2);
            motion.set(10220222, 0);
            motion.set(3, 0);
            motion.set(4, 9);
            this.ringGirlLayout.setXMotion(motion);
            this.ringGirlLayout.setId((short) 25);
            this.ringGirlLayout.listener = this;
            this.addSprite(this.ringGirlLayout);
            // The host heads right to the screen width plus its frame width and keeps its current
            // x under key 1, where its return in state 21 stops.
            Constraints hostMotion = new MotionConstraints(this.hostItem, 15);
            hostMotion.set(0, MainCanvas.width + this.hostSprite.getSize()[2]);
            hostMotion.set(1, this.hostItem.position[0]);
            hostMotion.set(10220222, 0);
            hostMotion.set(3, 4);
            hostMotion.set(4, 9);
            this.hostItem.setXMotion(hostMotion);
            this.state = 22;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.showScoreMessage();
        }
    }

    /**
     * Fallback without the ring girl: shows the round's result and goes straight to state 10 with
     * a fresh picker.
     */
    private final void showScoreMessage() {
        if (this.roundPoints > 0)
            this.showMessage(("You scored " + this.roundPoints + " points."));
        else
            this.showMessage("Better luck next time!");
        this.state = 10;
        this.showFinalDialog();
    }

    /**
     * Builds a picker holding the current score and adds it; used by the fallback collection and
     * the final-score screen.
     */
    private final void showFinalDialog() {
        this.scorePicker = new Picker(MainCanvas.width / 2, hostBottom
                + (MainCanvas.height - hostBottom) / 3, 7, this.digitsSet);
        this.scorePicker.setStyle(pickerStyle);
        this.scorePicker.setId((short) 28);
        this.scorePicker.listener = this;
        this.scorePicker.setDigits(2);
        this.scorePicker.setValue(this.score);
        this.addSprite(this.scorePicker);
    }

    /**
     * Runs once tick has moved every point: it freezes the picker display and schedules event 7
     * after 48 ticks, whose handler sends the ring girl off to the left.
     */
    private final void endCollection() {
        this.menu.setSoftKeys(22);
        this.scorePicker.setFrame((byte) 1);
        this.scheduleEvent((short) 48, (short) 7);
        this.scorePicker.setFlag(LayoutItem.FLAG_ACTIVE, true);
        this.scorePicker.setTimedFrame((short) 24, (byte) 0);
    }

    /**
     * Opens the bet slider at 0 with up and down arrows above and below it and enters state 9,
     * where handleKey and tick change stake in steps of 5 up to the lower of score and 250.
     */
    private final void startBet() {
        this.showMessage("Set the amount you want to bet.");
        this.scorePicker = new Picker(MainCanvas.width / 2, hostBottom
                + (MainCanvas.height - hostBottom) / 3, 8, this.digitsSet);
        this.scorePicker.setStep(1);
        this.scorePicker.setDigits(2);
        this.scorePicker.setId((short) 6);
        this.scorePicker.listener = this;
        this.scorePicker.setValue(0);
        this.addSprite(this.scorePicker);
        this.betLayout = new Layout();
        this.betUpArrow = new LayoutItem(this.menu.buttonSprites[0]);
        this.betUpArrow.position[0] = MainCanvas.width / 2;
        this.betUpArrow.setBottom(this.scorePicker.getTop() - 4);
        this.betLayout.add(this.betUpArrow);
        this.betDownArrow = new LayoutItem(this.menu.buttonSprites[2]);
        this.betDownArrow.position[0] = MainCanvas.width / 2;
        this.betDownArrow.setTop(this.scorePicker.getBottom() + 4);
        this.betLayout.add(this.betDownArrow);
        this.addSprite(this.betLayout);
        this.betLayout.setFrame(GameMenu.blinkFrame);
        this.refreshBet();
        this.state = 9;
    }

    private void stopBetSlider() {
        this.scorePicker.remove();
    }

    /**
     * Shows both arrows, then hides the up arrow at the score cap or the down arrow at 0; when
     * score is 0 both tests hold and only the up arrow goes, since the first test wins.
     */
    private final void refreshBet() {
        this.betUpArrow.show();
        this.betDownArrow.show();
        if (this.stake == this.score)
            this.betUpArrow.hide();
        else if (this.stake == 0)
            this.betDownArrow.hide();
        this.scorePicker.setValue(this.stake);
    }

    /**
     * Marks every answer for the slide-out that event 30 starts after 48 ticks; that handler sees
     * timeLeft 0 in round type 2 and sends the bonus to collection.
     */
    private final void quickfireTimeUp() {
        this.showMessage("Out of time - quickfire round over");
        for (int i = 0; i < 4; i++)
            this.answerWipe[i] = true;
        this.scheduleEvent((short) 48, (short) 30);
        MainCanvas.sound.stop(ticSound);
        GameMenu.playSound(alaSound, 1);
    }

    /**
     * Reuses the question screen for the level choice: round type 7 keeps these four fixed
     * answers, and showAnswerResult takes any pick and passes its index to setDifficulty.
     */
    private void askLevel() {
        this.roundType = 7;
        this.questionText = "How hard do you want to play?";
        this.answers[0] = "easy";
        this.answers[1] = "average";
        this.answers[2] = "tough";
        this.answers[3] = "genius";
        this.showQuestion();
    }

    /**
     * Draws the difficulty of the next normal-round question: chance(easyChance) first, then
     * chance(averageChance), else hard. The kind strings carry their own article, giving "an
     * easy", "an average" and "a hard". Event 1 after 48 ticks then shows the question.
     */
    private void announceRound() {
        String kind;
        int points;
        if (MainCanvas.chance(this.easyChance)) {
            this.difficulty = 0;
            kind = "n easy";
            points = this.easyPoints;
        } else {
            if (MainCanvas.chance(this.averageChance)) {
                this.difficulty = 1;
                kind = "n average";
                points = this.averagePoints;
            } else {
                this.difficulty = 2;
                kind = " hard";
                points = this.toughPoints;
            }
        }
        this.showMessage(("This is a" + kind + " one for " + points + " points..."));
        this.scheduleEvent((short) 48, (short) 1);
    }

    /**
     * Each quickfire question is easy and restarts the countdown at quickfireTime, while
     * roundPoints keeps growing across the quickfire run; other rounds zero timeLeft and the
     * round's points for every question. The answers are drawn into their images first, then event
     * 8 after 24 ticks slides the boxes in.
     */
    private void showQuestion() {
        if (this.roundType == 2) {
            this.difficulty = 0;
            this.timeLeft = this.quickfireTime;
        } else {
            this.timeLeft = 0;
            this.roundPoints = 0;
            this.pointsToCollect = 0;
        }
        // Only quickfire has a non-zero timer, so only it draws the timer icon.
        if (this.timeLeft > 0)
            this.drawTimer();
        // The level-choice screen (type 7) keeps the answers set by askLevel.
        if (this.roundType != 7)
            this.takeQuestion(this.difficulty);
        this.showAnswer(0, this.answers[0]);
        this.showAnswer(1, this.answers[1]);
        this.showAnswer(2, this.answers[2]);
        this.showAnswer(3, this.answers[3]);
        this.showMessage(this.questionText);
        // A new question re-enables answers that a 50/50 disabled.
        for (int i = 0; i < 4; i++)
            this.answerEnabled[i] = true;
        this.scheduleEvent((short) 24, (short) 8);
    }

    /**
     * Slides the boxes in: 0 and 2 start off the left edge with a positive key-3 value and
     * ANSWER_CENTER_X under key 0, and 1 and 3 start off the right edge with a negative one and
     * ANSWER_CENTER_X under key 1. In state 1 onMotion counts movingItems down and enters state 7,
     * where answer keys work, once all four arrive. lifelineAllowance is reset here for the new
     * question.
     */
    private final void setupAnswerSprites() {
        this.movingItems = 4;
        this.lifelineAllowance = 4;
        this.state = 1;
        this.answerItems[0].getXMotion().set(3, 10);
        this.answerItems[0].getXMotion().set(0, ANSWER_CENTER_X);
        this.answerItems[0].setRight(0);
        this.answerItems[0].listener = this;
        this.answerItems[0].show();
        this.answerItems[1].getXMotion().set(3, -10);
        this.answerItems[1].getXMotion().set(1, ANSWER_CENTER_X);
        this.answerItems[1].setLeft(MainCanvas.width);
        this.answerItems[1].listener = this;
        this.answerItems[1].show();
        this.answerItems[2].getXMotion().set(3, 10);
        this.answerItems[2].getXMotion().set(0, ANSWER_CENTER_X);
        this.answerItems[2].setRight(0);
        this.answerItems[2].listener = this;
        this.answerItems[2].show();
        this.answerItems[3].getXMotion().set(3, -10);
        this.answerItems[3].getXMotion().set(1, ANSWER_CENTER_X);
        this.answerItems[3].setLeft(MainCanvas.width);
        this.answerItems[3].listener = this;
        this.answerItems[3].show();
    }

    /**
     * Settles the chosen answer by round type. A wrong normal answer costs a life, a wrong
     * quickfire answer ends the run, and a wrong bet sets roundPoints to minus the stake. A right
     * answer sets roundPoints to the question's value in normal rounds, adds bonusPoints in
     * quickfire, or pays twice the stake in bet rounds, e.g. a stake of 40 gives 80. Each path
     * schedules event 2, or 12 or 13 through wrongAnswer, which slides the chosen box out.
     */
    private final void showAnswerResult() {
        if (this.chosenAnswer != this.correctAnswer && this.roundType != 7) {
            switch (this.roundType) {
            case 1:
                this.wrongAnswer();
                break;
            case 2: {
                this.showMessage("Wrong! Quickfire round over.");
                this.scheduleEvent((short) 48, (short) 2);
                GameMenu.playSound(foulSound, 1);
                break;
            }
            case 3: {
                this.roundPoints = 0 - this.stake;
                this.showMessage(("Wrong! You lost " + Math.abs(this.stake) + " points."));
                this.scheduleEvent((short) 24, (short) 2);
                GameMenu.playSound(foulSound, 1);
                break;
            }
            }
        } else {
            switch (this.roundType) {
            case 1:
                this.correctInRound++;
                switch (this.difficulty) {
                case 0:
                    this.roundPoints = this.easyPoints;
                    break;
                case 1:
                    this.roundPoints = this.averagePoints;
                    break;
                case 2:
                    this.roundPoints = this.toughPoints;
                }
                // random(5) picks one of five replies, one case each.
                switch (MainCanvas.random(5)) {
                case 0:
                    this.showMessage("Correct!");
                    break;
                case 1:
                    this.showMessage("Nice one!");
                    break;
                case 2:
                    this.showMessage("Bang on!");
                    break;
                case 3:
                    this.showMessage("...is the right answer!");
                    break;
                case 4:
                    this.showMessage("That's the one!");
                }
                this.scheduleEvent((short) 24, (short) 2);
                break;
            case 2:
                this.roundPoints += this.bonusPoints;
                this.showMessage(("Correct! Total bonus " + this.roundPoints + " points."));
                this.scheduleEvent((short) 24, (short) 2);
                break;
            case 3: {
                this.roundPoints = this.stake * 2;
                this.showMessage(("Correct! You won " + this.roundPoints + " points."));
                this.scheduleEvent((short) 24, (short) 2);
                GameMenu.playSound(jingleSound, 1);
                break;
            }
            case 7:
                this.showMessage("Let the game commence...");
                this.scheduleEvent((short) 24, (short) 2);
                this.setDifficulty(this.chosenAnswer);
            }
        }
    }

    /**
     * Ages the chances 5, 10 or 15 times for levels 1 to 3, as if that many rounds had passed,
     * then resets roundNumber and raises the point values. For level 2 from the defaults, ten
     * calls lower averageChance at rounds 3, 6 and 9 to 60 and easyChance at the other seven to
     * 20; level 0 leaves both at 90.
     */
    private final void setDifficulty(int level) {
        this.level = level;
        int steps = 0;
        switch (this.level) {
        case 1:
            steps = 5;
            break;
        case 2:
            steps = 10;
            break;
        case 3:
            steps = 15;
        }
        for (int i = 0; i < steps; i++)
            this.ageChances();
        this.roundNumber = 0;
        this.applyBonus();
    }

    /**
     * Adds 5 per level to all four point values, e.g. level 2 turns the defaults into 20, 30, 40
     * and 20. It adds to the current values, and restoreGame calls it too because the saved data
     * holds level but not the point values.
     */
    private final void applyBonus() {
        switch (this.level) {
        case 1:
            this.easyPoints += 5;
            this.averagePoints += 5;
            this.toughPoints += 5;
            this.bonusPoints += 5;
            break;
        case 2:
            this.easyPoints += 10;
            this.averagePoints += 10;
            this.toughPoints += 10;
            this.bonusPoints += 10;
            break;
        case 3:
            this.easyPoints += 15;
            this.averagePoints += 15;
            this.toughPoints += 15;
            this.bonusPoints += 15;
        }
    }

    /**
     * With passes left, it spends the whole allowance, advances the icon frame, marks every box
     * and slides them out with pendingAction 1, so afterQuestion moves on without scoring.
     * handleKey calls it only in normal rounds.
     */
    private final void usePass() {
        if (this.passesLeft <= 0)
            this.shakeIcon(this.passItem);
        else {
            this.lifelineAllowance -= 4;
            this.passesLeft--;
            this.setClipRect(this.passItem.getBounds());
            this.passItem.show();
            this.passImage.nextFrame();
            this.showMessage("pass");
            for (int i = 0; i < 4; i++)
                this.answerWipe[i] = true;
            this.pendingAction = 1;
            this.slideAnswersOut();
        }
    }

    /**
     * Lives count down past zero: with 3 lives the fourth wrong answer takes livesLeft to -1 and
     * ends the game. Otherwise event 12 after 48 ticks redraws the life count and slides the box
     * out.
     */
    private final void wrongAnswer() {
        this.livesLeft--;
        if (this.livesLeft < 0)
            this.gameOver();
        else {
            this.showMessage("Wrong! Life lost.");
            this.setClipRect(this.livesItem.getBounds());
            this.livesItem.show();
            this.livesImage.nextFrame();
            this.scheduleEvent((short) 48, (short) 12);
        }
    }

    /**
     * Event 13 takes the same slide-out path, where livesLeft below 0 turns the round into type 6
     * so collection ends on the final score.
     */
    private final void gameOver() {
        this.onGameOver();
        this.showMessage("Wrong! It's game over for you!");
        this.scheduleEvent((short) 48, (short) 13);
    }

    /**
     * Picks the rank text for the score band, e.g. 300 falls in the 250 to 399 band and shows
     * M_TRIV_RANK4. A score of 10000 or more matches no band and the previous message stays.
     */
    private void showRank() {
        if (this.score < 50)
            this.showMessage(this.menu.getText("M_TRIV_RANK1"));
        else if (this.score < 100)
            this.showMessage(this.menu.getText("M_TRIV_RANK2"));
        else if (this.score < 250)
            this.showMessage(this.menu.getText("M_TRIV_RANK3"));
        else if (this.score < 400)
            this.showMessage(this.menu.getText("M_TRIV_RANK4"));
        else if (this.score < 600)
            this.showMessage(this.menu.getText("M_TRIV_RANK5"));
        else if (this.score < 900)
            this.showMessage(this.menu.getText("M_TRIV_RANK6"));
        else if (this.score < 1200)
            this.showMessage(this.menu.getText("M_TRIV_RANK7"));
        else if (this.score < 1500)
            this.showMessage(this.menu.getText("M_TRIV_RANK8"));
        else if (this.score < 2500)
            this.showMessage(this.menu.getText("M_TRIV_RANK9"));
        else if (this.score < 5000)
            this.showMessage(this.menu.getText("M_TRIV_RANK10"));
        else if (this.score < 10000)
            this.showMessage(this.menu.getText("M_TRIV_RANK11"));
    }

    /**
     * Removes two wrong answers. It needs a 50/50 left and the full allowance of 4, and costs 2 of
     * it, so a second 50/50 on the same question is refused with a shake. The three wrong indexes
     * are shuffled and the first two are wiped and disabled, e.g. with correct answer 2 the list
     * 0, 1, 3 might become 3, 0, 1 and boxes 3 and 0 go.
     */
    private final void useFiftyFifty() {
        if (this.fiftyLeft > 0 && this.lifelineAllowance >= 4) {
            this.fiftyLeft--;
            this.lifelineAllowance -= 2;
            this.setClipRect(this.fiftyItem.getBounds());
            this.fiftyItem.show();
            this.fiftyImage.nextFrame();
            this.showMessage("50/50");
            if (this.roundType == 3) {
                GameMenu.playSound(smartBombSound, 1);
            }
            int[] wrong = new int[3];
            int count = 0;
            for (int i = 0; i < 4; i++)
                if (i != this.correctAnswer) {
                    wrong[count] = i;
                    count++;
                }
            for (int i = 0; i < 3; i++) {
                int pick = MainCanvas.random(3);
                int swap = wrong[pick];
                wrong[pick] = wrong[i];
                wrong[i] = swap;
            }
            for (int i = 0; i < 4; i++)
                this.answerWipe[i] = false;
            this.answerWipe[wrong[0]] = true;
            this.answerWipe[wrong[1]] = true;
            // Disabled answers are ignored by pickAnswer and skipped by slideAnswersOut, as they
            // are already wiped.
            this.answerEnabled[wrong[0]] = false;
            this.answerEnabled[wrong[1]] = false;
            this.state = 2;
            // Once the wipe ends, pendingAction 7 re-shows the question and returns to state 7.
            this.pendingAction = 7;
            this.wipeFrame = 0;
        } else
            this.shakeIcon(this.fiftyItem);
    }

    /**
     * Sends every box that is marked and still enabled off screen, even ones to the right and odd
     * ones to the left, each restarted from ANSWER_CENTER_X. movingItems counts them, and in state
     * 11 onMotion runs pendingAction when the last has gone.
     */
    private void slideAnswersOut() {
        this.movingItems = 0;
        if (this.answerWipe[0] && this.answerEnabled[0]) {
            this.movingItems++;
            this.setClipRect(this.answerItems[0].getBounds());
            this.answerItems[0].getXMotion().set(3, 8);
            this.answerItems[0].getXMotion().set(0, MainCanvas.width + answerWidth);
            this.answerItems[0].position[0] = ANSWER_CENTER_X;
            this.answerItems[0].listener = this;
            this.answerItems[0].show();
        }
        if (this.answerWipe[1] && this.answerEnabled[1]) {
            this.movingItems++;
            this.setClipRect(this.answerItems[1].getBounds());
            this.answerItems[1].getXMotion().set(3, -8);
            this.answerItems[1].getXMotion().set(1, 0 - answerWidth);
            this.answerItems[1].position[0] = ANSWER_CENTER_X;
            this.answerItems[1].listener = this;
            this.answerItems[1].show();
        }
        if (this.answerWipe[2] && this.answerEnabled[2]) {
            this.movingItems++;
            this.setClipRect(this.answerItems[2].getBounds());
            this.answerItems[2].getXMotion().set(3, 8);
            this.answerItems[2].getXMotion().set(0, MainCanvas.width + answerWidth);
            this.answerItems[2].position[0] = ANSWER_CENTER_X;
            this.answerItems[2].listener = this;
            this.answerItems[2].show();
        }
        if (this.answerWipe[3] && this.answerEnabled[3]) {
            this.movingItems++;
            this.setClipRect(this.answerItems[3].getBounds());
            this.answerItems[3].getXMotion().set(3, -8);
            this.answerItems[3].getXMotion().set(1, 0 - answerWidth);
            this.answerItems[3].position[0] = ANSWER_CENTER_X;
            this.answerItems[3].listener = this;
            this.answerItems[3].show();
        }
        this.state = 11;
    }

    /**
     * Offers the slots in state 25: the "sure do" label sits bottom right and "no way" bottom
     * left, and handleKey either starts the slots or skips to the next round.
     */
    private void startGamble() {
        this.showMessage("Do you want to gamble some points on the pub slot machine?");
        // Erases the icon strip, where the prompt labels go.
        this.setClipRect(new int[] { 0, this.fiftyItem.getTop(), MainCanvas.width, answerHeight });
        this.state = 25;
        this.gamblePrompt = new Layout();
        LayoutItem yes = Scene.createLabel(this.gamblePrompt, "sure do", (short) 0, 0);
        yes.setBottom(this.sceneHeight);
        yes.setRight(this.sceneWidth);
        LayoutItem no = Scene.createLabel(this.gamblePrompt, "no way", (short) 0, 0);
        no.setBottom(this.sceneHeight);
        no.setLeft(0);
        this.addSprite(this.gamblePrompt);
    }

    /**
     * Builds the slot machine below hostBottom: a reel window box, the machine picture from
     * slots.png, seven symbol frames and three hold buttons cut from under the picture, a hold row
     * and a credit counter showing score. Each reel gets one sprite per symbol, and 0 to 6 random
     * turns give each reel its own start. It ends in state 19, where '*' spins and '#' collects.
     */
    private void startSlots() {
        this.setClipRect(this.getArea());
        this.showMessage("Press '*' to spin. Each spin costs 10 points.");
        this.clearBackground();
        this.menu.repaintNow();
        this.symbolSets = new ItemSet[7];
        this.holdSets = new ItemSet[3];
        this.holdItems = new LayoutItem[3];
        this.reelOffsets = new int[3];
        this.reelRunning = new boolean[3];
        this.reelTargets = new int[3];
        this.reelHeld = new boolean[3];
        this.holdAllowed = false;
        this.setSlotsMode(1);
        // Credit shows score plus roundPoints as six digits, e.g. 000120 for 120.
        Renderer credit = new Renderer(fontRef, boldFont, padNumber(this.score, 6), null);
        this.creditItem = new LayoutItem(new ItemSet(credit));
        this.creditItem.layer = 11;
        this.creditItem.setTop(creditTop);
        this.creditItem.setLeft(creditLeft);
        this.addSprite(this.creditItem);
        try {
            BorderBox window = new BorderBox(reelsX, reelsY, reelsWidth, reelsHeight);
            window.setColor(MainCanvas.panelColor);
            this.reelWindowItem = new LayoutItem(new ItemSet(window));
            this.reelWindowItem.layer = 4;
            this.addSprite(this.reelWindowItem);
            Image image = GameMenu.loadImage("slots.png");
            ItemSet machine = new ItemSet(image, 0, 0, slotsWidth, slotsHeight, 1);
            this.slotsItem = new LayoutItem(machine);
            this.slotsItem.setId((short) 23);
            this.slotsItem.listener = this;
            this.slotsItem.setTop(hostBottom);
            this.slotsItem.position[0] = this.sceneWidth / 2;
            this.slotsItem.layer = 10;
            this.addSprite(this.slotsItem);
            int x = symbolX;
            // Seven symbol frames lie side by side, 16 pixels wide in the 128x64 layout, so x runs
            // 0, 16, up to 96.
            for (int i = 0; i < 7; i++) {
                this.symbolSets[i] = new ItemSet(image, x, symbolY, symbolWidth, symbolHeight, 1);
                x += symbolWidth;
            }
            int holdOffset = holdX;
            // Hold buttons 0 to 2 are cut side by side below the symbols.
            for (int i = 0; i < 3; i++) {
                this.holdSets[i] = new ItemSet(image, holdOffset, holdY, holdWidth, holdHeight, 1);
                holdOffset += holdWidth;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        int left = holdLeft;
        for (int i = 0; i < 3; i++) {
            this.holdItems[i] = new LayoutItem(this.holdSets[i]);
            this.holdItems[i].setLeft(left);
            this.holdItems[i].setTop(holdTop);
            this.holdItems[i].layer = 11;
            this.holdItems[i].hide();
            this.addSprite(this.holdItems[i]);
            left += holdWidth;
        }
        this.reelItems = new LayoutItem[3][7];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {
                this.reelItems[i][j] = new LayoutItem(this.symbolSets[j]);
                this.reelItems[i][j].layer = 5;
                this.reelItems[i][j].setLeft(reelXs[i]);
                // The id is the symbol index, read by slotsPayout and by the stop test in tick.
                this.reelItems[i][j].setId((short) j);
                // Only ring slots 0 to 3 are shown.
                if (j >= 4)
                    this.reelItems[i][j].hide();
                this.addSprite(this.reelItems[i][j]);
            }
            this.reelOffsets[i] = 0;
        }
        for (int i = 0; i < 3; i++) {
            int turns = MainCanvas.random(7);
            for (int j = 0; j < turns; j++)
                this.rotateReel(i);
        }
        this.positionReels();
        this.updateReels();
        this.setSlotsMode(1);
        this.state = 19;
    }

    /**
     * Disposes and removes every reel, hold, machine, window and credit sprite, then reloads
     * bg.png and repaints the lifeline counts that the slot screen covered.
     */
    private final void endSlots() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {
                this.reelItems[i][j].getItemSet().dispose();
                this.reelItems[i][j].remove();
            }
        }
        for (int i = 0; i < 3; i++) {
            this.holdItems[i].getItemSet().dispose();
            this.holdItems[i].remove();
        }
        this.slotsItem.getItemSet().dispose();
        this.slotsItem.remove();
        this.reelWindowItem.remove();
        this.creditItem.remove();
        this.setBackground("bg.png");
        this.drawPassCount();
        this.drawFiftyCount();
        this.drawLifeCount();
    }

    /**
     * Sets MainCanvas.dirtyRect to one screen region and clears menu.fullRepaint: mode 0 the area
     * above hostBottom, mode 1 the area below it, mode 2 the reel window, mode 3 the whole screen.
     * Mode 0 also hides the visible reel symbols in states 19 and 20, and mode 2 shows them again,
     * so callers wrap message updates in mode 0 and restore the reels afterwards.
     */
    private final void setSlotsMode(int mode) {
        switch (mode) {
        case 0: {
            MainCanvas.dirtyRect[0] = 0;
            MainCanvas.dirtyRect[1] = 0;
            MainCanvas.dirtyRect[2] = MainCanvas.width;
            MainCanvas.dirtyRect[3] = hostBottom;
            switch (this.state) {
            case 19:
            case 20:
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 4; j++)
                        this.reelItems[i][j].hide();
                }
                this.menu.fullRepaint = false;
                return;
            default:
                this.menu.fullRepaint = false;
                return;
            }
        }
        case 1: {
            MainCanvas.dirtyRect[0] = 0;
            MainCanvas.dirtyRect[1] = hostBottom;
            MainCanvas.dirtyRect[2] = MainCanvas.width;
            MainCanvas.dirtyRect[3] = MainCanvas.height - hostBottom;
            break;
        }
        case 2: {
            MainCanvas.dirtyRect[0] = reelsX;
            MainCanvas.dirtyRect[1] = reelsY;
            MainCanvas.dirtyRect[2] = reelsWidth;
            MainCanvas.dirtyRect[3] = reelsHeight;
            this.updateReels();
            break;
        }
        case 3: {
            MainCanvas.dirtyRect[0] = 0;
            MainCanvas.dirtyRect[1] = 0;
            MainCanvas.dirtyRect[2] = MainCanvas.width;
            MainCanvas.dirtyRect[3] = MainCanvas.height;
        }
        }
        this.menu.fullRepaint = false;
    }

    /**
     * Shows ring slots 0 to 3 of each reel, undoing the hiding of setSlotsMode mode 0.
     */
    private final void updateReels() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++)
                this.reelItems[i][j].show();
        }
    }

    /**
     * Charges 10 points by lowering roundPoints, so the credit can fall below score. pickReels
     * chooses the stopping symbols, held reels neither spin nor count in reelsSpinning, and state
     * 20 lets tick scroll the rest.
     */
    private final void spinSlots() {
        switch (MainCanvas.random(5)) {
        case 0:
            this.showMessage("Good luck!");
            break;
        case 1:
            this.showMessage("There she goes...");
            break;
        case 2:
            this.showMessage("I'm told this is a mug's game.");
            break;
        case 3:
            this.showMessage("Finger's crossed for you...");
            break;
        case 4:
            this.showMessage("It's about time this thing hit the jackpot.");
        }
        this.setSlotsMode(0);
        GameMenu.playSound(tingSound, 1);
        this.menu.repaintNow();
        this.roundPoints -= 10;
        this.setText(this.creditItem.getItemSet(), padNumber(this.score + this.roundPoints, 6));
        this.reelsSpinning = 3;
        this.spinFrames = 0;
        this.pickReels();
        for (int i = 0; i < 3; i++) {
            this.reelRunning[i] = !this.reelHeld[i];
            if (this.reelHeld[i])
                this.reelsSpinning--;
            this.holdItems[i].hide();
        }
        this.state = 20;
        this.updateReels();
        this.setSlotsMode(1);
        this.menu.repaintNow();
        this.setSlotsMode(2);
    }

    /**
     * Pays from the payline row, ring slot 1: reels 0 and 1 must match, for (6 - symbol) * 5 + 10,
     * and a third match adds (6 - symbol) * 10 + 10. Three of symbol 0 pay 40 + 70 = 110, a pair
     * of symbol 3 pays 25, three of symbol 6 pay 20, and reels 0 and 2 alone pay nothing.
     */
    private final void slotsPayout() {
        short symbol = -1;
        int points = 0;
        if (this.reelItems[0][1].getId() == this.reelItems[1][1].getId())
            symbol = this.reelItems[0][1].getId();
        if (symbol >= 0) {
            points = (6 - symbol) * 5 + 10;
            if (this.reelItems[2][1].getId() == symbol)
                points += (6 - symbol) * 10 + 10;
        }
        this.setSlotsMode(0);
        if (points > 0)
            this.showMessage(("You scored " + points));
        else {
            switch (MainCanvas.random(6)) {
            case 0:
                this.showMessage("Bad luck!");
                break;
            case 1:
                this.showMessage("Maybe the landlord's rigged it?");
                break;
            case 2:
                this.showMessage("No I can't lend you a fiver.");
                break;
            case 3:
                this.showMessage("Better luck next time.");
                break;
            case 4:
                this.showMessage("Shall I contact gambler's anonymous for you?");
                break;
            case 5:
                this.showMessage("Bit of a bummer that.");
            }
        }
        this.roundPoints += points;
        this.menu.repaintNow();
        this.setSlotsMode(2);
        this.setSlotsMode(1);
        this.setText(this.creditItem.getItemSet(), padNumber(this.score + this.roundPoints, 6));
        this.state = 19;
        // Holds are offered after a loss when random(3) is 0 or after a win when random(6) is 0;
        // holdStreak counts offers in a row and any payout without one resets it.
        if (points == 0 && MainCanvas.random(3) == 0 || points > 0 && MainCanvas.random(6) == 0) {
            this.holdAllowed = true;
            this.holdStreak++;
            for (int i = 0; i < 3; i++) {
                this.reelHeld[i] = false;
                this.holdItems[i].show();
                this.holdItems[i].setFrame((byte) 1);
            }
        } else {
            for (int i = 0; i < 3; i++)
                this.reelHeld[i] = false;
            this.holdAllowed = false;
            this.holdStreak = 0;
        }
        // Below 10 credit no spin is possible, so event 20 after 48 ticks ends the session as '#'
        // would.
        if (this.score + this.roundPoints < 10) {
            this.setSlotsMode(3);
            this.showMessage("Not enough points to spin again!");
            this.scheduleEvent((short) 48, (short) 20);
            this.menu.repaintNow();
            GameMenu.playSound(tingSound, 1);
        } else {
            this.slotsItem.setTimedFrame((short) 48, (byte) 1);
            this.menu.repaintNow();
            if (points > 0) {
                GameMenu.playSound(levelUpSound, 1);
            } else {
                GameMenu.playSound(tingSound, 1);
            }
        }
    }

    /**
     * Frame 0 marks a held reel and frame 1 a free one; pickReels and spinSlots read reelHeld.
     */
    private final void toggleHold(int reel) {
        GameMenu.playSound(clickSound, 1);
        if (!this.reelHeld[reel]) {
            this.reelHeld[reel] = true;
            this.holdItems[reel].setFrame((byte) 0);
        } else {
            this.reelHeld[reel] = false;
            this.holdItems[reel].setFrame((byte) 1);
        }
    }

    /**
     * Reports the session's net from roundPoints, which includes 10 per spin, e.g. three spins and
     * one 25 win report a loss of 5. Event 18 after 48 ticks removes the machine and starts
     * collection.
     */
    private final void endReelResult() {
        for (int i = 0; i < 3; i++)
            this.holdItems[i].hide();
        if (this.roundPoints >= 0)
            this.showMessage(("You won " + this.roundPoints + " points."));
        else
            this.showMessage(("You lost " + Math.abs(this.roundPoints) + " points."));
        this.setSlotsMode(3);
        this.scheduleEvent((short) 48, (short) 18);
        GameMenu.playSound(themeSound, 0);
    }

    /**
     * Chooses reelTargets for reels that are not held. Once 3 or more hold offers come in a row
     * and a reel is held, any pair among the last targets is completed, e.g. 4, 4, 2 becomes 4, 4,
     * 4, which pays 50. Otherwise any non-zero random(odds) gives independent symbols and only a
     * zero gives a matched pair from a weighted pick; odds rises from 4 to 5, 6 and 7 as
     * roundPoints reaches 100, 500 and 1000.
     */
    private final void pickReels() {
        // after a few holds in a row, a held pair is completed
        if (this.holdStreak >= 3 && (this.reelHeld[0] || this.reelHeld[1] || this.reelHeld[2])) {
            if (this.reelTargets[0] == this.reelTargets[1]) {
                this.reelTargets[2] = this.reelTargets[1];
                return;
            }
            if (this.reelTargets[1] == this.reelTargets[2]) {
                this.reelTargets[0] = this.reelTargets[1];
                return;
            }
            if (this.reelTargets[0] == this.reelTargets[2]) {
                this.reelTargets[1] = this.reelTargets[0];
                return;
            }
        }
        int odds = 4;
        if (this.roundPoints >= 1000)
            odds = 7;
        else if (this.roundPoints >= 500)
            odds = 6;
        else if (this.roundPoints >= 100)
            odds = 5;
        if (MainCanvas.random(odds) > 0) {
            for (int i = 0; i < 3; i++) {
                if (!this.reelHeld[i])
                    this.reelTargets[i] = MainCanvas.random(7);
            }
        } else {
            // weighted pick: higher symbols (lower payouts) are more likely
            int roll = MainCanvas.random(112);
            int symbol;
            if (roll <= 4)
                symbol = 0;
            else if (roll <= 12)
                symbol = 1;
            else if (roll <= 24)
                symbol = 2;
            else if (roll <= 40)
                symbol = 3;
            else if (roll <= 60)
                symbol = 4;
            else if (roll <= 84)
                symbol = 5;
            else
                symbol = 6;
            if (!this.reelHeld[0])
                this.reelTargets[0] = symbol;
            if (!this.reelHeld[1])
                this.reelTargets[1] = symbol;
            // The third reel joins the pair only when random(thirdOdds) is 0; thirdOdds rises to 4
            // at 250 and 5 at 500 round points.
            int thirdOdds = 3;
            if (this.roundPoints >= 500)
                thirdOdds = 5;
            else if (this.roundPoints >= 250)
                thirdOdds = 4;
            if (MainCanvas.random(thirdOdds) == 0) {
                if (!this.reelHeld[2])
                    this.reelTargets[2] = symbol;
            } else if (!this.reelHeld[2])
                this.reelTargets[2] = MainCanvas.random(7);
        }
    }

    /**
     * Turns a reel's ring by one: the sprite at slot 0 is hidden and moved to slot 6, the rest
     * move down a slot, and the newcomer at slot 3 is shown, e.g. a, b, c, d, e, f, g becomes b,
     * c, d, e, f, g, a with e now visible. positionReels must run afterwards to move them to their
     * rows.
     */
    private final void rotateReel(int reel) {
        LayoutItem first = this.reelItems[reel][0];
        first.hide();
        for (int i = 0; i < 6; i++)
            this.reelItems[reel][i] = this.reelItems[reel][i + 1];
        this.reelItems[reel][6] = first;
        this.reelItems[reel][3].show();
    }

    /**
     * Places ring slots 0 to 3 of each reel one symbolHeight apart from reelBaseY - symbolHeight,
     * plus the reel's scroll offset; slot 1, the payline, lands at reelBaseY plus the offset.
     */
    private final void positionReels() {
        for (int i = 0; i < 3; i++) {
            int y = reelBaseY - symbolHeight;
            for (int j = 0; j < 4; j++) {
                this.reelItems[i][j].position[1] = y + this.reelOffsets[i];
                y += symbolHeight;
            }
        }
    }

    /**
     * Paints the board straight into the buffer over a solid BG_RGB fill, hides the host and
     * starts the first aim; a failed load leaves just the fill.
     */
    private void dartsSetup() {
        this.clearBackground();
        try {
            this.backgroundGraphics.setColor(BG_RGB[0], BG_RGB[1], BG_RGB[2]);
            this.backgroundGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
            Image image = GameMenu.loadImage("darts.png");
            this.backgroundGraphics.drawImage(image, Scene.screenOffsetX, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception exception) {
        }
        this.hostItem.hide();
        this.startDarts();
    }

    private void restoreBackground() {
        this.setBackground("bg.png");
        this.hostItem.show();
    }

    /**
     * First aim stage, state 15: a marker on the board's bottom edge sweeps between the board's
     * left and right edges at speed 5, and a key press in handleKey fixes aimX.
     */
    private void startDarts() {
        this.state = 15;
        this.dartItem = new LayoutItem(this.menu.buttonSprites[0]);
        this.dartItem.setTop(dartCenterY + dartRadius);
        this.dartItem.position[0] = dartCenterX;
        Constraints motion = new MotionConstraints(this.dartItem, 15);
        motion.set(1, dartCenterX - dartRadius);
        motion.set(0, dartCenterX + dartRadius);
        motion.set(3, 5);
        this.dartItem.setXMotion(motion);
        this.addSprite(this.dartItem);
    }

    /**
     * Second aim stage, state 16: a marker left of the board sweeps between its top and bottom,
     * and a key press fixes aimY.
     */
    private void startVerticalAim() {
        this.state = 16;
        this.dartItem = new LayoutItem(this.menu.buttonSprites[3]);
        this.dartItem.setRight(dartCenterX - dartRadius);
        this.dartItem.position[1] = dartCenterY;
        Constraints motion = new MotionConstraints(this.dartItem, 16);
        motion.set(1, dartCenterY - dartRadius);
        motion.set(0, dartCenterY + dartRadius);
        motion.set(3, 5);
        this.dartItem.setYMotion(motion);
        this.addSprite(this.dartItem);
    }

    /**
     * State 17: the dart rises from the screen bottom toward the aim point, stopping at aimY minus
     * the dart's height, where onMotion for id 16 bakes it in and scores the throw.
     */
    private void startDartsAim() {
        this.state = 17;
        this.dartItem = new LayoutItem(this.dartSet);
        this.dartItem.position[0] = this.aimX;
        this.dartItem.setTop(MainCanvas.height);
        this.dartItem.listener = this;
        this.dartItem.setId((short) 16);
        Constraints motion = new MotionConstraints(this.dartItem, 16);
        motion.set(1, this.aimY - this.dartSet.getSize()[1]);
        motion.set(10220222, 0);
        motion.set(4, 9);
        motion.set(3, -10);
        this.dartItem.setYMotion(motion);
        this.addSprite(this.dartItem);
    }

    /**
     * Scores the aim as an offset from the board centre, adds it to roundPoints and floats the
     * score upward as a label with id 17; when that id reaches onTimerExpired, its branch starts
     * the next aim or ends after three darts.
     */
    private void throwDart() {
        int points = this.dartScore(dartCenterX - this.aimX, dartCenterY - this.aimY);
        this.roundPoints += points;
        this.state = 18;
        Renderer label = new Renderer(fontRef, titleFont, String.valueOf(points), null);
        this.dartItem = new LayoutItem(new ItemSet(label));
        this.dartItem.position[0] = this.aimX;
        this.dartItem.position[1] = this.aimY - this.dartSet.getSize()[1];
        this.dartItem.listener = this;
        this.dartItem.setId((short) 17);
        Constraints motion = new MotionConstraints(this.dartItem, 16);
        motion.set(3, -5);
        this.dartItem.setYMotion(motion);
        this.dartItem.setMovement(0, -8, 32767, 32767);
        this.dartItem.setEndEvent((byte) 19);
        this.dartItem.listener = this;
        this.addSprite(this.dartItem);
    }

    /**
     * Takes the offset from aim to centre, so y grows upward. The angle, shifted by half a sector
     * and wrapped into one turn, picks one of 20 sectors of 18 degrees, and the distance picks the
     * ring. For an aim straight above the centre, dx is 0 and dy positive, angleOf gives half pi,
     * 90 degrees, plus 9 is 99, and 99 / 18 gives sector 5, value 20; at 41 pixels in the 128
     * layout that is a double, 40.
     */
    private int dartScore(int dx, int dy) {
        int x = MainCanvas.toFixed(dx);
        int y = MainCanvas.toFixed(dy);
        int fullCircle = MainCanvas.toFixed(360);
        int angle = MainCanvas.toDegrees(this.angleOf(x, y));
        int sectorWidth = MainCanvas.divFixed(fullCircle, MainCanvas.toFixed(20));
        int offset = angle + sectorWidth / 2;
        if (offset > fullCircle)
            offset -= fullCircle;
        else if (offset < 0)
            offset += fullCircle;
        int sector = MainCanvas.fromFixed(MainCanvas.divFixed(offset, sectorWidth));
        int value = DART_SECTORS[sector];
        int distance = MainCanvas.vectorLength(new int[] { x, y });
        // Rings are tested in this order, in the 128 layout: double band 39 to 44 pixels, treble
        // 23 to 28, 3 or less for 50, 6 or less for 25, anything else under 44 single, and beyond
        // 44 nothing.
        if (distance <= fixedDoubleOuter && distance >= fixedDoubleInner)
            return value * 2;
        if (distance <= fixedTrebleOuter && distance >= fixedTrebleInner)
            return value * 3;
        if (distance <= fixedBullseye)
            return 50;
        if (distance <= fixedBull)
            return 25;
        if (distance < fixedDoubleOuter)
            return value;
        return 0;
    }

    // fixed-point angle of the vector (x, y); 6433 is half pi and 12867 is pi
    public final int angleOf(int x, int y) {
        // Vertical vectors are handled first because divFixed(y, x) would divide by zero; a
        // negative x adds pi, putting the left half-plane between half pi and three halves pi,
        // while the right half keeps arcTan's sign, negative below the axis, which dartScore
        // wraps.
        if (x == 0 && y >= 0)
            return 6433;
        if (x == 0 && y < 0)
            return ANGLE_DOWN;
        int angle = arcTan(MainCanvas.divFixed(y, x));
        if (x < 0)
            angle += 12867;
        return angle;
    }

    // fixed-point arc tangent by table lookup
    public static int arcTan(int tangent) {
        // The two tables are built on first use and read in step: the loop scans from the last
        // entry down and returns the angle paired with the largest tangent entry below the input's
        // magnitude, negated for a negative input. A zero input returns 0.
        MainCanvas.initTables();
        if (atanAngles == null) {
            atanAngles = new int[] { 0, 71, 143, 214, 286, 357, 429, 500, 572,
                    643, 715, 786, 858, 929, 1001, 1072, 1144, 1215, 1286, 1358,
                    1429, 1501, 1572, 1644, 1715, 1787, 1858, 1930, 2001, 2073,
                    2144, 2216, 2288, 2359, 2430, 2502, 2573, 2645, 2716, 2788,
                    2859, 2931, 3002, 3074, 3145, 3216, 3288, 3360, 3431, 3503,
                    3574, 3646, 3717, 3789, 3860, 3932, 4003, 4075, 4146, 4218,
                    4289, 4361, 4432, 4503, 4575, 4646, 4718, 4789, 4861, 4932,
                    5004, 5075, 5147, 5218, 5290, 5361, 5433, 5505, 5576, 5647,
                    5719, 5790, 5862, 5933, 6005, 6076, 6148, 6219, 6291, 6362 };
            atanTangents = new int[] { 0, 71, 143, 215, 286, 358, 430, 502, 575,
                    648, 722, 796, 870, 945, 1021, 1097, 1174, 1252, 1331, 1410,
                    1490, 1572, 1655, 1738, 1823, 1910, 1998, 2087, 2178, 2270,
                    2365, 2461, 2559, 2660, 2763, 2868, 2976, 3086, 3200, 3316,
                    3436, 3560, 3688, 3819, 3955, 4096, 4241, 4392, 4549, 4712,
                    4881, 5058, 5242, 5435, 5637, 5849, 6072, 6307, 6555, 6816,
                    7094, 7389, 7703, 8039, 8398, 8784, 9200, 9649, 10138,
                    10670, 11253, 11896, 12606, 13397, 14284, 15286, 16428,
                    17741, 19270, 21072, 23229, 25861, 29144, 33359, 38970,
                    46817, 58575, 78156, 117294, 234659 };
        }
        int magnitude = Math.abs(tangent);
        int index = atanTangents.length;
        while (--index >= 0) {
            if (magnitude > atanTangents[index]) {
                if (tangent >= 0)
                    return atanAngles[index];
                return -atanAngles[index];
            }
        }
        return 0;
    }

    /**
     * Ignores missing or 50/50-disabled answers; otherwise wipes the other boxes, and when the
     * wipe ends pendingAction 3 makes wipeAnswers call showAnswerResult with chosenAnswer.
     */
    private void pickAnswer(int index) {
        if (this.answers[index] == null || !this.answerEnabled[index])
            return;
        this.markAnswer(index);
        this.pendingAction = 3;
        this.chosenAnswer = index;
    }

    /**
     * Marks every box except the chosen one and starts the wipe in state 2 from frame 0.
     */
    private void markAnswer(int index) {
        for (int i = 0; i < 4; i++)
            this.answerWipe[i] = true;
        this.answerWipe[index] = false;
        this.state = 2;
        this.wipeFrame = 0;
    }

    /**
     * Pops the oldest queued question of the category and advances its saved pointer by one modulo
     * the file's count, e.g. 24 of 25 wraps to 0, so the count must be non-zero. When the queue
     * runs dry, 25 more load from the new pointer while the loader thread shows messages. On a
     * decode failure the error text replaces the question and the queue is left as it was.
     */
    private void takeQuestion(int category) {
        Question question;
        try {
            question = Question.fromBytes((byte[]) this.questionQueues[category].elementAt(0));
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            this.setError(ioexception.toString());
            return;
        }
        this.questionQueues[category].removeElementAt(0);
        this.questionPointers[category] = (this.questionPointers[category] + 1) % this.questionCounts[category];
        this.savePointers();
        if (this.questionQueues[category].size() == 0) {
            try {
                this.clearBackground();
                this.loadRound((short) 25, category);
                this.stopLoader();
                this.setBackground("bg.png");
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        this.questionText = question.getText();
        String correct = question.getAnswer();
        this.answers[0] = correct;
        this.answers[1] = question.getWrongAnswers()[0];
        this.answers[2] = question.getWrongAnswers()[1];
        this.answers[3] = question.getWrongAnswers()[2];
        // Shuffles by swapping each slot with a random one, then finds the correct text again; the
        // first slot whose text equals it is taken.
        for (int i = 0; i < 4; i++) {
            int pick = MainCanvas.random(4);
            String swap = this.answers[pick];
            this.answers[pick] = this.answers[i];
            this.answers[i] = swap;
        }
        for (int i = 0; i < 4; i++) {
            if (this.answers[i].equals(correct)) {
                this.correctAnswer = i;
                break;
            }
        }
    }

    /**
     * Keeps the question screen usable after a read error, with answer 0 counting as correct.
     */
    private final void setError(String text) {
        this.questionText = text;
        this.answers[0] = "undefined";
        this.answers[1] = "undefined";
        this.answers[2] = "undefined";
        this.answers[3] = "undefined";
        this.correctAnswer = 0;
    }

    /**
     * Bakes the background picture and then each icon into the buffer; icons are shown only for
     * their paint.
     */
    private void drawScene() {
        this.backgroundItem.paint(0, 0, this.backgroundGraphics);
        Enumeration enumeration = this.iconItems.elements();
        while (enumeration.hasMoreElements()) {
            LayoutItem item = (LayoutItem) enumeration.nextElement();
            item.show();
            item.paint(0, 0, this.backgroundGraphics);
            item.hide();
        }
    }

    /**
     * Despite the name, it erases: the background picture is repainted into the buffer only inside
     * rect, wiping whatever was drawn there, then the clip goes back to the full screen. Errors,
     * such as no buffer yet, are dropped.
     */
    private void setClipRect(int[] rect) {
        try {
            this.backgroundGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
            this.backgroundItem.paint(0, 0, this.backgroundGraphics);
            this.backgroundGraphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        } catch (Exception exception) {
        }
    }

    /**
     * Draws the box frame, then the numbered label, e.g. "2.Paris", into the answer's own image at
     * answerTextX and answerHeight - answerTextInset, 3 and 8 in the 128 layout.
     */
    private void showAnswer(int index, String text) {
        this.drawAnswerBox(index);
        Renderer label = new Renderer(fontRef, boldFont, (index + 1) + "." + text, null);
        int x = answerTextX;
        int y = answerHeight - answerTextInset;
        label.draw(this.imageGraphics[index], x, y);
    }

    /**
     * Bakes an arrived box into the buffer so it stays after the sprite is hidden.
     */
    private final void drawAnswer(int index) {
        this.answerItems[index].show();
        this.answerItems[index].paint(0, 0, this.backgroundGraphics);
        this.answerItems[index].hide();
    }

    /**
     * Draws the box frame centred in the answer image; it must come before the label so the text
     * lies on top.
     */
    private void drawAnswerBox(int index) {
        this.triviaSprites.draw(this.imageGraphics[index], answerWidth / 2, answerHeight / 2);
    }

    /**
     * Left-pads with zeros to length without cutting: 7 at 2 gives "07" and 123 at 2 stays "123".
     * A negative value gets zeros before its sign, -5 at 3 gives "0-5", which is why drawLifeCount
     * clamps lives at 0.
     */
    public static String padNumber(int value, int length) {
        String text = String.valueOf(value);
        while (text.length() < length) {
            text = '0' + text;
        }
        return text;
    }

    /**
     * Works only on sets built around a Renderer, as the count labels and the credit are.
     */
    private void setText(ItemSet set, String text) {
        ((Renderer) set.getSource()).setText(text);
    }

    /**
     * Clears the old message by painting the block empty, then resets the pages to the whole text
     * and paints page 0 into the buffer once it fits. The block is centred on screens taller than
     * 116 and left-aligned otherwise, and the more arrow goes to its right edge, pulled back
     * inside the screen.
     */
    private void showMessage(String text) {
        System.gc();
        this.messageBlock.setText("");
        this.messageItem.getItemSet().update();
        this.messageItem.setTop(messageTop);
        if (MainCanvas.height > 116)
            this.messageItem.setLeft((MainCanvas.width - this.messageItem.getBounds()[2]) / 2);
        else
            this.messageItem.setLeft(0);
        this.messageItem.paint(0, 0, this.backgroundGraphics);
        this.messagePages = new String[1];
        this.messagePage = 0;
        this.messagePages[0] = text;
        this.moreArrow.hide();
        int pages = 1;
        // split into more pages until the first one fits
        while (font.getWidth(this.messagePages[0], titleFont) > TEXT_LIMIT) {
            // Each pass splits the full text again, e.g. 10 words become pages of 6 and 4, then 4,
            // 4 and 2.
            pages++;
            this.splitText(text, pages);
            this.moreArrow.setFrame(GameMenu.blinkFrame);
        }
        this.messageBlock.setText(this.messagePages[0]);
        this.messageItem.getItemSet().update();
        this.messageItem.setTop(messageTop);
        if (MainCanvas.height > 116)
            this.messageItem.setLeft((MainCanvas.width - this.messageItem.getBounds()[2]) / 2);
        else
            this.messageItem.setLeft(0);
        this.moreArrow.position[0] = this.messageItem.getRight();
        this.moreArrow.position[1] = messageTop + messageHeight / 2;
        if (this.moreArrow.getRight() > MainCanvas.width)
            this.moreArrow.setRight(MainCanvas.width);
        this.messageItem.paint(0, 0, this.backgroundGraphics);
    }

    /**
     * Erases the area above hostBottom and paints the given page; cycleMessage is its caller.
     */
    private final void showMessagePage(int page) {
        this.setClipRect(new int[] { 0, 0, MainCanvas.width, hostBottom });
        this.messageBlock.setText(this.messagePages[page]);
        this.messageItem.paint(0, 0, this.backgroundGraphics);
    }

    /**
     * Gives each page size / pages + 1 words, so earlier pages are full and the last takes the
     * rest; every page but the last ends in "..." in place of its trailing space. With 10 words
     * and 3 pages the counts are 4, 4 and 2.
     */
    private final void splitText(String text, int pages) {
        Vector words = BitmapFont.splitWords(text);
        int size = words.size();
        int perPage = size / pages + 1;
        this.messagePages = new String[pages];
        int word = 0;
        for (int page = 0; page < pages; page++) {
            StringBuffer buffer = new StringBuffer();
            int count = 0;
            while (count < perPage && word < size) {
                buffer.append(words.elementAt(word) + " ");
                word++;
                count++;
            }
            if (page < pages - 1) {
                buffer.setLength(buffer.length() - 1);
                buffer.append("...");
            }
            this.messagePages[page] = buffer.toString();
        }
    }

    /**
     * Redraws the 50/50 icon at frame 0 with its two-digit count over it. drawPassCount,
     * drawLifeCount and drawTimer do the same for their icons.
     */
    private final void drawFiftyCount() {
        this.fiftyImage.setFrame(0);
        this.fiftyImage.refresh();
        this.setClipRect(this.fiftyItem.getBounds());
        this.fiftyItem.show();
        this.fiftyItem.paint(0, 0, this.backgroundGraphics);
        this.fiftyItem.hide();
        // The count is drawn counterOffset right of the icon and counterInset above its lower
        // edge.
        String text = padNumber(this.fiftyLeft, 2);
        this.setText(this.fiftyCountLabel, text);
        this.fiftyCountLabel.draw(this.backgroundGraphics,
                this.fiftyItem.getLeft() + counterOffset, this.fiftyItem.getTop()
                        + iconHeight - counterInset);
    }

    private final void drawPassCount() {
        this.passImage.setFrame(0);
        this.passImage.refresh();
        this.setClipRect(this.passItem.getBounds());
        this.passItem.show();
        this.passItem.paint(0, 0, this.backgroundGraphics);
        this.passItem.hide();
        String text = padNumber(this.passesLeft, 2);
        this.setText(this.passCountLabel, text);
        this.passCountLabel.draw(this.backgroundGraphics, this.passItem.getLeft()
                + counterOffset, this.passItem.getTop() + iconHeight
                - counterInset);
    }

    private void drawLifeCount() {
        this.livesImage.setFrame(0);
        this.livesImage.refresh();
        this.setClipRect(this.livesItem.getBounds());
        this.livesImage.setFrame(0);
        this.livesImage.refresh();
        this.livesItem.show();
        this.livesItem.paint(0, 0, this.backgroundGraphics);
        this.livesItem.hide();
        // Lives reach -1 on the losing answer; clamping keeps padNumber from seeing a sign.
        String text = padNumber((this.livesLeft >= 0 ? this.livesLeft : 0), 2);
        this.setText(this.livesCountLabel, text);
        this.livesCountLabel.draw(this.backgroundGraphics,
                this.livesItem.getLeft() + counterOffset, this.livesItem.getBottom()
                        - counterInset);
    }

    /**
     * Unlike the lifeline counts it keeps the icon's current frame and measures from the icon's
     * bottom.
     */
    private void drawTimer() {
        this.setClipRect(this.timerItem.getBounds());
        this.timerItem.show();
        this.timerItem.paint(0, 0, this.backgroundGraphics);
        this.timerItem.hide();
        String text = padNumber(this.timeLeft, 2);
        this.setText(this.timerCountLabel, text);
        this.timerCountLabel.draw(this.backgroundGraphics,
                this.timerItem.getLeft() + counterOffset, this.timerItem
                        .getBottom()
                        - counterInset);
    }

    /**
     * Creates the screen-sized buffer, filled green before anything is baked in, the four answer
     * images, and the frame sets cut from trivia.png: the answer box at the top, the 50/50 and
     * pass icons with two frames each on the next row, lives, tail and timer on the row after,
     * then the digits and the dart.
     */
    private void initLoad() {
        this.backgroundImage = MainCanvas.createImage(MainCanvas.width, MainCanvas.height, 0);
        this.backgroundGraphics = this.backgroundImage.getGraphics();
        this.backgroundGraphics.setColor(0, 255, 0);
        this.backgroundGraphics.fillRect(0, 0, 32767, 32767);
        this.answerImages = new Image[4];
        for (int i = 0; i < 4; i++)
            this.answerImages[i] = MainCanvas.createImage(answerWidth, answerHeight, 0);
        this.imageGraphics = new Graphics[4];
        for (int i = 0; i < 4; i++)
            this.imageGraphics[i] = this.answerImages[i].getGraphics();
        this.loadedImages = new ItemSet[4];
        for (int i = 0; i < 4; i++)
            this.loadedImages[i] = new ItemSet(this.answerImages[i]);
        Image image = null;
        try {
            image = GameMenu.loadImage("trivia.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.triviaSprites = new ItemSet(image, 0, 0, answerWidth, answerHeight, 2, 16, Integer.MAX_VALUE);
        this.triviaSprites.refresh();
        this.fiftyImage = new ItemSet(image, 0, answerHeight, iconWidth, iconHeight, 2);
        this.fiftyImage.setFrameDelay(2);
        this.fiftyImage.refresh();
        this.passImage = new ItemSet(image, iconWidth * 2, answerHeight, iconWidth, iconHeight, 2);
        this.passImage.setFrameDelay(2);
        this.passImage.refresh();
        this.livesImage = new ItemSet(image, 0, answerHeight * 2, iconWidth, iconHeight, 2);
        this.livesImage.setFrameDelay(2);
        this.livesImage.refresh();
        this.timerImage = new ItemSet(image, iconWidth * 3, answerHeight * 2, iconWidth, iconHeight, 1);
        try {
            Image hostImage = GameMenu.loadImage("host.png");
            this.hostSprite = new ItemSet(hostImage, 0, 0, hostWidth, hostHeight, 1);
            this.emptySet = new ItemSet();
            this.backgroundSet = new ItemSet(GameMenu.loadImage("bg.png"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.bufferSet = new ItemSet(this.backgroundImage);
        this.fiftyCountLabel = new ItemSet(new Renderer(fontRef, boldFont, "0", null));
        this.passCountLabel = new ItemSet(new Renderer(fontRef, boldFont, "0", null));
        this.livesCountLabel = new ItemSet(new Renderer(fontRef, boldFont, "0", null));
        this.timerCountLabel = new ItemSet(new Renderer(fontRef, boldFont, "0", null));
        this.scoreLabel = new ItemSet(new Renderer(fontRef, titleFont, "0", null));
        this.tailSet = new ItemSet(image, tailX, tailY, tailWidth, tailHeight, 1);
        this.digitsSet = new ItemSet(image, digitsX, digitsY, digitWidth, digitHeight, 10, 15, 5);
        this.dartSet = new ItemSet(image, dartSpriteX, dartSpriteY, dartSpriteWidth, dartSpriteHeight, 1);
        // The background picture is centred across and aligned to the bottom, e.g. a 128-wide
        // picture on a 128 screen sits at x 0.
        this.backgroundX = (MainCanvas.width - this.backgroundSet.getSize()[2]) / 2;
        this.backgroundY = MainCanvas.height - this.backgroundSet.getSize()[3];
    }

    /**
     * Fresh game: build everything, load 25 questions per category, then reset and ask for the
     * level.
     */
    public void start() {
        this.init();
        try {
            this.loadRound((short) 25);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        this.resetGame();
    }

    /**
     * Restores lifelines, score, thresholds, round position and chances, redraws the counts and
     * opens the level question, whose answer sets the point values through setDifficulty.
     */
    private final void resetGame() {
        GameMenu.playSound(themeSound, 0);
        this.fiftyLeft = 3;
        this.passesLeft = 3;
        this.livesLeft = 3;
        this.score = 0;
        this.stake = 0;
        this.roundIndex = 0;
        this.fiftyThreshold = 250;
        this.lifeThreshold = 1000;
        this.passThreshold = 500;
        this.roundNumber = 0;
        this.easyChance = 90;
        this.averageChance = 90;
        this.drawFiftyCount();
        this.drawPassCount();
        this.drawLifeCount();
        this.askLevel();
    }

    /**
     * Starts the loader thread, refills all three queues with 25 questions each whatever count is,
     * then stops the thread and reloads bg.png.
     */
    private final void loadRound(short count) throws IOException {
        this.loaderRunning = true;
        this.loaderThread = new Thread(this);
        this.loaderThread.start();
        // New queues drop any questions still queued.
        this.questionQueues = new Vector[3];
        this.questionQueues[0] = new Vector();
        this.questionQueues[1] = new Vector();
        this.questionQueues[2] = new Vector();
        this.clearBackground();
        for (int i = 0; i < 3; i++)
            this.loadRound((short) 25, i);
        this.stopLoader();
        this.setBackground("bg.png");
    }

    /**
     * Starts a loader thread only when none is set, which after stopLoader means a new one.
     */
    private final void loadRound(short count, int category) throws IOException {
        if (this.loaderThread == null) {
            this.loaderRunning = true;
            this.loaderThread = new Thread(this);
            this.loaderThread.start();
        }
        this.loadQuestions(count, category);
    }

    /**
     * Shares the lock of run's message blocks, so once this returns no further loading message is
     * shown.
     */
    private final synchronized void stopLoader() {
        this.loaderRunning = false;
        this.loaderThread = null;
    }

    /**
     * Reads the question total from the file's first int, skips to the saved pointer and queues
     * count questions as bytes. When the read passes the end it reopens the file and carries on
     * from the first question, e.g. with 30 questions and pointer 28 it takes 28, 29, then 0
     * onwards.
     */
    private final void loadQuestions(short count, int category) throws IOException {
        InputStream in = this.getClass()
                .getResourceAsStream(("/questions_" + category + ".dat"));
        DataInputStream stream = new DataInputStream(in);
        this.questionCounts[category] = stream.readInt();
        for (int i = 0; i < this.questionPointers[category]; i++)
            Question.skip(stream);
        int position = this.questionPointers[category];
        for (int i = 0; i < count; i++) {
            // wrap around to the start of the file
            if (position + i >= this.questionCounts[category]) {
                stream.close();
                in = this.getClass().getResourceAsStream(("/questions_" + category
                                + ".dat"));
                stream = new DataInputStream(in);
                stream.readInt();
                position = 0;
            }
            Question question = Question.read(stream);
            // The queue stores each question as bytes; takeQuestion turns them back with
            // Question.fromBytes.
            this.questionQueues[category].addElement(question.toBytes());
        }
        stream.close();
        System.gc();
    }

    public boolean canSave() {
        return true;
    }

    /**
     * Writes the three pointers as ints under "pointers" after each question taken; failures are
     * dropped.
     */
    private void savePointers() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            for (int i = 0; i < 3; i++)
                stream.writeInt(this.questionPointers[i]);
            stream.close();
            Scene.saveRecord("pointers", bytes.toByteArray());
        } catch (Exception exception) {
        }
    }

    /**
     * Reads them back; with no record, or a short one, the failing read stops and the rest keep
     * their values, 0 on a new scene.
     */
    private final void restorePointers() {
        try {
            DataInputStream stream = Scene.loadRecord("pointers");
            for (int i = 0; i < 3; i++)
                this.questionPointers[i] = stream.readInt();
            stream.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Starts the round at roundIndex by type. A normal round resets its counters and shows its
     * number, leading by event 19 to announceRound; quickfire starts at 99 ticks and waits for a
     * key via event 11; the bet round opens the slider; darts waits for a key via event 32; slots
     * needs at least 10 points or is skipped through event 22.
     */
    private final void nextRound() {
        this.roundType = this.roundSequence[this.roundIndex];
        switch (this.roundType) {
        case 1:
            this.correctInRound = 0;
            this.roundPoints = 0;
            this.questionsAsked = 0;
            this.showMessage(("Round " + (this.roundNumber + 1)));
            // Erases the timer icon's area.
            this.setClipRect(this.timerItem.getBounds());
            this.scheduleEvent((short) 48, (short) 19);
            break;
        case 2: {
            MainCanvas.sound.stop(themeSound);
            GameMenu.playSound(winSound, 1);
            this.roundPoints = 0;
            this.quickfireTime = 99;
            this.showMessage("Quickfire round. Press a key when you're ready...");
            // Erases the pass icon's area.
            this.setClipRect(this.passItem.getBounds());
            this.scheduleEvent((short) 0, (short) 11);
            break;
        }
        case 3: {
            MainCanvas.sound.stop(themeSound);
            GameMenu.playSound(winSound, 1);
            this.setClipRect(this.passItem.getBounds());
            this.startBet();
            break;
        }
        case 4: {
            MainCanvas.sound.stop(themeSound);
            GameMenu.playSound(winSound, 1);
            this.roundPoints = 0;
            this.dartsThrown = 0;
            this.showMessage("Press a key to try your hand at darts...");
            this.scheduleEvent((short) 0, (short) 32);
            break;
        }
        case 5: {
            MainCanvas.sound.stop(themeSound);
            GameMenu.playSound(winSound, 1);
            this.roundPoints = 0;
            this.holdStreak = 0;
            if (this.score < 10) {
                this.showMessage("Not enough points to play the slots!");
                this.scheduleEvent((short) 48, (short) 22);
            } else
                this.startGamble();
            break;
        }
        }
    }

    /**
     * Moves to the next entry of roundSequence, wrapping after 8, ages the chances after a normal
     * round, saves the game and starts the next round. Positions 0, 2, 4 and 6 are normal rounds,
     * followed in turn by slots, quickfire, darts and bet.
     */
    private final void advanceRound() {
        this.roundIndex = (this.roundIndex + 1) % this.roundSequence.length;
        switch (this.roundType) {
        case 1:
            this.ageChances();
            break;
        case 2:
            this.setClipRect(this.timerItem.getBounds());
            this.drawPassCount();
            break;
        case 3:
            this.drawPassCount();
        }
        try {
            this.saveGame();
        } catch (Exception exception) {
        }
        this.nextRound();
    }

    // every third round makes average questions rarer, the others make easy ones rarer
    private final void ageChances() {
        // From 90 and 90: rounds 1 and 2 take easyChance to 80 and 70, and round 3 takes
        // averageChance to 80.
        this.roundNumber++;
        if (this.roundNumber % 3 == 0) {
            this.averageChance -= 10;
            if (this.averageChance < 10)
                this.averageChance = 10;
        } else {
            this.easyChance -= 10;
            if (this.easyChance < 10)
                this.easyChance = 10;
        }
    }

    /**
     * Changes stake by amount and refreshes arrows and picker; callers check the bounds.
     */
    private final void adjustStake(int amount) {
        this.stake += amount;
        this.refreshBet();
    }

    /**
     * Runs once per frame and returns true. State 2 advances the wipe, 7 counts the quickfire
     * timer down, 9 repeats a held bet key, 10 moves round points into score and 20 scrolls the
     * reels; other states do nothing here.
     */
    public boolean tick() {
        switch (this.state) {
        case 2:
            this.wipeAnswers();
            break;
        case 7:
            // timeLeft is non-zero only in quickfire, so state 7 of other rounds skips the
            // countdown; reaching 0 calls quickfireTimeUp once.
            if (this.timeLeft > 0) {
                this.timeLeft--;
                this.drawTimer();
                if (this.timeLeft == 0)
                    this.quickfireTimeUp();
            }
            break;
        case 9:
            // A held key repeats 5-point steps each tick once 500 ms have passed since handleKey
            // took the press, within the same limits.
            if (this.menu.isKeyHeld(1) && this.stake < this.score && this.stake < 250
                    && System.currentTimeMillis() - this.lastKeyTime > 500L)
                this.adjustStake(5);
            else if (this.menu.isKeyHeld(6) && this.stake > 0 && System.currentTimeMillis() - this.lastKeyTime > 500L)
                this.adjustStake(-5);
            break;
        case 10: {
            // The step is 1/50 of the amount to collect, at least 1: 120 moves in steps of 2 over
            // 60 ticks, 30 in steps of 1. An overshoot is given back, e.g. 3 left with step 2
            // gives score +2, then +2 and -1; 0 gives -1 and +1 and ends at once.
            int step = Math.abs(this.pointsToCollect) / 50;
            if (step < 1)
                step = 1;
            if (this.roundPoints > 0) {
                this.score += step;
                this.roundPoints -= step;
                if (this.roundPoints < 0) {
                    this.score += this.roundPoints;
                    this.roundPoints = 0;
                }
            } else {
                this.score -= step;
                this.roundPoints += step;
                if (this.roundPoints > 0) {
                    this.score += this.roundPoints;
                    this.roundPoints = 0;
                }
            }
            this.scorePicker.setValue(this.score);
            if (this.roundPoints == 0)
                this.endCollection();
            break;
        }
        case 20: {
            // Each moving reel scrolls up by reelSpeed; passing a full symbol turns the ring and
            // wraps the offset, e.g. with speed 5 and 16-pixel symbols: 0, -5, -10, -15, then -20
            // turns the ring and leaves -4. After 48 ticks a reel stops the first time its payline
            // symbol equals its target, with offset 0.
            int stopped = 0;
            for (int i = 0; i < 3; i++) {
                if (this.reelRunning[i]) {
                    this.reelOffsets[i] -= reelSpeed;
                    if (this.reelOffsets[i] <= 0 - symbolHeight) {
                        this.reelOffsets[i] += symbolHeight;
                        this.rotateReel(i);
                        if (this.spinFrames >= 48 && (this.reelItems[i][1].getId()
                                == this.reelTargets[i])) {
                            this.reelsSpinning--;
                            this.reelOffsets[i] = 0;
                            this.reelRunning[i] = false;
                            stopped = 1;
                        }
                    }
                }
            }
            this.spinFrames++;
            this.positionReels();
            // Payout runs when the last reel stops; an earlier stop gets a repaint and a ting.
            if (this.reelsSpinning == 0)
                this.slotsPayout();
            else if (stopped != 0) {
                this.menu.repaintNow();
                GameMenu.playSound(tingSound, 1);
            }
        }
        }
        return true;
    }

    /**
     * Dissolves marked boxes into the background: each tick widens horizontal bands centred every
     * 8 pixels down the box and vertical bands centred every 8 pixels across it, both 2 *
     * wipeFrame wide and erased through setClipRect. At 8 the 16-pixel bands cover the box; the
     * flags are cleared, state goes to 0 and pendingAction runs. wipeFrame must hit 8 exactly,
     * which the configured steps of 1 and 2 do.
     */
    private final void wipeAnswers() {
        this.wipeFrame += wipeStep;
        for (int i = 0; i < this.answerWipe.length; i++) {
            if (this.answerWipe[i]) {
                int left = this.answerItems[i].getLeft();
                int top = this.answerItems[i].getTop();
                int bottom = top + answerHeight;
                int x = left + 4;
                for (int y = top + 4; y <= (this.answerItems[i].getTop() + answerHeight); y += 8) {
                    this.wipeRect[0] = left;
                    this.wipeRect[1] = y - this.wipeFrame;
                    this.wipeRect[2] = answerWidth;
                    this.wipeRect[3] = this.wipeFrame * 2;
                    // Horizontal bands are cut to the box's top and bottom edges.
                    if (this.wipeRect[1] < top) {
                        this.wipeRect[3] -= top - this.wipeRect[1];
                        this.wipeRect[1] = top;
                    }
                    if ((this.wipeRect[1] + this.wipeRect[3]) > bottom)
                        this.wipeRect[3] -= (this.wipeRect[1] + this.wipeRect[3]) - bottom;
                    this.setClipRect(this.wipeRect);
                }
                for (; x <= (this.answerItems[i].getLeft() + answerWidth); x += 8) {
                    this.wipeRect[0] = x - this.wipeFrame;
                    this.wipeRect[1] = top;
                    this.wipeRect[2] = this.wipeFrame * 2;
                    this.wipeRect[3] = answerHeight;
                    this.setClipRect(this.wipeRect);
                }
            }
        }
        if (this.wipeFrame == 8) {
            for (int i = 0; i < 4; i++)
                this.answerWipe[i] = false;
            this.state = 0;
            this.wipeFrame = 0;
            switch (this.pendingAction) {
            case 1:
                this.afterQuestion();
                break;
            case 3:
                this.showAnswerResult();
                break;
            case 7:
                this.showMessage(this.questionText);
                this.fiftyImage.setFrame(0);
                this.fiftyImage.refresh();
                this.drawFiftyCount();
                this.state = 7;
            }
        }
    }

    /**
     * Decides what follows a finished question by round type. A normal round ends at 4 correct
     * answers, otherwise the next question is announced. Quickfire goes on while answers are right
     * and time remains, each question getting 10 fewer ticks down to 20: 99, 89, up to 29, then
     * 20. Bet, darts and slots rounds advance; type 6 records the score and shows the final
     * dialog, waiting for a key; type 7 starts the first round.
     */
    private final void afterQuestion() {
        this.drawFiftyCount();
        this.drawPassCount();
        switch (this.roundType) {
        case 1:
            this.questionsAsked++;
            if (this.correctInRound == this.questionsPerRound) {
                this.correctInRound = 0;
                this.questionsAsked = 0;
                this.advanceRound();
            } else
                this.announceRound();
            break;
        case 2:
            if (this.chosenAnswer == this.correctAnswer
                    && this.timeLeft > 0) {
                this.quickfireTime -= 10;
                if (this.quickfireTime <= 20)
                    this.quickfireTime = 20;
                this.showQuestion();
            } else
                this.advanceRound();
            break;
        case 3:
            this.advanceRound();
            break;
        case 4:
            this.advanceRound();
            break;
        case 5:
            this.advanceRound();
            break;
        case 6:
            if (this.menu.recordScore(this.score))
                this.showMessage("New high score...");
            else
                this.showMessage("Final score...");
            this.showFinalDialog();
            this.scheduleEvent((short) 0, (short) 14);
            break;
        case 7:
            this.nextRound();
        }
    }

    /**
     * Dispatches the one-shot events from scheduleEvent by id. Events are ignored in states 26 and
     * 27; cleanup sets 27.
     */
    public void onTimerExpired(LayoutItem item) {
        if (this.state == 26 || this.state == 27)
            return;
        switch (item.getId()) {
        case 1:
            this.showQuestion();
            break;
        // Lost-life events redraw the count, then take the id 2 path so only the chosen box slides
        // out.
        case 12:
        case 13:
            this.drawLifeCount();
            item.setId((short) 2);
        case 2:
        case 3:
        case 30:
            // Decides what follows once the boxes have slid out: 10 collects points with the ring
            // girl, and 1 goes straight on. A lost last life turns the round into type 6, so
            // afterQuestion shows the final score after collection.
            if (this.roundPoints > 0 && this.roundType == 1)
                this.pendingAction = 10;
            else if (this.roundType == 2 && (this.chosenAnswer != this.correctAnswer || this.timeLeft == 0)) {
                GameMenu.playSound(themeSound, 0);
                this.pendingAction = 10;
            } else if (this.roundType == 3) {
                GameMenu.playSound(themeSound, 0);
                this.pendingAction = 10;
            } else if (this.livesLeft < 0) {
                this.livesLeft = 0;
                this.pendingAction = 10;
                this.roundType = 6;
            } else
                this.pendingAction = 1;
            // Only id 2 narrows the slide-out to the chosen box; events 3 and 30 slide every
            // enabled box.
            if (item.getId() == 2) {
                for (int i = 0; i < 4; i++)
                    this.answerWipe[i] = false;
                this.answerWipe[this.chosenAnswer] = true;
            }
            this.slideAnswersOut();
            break;
        // Bet confirmed: the slider goes and the bet question is shown.
        case 6:
            this.stopBetSlider();
            this.showQuestion();
            break;
        // Points collected: the picker freezes and the ring girl heads off the left edge, her
        // arrival then handled by onMotion in state 24.
        case 7:
            this.state = 24;
            this.scorePicker.setFrame((byte) 0);
            try {
                if (this.ringGirlLayout != null) {
                    this.ringGirlLayout.getXMotion().set(1, 0 - this.ringGirlLayout.getBounds()[2] - 8);
                    this.ringGirlLayout.getXMotion().set(3, -8);
                }
            } catch (Exception exception) {
            }
            break;
        case 8:
            this.setupAnswerSprites();
            break;
        case 11: {
            GameMenu.playSound(ticSound, 0);
            this.showQuestion();
            break;
        }
        case 14:
            this.showRank();
            this.scheduleEvent((short) 96, (short) 35);
            break;
        // One dart done; the third ends the darts round and sends its total to collection after
        // event 31.
        case 17:
            this.dartsThrown++;
            if (this.dartsThrown == 3) {
                GameMenu.playSound(themeSound, 0);
                this.restoreBackground();
                this.showMessage(("You scored " + this.roundPoints));
                this.scheduleEvent((short) 48, (short) 31);
            } else
                this.startDarts();
            break;
        case 18:
            this.endSlots();
            this.collectPoints();
            break;
        case 19:
            this.announceRound();
            break;
        case 20:
            this.endReelResult();
            break;
        case 22:
            this.advanceRound();
            break;
        case 26:
            this.setSlotsMode(0);
            this.showMessage("Press '#' to collect your winnings when you're done.");
            this.menu.repaintNow();
            this.updateReels();
            this.setSlotsMode(1);
            this.state = 19;
            break;
        case 27:
            this.exitScene();
            break;
        case 31:
            this.collectPoints();
            break;
        case 32:
            this.dartsSetup();
            break;
        // After a threshold award the host walks back in, as onMotion does when nothing is
        // awarded.
        case 33: {
            this.hostItem.show();
            this.hostItem.getXMotion().set(3, -4);
            this.state = 21;
            this.drawFiftyCount();
            this.drawPassCount();
            this.drawLifeCount();
            break;
        }
        case 34:
            this.scorePicker.remove();
            this.afterQuestion();
            break;
        // The farewell message leads through event 27 to exitScene.
        case 35:
            this.showMessage("See you again soon...");
            this.scheduleEvent((short) 96, (short) 27);
            break;
        }
    }

    public void onShow() {
        this.resetOnFocus();
    }

    /**
     * Restarts the theme except in quickfire, darts and slot rounds, which stop the theme when
     * they start.
     */
    private final void resetOnFocus() {
        switch (this.roundType) {
        case 2:
        case 4:
        case 5:
            break;
        default:
            GameMenu.playSound(themeSound, 0);
        }
    }

    public void onItemSetChanged(LayoutItem item, ItemSet set) {
    }

    public boolean canAdd(LayoutItem item) {
        return true;
    }

    public boolean canRemove(LayoutItem item) {
        return true;
    }

    /**
     * Handles answer-box motion (ids 256 and up, event 9 only) and the dart, host and ring girl.
     * In state 1 each arriving box is snapped to centre and baked into the buffer, and the last
     * one opens answering; in state 11 each departing box is hidden and the last one runs
     * pendingAction 1 or 10.
     */
    public boolean onMotion(LayoutItem item, int axis, int event) {
        if (item.getId() >= 256) {
            if (event == 9) {
                switch (this.state) {
                case 1:
                    item.listener = null;
                    item.position[0] = ANSWER_CENTER_X;
                    this.movingItems--;
                    this.drawAnswer(item.getId() ^ 0x100);
                    if (this.movingItems == 0) {
                        this.state = 7;
                        if (this.roundType == 3) {
                            GameMenu.playSound(thwumpSound, 1);
                        }
                    }
                    break;
                case 11:
                    item.listener = null;
                    item.hide();
                    this.movingItems--;
                    if (this.movingItems == 0) {
                        switch (this.pendingAction) {
                        case 1:
                            this.passImage.setFrame(0);
                            this.passImage.refresh();
                            this.drawPassCount();
                            this.afterQuestion();
                            return false;
                        case 10:
                            this.collectPoints();
                            return false;
                        }
                    }
                    break;
                }
            }
        } else {
            switch (item.getId()) {
            case 16: {
                GameMenu.playSound(thwumpSound, 1);
                // The dart is snapped to its stop, baked into the board picture so it stays, and
                // the score label takes over.
                this.dartItem.position[1] = this.dartItem.getYMotion().get(1);
                this.dartItem.paint(0, 0, this.backgroundGraphics);
                this.dartItem.remove();
                this.throwDart();
                return false;
            }
            // In state 22 the host has gone right: it is hidden and the ring girl given speed -8;
            // otherwise the host is back, snapped to its original x, and the question flow
            // resumes.
            case 24:
                if (this.state == 22) {
                    this.hostItem.hide();
                    this.ringGirlLayout.getXMotion().set(3, -8);
                    this.state = 23;
                } else {
                    item.position[0] = item.getXMotion().get(1);
                    this.scorePicker.remove();
                    this.afterQuestion();
                }
                return true;
            // Leaving in state 24, the ring girl is freed and the background and counts restored;
            // the host returns at once, or after event 33 48 ticks later when checkThresholds
            // awarded something. Any other motion event of the ring girl starts collection in
            // state 10.
            case 25:
                if (this.state == 24) {
                    this.ringGirlLayout.remove();
                    this.ringGirlLayout.getItemSet().dispose();
                    System.gc();
                    this.setBackground("bg.png");
                    this.drawFiftyCount();
                    this.drawPassCount();
                    this.drawLifeCount();
                    if (!this.checkThresholds()) {
                        this.hostItem.show();
                        this.hostItem.getXMotion().set(3, -4);
                        this.state = 21;
                    } else
                        this.scheduleEvent((short) 48, (short) 33);
                    return false;
                }
                this.state = 10;
                return true;
            }
        }
        return true;
    }

    // awards an extra lifeline for each score threshold crossed this round
    public final boolean checkThresholds() {
        boolean awarded = false;
        // Each threshold gives at most one award per call, then rises by its step: 250 for 50/50,
        // 500 for pass, 1000 for lives. Going from 240 to 760 gives one 50/50, moving its
        // threshold to 500, and one pass.
        if (this.scoreBefore < this.fiftyThreshold
                && this.score >= this.fiftyThreshold) {
            this.fiftyLeft++;
            this.setClipRect(this.fiftyItem.getBounds());
            this.fiftyItem.show();
            this.fiftyImage.nextFrame();
            this.fiftyThreshold += 250;
            awarded = true;
        }
        if (this.scoreBefore < this.passThreshold
                && this.score >= this.passThreshold) {
            this.passesLeft++;
            this.setClipRect(this.passItem.getBounds());
            this.passItem.show();
            this.passImage.nextFrame();
            this.passThreshold += 500;
            awarded = true;
        }
        if (this.scoreBefore < this.lifeThreshold
                && this.score >= this.lifeThreshold) {
            this.livesLeft++;
            this.setClipRect(this.livesItem.getBounds());
            this.livesItem.show();
            this.livesImage.nextFrame();
            this.lifeThreshold += 1000;
            awarded = true;
        }
        return awarded;
    }

    /**
     * Ids 4 and 5 end an icon shake: the icon returns to shakeX, both lifeline icons go back to
     * frame 0 with their counts, and answering resumes. Id 23, the machine's timed frame after a
     * payout, shows the collect hint in state 19; id 28 resets the score picker's frame.
     */
    public void onAnimationEnd(LayoutItem item, int frame) {
        switch (item.getId()) {
        case 4:
        case 5:
            item.position[0] = this.shakeX;
            item.setXMotion(null);
            this.fiftyImage.setFrame(0);
            this.passImage.setFrame(0);
            this.fiftyImage.refresh();
            this.passImage.refresh();
            this.drawFiftyCount();
            this.drawPassCount();
            this.state = 7;
            break;
        case 23:
            if (this.state == 19) {
                this.setSlotsMode(0);
                this.showMessage("Press '#' when you're done to collect your winnings.");
                this.menu.repaintNow();
                this.updateReels();
                this.setSlotsMode(1);
            }
            break;
        case 28:
            item.setFrame((byte) 0);
        }
    }

    public boolean onCollision(LayoutItem item, int x, int y, int type) {
        return true;
    }

    /**
     * Reads keys by state. In state 7 it uses key codes: '#' passes in normal rounds, '*' uses a
     * 50/50 and '1' to '4' pick an answer; other keys with game action 5 or 8 page the message, as
     * in states 1 and 4. State 9 moves the bet by 5 with actions 1 and 6 and confirms with 8;
     * states 15 and 16 fix the aim on any key; state 19 spins, collects or toggles holds; states
     * 25 and 26 answer the prompts. Other states ignore keys.
     */
    public void handleKey(int key) {
        int action = this.menu.getGameAction(key);
        switch (this.state) {
        case 1:
            switch (action) {
            case 5:
            case 8:
                this.cycleMessage();
                break;
            }
            break;
        case 4:
            // While answers are about to slide in, keys page the question; any other pending event
            // item is removed by a key.
            if (this.eventItem.getId() == 8) {
                switch (action) {
                case 5:
                case 8:
                    this.cycleMessage();
                    break;
                }
            } else
                this.eventItem.remove();
            break;
        case 7:
            switch (key) {
            case 35:
                if (this.roundType == 1)
                    this.usePass();
                break;
            case 42:
                this.useFiftyFifty();
                break;
            case 49:
                this.pickAnswer(0);
                break;
            case 50:
                this.pickAnswer(1);
                break;
            case 51:
                this.pickAnswer(2);
                break;
            case 52:
                this.pickAnswer(3);
                break;
            default:
                switch (action) {
                case 5:
                case 8:
                    this.cycleMessage();
                    break;
                }
            }
            break;
        case 9:
            switch (action) {
            case 1:
                if (this.stake < this.score && this.stake < 250) {
                    this.lastKeyTime = System.currentTimeMillis();
                    this.adjustStake(5);
                    GameMenu.playSound(clickSound, 1);
                }
                break;
            case 6:
                if (this.stake > 0) {
                    this.lastKeyTime = System.currentTimeMillis();
                    this.adjustStake(-5);
                    GameMenu.playSound(clickSound, 1);
                }
                break;
            case 8:
                // A zero stake skips the question: the picker is left to time out and event 22
                // moves to the next round.
                if (this.stake > 0) {
                    this.showMessage(("You've bet " + this.stake + " points."));
                    this.scorePicker.setFrame((byte) 1);
                    this.scheduleEvent((short) 36, (short) 6);
                    this.betLayout.remove();
                    GameMenu.playSound(alaSound, 1);
                } else {
                    this.showMessage("Chicken!");
                    this.scorePicker.setFrame((byte) 1);
                    this.scorePicker.setFlag(LayoutItem.FLAG_ACTIVE, true);
                    this.scorePicker.listener = null;
                    this.scorePicker.setTimer((short) 36);
                    this.scheduleEvent((short) 36, (short) 22);
                    this.betLayout.remove();
                }
                break;
            }
            break;
        case 15: {
            // Each marker is baked into the board where it stopped before the next stage begins.
            this.dartItem.paint(0, 0, this.backgroundGraphics);
            this.dartItem.remove();
            this.aimX = this.dartItem.position[0];
            this.startVerticalAim();
            break;
        }
        case 16: {
            this.dartItem.paint(0, 0, this.backgroundGraphics);
            this.dartItem.remove();
            this.aimY = this.dartItem.position[1];
            this.startDartsAim();
            break;
        }
        case 19:
            switch (key) {
            case 35:
                this.endReelResult();
                break;
            case 42:
                this.spinSlots();
                break;
            }
            // Hold keys work only after slotsPayout offered holds, and the offer lasts until the
            // next payout.
            if (this.holdAllowed) {
                switch (key) {
                case 49:
                    this.toggleHold(0);
                    break;
                case 50:
                    this.toggleHold(1);
                    break;
                case 51:
                    this.toggleHold(2);
                    break;
                }
            }
            break;
        case 25:
            switch (action) {
            case 15:
            case 42:
                this.gamblePrompt.remove();
                this.advanceRound();
                break;
            case 17:
            case 35:
                this.gamblePrompt.remove();
                this.startSlots();
            }
            break;
        case 26:
            switch (action) {
            case 15:
            case 42:
                this.menu.quit();
                break;
            case 17:
            case 35:
                this.gamblePrompt.remove();
                this.resetGame();
            }
            break;
        }
    }

    /**
     * Steps to the next page, wrapping to the first.
     */
    private final void cycleMessage() {
        this.messagePage++;
        if (this.messagePage >= this.messagePages.length)
            this.messagePage = 0;
        this.showMessagePage(this.messagePage);
    }

    /**
     * Reads the 13 ints in saveGame's order, rebuilds the scene and queues, reapplies the level's
     * point bonus, and resumes at the saved roundIndex rather than the level question.
     */
    public void restoreGame() throws Exception {
        DataInputStream stream = this.readState();
        this.fiftyLeft = stream.readInt();
        this.passesLeft = stream.readInt();
        this.livesLeft = stream.readInt();
        this.score = stream.readInt();
        this.stake = stream.readInt();
        this.roundIndex = stream.readInt();
        this.fiftyThreshold = stream.readInt();
        this.lifeThreshold = stream.readInt();
        this.passThreshold = stream.readInt();
        this.level = stream.readInt();
        this.roundNumber = stream.readInt();
        this.easyChance = stream.readInt();
        this.averageChance = stream.readInt();
        stream.close();
        GameMenu.playSound(themeSound, 0);
        this.init();
        try {
            this.loadRound((short) 25);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        this.stopLoader();
        this.applyBonus();
        this.drawFiftyCount();
        this.drawPassCount();
        this.drawLifeCount();
        this.nextRound();
    }

    /**
     * advanceRound calls this before each round starts; the field order here must match
     * restoreGame.
     */
    public void saveGame() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        stream.writeInt(this.fiftyLeft);
        stream.writeInt(this.passesLeft);
        stream.writeInt(this.livesLeft);
        stream.writeInt(this.score);
        stream.writeInt(this.stake);
        stream.writeInt(this.roundIndex);
        stream.writeInt(this.fiftyThreshold);
        stream.writeInt(this.lifeThreshold);
        stream.writeInt(this.passThreshold);
        stream.writeInt(this.level);
        stream.writeInt(this.roundNumber);
        stream.writeInt(this.easyChance);
        stream.writeInt(this.averageChance);
        stream.close();
        this.writeState(bytes.toByteArray());
    }

    /**
     * Frees the background and buffer sets and sets state 27, which makes onTimerExpired ignore
     * any event still pending.
     */
    public void cleanup() {
        try {
            for (int i = 0; i < 3; i++)
                this.questionStreams[i].close();
        } catch (Exception exception) {
        }
        this.backgroundSet.dispose();
        this.bufferSet.dispose();
        System.gc();
        this.state = 27;
    }

    public void stop() {
    }

    /**
     * Stops the theme on pause; on resume state 26 marks the whole screen for repaint and other
     * states restart the theme as resetOnFocus decides.
     */
    public void onPauseChanged(boolean paused) {
        if (paused) {
            MainCanvas.sound.stop(themeSound);
        } else if (this.state == 26)
            this.setSlotsMode(3);
        else
            this.resetOnFocus();
    }

    /**
     * Loads each sound by name into the static handles; foulSound and foulSoundAlt both load
     * "foul".
     */
    public void loadSounds() {
        themeSound = this.menu.loadSound("theme");
        jingleSound = this.menu.loadSound("j_ju");
        foulSound = this.menu.loadSound("foul");
        foulSoundAlt = this.menu.loadSound("foul");
        ticSound = this.menu.loadSound("s_tic2");
        alaSound = this.menu.loadSound("s_ala");
        thwumpSound = this.menu.loadSound("thwump");
        tingSound = this.menu.loadSound("ting");
        levelUpSound = this.menu.loadSound("levelup");
        winSound = this.menu.loadSound("win");
        clickSound = this.menu.loadSound("click");
        smartBombSound = this.menu.loadSound("smartbomb");
    }
}
