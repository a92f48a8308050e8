import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the game: a full-screen Canvas that paints through Draw_Synch, a frame loop that calls
 * Game_Synch about 15 times a second, and the key and song-end flags that the game reads.
 */
public abstract class GameMidlet extends MIDlet implements PlayerListener, Runnable {
    // Notes climb 4 px a frame and are released 5000 ms early, so they reach the receptors on
    // time only at about 66 ms a frame.
    private static final long FRAME_MS = 66L;

    /**
     * Bits set while a key is held: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 0x10, and keypad 4, 8, 2
     * and 6 as the second keys of lanes 1 to 4 (0x80, 0x100, 0x200, 0x400).
     */
    static int keyStates;
    /**
     * Left soft key 0x20000, right soft key 0x40000; they stay set until the game clears them.
     */
    static int softKeys;
    static boolean songEnded;

    protected Player player;
    protected boolean paused;

    private final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            Draw_Synch(g);
        }

        protected void keyPressed(int keyCode) {
            if (keyCode == -6) {
                softKeys |= 0x20000;
            } else if (keyCode == -7) {
                softKeys |= 0x40000;
            } else {
                keyStates |= keyBit(keyCode);
            }
        }

        protected void keyReleased(int keyCode) {
            keyStates &= ~keyBit(keyCode);
        }

        private int keyBit(int keyCode) {
            switch (keyCode) {
                case KEY_NUM4:
                    return 0x80;
                case KEY_NUM8:
                    return 0x100;
                case KEY_NUM2:
                    return 0x200;
                case KEY_NUM6:
                    return 0x400;
            }
            try {
                switch (getGameAction(keyCode)) {
                    case UP:
                        return 1;
                    case DOWN:
                        return 2;
                    case LEFT:
                        return 4;
                    case RIGHT:
                        return 8;
                    case FIRE:
                        return 0x10;
                }
            } catch (IllegalArgumentException e) {
                // A key code the phone does not know has no game action.
            }
            return 0;
        }
    };

    private volatile Thread loop;

    public abstract int Game_Synch();

    public abstract void Draw_Synch(Graphics g);

    protected void startApp() {
        // Full screen, so that the soft keys reach keyPressed.
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            Game_Synch();
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(Math.max(1L, FRAME_MS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                System.out.println("Frame Error!" + e);
            }
        }
    }

    public void playerUpdate(Player p, String event, Object eventData) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            songEnded = true;
            // The host closes a MIDI player at its end; dropping it lets the game make a new one.
            if (p == player && p.getState() == Player.CLOSED) {
                player = null;
            }
        }
    }
}
