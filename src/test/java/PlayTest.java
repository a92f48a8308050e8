import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    private static final int KEY_NUM8 = '8';

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
    }

    @After
    public void loggedNoError() {
        Phone.assertNoErrors();
    }

    private static Player player() throws Exception {
        return (Player) Phone.get("player");
    }

    /** From play, pauses and leaves through the pause menu's title item. */
    private static void leaveToTitle() throws Exception {
        Phone.tap(Phone.SOFT_LEFT, "paused", 1);
        Phone.tap(Phone.SOFT_RIGHT, "pauseState", 1);
        Phone.tap(Phone.RIGHT, "cursor", 1);
        Phone.tap(Phone.SOFT_LEFT, "state", 2);
    }

    @Test
    public void songPlaysToItsEndAndResultsLeadToOptions() throws Exception {
        // Chart 0 has lanes 1, 2, 3, 4, 1, 2. Lane 1 (Left) and lane 2 (keypad 8) are held all
        // song: each of their notes is hit once in the rating 3 window, the others are missed.
        Phone.startGame(0, 0);
        Phone.press(Phone.LEFT);
        Phone.press(KEY_NUM8);
        try {
            Phone.waitFor("state", 6, 30000);
        } finally {
            Phone.release(Phone.LEFT);
            Phone.release(KEY_NUM8);
        }
        Phone.assertField("rating3Count", 4);
        Phone.assertField("missCount", 2);
        Phone.assertField("maxCombo", 2);
        // +20 +20, a miss -20, a miss that finds less than 20 costs nothing, then +20 +20.
        Phone.assertField("score", 40);
        Phone.assertField("gauge", 150 - 4 * 2 - 2 * 5);
        Phone.tap(Phone.FIRE, "state", 3);
        Phone.tap(Phone.SOFT_RIGHT, "state", 2);
    }

    @Test
    public void hitRemovesTheNoteThatWasHit() throws Exception {
        // Chart 0 opens with a lane 1 note and, 300 ms later, a lane 2 note. Only lane 2 is held,
        // so its note is hit while the older lane 1 note is inside the windows too.
        Phone.startGame(0, 0);
        Phone.press(Phone.DOWN);
        try {
            Phone.waitFor("rating3Count", 1, 10000);
            assertEquals("the lane 1 note stays first", 1, ((int[]) Phone.get("noteBuffer"))[0]);
            Phone.waitFor("missCount", 1, 3000);
            Phone.assertField("rating2Count", 0);
            Phone.assertField("rating3Count", 1);
            Phone.assertField("rating1Count", 0);
        } finally {
            Phone.release(Phone.DOWN);
        }
        leaveToTitle();
    }

    @Test
    public void playsTheChartThatStageAndSoundName() throws Exception {
        Phone.startGame(3, 1);
        // notes7.bin holds 6 + 7 notes.
        Phone.assertField("noteCount", 13);
        leaveToTitle();
    }

    @Test
    public void secondGameAfterASongsEndEndsOnItsMusic() throws Exception {
        Phone.startGame(0, 0);
        Phone.waitFor("state", 6, 30000);
        Phone.tap(Phone.FIRE, "state", 3);
        Phone.tap(Phone.SOFT_LEFT, "state", 5);
        Thread.sleep(500);
        assertEquals(Player.STARTED, player().getState());
        Phone.waitFor("state", 6, 30000);
        assertTrue("the music ended it, not the gauge", Phone.field("gauge") > 0);
        Phone.tap(Phone.FIRE, "state", 3);
        Phone.tap(Phone.SOFT_RIGHT, "state", 2);
        assertTrue(Phone.output().indexOf("Sound Load") < 0 && Phone.output().indexOf("Sound Play") < 0);
    }

    @Test
    public void pauseStopsMusicAndRestartsOrLeaves() throws Exception {
        Phone.startGame(0, 0);
        Phone.waitFor("noteIndex", 1, 5000);
        Player first = player();
        Phone.tap(Phone.SOFT_LEFT, "paused", 1);
        assertEquals(Player.PREFETCHED, first.getState());
        // The left soft key again restarts the song with its counts zeroed.
        Phone.tap(Phone.SOFT_LEFT, "paused", 0);
        assertNotSame(first, player());
        assertEquals(Player.STARTED, player().getState());
        Phone.assertField("noteIndex", 0);
        Phone.assertField("activeNotes", 0);
        // The right soft key opens the menu, whose cursor wraps over restart, title and quit.
        Phone.tap(Phone.SOFT_LEFT, "paused", 1);
        Phone.tap(Phone.SOFT_RIGHT, "pauseState", 1);
        Phone.tap(Phone.LEFT, "cursor", 2);
        Phone.tap(Phone.RIGHT, "cursor", 0);
        Phone.tap(Phone.RIGHT, "cursor", 1);
        Phone.tap(Phone.SOFT_LEFT, "state", 2);
        assertNotNull(Phone.get("titleMenu"));
    }

    @Test
    public void emptiedGaugeEndsTheSong() throws Exception {
        Phone.startGame(0, 0);
        Phone.waitFor("noteIndex", 1, 5000);
        // One miss costs 5: the first note, left unhit, empties the gauge.
        Phone.set("gauge", Integer.valueOf(5));
        // Long before the 20 s song ends.
        Phone.waitFor("state", 6, 8000);
        assertTrue(Phone.field("gauge") <= 0);
        assertEquals(Player.PREFETCHED, player().getState());
        // The outro counts each frame once, and the figures it frees stay freed.
        Phone.assertField("frameCounter", 65);
        assertNull(((Object[]) Phone.get("resultPeople"))[0]);
        Phone.tap(Phone.FIRE, "state", 3);
        Phone.tap(Phone.SOFT_RIGHT, "state", 2);
    }

    @Test
    public void restartFromAPauseInTheOutroDrawsTheDancer() throws Exception {
        Phone.startGame(0, 0);
        Phone.waitFor("noteIndex", 1, 5000);
        // Restarts by the left soft key, then by the pause menu's first item.
        for (int way = 0; way < 2; way++) {
            Phone.set("gauge", Integer.valueOf(5));
            Phone.waitFor("frameCounter", 30, 8000);
            Phone.tap(Phone.SOFT_LEFT, "paused", 1);
            if (way == 1) {
                Phone.tap(Phone.SOFT_RIGHT, "pauseState", 1);
                Phone.assertField("cursor", 0);
            }
            Phone.tap(Phone.SOFT_LEFT, "paused", 0);
            // Through the intro, which draws personIntro, to play, which draws personFrames.
            Phone.waitFor("frameCounter", 25, 3000);
            Thread.sleep(300);
            Phone.assertNoErrors();
        }
        leaveToTitle();
    }
}
