/*
 * Runs a small rhythm game on a 128 by 128 back buffer as a state machine. Game_Synch is called
 * once per frame: it reads the key bitmasks keyStates and softKeys, moves the static state field
 * through logos, title, options, loading, play, results, help and about, and calls render. render
 * draws that state into backBuffer, and Draw_Synch copies the result to the screen. Most screen
 * changes free the old screen's images and load the next screen's images before render runs in the
 * same call. During play, a chart read by loadNotes feeds spawnNote, moveNotes scrolls live notes
 * up, and checkHits grades them against held lane keys, updating the score, combo, gauge and
 * counts that drawResult shows.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;

/**
 * Every field is static, so game progress, options and loaded images belong to the class rather
 * than to one instance. The constructor sets state back to 0 and replaces the back buffer, so
 * constructing a second SDO restarts the shared state machine.
 */
public class SDO extends GameMidlet {
    /**
     * Screen the state machine is in: 0 load logos, 1 logo animation, 2 title menu, 3 options, 4
     * load game, 5 play including pause, 6 results, 7 help, 8 about. Game_Synch and render switch
     * on the same values, so a new state needs a case in both to be both updated and drawn.
     */
    private static int state = 0;
    /**
     * Off-screen image that render draws into through bufferGraphics. Draw_Synch only copies it,
     * so in a frame where render does not run, the previous picture stays on screen.
     */
    private static Image backBuffer;
    private static Graphics bufferGraphics;

    // Startup logos
    private static Image splashLogo1, splashLogo2, logo1,
            logo2;

    // Title screen and menu
    private static Image titleBackground,titleOverlay,
            logoText, brightEffect, copyrightImage,
            titleMenu, arrowLeft, arrowRight;

    // Help and about screens
    private static Image help0Image, help1Image, help2Image,
            aboutImage;

    // Option screen
    private static Image optionTitle, optionFrame;
    /**
     * One label image per option row, drawn for the row the cursor is on. They are loaded from
     * /omenu0.png to /omenu3.png and set to null when the options screen is left.
     */
    private static Image[] optionMenus = new Image[4];
    private static Image optionBar, optionIcons,
            startButton, backButton, menuButton,submitButton;

    // Game screen
    private static Image loadingImage, gameBackground;
    /**
     * Three frames of the lane hit flash, picked by laneTick 0 to 2 in render. The file set
     * depends on styleIndex.
     */
    private static Image[] shineImages = new Image[3];
    /**
     * arrowSmall holds two note images, and each note picks one at random. receptorImages holds
     * index 0 for an idle lane and index 1 for a held lane key. In styles 0 and 1, both arrays
     * only pass their images into the sprite arrays and are then set back to null.
     */
    private static Image[] arrowSmall = new Image[2],  receptorImages = new Image[2];
    /**
     * Text overlays: indexes 0 to 3 are the hit-result texts for lastHitType 1 to 4, index 4 is
     * drawn with the combo count, index 5 during the intro frames and index 6 during the outro
     * frames.
     */
    private static Image[] textImages = new Image[7];
    private static Image[] personIntro = new Image[2];
    /**
     * Five frames of the dancing figure. While one frame is shown, the slot just left is reloaded
     * with the same frame of the next set, so the array acts as a rolling window over the p0xx
     * images.
     */
    private static Image[] personFrames = new Image[5];
    /**
     * Three outro figures: /p200 to /p202 when the song ends with the gauge above 0, otherwise
     * /p300 to /p302.
     */
    private static Image[] resultPeople = new Image[3];
    /**
     * Pause menu pictures. Index 0 is drawn as the menu backdrop and index cursor + 1 shows the
     * selected entry, so the pause menu keeps cursor within 0 to 2.
     */
    private static Image[] submenuImages = new Image[4];
    /**
     * numberFont is a horizontal strip of digit glyphs 9 pixels wide, with glyph d starting at x =
     * d * 9. A digit is drawn by clipping a 9 by 10 window and shifting the strip left by d * 9.
     * hpBar is shown through a clip whose width follows gauge.
     */
    private static Image numberFont, hpBar;
    private static Image overImage;

    // General variables
    private static int frameTimer, cursor;
    /**
     * 0 while paused with the back and menu buttons showing, 1 while the three-entry pause menu is
     * open. It is read only while paused is true.
     */
    private static int pauseState;
    /**
     * Options kept across games. stage 0 to 4 picks the song and chart. soundOption 0 or 1 picks
     * one of two note files for that song, while the MIDI file depends on stage alone. styleIndex
     * 0 to 2 picks the note art and bgIndex 0 to 2 the play background.
     */
    private static int stage, soundOption, styleIndex, bgIndex;

    // Arrow sprites
    private static Sprite[] arrowSprites = new Sprite[2];
    /**
     * Sprites wrapping the note and receptor images in styles 0 and 1, so one image can be drawn
     * with a rotation per lane. They are unused in style 2.
     */
    private static Sprite[] receptorSprites = new Sprite[2];

    // Timing
    private static boolean playStarted;
    /**
     * Millisecond stamps from System.currentTimeMillis. playStartTime marks when the song was
     * started, lastMoveTime the previous moveNotes call, and now the current play frame, which
     * spawnNote and moveNotes share.
     */
    private static long playStartTime, lastMoveTime, now;
    /**
     * Lead added to song time before it is compared with note times. For example, a note stamped
     * 8000 spawns once 3000 ms of the song have passed.
     */
    private static final long noteDelay = 5000L;

    // Notes
    private static int noteCount;
    /**
     * Chart read by loadNotes, two ints per note: the even index is the lane, used as 1 to 4 by
     * drawing and hit checks, and the odd index is the note time in milliseconds.
     */
    private static int[] noteData;
    /**
     * noteIndex is the next chart entry not yet spawned. activeNotes is the number of used
     * noteBuffer slots, which stay packed from slot 0 because removeNote shifts later notes down.
     */
    private static int noteIndex, activeNotes;
    /**
     * Live notes, three ints per slot for 30 slots: lane, image index 0 or 1, and y position.
     * Notes start at y 320 and move toward 0, and checkHits grades them by y.
     */
    private static int[] noteBuffer = new int[90];

    /**
     * Source for each note's image choice. Math.abs of nextInt modulo 2 gives 0 or 1 for every
     * value, including Integer.MIN_VALUE, whose remainder is 0.
     */
    private static Random random = new Random();

    // Animation
    private static int danceStep;
    /**
     * Bounce counter for the dancer. danceStep runs up to 160 and back down, and danceDirection is
     * true while it counts down.
     */
    private static boolean danceDirection;
    /**
     * frameCounter sequences the play screen: 0 to 24 intro, 25 while the song plays, 26 to 64
     * outro, and 65 ends play. personIndex 0 to 4 picks the personFrames slot shown, and personSet
     * 0 to 7 is the set being shown.
     */
    private static int frameCounter, personIndex, personSet;

    // Gameplay stats
    private static int rating1Count, rating2Count, rating3Count, missCount;
    /**
     * curCombo counts hits since the last miss. maxCombo is raised only when a miss resets
     * curCombo or play ends, so it can lag behind curCombo during play.
     */
    private static int curCombo, maxCombo;
    /**
     * lastHitType 1 to 4 is the last grade to show, with 0 for none. lastLane 1 to 4 is the lane
     * where the flash shows, with 0 for none. laneTick is the flash frame.
     */
    private static int lastHitType, lastLane, laneTick;
    /**
     * gauge starts at 150, rises on good hits and falls on weak hits and misses; the song ends
     * once it is at or below 0. A miss lowers score by 20 only while score is at least 20.
     */
    private static int score, gauge;

    /**
     * Sets state 0 so the first Game_Synch call loads the logos. It then creates the 128 by 128
     * mutable back buffer and its Graphics, which every drawing helper in this class paints
     * through.
     */
    public SDO() {
        try {
            state = 0;
        } catch (Exception e) {
            System.out.println("O2Jam Error!" + e);
        }
        backBuffer = Image.createImage(128, 128);
        bufferGraphics = backBuffer.getGraphics();
    }

