/*
 * Checks the state that startup leaves: the main menu built with its item counts, the loading
 * counter and cached images, the clock over the splash, and a tick count that skips the time the
 * app was away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startReachesTheMainMenuBuiltFromMnBin() {
        enter(GameProcess.MENU);
        assertEquals(GameProcess.MENU, GameProcess.m_nState);
        assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nCurrentControl);
        assertEquals(6, GameProcess.m_cControls[GameProcess.CONTROL_MAIN].m_sItems.length);
        assertEquals(3, GameProcess.m_cControls[GameProcess.CONTROL_COMPL].m_sItems.length);
        // The loading counter ends at 10 once startup has reached the menu.
        assertEquals(10, GameProcess.m_nLoadingState);
    }

    @Test
    public void loadingFillsTheImageCache() {
        Image loading = Image.get(GameProcess.LOADING_IMAGE);
        assertNotNull(loading);
        assertSame(loading, GameProcess.m_imgLoading);
        assertEquals(2, Image.get(GameProcess.ZAP_FILE).m_images.length);
        assertEquals(12, GameProcess.m_imgScoreFont.m_images.length);
    }

    @Test
    public void aSoftKeyOverTheSplashLeavesTheClockRunning() {
        // The game is put back in the splash state. SOFT_LEFT there must not freeze the clock, and
        // enter(MENU) leaves the splash for the following tests.
        GameProcess.m_nState = GameProcess.STATE_SPLASH;
        key(SOFT_LEFT);
        assertFalse("the splash waits on the game clock", GameProcess.m_bFreezeTime);
        enter(GameProcess.MENU);
    }

    @Test
    public void aResumedGameDoesNotCountTheTimeAway() throws Exception {
        // The loop is stopped while the test sleeps 1000 ms. startApp() runs it for about 200 ms,
        // and pauseApp() stops it again. A tick advance below 800 ms shows that the second away
        // was not counted.
        enter(GameProcess.NEW_GAME);
        Thread.sleep(1000);
        long tick = GameProcess.m_lThisTickCount;
        Game.m_game.startApp();
        Thread.sleep(200);
        Thread loop = Game.m_gameProcess.m_animationThread;
        Game.m_game.pauseApp();
        loop.join(10000);
        assertTrue(GameProcess.m_lThisTickCount - tick < 800);
    }
}
