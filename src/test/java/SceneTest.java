/*
 * Enters each scene of the game through startGame and runs it in 65 ms frames, checking the
 * scene's param array, its catch table, the cat's sprite and the level state. quietHouse() starts
 * a new game and pushes every house timer out to FAR, so that only what a test sets moves. pixel()
 * renders one frame to check what was drawn. Each test starts from the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The scenes of scn.pak as the game enters, runs and draws them. Frames of 65 ms give the cat
 * one step each.
 */
public class SceneTest extends GameTestBase {
    /**
     * Half of Long.MAX_VALUE, so a timer set to it never comes due while the tick count stays
     * small.
     */
    static final long FAR = Long.MAX_VALUE / 2;

    /** As after a game over, the game passes the menu before a level. */
    @Before
    public void fromTheMenu() {
        enter(GameProcess.MENU);
    }

    /** A new game's house with no dog, killer or window on its way. */
    static short[] quietHouse() {
        enter(GameProcess.NEW_GAME);
        // The dog, both killers and the window are due only at FAR. The params below
        // DOMIK_WIN_COUNT hold one value per window, as the sapog test's p[2] for window 2 shows,
        // and are zeroed.
        GameProcess.m_lDogRespawn = FAR;
        GameProcess.m_lKillerStateChange[0] = FAR;
        GameProcess.m_lKillerStateChange[1] = FAR;
        GameProcess.m_lNextWindowUpdate = FAR;
        GameProcess.m_nWinState = GameProcess.OBJECT_HIDDEN;
        for (int i = 0; i < GameProcess.DOMIK_WIN_COUNT; i++) {
            GameProcess.m_scene.m_params[i] = 0;
        }
        return GameProcess.m_scene.m_params;
    }