    /**
     * Copies the finished back buffer to the screen Graphics at the top-left. It draws nothing of
     * its own, so it shows whatever render last produced. A null g is skipped, and errors are
     * printed instead of thrown.
     */
    public final void Draw_Synch(Graphics g) {
        try {
            if (g != null && backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            System.out.println("Draw_Synch Erroe!" + e);
        }
    }

    /**
     * Advances the game by one frame. The switch handles input and loading for the current screen
     * and, in every state but 0 and 4, calls render. A state change made earlier in a case is
     * drawn by that same render call. Exceptions are printed and swallowed, leaving fields as far
     * as they got, and every path returns 0.
     */
    public int Game_Synch() {
        try {
            switch (state) {
                // Loads the four logo images without rendering. A failed load is only printed, and
                // state still moves to 1.
                case 0: // load logos
                    try {
                        logo1 = Image.createImage("/logo1.png");
                        logo2 = Image.createImage("/logo2.png");
                        splashLogo1 = Image.createImage("/9youlogo1.png");
                        splashLogo2 = Image.createImage("/9youlogo2.png");
                    } catch (Exception e) {
                        System.out.println("Task_Load Error!" + e);
                    }
                    state = 1;
                    break;

                case 1: // logo animation
                    // At frameTimer 61 the logo images are dropped and the title images loaded.
                    // frameTimer is reset because the title screen reuses it for its scan effect,
                    // and the render call below already draws the title.
                    frameTimer++;
                    if (frameTimer > 60) {
                        splashLogo1 = splashLogo2 = logo1 = logo2 = null;
                        frameTimer = 0;
                        try {
                            titleBackground = Image.createImage("/title.png");
                            titleOverlay = Image.createImage("/title1.png");
                            logoText = Image.createImage("/logo.png");
                            brightEffect = Image.createImage("/bright.png");
                            copyrightImage = Image.createImage("/copyright.png");
                            titleMenu = Image.createImage("/Tlist.png");
                            arrowLeft = Image.createImage("/arrow0.png");
                            arrowRight = Image.createImage("/arrow1.png");
                        } catch (Exception e) {
                            System.out.println("Task_Logo Error!" + e);
                        }
                        System.gc();
                        state = 2;
                    }
                    render();
                    break;

                case 2: // title menu
                    frameTimer++;
                    // Cycles frameTimer through 0 to 59 on the title screen. render divides it by
                    // 10 to get the six scan phases of the bright effect.
                    if (frameTimer == 60) {
                        frameTimer = 0;
                    }
                    // Bit 4 moves the cursor back and bit 8 moves it forward over the four
                    // entries, wrapping: back from 0 gives 3, forward from 3 gives 0.
                    if ((GameMidlet.keyStates & 4) != 0) {
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = 3;
                        }
                    }
                    if ((GameMidlet.keyStates & 8) != 0) {
                        if (cursor < 3) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                    }
                    // Key bit 0x10 or soft key bit 0x20000 selects the entry under the cursor: 0
                    // opens options, 1 help, 2 about, and 3 ends through notifyDestroyed. softKeys
                    // is cleared afterwards so the next screen does not see the same press, while
                    // keyStates is left unchanged.
                    if ((GameMidlet.keyStates & 0x10) != 0
                            || (GameMidlet.softKeys & 0x20000) != 0) {
                        if (cursor == 0) {
                            // Every title image except titleBackground is dropped, because the
                            // options render draws titleBackground behind its own images.
                            titleOverlay = null;
                            logoText = null;
                            brightEffect = null;
                            copyrightImage = null;
                            titleMenu = null;
                            arrowLeft = null;
                            arrowRight = null;
                            System.gc();
                            try {
                                optionTitle = Image.createImage("/option.png");
                                optionFrame = Image.createImage("/frame.png");
                                for (int i = 0; i < 4; i++) {
                                    optionMenus[i] = Image.createImage("/omenu" + i + ".png");
                                }
                                optionBar = Image.createImage("/ofont.png");
                                optionIcons = Image.createImage("/oimage.png");
                                startButton = Image.createImage("/start.png");
                                backButton = Image.createImage("/back.png");
                            } catch (Exception e) {
                                System.out.println("Task_Title Error!" + e);
                            }
                            state = 3;
                        } else if (cursor == 1) {
                            // frameTimer is reused as the help page index 0 to 2. The title arrows
                            // are swapped for /arrow2.png and /arrow3.png, and backButton is
                            // loaded because the help render draws all three. Load errors here are
                            // ignored silently.
                            state = 7;
                            frameTimer = 0;
                            arrowLeft = null;
                            arrowRight = null;
                            System.gc();
                            try {
                                help0Image = Image.createImage("/help0.png");
                                help1Image = Image.createImage("/help1.png");
                                help2Image = Image.createImage("/help2.png");
                                backButton = Image.createImage("/back2.png");
                                arrowLeft = Image.createImage("/arrow2.png");
                                arrowRight = Image.createImage("/arrow3.png");
                            } catch (Exception e) {
                            }
                        } else if (cursor == 2) {
                            state = 8;
                            frameTimer = 0;
                            arrowLeft = null;
                            arrowRight = null;
                            titleBackground = null;
                            titleOverlay = null;
                            logoText = null;
                            try {
                                aboutImage = Image.createImage("/about0.png");
                                backButton = Image.createImage("/back2.png");
                            } catch (Exception e) {
                            }
                        } else if (cursor == 3) {
                            notifyDestroyed();
                        }
                        GameMidlet.softKeys = 0;
                    }
                    render();
                    break;

                case 3: // options
                    // On the options screen, bits 1 and 2 move the cursor to the previous and next
                    // of the four rows with wraparound. Bits 8 and 4 step the value of the
                    // selected row: stage wraps over 0 to 4, and styleIndex and bgIndex over 0 to
                    // 2.
                    if ((GameMidlet.keyStates & 1) != 0) {
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = 3;
                        }
                    }
                    if ((GameMidlet.keyStates & 2) != 0) {
                        if (cursor < 3) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                    }
                    if ((GameMidlet.keyStates & 8) != 0) {
                        if (cursor == 0) {
                            if (stage < 4) {
                                stage++;
                            } else {
                                stage = 0;
                            }
                        }
                        if (cursor == 1) {
                            // soundOption has only two values, so stepping it in either direction
                            // flips it between 0 and 1.
                            if (SDO.soundOption == 0) {
                                SDO.soundOption = 1;
                            } else {
                                SDO.soundOption = 0;
                            }
                        }
                        if (cursor == 2) {
                            if (styleIndex < 2) {
                                styleIndex++;
                            } else {
                                styleIndex = 0;
                            }
                        }
                        if (cursor == 3) {
                            if (bgIndex < 2) {
                                bgIndex++;
                            } else {
                                bgIndex = 0;
                            }
                        }
                    }
                    if ((GameMidlet.keyStates & 4) != 0) {
                        if (cursor == 0) {
                            if (stage > 0) {
                                stage--;
                            } else {
                                stage = 4;
                            }
                        }
                        if (cursor == 1) {
                            if (SDO.soundOption == 0) {
                                SDO.soundOption = 1;
                            } else {
                                SDO.soundOption = 0;
                            }
                        }
                        if (cursor == 2) {
                            if (styleIndex > 0) {
                                styleIndex--;
                            } else {
                                styleIndex = 2;
                            }
                        }
                        if (cursor == 3) {
                            if (bgIndex > 0) {
                                bgIndex--;
                            } else {
                                bgIndex = 2;
                            }
                        }
                    }
                    // Start: frees the options images but keeps titleBackground and backButton,
                    // loads the loading picture and sets state 4. The render call at the end of
                    // this case therefore draws the loading screen. State 4 loads without
                    // rendering, so that screen stays up during the load. cursor is reset to 0 for
                    // the pause menu used during play.
                    if ((GameMidlet.softKeys & 0x20000) != 0 || (GameMidlet.keyStates & 0x10) != 0) {
                        optionTitle = null;
                        optionFrame = null;
                        for (int i = 0; i < 4; i++) {
                            optionMenus[i] = null;
                        }
                        optionBar = null;
                        optionIcons = null;
                        startButton = null;
                        System.gc();
                        try {
                            loadingImage = Image.createImage("/loading.png");
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                        state = 4;
                        cursor = 0;
                        GameMidlet.softKeys = 0;
                    }
                    // Back to the title: frees all options images, including backButton, and
                    // reloads the title set except titleBackground, which the options screen kept.
                    // These loads have no local try, so a failed load falls to the outer catch
                    // with state still 3 and softKeys not cleared.
                    if ((GameMidlet.softKeys & 0x40000) != 0) {
                        optionTitle = null;
                        optionFrame = null;
                        for (int i = 0; i < 4; i++) {
                            optionMenus[i] = null;
                        }
                        optionBar = null;
                        optionIcons = null;
                        startButton = null;
                        backButton = null;
                        System.gc();
                        titleOverlay = Image.createImage("/title1.png");
                        logoText = Image.createImage("/logo.png");
                        brightEffect = Image.createImage("/bright.png");
                        copyrightImage = Image.createImage("/copyright.png");
                        titleMenu = Image.createImage("/Tlist.png");
                        arrowLeft = Image.createImage("/arrow0.png");
                        arrowRight = Image.createImage("/arrow1.png");
                        cursor = 0;
                        GameMidlet.softKeys = 0;
                        state = 2;
                    }
                    render();
                    break;

                case 4: // load game resources
                    try {
                        // bgIndex 0 to 2 picks /gbg0.png to /gbg2.png. Any other value leaves
                        // gameBackground as it was.
                        if (bgIndex == 0) {
                            gameBackground = Image.createImage("/gbg0.png");
                        } else if (bgIndex == 1) {
                            gameBackground = Image.createImage("/gbg1.png");
                        } else if (bgIndex == 2) {
                            gameBackground = Image.createImage("/gbg2.png");
                        }
                        if (styleIndex == 0) {
                            for (int i = 0; i < 2; i++) {
                                arrowSmall[i] = Image.createImage("/arrow0" + i + ".png");
                                // Styles 0 and 1 wrap the note images in Sprites so lanes can be
                                // drawn rotated, then drop the Image reference. Style 2 keeps
                                // plain Images and draws every lane unrotated. The teardown code
                                // branches the same way. File names join style and index; for
                                // example, style 1 receptor index 1 is "/arrow13.png".
                                arrowSprites[i] = new Sprite(arrowSmall[i]);
                                arrowSmall[i] = null;
                                receptorImages[i] = Image.createImage("/arrow0" + (i + 2) + ".png");
                                receptorSprites[i] = new Sprite(receptorImages[i]);
                                receptorImages[i] = null;
                            }
                            for (int i = 0; i < 3; i++) {
                                shineImages[i] = Image.createImage("/shine0" + i + ".png");
                            }
                        } else if (styleIndex == 1) {
                            for (int i = 0; i < 2; i++) {
                                arrowSmall[i] = Image.createImage("/arrow1" + i + ".png");
                                arrowSprites[i] = new Sprite(arrowSmall[i]);
                                arrowSmall[i] = null;
                                receptorImages[i] = Image.createImage("/arrow1" + (i + 2) + ".png");
                                receptorSprites[i] = new Sprite(receptorImages[i]);
                                receptorImages[i] = null;
                            }
                            for (int i = 0; i < 3; i++) {
                                shineImages[i] = Image.createImage("/shine1" + i + ".png");
                            }
                        } else if (styleIndex == 2) {
                            for (int i = 0; i < 2; i++) {
                                arrowSmall[i] = Image.createImage("/arrow2" + i + ".png");
                                receptorImages[i] = Image.createImage("/arrow2" + (i + 2) + ".png");
                            }
                            for (int i = 0; i < 3; i++) {
                                shineImages[i] = Image.createImage("/shine2" + i + ".png");
                            }
                        }
                        // Loads /font0.png to /font6.png into textImages. Their index meanings are
                        // fixed by where render and drawCombo draw them.
                        for (int i = 0; i < 7; i++) {
                            textImages[i] = Image.createImage("/font" + i + ".png");
                        }
                        // Loads the dancer's intro pair /p100.png and /p101.png and the first
                        // frame set, /p000.png to /p004.png.
                        for (int i = 0; i < 2; i++) {
                            personIntro[i] = Image.createImage("/p10" + i + ".png");
                        }
                        for (int i = 0; i < 5; i++) {
                            personFrames[i] = Image.createImage("/p00" + i + ".png");
                        }
                        numberFont = Image.createImage("/num.png");
                        hpBar = Image.createImage("/hp.png");
                        // arrowLeft now holds /arrow4.png, which render draws at the bottom-left
                        // while play is not paused.
                        arrowLeft = Image.createImage("/arrow4.png");
                        menuButton = Image.createImage("/menu.png");
                        submitButton = Image.createImage("/submit.png");
                        for (int i = 0; i < 4; i++) {
                            submenuImages[i] = Image.createImage("/submenu" + i + ".png");
                        }
                    } catch (Exception e) {
                        System.out.println("Task_GameLoad Error!" + e);
                    }
                    // The chart index combines two options as stage * 2 + soundOption. For
                    // example, stage 3 with soundOption 1 reads /notes7.bin, and the five stages
                    // span /notes0.bin to /notes9.bin.
                    loadNotes(stage * 2 + soundOption);
                    playStarted = false;
                    // Any previous player is stopped, deallocated and closed before a new one is
                    // made from stage + ".mid". The new player is only prefetched here. The first
                    // play frame starts it, because playStarted was just set to false.
                    try {
                        if (super.player != null) {
                            super.player.stop();
                            super.player.deallocate();
                            super.player.close();
                        }
                        super.player = Manager.createPlayer(
                                getClass().getResourceAsStream(stage + ".mid"), "audio/midi");
                        super.player.addPlayerListener(this);
                        super.player.prefetch();
                    } catch (Exception e) {
                        System.out.println("Sound Load Error!" + e);
                    }
                    // Clears all 30 note slots (90 ints) and the counters, so a new game starts
                    // with no live notes and reads the chart from its first entry.
                    for (int i = 0; i < 30; i++) {
                        noteBuffer[i * 3] = 0;
                        noteBuffer[i * 3 + 1] = 0;
                        noteBuffer[i * 3 + 2] = 0;
                    }
                    activeNotes = 0;
                    noteIndex = 0;
                    super.paused = false;
                    danceStep = 0;
                    danceDirection = false;
                    frameCounter = 0;
                    frameTimer = 0;
                    rating1Count = 0;
                    rating2Count = 0;
                    rating3Count = 0;
                    missCount = 0;
                    curCombo = 0;
                    maxCombo = 0;
                    lastHitType = 0;
                    lastLane = 0;
                    laneTick = 0;
                    score = 0;
                    // A gauge of 150 is a full bar: drawGauge maps it to the full 59-pixel width.
                    gauge = 150;
                    // The loading picture is dropped only after everything else has loaded. The
                    // back buffer still holds the loading screen drawn before state 4, because
                    // this state does not render.
                    loadingImage = null;
                    System.gc();
                    state = 5;
                    break;
                case 5: // playing
                    // render runs before this frame's update, so the picture shows notes and
                    // counters as the previous frame left them. render also advances the lane
                    // flash through laneTick.
                    render();

                    if (!super.paused) {
                        // === PLAYING STATE ===
                        if ((GameMidlet.softKeys & 0x20000) != 0) {
                            try {
                                super.player.stop();
                            } catch (Exception e) {
                                System.out.println("Sound Stop!" + e);
                            }
                            super.paused = true;
                            pauseState = 0;
                            GameMidlet.softKeys = 0;
                        }

                        // First play frame of a game: starts the prefetched player and stamps
                        // playStartTime. spawnNote times every note from this stamp; the player's
                        // position is never read.
                        if (!playStarted) {
                            try {
                                super.player.start();
                            } catch (Exception e) {
                                System.out.println("Sound Play!" + e);
                            }
                            playStartTime = System.currentTimeMillis();
                            playStarted = true;
                        }

                        now = System.currentTimeMillis();

                        // frameCounter counts up to 25 before dancing begins, and the end-of-song
                        // check below fires only when it equals 25.
                        if (frameCounter < 25) {
                            frameCounter++;
                        } else if (frameCounter == 25) {
                            if (!danceDirection) {
                                danceStep++;
                            } else {
                                danceStep--;
                            }
                            // danceStep climbs from 0 to 160 and back down, one step per playing
                            // frame. Every fifth step advances the dancer.
                            if (danceStep == 160) {
                                danceDirection = true;
                            } else if (danceStep == 0) {
                                danceDirection = false;
                            }
                            // On every fifth step, personIndex advances and the slot it left is
                            // reloaded with the same frame of the next set. For example, in set 0,
                            // moving to index 1 reloads slot 0 with 0 + 1 * 5 = 5, /p005.png; in
                            // set 1 the same move loads 0 + 2 * 5 = 10, /p010.png, through the
                            // two-digit branch. When personSet is 7 the next set is 0, so
                            // personIndex - 1 alone is used.
                            if (danceStep % 5 == 0) {
                                if (personIndex < 4) {
                                    personIndex++;
                                    try {
                                        personFrames[personIndex - 1] = null;
                                        if (personSet < 7) {
                                            if (personIndex - 1 + (personSet + 1) * 5 < 10) {
                                                personFrames[personIndex - 1] = Image.createImage("/p00" + (personIndex - 1 + (personSet + 1) * 5) + ".png");
                                            } else {
                                                personFrames[personIndex - 1] = Image.createImage("/p0" + (personIndex - 1 + (personSet + 1) * 5) + ".png");
                                            }
                                        } else if (personIndex - 1 < 10) {
                                            personFrames[personIndex - 1] = Image.createImage("/p00" + (personIndex - 1) + ".png");
                                        } else {
                                            personFrames[personIndex - 1] = Image.createImage("/p0" + (personIndex - 1) + ".png");
                                        }
                                    } catch (Exception e) {
                                        System.out.println("Load People Error" + e);
                                    }
                                } else {
                                    personIndex = 0;
                                    if (personSet < 7) {
                                        personSet++;
                                    } else {
                                        personSet = 0;
                                    }
                                    try {
                                        personFrames[4] = null;
                                        if (4 + personSet * 5 < 10) {
                                            personFrames[4] = Image.createImage("/p00" + (4 + personSet * 5) + ".png");
                                        } else {
                                            personFrames[4] = Image.createImage("/p0" + (4 + personSet * 5) + ".png");
                                        }
                                    } catch (Exception e) {
                                        System.out.println("Load People Error2" + e);
                                    }
                                }
                            }
                        } else if (frameCounter < 65) {
                            frameCounter++;
                        } else {
                            // At frameCounter 65 play ends. The play images are freed with the
                            // same style branching that created them. curCombo is folded into
                            // maxCombo, since during play only a miss does that. The results
                            // images are loaded for state 6.
                            for (int i = 0; i < 3; i++) {
                                resultPeople[i] = null;
                            }
                            gameBackground = null;
                            if (styleIndex == 0 || styleIndex == 1) {
                                for (int i = 0; i < 2; i++) {
                                    arrowSprites[i] = null;
                                    receptorSprites[i] = null;
                                }
                            } else if (styleIndex == 2) {
                                for (int i = 0; i < 2; i++) {
                                    arrowSmall[i] = null;
                                    receptorImages[i] = null;
                                }
                            }
                            for (int i = 0; i < 3; i++) {
                                shineImages[i] = null;
                            }
                            for (int i = 0; i < 7; i++) {
                                textImages[i] = null;
                            }
                            hpBar = null;
                            if (curCombo > maxCombo) {
                                maxCombo = curCombo;
                            }
                            System.gc();
                            try {
                                overImage = Image.createImage("/over.png");
                                backButton = Image.createImage("/back2.png");
                            } catch (Exception e) {
                                System.out.println("Load Over Error!" + e);
                            }
                            state = 6;
                        }

                        // Per play frame, in this order: spawnNote adds at most one note,
                        // moveNotes scrolls every live note, and checkHits grades and removes
                        // notes. When two chart entries share a time, the second spawns on the
                        // next frame.
                        spawnNote();
                        moveNotes();
                        checkHits();

                        // Counts frames for the hit text: frameTimer goes 1 to 7 and then
                        // lastHitType is cleared, so the text shows for seven rendered frames. A
                        // new hit during that time changes the text but does not restart the
                        // count.
                        if (lastHitType > 0) {
                            if (frameTimer < 7) {
                                frameTimer++;
                            } else {
                                lastHitType = 0;
                                frameTimer = 0;
                            }
                        }

                        // During play the song ends on the end flag or an empty gauge. A gauge
                        // above 0 then picks the p20x figures, otherwise the p30x ones.
                        // frameCounter moves from 25 to 26 to start the outro count, so this runs
                        // once. songEnded is cleared so it does not end the next game at once.
                        if (frameCounter == 25 && (GameMidlet.songEnded || gauge <= 0)) {
                            try {
                                super.player.stop();
                            } catch (Exception e) {
                                System.out.println("Sound Stop!" + e);
                            }
                            for (int i = 0; i < 2; i++) {
                                personIntro[i] = null;
                            }
                            for (int i = 0; i < 5; i++) {
                                personFrames[i] = null;
                            }
                            if (gauge > 0) {
                                try {
                                    for (int i = 0; i < 3; i++) {
                                        resultPeople[i] = Image.createImage("/p20" + i + ".png");
                                    }
                                } catch (Exception e) {
                                    System.out.println("Create People0 Error!" + e);
                                }
                            } else {
                                try {
                                    for (int i = 0; i < 3; i++) {
                                        resultPeople[i] = Image.createImage("/p30" + i + ".png");
                                    }
                                } catch (Exception e) {
                                    System.out.println("Create People0 Error!" + e);
                                }
                            }
                            frameCounter++;
                            GameMidlet.songEnded = false;
                        }
                    } // ---- PAUSED STATE ----
                    else if (pauseState == 0) {
                        // Restart the song
                        if ((GameMidlet.softKeys & 0x20000) != 0) {
                            try {
                                if (super.player != null) {
                                    super.player.stop();
                                    super.player.deallocate();
                                    super.player.close();
                                }
                                super.player = Manager.createPlayer(
                                        getClass().getResourceAsStream(stage + ".mid"),
                                        "audio/midi");
                                super.player.addPlayerListener(this);
                                super.player.prefetch();
                                super.player.start();
                                playStartTime = System.currentTimeMillis();
                            } catch (Exception e) {
                                System.out.println("Sound Play!" + e);
                            }
                            loadPeople();

                            for (int i = 0; i < 30; i++) {
                                noteBuffer[i * 3] = 0;
                                noteBuffer[i * 3 + 1] = 0;
                                noteBuffer[i * 3 + 2] = 0;
                            }
                            activeNotes = 0;
                            noteIndex = 0;
                            super.paused = false;
                            danceStep = 0;
                            danceDirection = false;
                            frameCounter = 0;
                            frameTimer = 0;
                            rating1Count = 0;
                            rating2Count = 0;
                            rating3Count = 0;
                            missCount = 0;
                            curCombo = 0;
                            maxCombo = 0;
                            lastHitType = 0;
                            lastLane = 0;
                            laneTick = 0;
                            score = 0;
                            gauge = 150;
                            now = System.currentTimeMillis();
                            super.paused = false;
                            pauseState = 0;
                            GameMidlet.softKeys = 0;
                        }
                        // Open the pause menu
                        if ((GameMidlet.softKeys & 0x40000) != 0) {
                            pauseState = 1;
                            GameMidlet.softKeys = 0;
                        }
                    } else if (pauseState == 1) {
                        // Pause menu: bits 8 and 4 move over entries 0 restart, 1 title and 2
                        // quit, wrapping at both ends. Soft key 0x40000 closes the menu and
                        // 0x20000 runs the selected entry. Closing clears softKeys first, so a
                        // frame with both bits set only closes the menu.
                        if ((GameMidlet.keyStates & 8) != 0) {
                            if (cursor < 2) {
                                cursor++;
                            } else {
                                cursor = 0;
                            }
                        }
                        if ((GameMidlet.keyStates & 4) != 0) {
                            if (cursor > 0) {
                                cursor--;
                            } else {
                                cursor = 2;
                            }
                        }
                        if ((GameMidlet.softKeys & 0x40000) != 0) {
                            cursor = 0;
                            pauseState = 0;
                            GameMidlet.softKeys = 0;
                        }
                        if ((GameMidlet.softKeys & 0x20000) != 0) {
                            if (cursor == 0) {
                                // This reset matches the soft key restart in pauseState 0 and the
                                // setup in state 4. A change to one of the three should be made in
                                // all of them, or a restarted game would begin in a different
                                // state from a fresh one.
                                try {
                                    if (super.player != null) {
                                        super.player.stop();
                                        super.player.deallocate();
                                        super.player.close();
                                    }
                                    super.player = Manager.createPlayer(
                                            getClass().getResourceAsStream(stage + ".mid"),
                                            "audio/midi");
                                    super.player.addPlayerListener(this);
                                    super.player.prefetch();
                                    super.player.start();
                                    playStartTime = System.currentTimeMillis();
                                } catch (Exception e) {
                                    System.out.println("Sound Play!" + e);
                                }
                                loadPeople();
                                for (int i = 0; i < 30; i++) {
                                    noteBuffer[i * 3] = 0;
                                    noteBuffer[i * 3 + 1] = 0;
                                    noteBuffer[i * 3 + 2] = 0;
                                }
                                activeNotes = 0;
                                noteIndex = 0;
                                super.paused = false;
                                danceStep = 0;
                                danceDirection = false;
                                frameCounter = 0;
                                frameTimer = 0;
                                rating1Count = 0;
                                rating2Count = 0;
                                rating3Count = 0;
                                missCount = 0;
                                curCombo = 0;
                                maxCombo = 0;
                                lastHitType = 0;
                                lastLane = 0;
                                laneTick = 0;
                                score = 0;
                                gauge = 150;
                                now = System.currentTimeMillis();
                                super.paused = false;
                                pauseState = 0;
                                GameMidlet.softKeys = 0;
                            } else if (cursor == 1) {
                                // Back to title: frees the play images with the same style
                                // branching used at song end, loads the full title set and resets
                                // cursor to the first title entry.
                                for (int i = 0; i < 3; i++) {
                                    resultPeople[i] = null;
                                }
                                gameBackground = null;
                                if (styleIndex == 0 || styleIndex == 1) {
                                    for (int i = 0; i < 2; i++) {
                                        arrowSprites[i] = null;
                                        receptorSprites[i] = null;
                                    }
                                } else if (styleIndex == 2) {
                                    for (int i = 0; i < 2; i++) {
                                        arrowSmall[i] = null;
                                        receptorImages[i] = null;
                                    }
                                }
                                for (int i = 0; i < 3; i++) {
                                    shineImages[i] = null;
                                }
                                for (int i = 0; i < 7; i++) {
                                    textImages[i] = null;
                                }
                                hpBar = null;
                                System.gc();
                                try {
                                    titleBackground = Image.createImage("/title.png");
                                    titleOverlay = Image.createImage("/title1.png");
                                    logoText = Image.createImage("/logo.png");
                                    brightEffect = Image.createImage("/bright.png");
                                    copyrightImage = Image.createImage("/copyright.png");
                                    titleMenu = Image.createImage("/Tlist.png");
                                    arrowLeft = Image.createImage("/arrow0.png");
                                    arrowRight = Image.createImage("/arrow1.png");
                                } catch (Exception e) {
                                    System.out.println("Load Over Error!" + e);
                                }
                                cursor = 0;
                                GameMidlet.softKeys = 0;
                                state = 2;
                            } else if (cursor == 2) {
                                notifyDestroyed();
                            }
                        }
                    }
                    break;

                case 6: // results
                    // Results: the select key or soft key 0x20000 opens the options screen with
                    // the last settings kept. titleBackground, drawn behind the options, is not
                    // freed anywhere in play, so only the options images need loading.
                    if ((GameMidlet.keyStates & 0x10) != 0 || (GameMidlet.softKeys & 0x20000) != 0) {
                        overImage = null;
                        backButton = null;
                        System.gc();
                        try {
                            optionTitle = Image.createImage("/option.png");
                            optionFrame = Image.createImage("/frame.png");
                            for (int i = 0; i < 4; i++) {
                                optionMenus[i] = Image.createImage("/omenu" + i + ".png");
                            }
                            optionBar = Image.createImage("/ofont.png");
                            optionIcons = Image.createImage("/oimage.png");
                            startButton = Image.createImage("/start.png");
                            backButton = Image.createImage("/back.png");
                        } catch (Exception e) {
                            System.out.println("Task_Title Error!" + e);
                        }
                        state = 3;
                        GameMidlet.softKeys = 0;
                    }
                    render();
                    break;
                case 7: // help
                    // Help pages: bit 1 steps back and bit 2 steps forward over frameTimer 0 to 2,
                    // wrapping; for example, back from page 0 goes to page 2.
                    if ((GameMidlet.keyStates & 1) != 0) {
                        frameTimer = frameTimer != 0 ? frameTimer - 1 : 2;
                    }
                    if ((GameMidlet.keyStates & 2) != 0) {
                        frameTimer = frameTimer != 2 ? frameTimer + 1 : 0;
                    }
                    // Leaving help frees its images and reloads only the title arrows, since the
                    // other title images stayed loaded while help was open.
                    if ((GameMidlet.keyStates & 0x10) != 0 || (GameMidlet.softKeys & 0x20000) != 0) {
                        help0Image = null;
                        help1Image = null;
                        help2Image = null;
                        backButton = null;
                        arrowLeft = null;
                        arrowRight = null;
                        System.gc();
                        try {
                            arrowLeft = Image.createImage("/arrow0.png");
                            arrowRight = Image.createImage("/arrow1.png");
                        } catch (Exception e) {
                        }
                        state = 2;
                        frameTimer = 0;
                        GameMidlet.softKeys = 0;
                    }
                    render();
                    break;
                case 8: // about
                    // frameTimer stops at 135, where render places the about image at 130 - 270 =
                    // -140, ending the scroll.
                    if (frameTimer < 135) {
                        frameTimer++;
                    }
                    // Leaving about reloads the five title images dropped when it was opened.
                    if ((GameMidlet.keyStates & 0x10) != 0 || (GameMidlet.softKeys & 0x20000) != 0) {
                        aboutImage = null;
                        backButton = null;
                        System.gc();
                        try {
                            titleBackground = Image.createImage("/title.png");
                            titleOverlay = Image.createImage("/title1.png");
                            logoText = Image.createImage("/logo.png");
                            arrowLeft = Image.createImage("/arrow0.png");
                            arrowRight = Image.createImage("/arrow1.png");
                        } catch (Exception e) {
                        }
                        state = 2;
                        frameTimer = 0;
                        GameMidlet.softKeys = 0;
                    }
                    render();
                    break;
            }
        } catch (Exception e) {
            System.out.println("Game_Synch Erroe!" + e);
        }
        return 0;
    }

