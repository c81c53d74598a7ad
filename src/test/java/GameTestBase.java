import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts Game once per test JVM in MicroEmulator's headless runner, waits for the main menu and
 * stops the game loop, so that tests drive the canvas themselves: they move the game clock and
 * draw frames, and send keys through doKey as the phone would.
 */
public abstract class GameTestBase {
    /* Key codes as the phone sends them */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int CLEAR = -8;
    static Graphics g;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (g != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "132", "176", "Game"});
        long end = System.currentTimeMillis() + 20000;
        while (GameProcess.m_nState != GameProcess.MENU && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("the game reaches its main menu", GameProcess.MENU, GameProcess.m_nState);
        Thread loop = Game.m_gameProcess.m_animationThread;
        Game.m_gameProcess.stop();
        loop.join(10000);
        g = javax.microedition.lcdui.Image.createImage(132, 176).getGraphics();
    }

    /** Every test plays on the easy level with three lives. */
    @Before
    public void easy() {
        GameProcess.m_nComplication = 0;
        GameProcess.m_nLives = 3;
    }

    /** Moves the game clock on by ms and draws one frame. */
    static void step(int ms) {
        GameProcess.m_lThisTickCount += ms;
        Game.m_gameProcess.draw(g);
    }

    /** Steps frames of ms each, n times. */
    static void steps(int n, int ms) {
        while (--n >= 0) {
            step(ms);
        }
    }

    /** Steps frames of ms each while the level goes on, at most n. */
    static void play(int n, int ms) {
        while (--n >= 0 && GameProcess.m_nCurrentLevelState == GameProcess.LEVEL_CONTINUE) {
            step(ms);
        }
    }

    /** Steps cat steps (65 ms) while the level goes on, at most n. */
    static void play(int n) {
        play(n, 65);
    }

    /** Switches to a scene (or MENU, or NEW_GAME) as the game does, and draws until it is loaded. */
    static void enter(int nGame) {
        GameProcess.startGame(nGame);
        for (int i = 0; i < 4 && GameProcess.m_nState == GameProcess.STATE_START_GAME; i++) {
            step(0);
        }
    }

    static void press(int keyCode) {
        Game.m_gameProcess.doKey(keyCode, true);
    }

    static void release(int keyCode) {
        Game.m_gameProcess.doKey(keyCode, false);
    }

    /** Presses and releases a key. */
    static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }
}