    /** Draws a frame and reads one pixel of it. */
    static int pixel(int x, int y) {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(132, 176);
        Game.m_gameProcess.draw(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so the result compares with plain RGB values.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void everySceneIsEnteredThroughStartGameAndDrawn() {
        int[] ids = {GameProcess.GAME_MAIN, GameProcess.GAME_AQUARIUM, GameProcess.GAME_SARATOV, GameProcess.GAME_TV,
                     GameProcess.GAME_BONUS, GameProcess.GAME_FISH, GameProcess.GAME_SPIDER};
        for (int i = 0; i < ids.length; i++) {
            enter(ids[i]);
            assertEquals(ids[i], GameProcess.m_nState);
            // A non-zero pixel at (1, 1) shows that the scene painted over the black of a new
            // image.
            assertTrue("scene " + ids[i] + " paints the cleared screen", pixel(1, 1) != 0);
        }
    }

    @Test
    public void theExitTakesTheCatHomeAndTheStartDoesNot() {
        // Three frames at the start position must leave the scene running. One frame in the door
        // queues the switch home, and two 0 ms frames load GAME_MAIN.
        enter(GameProcess.GAME_SARATOV);
        steps(3, 65);
        assertEquals(GameProcess.GAME_SARATOV, GameProcess.m_nState);
        // Standing on the top ledge (56) in the door.
        GameProcess.m_cat.m_sprite.setPosition(56, 36);
        step(65);
        assertEquals(GameProcess.STATE_START_GAME, GameProcess.m_nState);
        step(0);
        step(0);
        assertEquals(GameProcess.GAME_MAIN, GameProcess.m_nState);
    }

    @Test
    public void aBarrelHoldsTheCatOnlyWhileItsKillerIsDown() {
        // While its killer is down, the cat stays at y = 120 on the barrel. Setting the killer's
        // change time to 0 makes the change due at once. Within three frames the floor param is 0
        // and the killer has risen. Ten frames later the cat rests at m_nBottom - 20.
        short[] p = quietHouse();
        Sprite cat = GameProcess.m_cat.m_sprite;
        // On the left barrel, whose top (140) is bound to param 18.
        cat.setPosition(10, 120);
        steps(5, 65);
        assertEquals(120, cat.m_nY);
        GameProcess.m_lKillerStateChange[0] = 0;
        steps(3, 65);
        assertEquals(0, p[GameProcess.DOMIK_KILLER_FLOOR_FIRST]);
        assertTrue("the killer rises", p[GameProcess.DOMIK_KILLER_FIRST] < GameProcess.m_nKillerBottomPos);
        assertTrue("the cat falls into the barrel", cat.m_nY > 120);
        steps(10, 65);
        assertEquals(GameProcess.m_scene.m_nBottom - 20, cat.m_nY);
    }

    @Test
    public void aSapogThrownFromAnOpenWindowFallsToTheFence() {
        // The cat stands away from the window's column. nY = -1000 marks that no sapog has been
        // seen yet. The loop runs until the sapog has appeared and gone again, for at most 40
        // frames. Each visible frame must move it down while keeping it at or above the fence.
        short[] p = quietHouse();
        GameProcess.m_cat.m_sprite.setPosition(112, 148);
        // Window 2 (over the middle ledge) starts opening.
        GameProcess.m_nWindowIndex = 2;
        GameProcess.m_nWindowFrame = 0;
        GameProcess.m_nWinState = GameProcess.OBJECT_APPEAR;
        p[2] = 1;
        int nY = -1000;
        for (int i = 0; i < 40 && (nY == -1000 || p[GameProcess.DOMIK_SAPOG_VIS] != 0); i++) {
            step(65);
            if (p[GameProcess.DOMIK_SAPOG_VIS] != 0) {
                assertTrue(p[GameProcess.DOMIK_SAPOG_Y] > nY);
                if (nY == -1000) {
                    int[] rgb = new int[1];
                    Image.get(201).m_images[p[GameProcess.DOMIK_SAPOG_FRAME]].getRGB(rgb, 0, 1, 0, 0, 1, 1);
                    assertEquals("the sapog is drawn where its params put it", rgb[0] & 0xffffff,
                                 pixel(p[GameProcess.DOMIK_SAPOG_X] + 6, p[GameProcess.DOMIK_SAPOG_Y] + 6));
                }
                nY = p[GameProcess.DOMIK_SAPOG_Y];
                assertTrue(nY <= GameProcess.m_nFenceY);
            }
        }
        assertEquals(0, p[GameProcess.DOMIK_SAPOG_VIS]);
        // The last Y must lie within 16 pixels above m_nFenceY, and the cat must not have been
        // hit.
        assertTrue("it fell to the fence, at " + nY, nY > GameProcess.m_nFenceY - 16);
        assertEquals(GameProcess.LEVEL_CONTINUE, GameProcess.m_nCurrentLevelState);
    }

    @Test
    public void aWindowOpenWhenTheGameWasLeftIsClosedInTheNextGame() {
        // Window 2 is left open, with its update 5 s away, when the game goes back to the menu.
        quietHouse();
        GameProcess.m_nWindowIndex = 2;
        GameProcess.m_nWinState = GameProcess.OBJECT_VISIBLE;
        GameProcess.m_lNextWindowUpdate = GameProcess.m_lThisTickCount + 5000;
        enter(GameProcess.MENU);
        enter(GameProcess.NEW_GAME);
        GameProcess.m_lDogRespawn = FAR;
        short[] c = GameProcess.m_scene.m_catch;
        int nPtr = 0;
        // Catch records are five shorts each: x, y, then the id in the fifth. The scan finds
        // window 2's record so the cat can be set on that spot.
        while (c[nPtr + 4] != GameProcess.DOMIK_WIN_CATCH_ID_FIRST + 2) {
            nPtr += 5;
        }
        GameProcess.m_cat.m_sprite.setPosition(c[nPtr], c[nPtr + 1]);
        step(65);
        assertEquals("no level through a window drawn closed", GameProcess.LEVEL_CONTINUE, GameProcess.m_nCurrentLevelState);
    }

    @Test
    public void afterALifeLostInTheHouseTheKillersRiseAsBefore() {
        // Killer 1 is put at its top before the sapog hits.
        short[] p = quietHouse();
        int nTop = GameProcess.m_nKillerTopPos;
        int nBottom = GameProcess.m_nKillerBottomPos;
        // Killer 1 is up when a sapog lands on the cat; the life is taken when the kill wait runs out.
        p[GameProcess.DOMIK_KILLER_FIRST + 1] = (short)nTop;
        GameProcess.m_cat.m_sprite.setPosition(60, 148);
        p[GameProcess.DOMIK_SAPOG_X] = 60;
        p[GameProcess.DOMIK_SAPOG_Y] = 140;
        p[GameProcess.DOMIK_SAPOG_VIS] = 1;
        step(65);
        assertEquals(GameProcess.LEVEL_KILL_WAIT, GameProcess.m_nCurrentLevelState);
        // Twenty frames of 65 ms (1300 ms) end the kill wait, and a 0 ms frame loads GAME_MAIN
        // again with lives 3 - 1 = 2.
        steps(20, 65);
        step(0);
        assertEquals(GameProcess.GAME_MAIN, GameProcess.m_nState);
        assertEquals(2, GameProcess.m_nLives);
        assertEquals("both killers start at the bottom", nBottom, p[GameProcess.DOMIK_KILLER_FIRST + 1]);
        // Making killer 1 due at once, the test steps until it is visible, for at most 20 frames.
        // It must then stand at the top recorded before the life was lost.
        GameProcess.m_lKillerStateChange[1] = 0;
        for (int i = 0; i < 20 && GameProcess.m_nKillerState[1] != GameProcess.OBJECT_VISIBLE; i++) {
            step(65);
        }
        assertEquals("the killer rose to its first top", nTop, p[GameProcess.DOMIK_KILLER_FIRST + 1]);
        assertTrue(nTop < nBottom);
    }
}