    /**
     * Draws the current state into the back buffer; state 0 has no case and draws nothing. Each
     * case starts by filling the whole buffer, so nothing from the previous screen survives. After
     * clipped draws, the clip is set back to the full buffer before unclipped drawing resumes.
     * Errors, such as drawing an image left null by a failed load, are printed and end that
     * frame's drawing early.
     */
    private void render() {
        try {
            switch (state) {
                case 1: // logo animation
                    // White logo screen: logo1 while frameTimer is under 20, logo2 while it is
                    // under 40, then both splash images until the switch.
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    if (frameTimer < 20) {
                        bufferGraphics.drawImage(logo1, 4, 4, Graphics.TOP | Graphics.LEFT);
                    } else if (frameTimer < 40) {
                        bufferGraphics.drawImage(logo2, 4, 4, Graphics.TOP | Graphics.LEFT);
                    } else {
                        bufferGraphics.drawImage(splashLogo1, 4, 19, Graphics.TOP | Graphics.LEFT);
                        bufferGraphics.drawImage(splashLogo2, 9, 91, Graphics.TOP | Graphics.LEFT);
                    }
                    break;

                case 2: { // title menu
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    bufferGraphics.drawImage(titleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(titleOverlay, 2, 27, Graphics.TOP | Graphics.LEFT);
                    
                    // scanPhase 0 to 5 steps the bright effect through a vertical strip. Phases 0
                    // to 2 show the 36-pixel rows at 0, 36 and 72 in a window at (77, 50). Phases
                    // 3 to 5 show 34-pixel rows starting at 54 + 54 = 108, then 142 and 176, in a
                    // window at (3, 54).
                    int scanPhase = frameTimer / 10;
                    
                    if (scanPhase < 3) {
                    	int clipX = 77;
                    	int clipY = 50;
                    	int clipW = 31;
                    	int clipH = 36;
                        bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                        bufferGraphics.drawImage(brightEffect, clipX, clipY - scanPhase * clipH, Graphics.TOP | Graphics.LEFT);
                    } else {

                        int clipX = 3;
                        int clipY = 54;
                        int clipW = 31;
                        int clipH = 34;
                        bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                        bufferGraphics.drawImage(brightEffect, clipX, -clipY - (scanPhase - 3) * clipH, Graphics.TOP | Graphics.LEFT);
                    }
                    
                    bufferGraphics.setClip(0, 0, 128, 128);
                    bufferGraphics.drawImage(logoText, 9, 5, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(arrowLeft, 32, 82, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(arrowRight, 85, 82, Graphics.TOP | Graphics.LEFT);
                    
                    // titleMenu is a strip of 15-pixel labels. Shifting it up by cursor * 15
                    // inside the 31 by 15 window shows the label for cursor; for example, cursor 2
                    // draws the strip at y 51, so rows 30 to 44 show.
                    int menuOffsetX = 48;
                    int menuOffsetY = 81;
                    int menuClipW = 31;
                    int menuClipH = 15;
                    bufferGraphics.setClip(menuOffsetX, menuOffsetY, menuClipW, menuClipH);
                    bufferGraphics.drawImage(titleMenu, menuOffsetX, menuOffsetY - cursor * menuClipH, Graphics.TOP | Graphics.LEFT);
                    
                    bufferGraphics.setClip(0, 0, 128, 128);
                    bufferGraphics.drawImage(copyrightImage, 31, 115, Graphics.TOP | Graphics.LEFT);
                    break;
                }

                case 3: { // options
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    bufferGraphics.drawImage(titleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(optionTitle, 4, 18, Graphics.TOP | Graphics.LEFT);
                    // The row label moves with the cursor, 12 pixels per row from y 37. The value
                    // area below it depends on the selected row.
                    bufferGraphics.drawImage(optionMenus[cursor], 9, 37 + cursor * 12, Graphics.TOP | Graphics.LEFT);

                    if (cursor == 0) {
                        // Stage shows three of its five icons: 0 to 2 while stage is at most 2,
                        // otherwise 2 to 4. The frame marks the selected icon; for example, stage
                        // 4 puts it at 38 + (4 - 2) * 25 = 88, just left of the third icon at 90.
                        int scrollOffset = 0;
                        if (stage > 2) {
                            scrollOffset = 2;
                        }
                        bufferGraphics.drawImage(optionFrame, 38 + (stage - scrollOffset) * 25, 42,
                                Graphics.TOP | Graphics.LEFT);
                        // optionIcons is a column of 21-pixel icons. Stage icons are rows 0 to 84,
                        // drawn by shifting the strip up by i * 21 in a 21 by 21 window.
                        // Background icons start at row 105, style icons at 168 and sound icons at
                        // 231.
                        for (int i = scrollOffset; i < scrollOffset + 3; i++) {
                            bufferGraphics.setClip(40 + (i - scrollOffset) * 25, 44, 21, 21);
                            bufferGraphics.drawImage(optionIcons,
                                    40 + (i - scrollOffset) * 25, 44 - i * 21,
                                    Graphics.TOP | Graphics.LEFT);
                        }

                        // optionBar is a column of 11-pixel captions seen through an 85 by 11
                        // window at y 70. The caption for stage s is at row 88 + 11 * s; for
                        // example, stage 2 shows row 110.
                        bufferGraphics.setClip(37, 70, 85, 11);
                        bufferGraphics.drawImage(optionBar, 37, -18 - stage * 11,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (cursor == 1) {
                        // The two sound icons sit 25 pixels apart from x 52, and the frame is
                        // drawn 2 pixels left of the selected one.
                        bufferGraphics.drawImage(optionFrame, 50 + SDO.soundOption * 25, 42,
                                Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < 2; i++) {
                            bufferGraphics.setClip(52 + i * 25, 44, 21, 21);
                            bufferGraphics.drawImage(optionIcons, 52 + i * 25,
                                    -187 - i * 21, Graphics.TOP | Graphics.LEFT);
                        }

                        bufferGraphics.setClip(37, 70, 85, 11);
                        // Sound captions are optionBar rows 33 and 44, from 70 - (37 - 11 *
                        // soundOption).
                        bufferGraphics.drawImage(optionBar, 37, 37 - SDO.soundOption * 11,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (cursor == 2) {
                        bufferGraphics.drawImage(optionFrame, 38 + styleIndex * 25, 42,
                                Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < 3; i++) {
                            bufferGraphics.setClip(40 + i * 25, 44, 21, 21);
                            bufferGraphics.drawImage(optionIcons, 40 + i * 25,
                                    -124 - i * 21, Graphics.TOP | Graphics.LEFT);
                        }

                        bufferGraphics.setClip(37, 70, 85, 11);
                        // Style captions are rows 0, 11 and 22, because the strip is drawn at 70 -
                        // 11 * styleIndex inside the window at y 70.
                        bufferGraphics.drawImage(optionBar, 37, 70 - styleIndex * 11,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (cursor == 3) {
                        bufferGraphics.drawImage(optionFrame, 38 + bgIndex * 25, 42,
                                Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < 3; i++) {
                            bufferGraphics.setClip(40 + i * 25, 44, 21, 21);
                            bufferGraphics.drawImage(optionIcons, 40 + i * 25,
                                    -61 - i * 21, Graphics.TOP | Graphics.LEFT);
                        }

                        bufferGraphics.setClip(37, 70, 85, 11);
                        // Background captions are rows 55, 66 and 77, since 70 - 15 = 55.
                        bufferGraphics.drawImage(optionBar, 37, 15 - bgIndex * 11,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    bufferGraphics.setClip(0, 0, 128, 128);
                    // The back button sits bottom-right and the start button bottom-left. In state
                    // 3, soft key 0x20000 starts the game and 0x40000 goes back.
                    bufferGraphics.drawImage(backButton, 100, 113, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(startButton, 1, 113, Graphics.TOP | Graphics.LEFT);
                    break;
                }

                case 4: // loading
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    bufferGraphics.drawImage(loadingImage, 43, 85, Graphics.TOP | Graphics.LEFT);
                    break;

                case 5: // playing
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    bufferGraphics.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                    if (frameCounter < 25) {
                        // Swaps between the two personIntro frames every 5 frames: counters 0 to 4
                        // show frame 0, and 5 to 9 show frame 1.
                        bufferGraphics.drawImage(personIntro[(frameCounter / 5) % 2], 74, 42,
                                Graphics.TOP | Graphics.LEFT);
                        bufferGraphics.drawImage(textImages[5], 20, 56,
                                Graphics.TOP | Graphics.LEFT);
                    } else if (frameCounter == 25) {
                        bufferGraphics.drawImage(personFrames[personIndex], 74, 42,
                                Graphics.TOP | Graphics.LEFT);
                    } else if (frameCounter < 50) {
                        bufferGraphics.drawImage(resultPeople[(frameCounter - 25) / 10], 74, 42,
                                Graphics.TOP | Graphics.LEFT);
                        bufferGraphics.drawImage(textImages[6], 20, 56,
                                Graphics.TOP | Graphics.LEFT);
                    }

                    // === LANE RECEPTORS (pressed image while a lane key is held and not paused) ===
                    // Lane 1
                    if ((GameMidlet.keyStates & 4) == 0 && (GameMidlet.keyStates & 0x80) == 0 || super.paused) {
                        if (styleIndex == 0 || styleIndex == 1) {
                            // Receptors sit 16 pixels apart at x 3, 19, 35 and 51. In styles 0 and
                            // 1, the lane number also picks the sprite's rotation.
                            drawSprite(receptorSprites[0], 1, 3, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[0], 3, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if (styleIndex == 0 || styleIndex == 1) {
                            drawSprite(receptorSprites[1], 1, 3, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[1], 3, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Lane 2
                    if ((GameMidlet.keyStates & 2) == 0 && (GameMidlet.keyStates & 0x100) == 0 || super.paused) {
                        if (styleIndex == 0 || styleIndex == 1) {
                            drawSprite(receptorSprites[0], 2, 19, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[0], 19, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if (styleIndex == 0 || styleIndex == 1) {
                            drawSprite(receptorSprites[1], 2, 19, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[1], 19, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Lane 3
                    if ((GameMidlet.keyStates & 1) == 0 && (GameMidlet.keyStates & 0x200) == 0 || super.paused) {
                        if (styleIndex == 0 || styleIndex == 1) {
                            drawSprite(receptorSprites[0], 3, 35, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[0], 35, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if (styleIndex == 0 || styleIndex == 1) {
                            drawSprite(receptorSprites[1], 3, 35, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[1], 35, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Lane 4
                    if ((GameMidlet.keyStates & 8) == 0 && (GameMidlet.keyStates & 0x400) == 0 || super.paused) {
                        if (styleIndex == 0 || styleIndex == 1) {
                            drawSprite(receptorSprites[0], 4, 51, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[0], 51, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if (styleIndex == 0 || styleIndex == 1) {
                            drawSprite(receptorSprites[1], 4, 51, 7);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(receptorImages[1], 51, 7,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Hit result text
                    if (lastHitType > 0) {
                        // lastHitType 1 to 4 selects textImages 0 to 3.
                        bufferGraphics.drawImage(textImages[lastHitType - 1], 19, 33,
                                Graphics.TOP | Graphics.LEFT);
                    }

                    // Lane shine effect
                    if (lastLane > 0) {
                        // The flash is drawn 16 pixels further right per lane from a left edge
                        // that depends on the style. For example, style 0 lane 3 draws at x = -8 +
                        // 2 * 16 = 24, y -2.
                        if (styleIndex == 0) {
                            bufferGraphics.drawImage(shineImages[laneTick],
                                    -8 + (lastLane - 1) * 16, -2,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (styleIndex == 1) {
                            bufferGraphics.drawImage(shineImages[laneTick],
                                    -5 + (lastLane - 1) * 16, -4,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (styleIndex == 2) {
                            bufferGraphics.drawImage(shineImages[laneTick],
                                    -5 + (lastLane - 1) * 16, -1,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        // laneTick is advanced here in render, so it steps 0, 1, 2 over drawn
                        // frames and then lastLane returns to 0. A new hit during the flash moves
                        // it to the new lane without restarting laneTick.
                        if (laneTick < 2) {
                            laneTick++;
                        } else {
                            lastLane = 0;
                            laneTick = 0;
                        }
                    }

                    // Draw order sets the layering: notes go over receptors and flash, with gauge,
                    // combo and score on top. The combo is drawn only at frameCounter 25, while
                    // the song plays.
                    drawNotes();
                    drawGauge();
                    if (frameCounter == 25) {
                        drawCombo();
                    }
                    drawScore();

                    // When not paused, arrowLeft, which holds /arrow4.png during play, marks the
                    // bottom-left. When paused, a white bar covers y 110 to 127 and holds the back
                    // and menu buttons, or the submit and back buttons with the submenu images
                    // when the pause menu is open.
                    if (!super.paused) {
                        bufferGraphics.drawImage(arrowLeft, 8, 117, Graphics.TOP | Graphics.LEFT);
                    } else {
                        bufferGraphics.setColor(255, 255, 255);
                        bufferGraphics.fillRect(0, 110, 128, 18);
                        if (pauseState == 0) {
                            bufferGraphics.drawImage(backButton, 1, 113, Graphics.TOP | Graphics.LEFT);
                            bufferGraphics.drawImage(menuButton, 100, 113, Graphics.TOP | Graphics.LEFT);
                        } else {
                            bufferGraphics.drawImage(submitButton, 1, 113, Graphics.TOP | Graphics.LEFT);
                            bufferGraphics.drawImage(backButton, 100, 113, Graphics.TOP | Graphics.LEFT);
                            bufferGraphics.drawImage(submenuImages[0], 29, 112, Graphics.TOP | Graphics.LEFT);
                            bufferGraphics.drawImage(submenuImages[cursor + 1], 43, 114, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;

                case 6: // results
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    // Results: draws the over picture, white lines at y 14 and 110 and the back
                    // button, then the numbers from drawResult on top.
                    bufferGraphics.drawImage(overImage, 7, 21, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.setColor(-1); // white
                    bufferGraphics.fillRect(0, 14, 128, 2);
                    bufferGraphics.fillRect(0, 110, 128, 2);
                    bufferGraphics.drawImage(backButton, 1, 113, Graphics.TOP | Graphics.LEFT);
                    drawResult();
                    break;
                case 7: // help
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    if (frameTimer == 0) {
                        bufferGraphics.drawImage(help0Image, 26, 28, Graphics.TOP | Graphics.LEFT);
                    } else if (frameTimer == 1) {
                        bufferGraphics.drawImage(help1Image, 26, 28, Graphics.TOP | Graphics.LEFT);
                    } else if (frameTimer == 2) {
                        // The third help page is drawn 6 pixels further up and left than the first
                        // two.
                        bufferGraphics.drawImage(help2Image, 20, 22, Graphics.TOP | Graphics.LEFT);
                    }
                    bufferGraphics.setColor(-1);
                    bufferGraphics.fillRect(0, 14, 128, 2);
                    bufferGraphics.fillRect(0, 110, 128, 2);
                    bufferGraphics.drawImage(arrowLeft, 56, 2, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(arrowRight, 56, 115, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(backButton, 1, 113, Graphics.TOP | Graphics.LEFT);
                    break;
                case 8: // about
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRect(0, 0, 128, 128);
                    // The about image starts at y 130, below the buffer, and rises 2 pixels per
                    // frame. The black bands drawn over it afterwards hide it in the top 10 and
                    // bottom 10 rows.
                    bufferGraphics.drawImage(aboutImage, 0, 130 - frameTimer * 2, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRect(0, 0, 128, 10);
                    bufferGraphics.fillRect(0, 118, 128, 10);
                    bufferGraphics.drawImage(backButton, 1, 113, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        } catch (Exception e) {
            System.out.println("Draw_Game Error!" + e);
        }
    }

    /**
     * Sets the sprite's reference pixel and rotation for a lane, then paints it into the back
     * buffer; used for notes. Sprite rotates about its reference pixel, which is the top-left by
     * default, so a rotated image extends left or up from it. The 17-pixel offsets move it back
     * into the box from (x, y) for an image 17 pixels square. Lane values outside 1 to 4 keep the
     * previous position and rotation.
     */
    private static void drawSpriteSmall(Sprite sprite, int laneIndex, int x, int y) {
        switch (laneIndex) {
            case 1:
                sprite.setRefPixelPosition(x, y);
                sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 2:
                sprite.setRefPixelPosition(x, y + 17);
                sprite.setTransform(Sprite.TRANS_ROT270);
                break;
            case 3:
                sprite.setRefPixelPosition(x + 17, y);
                sprite.setTransform(Sprite.TRANS_ROT90);
                break;
            case 4:
                sprite.setRefPixelPosition(x + 17, y + 17);
                sprite.setTransform(Sprite.TRANS_ROT180);
                break;
        }
        sprite.paint(bufferGraphics);
    }

    /**
     * Same placement as drawSpriteSmall, but with 21-pixel offsets for the receptors: lane 1
     * unrotated, lane 2 rotated 270 degrees, lane 3 by 90 and lane 4 by 180. The four lanes share
     * two sprites, so position and transform must be set on every call before painting.
     */
    private static void drawSprite(Sprite sprite, int laneIndex, int x, int y) {
        switch (laneIndex) {
            case 1:
                sprite.setRefPixelPosition(x, y);
                sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 2:
                sprite.setRefPixelPosition(x, y + 21);
                sprite.setTransform(Sprite.TRANS_ROT270);
                break;
            case 3:
                sprite.setRefPixelPosition(x + 21, y);
                sprite.setTransform(Sprite.TRANS_ROT90);
                break;
            case 4:
                sprite.setRefPixelPosition(x + 21, y + 21);
                sprite.setTransform(Sprite.TRANS_ROT180);
                break;
        }
        sprite.paint(bufferGraphics);
    }

    /**
     * Reads /notes<stageIndex>.bin with DataInputStream, which is big-endian: a short note count,
     * then a short lane and an int time per note. noteCount is set only after the count is read
     * and the array allocated. If a later read fails, the unread entries stay 0 and the error is
     * printed rather than thrown.
     */
    final void loadNotes(int stageIndex) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(
                    getClass().getResourceAsStream("/notes" + stageIndex + ".bin"));
            // The local count shadows the static field, so the field is written through
            // SDO.noteCount.
            short noteCount = dis.readShort();
            noteData = new int[noteCount * 2];
            SDO.noteCount = noteCount;
            for (int i = 0; i < noteCount; i++) {
                noteData[i * 2] = dis.readShort();
                noteData[i * 2 + 1] = dis.readInt();
            }
        } catch (Exception e) {
            System.out.println("Load Notes Data Error! " + e);
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
                System.out.println("Close Notes Data Error! " + e);
            }
        }
    }

    /**
     * Reloads the dancer's intro and first set of frames, which the song's end frees, for a
     * restart from the pause.
     */
    private static void loadPeople() {
        try {
            for (int i = 0; i < 2; i++) {
                personIntro[i] = Image.createImage("/p10" + i + ".png");
            }
            for (int i = 0; i < 5; i++) {
                personFrames[i] = Image.createImage("/p00" + i + ".png");
            }
        } catch (Exception e) {
            System.out.println("Load People Error" + e);
        }
    }

    /**
     * Spawns at most one note per call. If the next chart time is due against song time plus
     * noteDelay, the note goes into slot activeNotes with its lane, a random image 0 or 1, and y
     * 320. For example, 3200 ms into the song elapsed is 8200, so a note stamped 8000 spawns.
     * Nothing spawns once noteIndex reaches noteCount.
     */
    private static void spawnNote() {
        long elapsed = now - playStartTime + noteDelay;

        if (noteIndex < noteCount && elapsed >= noteData[noteIndex * 2 + 1]) {
            noteBuffer[activeNotes * 3] = noteData[noteIndex * 2];
            noteBuffer[activeNotes * 3 + 1] = Math.abs(random.nextInt()) % 2;
            noteBuffer[activeNotes * 3 + 2] = 320;
            noteIndex++;
            activeNotes++;
        }
    }

    /**
     * Moves every live note up 4 pixels per call, or after a gap over 100 ms by 4 plus gap / 25,
     * so a slow frame catches up. For example, a 150 ms gap moves notes 4 + 6 = 10 pixels. The
     * cast applies before the division, which is integer.
     */
    private static void moveNotes() {
        if (now - lastMoveTime > 100L) {
            for (int i = 0; i < activeNotes; i++) {
                noteBuffer[i * 3 + 2] -= 4 + (int) (now - lastMoveTime) / 25;
            }
        } else {
            for (int i = 0; i < activeNotes; i++) {
                noteBuffer[i * 3 + 2] -= 4;
            }
        }
        lastMoveTime = now;
    }

    /**
     * Draws each live note with its chosen image at x = 5 + (lane - 1) * 16, that is 5, 21, 37 or
     * 53, and 4 pixels above its y. A note spawned at 320 stays below the 128-pixel buffer until
     * its y falls under 132.
     */
    private static void drawNotes() {
        for (int i = 0; i < activeNotes; i++) {
            if (styleIndex == 0 || styleIndex == 1) {
                drawSpriteSmall(arrowSprites[noteBuffer[i * 3 + 1]],
                        noteBuffer[i * 3], 5 + (noteBuffer[i * 3] - 1) * 16,
                        noteBuffer[i * 3 + 2] - 4);
            } else if (styleIndex == 2) {
                bufferGraphics.drawImage(arrowSmall[noteBuffer[i * 3 + 1]], 5 + (noteBuffer[i * 3] - 1) * 16,
                        noteBuffer[i * 3 + 2] - 4, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // Drops the note in the given slot by shifting the later notes down one slot
    private static void removeNote(int slot) {
        // Expects an active note in slot. The remaining notes keep their order.
        for (int i = slot + 1; i < activeNotes; i++) {
            noteBuffer[(i - 1) * 3] = noteBuffer[i * 3];
            noteBuffer[(i - 1) * 3 + 1] = noteBuffer[i * 3 + 1];
            noteBuffer[(i - 1) * 3 + 2] = noteBuffer[i * 3 + 2];
        }
        activeNotes--;
    }

    /**
     * Grades live notes by y: above 4 up to 36 is rating 1, above 36 up to 48 rating 2, above 48
     * up to 60 rating 3, 4 or below a miss, and above 60 nothing. A note in a rating 1 to 3 window
     * counts only while its lane's key bit is set. For example, a lane 2 note at y 40 with bit 2
     * set gives rating 2: score +40, gauge +1, combo +1. A hit or a miss removes the note.
     */
    private static void checkHits() {
        // rating and hitDetected are reset at the end of each loop pass, so one note's grade is
        // not carried into the next.
        int rating = 0;
        int hitDetected = 0;
        for (int i = 0; i < activeNotes; i++) {
            if (noteBuffer[i * 3 + 2] <= 36 && noteBuffer[i * 3 + 2] > 4) {
                rating = 1;
            }
            if (noteBuffer[i * 3 + 2] <= 48 && noteBuffer[i * 3 + 2] > 36) {
                rating = 2;
            }
            if (noteBuffer[i * 3 + 2] <= 60 && noteBuffer[i * 3 + 2] > 48) {
                rating = 3;
            }
            if (noteBuffer[i * 3 + 2] <= 4) {
                rating = 4;
            }
            if (rating > 0 && rating < 4) {
                switch (noteBuffer[i * 3]) {
                    case 1:
                        if ((GameMidlet.keyStates & 4) != 0 || (GameMidlet.keyStates & 0x80) != 0) {
                            hitDetected = 1;
                            lastLane = 1;
                        }
                        break;
                    case 2:
                        if ((GameMidlet.keyStates & 2) != 0 || (GameMidlet.keyStates & 0x100) != 0) {
                            hitDetected = 1;
                            lastLane = 2;
                        }
                        break;
                    case 3:
                        if ((GameMidlet.keyStates & 1) != 0 || (GameMidlet.keyStates & 0x200) != 0) {
                            hitDetected = 1;
                            lastLane = 3;
                        }
                        break;
                    case 4:
                        if ((GameMidlet.keyStates & 8) != 0 || (GameMidlet.keyStates & 0x400) != 0) {
                            hitDetected = 1;
                            lastLane = 4;
                        }
                        break;
                }
                if (hitDetected != 0) {
                    if (rating == 1) {
                        rating1Count++;
                        curCombo++;
                        lastHitType = 1;
                        score += 50;
                        // The gauge grows only while it is at most 150, so a rating 1 hit can take
                        // it to 152 at most, and a rating 2 hit to 151.
                        if (gauge <= 150) {
                            gauge += 2;
                        }
                    }
                    if (rating == 2) {
                        rating2Count++;
                        curCombo++;
                        lastHitType = 2;
                        score += 40;
                        if (gauge <= 150) {
                            gauge++;
                        }
                    }
                    if (rating == 3) {
                        rating3Count++;
                        curCombo++;
                        lastHitType = 3;
                        score += 20;
                        // A rating 3 hit still raises the combo and score but costs 2 gauge.
                        // Starting from 0, the gauge goes to -2.
                        if (gauge >= 0) {
                            gauge -= 2;
                        }
                    }
                    removeNote(i);
                }
            }
            // A miss folds the combo into maxCombo, resets it, and shows hit text 4. It takes 20
            // score when at least 20 is there, and 5 gauge while the gauge is 0 or more, so the
            // gauge can reach -5. The end-of-song check treats any gauge at or below 0 as empty.
            if (rating == 4) {
                missCount++;
                if (curCombo > maxCombo) {
                    maxCombo = curCombo;
                }
                curCombo = 0;
                lastHitType = 4;
                if (score >= 20) {
                    score -= 20;
                }
                if (gauge >= 0) {
                    gauge -= 5;
                }
                removeNote(i);
            }
            rating = 0;
            hitDetected = 0;
        }
    }

    private static void drawCombo() {
        // The combo is shown only from 2 upward. Values below 10, below 100, and above use one,
        // two and three glyph clips.
        if (curCombo <= 1) {
            return;
        }
        // Example: a combo of 47 draws 4 in the window at x 27 with the strip at 27 - 36 = -9, and
        // 7 at x 37 with the strip at 37 - 63 = -26.
        bufferGraphics.drawImage(textImages[4], 14, 63, Graphics.TOP | Graphics.LEFT);
        if (curCombo < 10) {
            int clipX = 33;
            int clipY = 91;
            int clipW = 9;
            int clipH = 10;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - curCombo * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else if (curCombo < 100) {
            int clipX = 27;
            int clipY = 91;
            int clipW = 9;
            int clipH = 10;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - (curCombo / 10) * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            clipX = 37;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - (curCombo % 10) * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            // Three digits take hundreds, tens and units as curCombo / 100, curCombo % 100 / 10
            // and curCombo % 10; for example, 123 puts 1 at x 23, 2 at 32 and 3 at 41.
            int clipX = 23;
            int clipY = 91;
            int clipW = 9;
            int clipH = 10;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - (curCombo / 100) * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            clipX = 32;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - (curCombo % 100 / 10) * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            clipX = 41;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - (curCombo % 100 % 10) * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }
    }

    /**
     * Draws the score right-aligned from x 117, taking digits from the least significant and
     * moving 9 pixels left for each. For example, 130 puts 0 at 117, 3 at 108 and 1 at 99. The
     * local copy shadows the field so the loop can divide it. score never drops below 0, so the
     * single-digit branch sees 0 to 9.
     */
    private static void drawScore() {
        int score = SDO.score;
        int digitCount = 0;
        if (score >= 10) {
            int clipX;
            int clipY = 4;
            int clipW = 9;
            int clipH = 10;
            while (score >= 10) {
                clipX = 117 - digitCount * clipW;
                bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                bufferGraphics.drawImage(numberFont, clipX - score % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, 128, 128);
                score /= 10;
                digitCount++;
            }
            clipX = 117 - digitCount * clipW;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - score % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            int clipX = 117;
            int clipY = 4;
            int clipW = 9;
            int clipH = 10;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - score * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }
    }

    /**
     * Shows hpBar through a clip 59 * gauge / 150 pixels wide. Gauge 150 gives 59, gauge 75 gives
     * 29 (4425 / 150 rounded down), and the maximum of 152 still gives 59.
     */
    private static void drawGauge() {
        bufferGraphics.setClip(7, 4, 59 * gauge / 150, 6);
        bufferGraphics.drawImage(hpBar, 7, 4, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setClip(0, 0, 128, 128);
    }

    /**
     * Prints six right-aligned counts on rows 14 pixels apart at y 23, 37, 51, 65, 79 and 93:
     * rating 1, 2 and 3 hits, misses, maximum combo and score. Digits step 12 pixels left from x
     * 113, wider than the 9-pixel glyph; for example, 57 puts 7 at 113 and 5 at 101. Local copies
     * let the loops divide without changing the fields.
     */
    private static void drawResult() {
        int digitCount = 0;
        int localMaxCombo = maxCombo;
        int localRating1Count = rating1Count;
        int localRating2Count = rating2Count;
        int localRating3Count = rating3Count;
        int localMissCount = missCount;
        int localScore = score;
        int clipX;
        int clipY;
        int clipW = 9;
        int clipH = 10;

        // Rating 1 hits
        if (localRating1Count >= 10) {
            clipY = 23;
            while (localRating1Count >= 10) {
                clipX = 113 - digitCount * 12;
                bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                bufferGraphics.drawImage(numberFont, clipX - localRating1Count % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, 128, 128);
                localRating1Count /= 10;
                digitCount++;
            }
            clipX = 113 - digitCount * 12;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - localRating1Count % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            clipY = 23;
            bufferGraphics.setClip(113, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, 113 - localRating1Count * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }

        // Rating 2 hits
        digitCount = 0;
        // digitCount was reset above, so this row also starts at x 113. Rating 2 covers y above 36
        // up to 48.
        if (localRating2Count >= 10) {
            clipY = 37;
            while (localRating2Count >= 10) {
                clipX = 113 - digitCount * 12;
                bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                bufferGraphics.drawImage(numberFont, clipX - localRating2Count % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, 128, 128);
                localRating2Count /= 10;
                digitCount++;
            }
            clipX = 113 - digitCount * 12;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - localRating2Count % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            clipY = 37;
            bufferGraphics.setClip(113, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, 113 - localRating2Count * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }

        // Rating 3 hits
        digitCount = 0;
        // Rating 3 covers y above 48 up to 60, the hits that lower the gauge.
        if (localRating3Count >= 10) {
            clipY = 51;
            while (localRating3Count >= 10) {
                clipX = 113 - digitCount * 12;
                bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                bufferGraphics.drawImage(numberFont, clipX - localRating3Count % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, 128, 128);
                localRating3Count /= 10;
                digitCount++;
            }
            clipX = 113 - digitCount * 12;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - localRating3Count % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            clipY = 51;
            bufferGraphics.setClip(113, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, 113 - localRating3Count * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }

        // Miss Count
        digitCount = 0;
        // Misses are notes that reached y 4 or below without a hit.
        if (localMissCount >= 10) {
            clipY = 65;
            while (localMissCount >= 10) {
                clipX = 113 - digitCount * 12;
                bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                bufferGraphics.drawImage(numberFont, clipX - localMissCount % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, 128, 128);
                localMissCount /= 10;
                digitCount++;
            }
            clipX = 113 - digitCount * 12;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - localMissCount % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            clipY = 65;
            bufferGraphics.setClip(113, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, 113 - localMissCount * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }

        // Max Combo
        digitCount = 0;
        // maxCombo already includes a combo still running at the end, folded in when play ended at
        // frameCounter 65.
        if (localMaxCombo >= 10) {
            clipY = 79;
            while (localMaxCombo >= 10) {
                clipX = 113 - digitCount * 12;
                bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                bufferGraphics.drawImage(numberFont, clipX - localMaxCombo % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, 128, 128);
                localMaxCombo /= 10;
                digitCount++;
            }
            clipX = 113 - digitCount * 12;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - localMaxCombo % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            clipY = 79;
            bufferGraphics.setClip(113, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, 113 - localMaxCombo * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }

        // Score
        digitCount = 0;
        // Score gains 50, 40 or 20 per hit by grade and loses 20 per miss, never dropping below 0.
        if (localScore >= 10) {
            clipY = 93;
            while (localScore >= 10) {
                clipX = 113 - digitCount * 12;
                bufferGraphics.setClip(clipX, clipY, clipW, clipH);
                bufferGraphics.drawImage(numberFont, clipX - localScore % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setClip(0, 0, 128, 128);
                localScore /= 10;
                digitCount++;
            }
            clipX = 113 - digitCount * 12;
            bufferGraphics.setClip(clipX, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, clipX - localScore % 10 * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        } else {
            clipY = 93;
            bufferGraphics.setClip(113, clipY, clipW, clipH);
            bufferGraphics.drawImage(numberFont, 113 - localScore * clipW, clipY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 128, 128);
        }
    }
}
