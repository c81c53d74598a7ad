/*
 * Drives the walking cat in the house (NEW_GAME) and the levels through the GameTestBase key and
 * step helpers. Positions are read from the loaded scene's five-short floor and catch records
 * rather than fixed numbers. floorBelow scans the floors, standAt puts the cat's feet on one, and
 * jump taps UP for a single step. footprintAt renders Monster.soles_draw into an offscreen image
 * and samples one pixel. The last tests call Monster.cat_process directly, advancing
 * m_lThisTickCount themselves before each call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The walking cat in the house and the levels, through doKey and draw: what it does there,
 * then its floor and catch rules. Positions come from the scene layouts.
 */
public class CatTest extends GameTestBase {
    static Sprite cat() {
        return GameProcess.m_cat.m_sprite;
    }

    /** The y of the highest floor at or below y whose span holds x. */
    static int floorBelow(int x, int y) {
        Scene s = GameProcess.m_scene;
        // 1000 is the result when no floor spans x at or below y. With floors at y 100 and 150
        // both spanning x, floorBelow(x, 120) gives 150.
        int nBest = 1000;
        for (int i = 0; i < s.m_shFloorCount * 5; i += 5) {
            if (s.m_floor[i + 1] >= y && s.m_floor[i + 1] < nBest && x >= s.m_floor[i] && x < s.m_floor[i] + s.m_floor[i + 2]) {
                nBest = s.m_floor[i + 1];
            }
        }
        return nBest;
    }

    /** Stands the cat with its centre at x on the floor below y. */
    static void standAt(int x, int y) {
        // Subtracting 10 centres a 20-px-wide cat on x, and the frame height puts its feet on the
        // floor.
        cat().setPosition(x - 10, floorBelow(x, y) - cat().m_nFrH);
    }

    static void jump() {
        press(UP);
        step(65);
        release(UP);
    }

    /** Whether a footprint is drawn at x on the footprint line. */
    static boolean footprintAt(int x) {
        // The image matches the 132x176 screen and starts black, so any non-black sample is a
        // drawn footprint.
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(132, 176);
        Graphics gr = img.getGraphics();
        gr.setColor(0);
        gr.fillRect(0, 0, 132, 176);
        Monster.soles_draw(gr);
        int[] rgb = new int[1];
        // (x & ~7) + 4 samples the middle of x's 8-px cell: for x = 70 that is 64 + 4 = 68, taken
        // 2 px above the scene bottom.
        img.getRGB(rgb, 0, 1, (x & ~7) + 4, GameProcess.m_scene.m_nBottom - 2, 1, 1);
        return (rgb[0] & 0xffffff) != 0;
    }

    @Test
    public void anOpenWindowTakesTheCatToALevel() {
        enter(GameProcess.NEW_GAME);
        // A window that opens, once the sapog it threw has fallen.
        for (int i = 0; i < 200 && GameProcess.m_nWinState != GameProcess.OBJECT_APPEAR; i++) {
            step(56);
        }
        for (int i = 0; i < 200 && (GameProcess.m_nWinState != GameProcess.OBJECT_VISIBLE
                                    || GameProcess.m_scene.m_params[GameProcess.DOMIK_SAPOG_VIS] != 0); i++) {
            step(56);
        }
        short[] c = GameProcess.m_scene.m_catch;
        int nPtr = 0;
        // The catch whose id is the first window id plus m_nWindowIndex is the open window. The
        // loop assumes such a record exists.
        while (c[nPtr + 4] != GameProcess.DOMIK_WIN_CATCH_ID_FIRST + GameProcess.m_nWindowIndex) {
            nPtr += 5;
        }
        // The cat stands under the catch's centre, on the floor at or below the catch's bottom
        // edge.
        standAt(c[nPtr] + c[nPtr + 2] / 2, c[nPtr + 1] + c[nPtr + 3]);
        jump();
        for (int i = 0; i < 20 && GameProcess.m_nState != GameProcess.GAME_SARATOV && GameProcess.m_nState != GameProcess.GAME_TV
                && GameProcess.m_nState != GameProcess.GAME_FISH && GameProcess.m_nState != GameProcess.GAME_SPIDER; i++) {
            step(56);
        }
        assertEquals("a level, entered by the window's catch", GameProcess.LEVEL_CONTINUE, GameProcess.m_nCurrentLevelState);
        // Any level state from GAME_SARATOV up counts, except the bonus level.
        assertTrue("in level " + GameProcess.m_nState, GameProcess.m_nState >= GameProcess.GAME_SARATOV
                   && GameProcess.m_nState != GameProcess.GAME_BONUS);
    }

    @Test
    public void catchingTheFifthMouseWins() {
        enter(GameProcess.GAME_SARATOV);
        // Hole 0 shows its mouse; four are caught already.
        short[] c = GameProcess.m_scene.m_catch;
        // Subtracting the first catch id from record 0's id gives that hole's mouse index.
        int nMouse = c[4] - GameProcess.SARATOV_CATCH_ID_FIRST;
        GameProcess.m_nKillerState[nMouse] = GameProcess.OBJECT_VISIBLE;
        // Long.MAX_VALUE puts the mouse's next state change as late as a long allows.
        GameProcess.m_lKillerStateChange[nMouse] = Long.MAX_VALUE;
        GameProcess.m_scene.m_params[nMouse] = 3;
        // Four mice already caught, so this catch makes five.
        GameProcess.m_nSaratovMouseCount = 4;
        standAt(c[0] + c[2] / 2, c[1] + c[3]);
        jump();
        play(10);
        assertEquals(5, GameProcess.m_nSaratovMouseCount);
        assertEquals(GameProcess.LEVEL_DONE, GameProcess.m_nCurrentLevelState);
    }

    @Test
    public void breakingTheFourthVaseWins() {
        enter(GameProcess.GAME_SPIDER);
        short[] p = GameProcess.m_scene.m_params;
        // Vases 0, 1 and 3 are hidden, which leaves vase 2 as the fourth to break.
        GameProcess.m_nKillerState[0] = GameProcess.m_nKillerState[1] = GameProcess.m_nKillerState[3] = GameProcess.OBJECT_HIDDEN;
        // Vase 2, on the chest's shelf, pushed to the left.
        int nRight = p[GameProcess.SPIDER_VASE_X_FIRST + 2] + p[GameProcess.SPIDER_VASE_CENTER_OFFSET_FIRST + 2]
                     + p[GameProcess.SPIDER_VASE_WIDTH] / 2;
        // standAt subtracts 10, so m_nX is nRight + 1 - collision x. The collision rectangle's
        // left edge therefore sits at nRight + 1, one pixel right of the vase.
        standAt(nRight + 1 - cat().m_nCollisionRectX + 10, p[GameProcess.SPIDER_VASE_Y_FIRST + 2]);
        press(LEFT);
        play(40);
        release(LEFT);
        assertEquals(GameProcess.LEVEL_DONE, GameProcess.m_nCurrentLevelState);
        assertEquals("vase 2 shows broken", 1, p[GameProcess.SPIDER_VASE_VISIBLE_BROKEN_FIRST + 2]);
    }

    @Test
    public void theCagePushedOffFreesTheBirdAndCatchingItWins() {
        enter(GameProcess.GAME_TV);
        short[] p = GameProcess.m_scene.m_params;
        int nCage = p[GameProcess.TV_CAGE_X] + p[GameProcess.TV_CAGE_X_OFFSET];
        // Here the collision rectangle's right edge ends at nCage - 1, just left of the cage. The
        // +1 on y lets floorBelow find the floor the cage rests on.
        standAt(nCage - 1 - cat().m_nCollisionRectWidth - cat().m_nCollisionRectX + 10, p[GameProcess.TV_CAGE_Y] + 1);
        press(RIGHT);
        for (int i = 0; i < 40 && GameProcess.m_nKillerState[GameProcess.TV_CAGE_STATE] != GameProcess.OBJECT_HIDDEN; i++) {
            step(65);
        }
        release(RIGHT);
        assertEquals("the cage fell", 1, p[GameProcess.TV_CAGE_BROKEN_VISIBLE]);
        // The bird flies off and can be caught once it has sat down.
        for (int i = 0; i < 300 && (GameProcess.m_bBirdFirstFly || GameProcess.m_nKillerState[GameProcess.TV_BIRD_STATE]
                                    != GameProcess.TV_BIRD_SIT); i++) {
            step(60);
        }
        // The cat's centre goes 7 px left of the bird's x, on the floor under the bird's bottom
        // edge.
        standAt(p[GameProcess.TV_BIRD_X] - 7, p[GameProcess.TV_BIRD_Y] + p[GameProcess.TV_BIRD_H]);
        press(RIGHT);
        play(40);
        assertEquals(GameProcess.LEVEL_DONE, GameProcess.m_nCurrentLevelState);
    }

    @Test
    public void theAquariumsFloorLeadsIntoTheAquarium() {
        enter(GameProcess.GAME_FISH);
        Scene s = GameProcess.m_scene;
        int nPtr = 0;
        while (s.m_floor[nPtr + 4] != GameProcess.FISH_AQUARIUM_FLOOR) {
            nPtr += 5;
        }
        // The cat's centre starts 6 px left of the aquarium floor's left edge, so walking right
        // steps onto it.
        standAt(s.m_floor[nPtr] - 6, s.m_floor[nPtr + 1]);
        press(RIGHT);
        for (int i = 0; i < 30 && GameProcess.m_nState == GameProcess.GAME_FISH; i++) {
            step(65);
        }
        release(RIGHT);
        steps(3, 0);
        assertEquals(GameProcess.GAME_AQUARIUM, GameProcess.m_nState);
        assertEquals("it swims at the surface", GameProcess.m_scene.m_nTop, GameProcess.m_swimCat.m_sprite.m_nY);
    }

    @Test
    public void theBroomSweepsTheFootprintsAndBonksTheCat() {
        enter(GameProcess.GAME_SARATOV);
        int nLives = GameProcess.m_nLives;
        int nBroomX = GameProcess.m_broom.m_sprite.m_nX;
        // The cat starts at x 70 on the bottom. Sixteen steps of walking left must leave prints at
        // both 70 and 30.
        standAt(70, GameProcess.m_scene.m_nBottom);
        press(LEFT);
        play(16);
        release(LEFT);
        assertTrue("footprints where it walked", footprintAt(70) && footprintAt(30));
        play(200);
        assertTrue("the broom came", GameProcess.m_broom.m_sprite.m_nX < nBroomX);
        // Once the broom has moved left from its start, the print at 70 must be gone and the cat
        // bonked.
        assertFalse("and swept on its way", footprintAt(70));
        assertEquals(GameProcess.LEVEL_KILL_WAIT, GameProcess.m_nCurrentLevelState);
        assertSame(GameProcess.m_imgBonk, GameProcess.m_imgBlink);
        steps(20, 65);
        assertEquals("a life is lost", nLives - 1, GameProcess.m_nLives);
        assertEquals(GameProcess.GAME_MAIN, GameProcess.m_nState);
    }

    @Test
    public void theKeypadWalksAndJumpsTheCatAsTheArrowsDo() {
        enter(GameProcess.GAME_SARATOV);
        standAt(40, GameProcess.m_scene.m_nBottom);
        // '6' walks right like RIGHT, and '1' jumps to the left.
        press('6');
        play(4);
        release('6');
        assertTrue("walked right", cat().m_nX > 30);
        int nX = cat().m_nX;
        press('1');
        play(3);
        release('1');
        // A y above bottom - 20 means the cat has left its standing height.
        assertTrue("jumps", cat().m_nY < GameProcess.m_scene.m_nBottom - 20);
        assertTrue("to the left", cat().m_nX < nX);
    }

    @Test
    public void theCatLandsOnAFloorAndDropsThroughItButNotThroughTheBottom() {
        enter(GameProcess.GAME_SARATOV);
        Scene s = GameProcess.m_scene;
        // The first floor above the bottom, with the cat let go 30 px above it.
        int nPtr = 0;
        // Floors at or below the scene bottom are skipped, to reach the first floor above it.
        while (s.m_floor[nPtr + 1] >= s.m_nBottom) {
            nPtr += 5;
        }
        int nX = s.m_floor[nPtr] + s.m_floor[nPtr + 2] / 2;
        int nY = s.m_floor[nPtr + 1];
        // The cat starts 30 px above its standing height on that floor's midpoint.
        cat().setPosition(nX - 10, nY - 20 - 30);
        play(10);
        assertEquals("stands on the floor", nY - 20, cat().m_nY);
        // The state is taken modulo CAT_RIGHT so the check does not depend on which way the cat
        // faces.
        assertEquals(Monster.CAT_STAND, GameProcess.m_cat.getState(255) % Monster.CAT_RIGHT);
        press(DOWN);
        step(65);
        release(DOWN);
        play(20);
        // nY + 1 makes floorBelow skip the floor the cat stood on.
        assertEquals("dropped to the floor below", floorBelow(nX, nY + 1) - 20, cat().m_nY);
        press(DOWN);
        play(10);
        release(DOWN);
        assertEquals("the bottom holds", s.m_nBottom - 20, cat().m_nY);
    }

    @Test
    public void aRefusedFloorDoesNotHoldTheCatThatThenDropsOutOfTheScene() {
        enter(GameProcess.GAME_FISH);
        Scene s = GameProcess.m_scene;
        Monster m = GameProcess.m_cat;
        int nPtr = 0;
        while (s.m_floor[nPtr + 4] != GameProcess.FISH_AQUARIUM_FLOOR) {
            nPtr += 5;
        }
        // The cat starts at the bottom, 20 px left of the aquarium floor. One cat_process call
        // with 65 added to the tick count must keep it there.
        m.m_sprite.setPosition(s.m_floor[nPtr] - 20, s.m_nBottom - 20);
        GameProcess.m_lThisTickCount += 65;
        assertTrue(m.cat_process());
        assertEquals("held by the floor beside it", s.m_nBottom - 20, m.m_sprite.m_nY);
        m.m_sprite.setPosition(s.m_floor[nPtr] + s.m_floor[nPtr + 2] / 2 - 10, s.m_floor[nPtr + 1] - 20);
        int n = 0;
        do {
            GameProcess.m_lThisTickCount += 65;
        } while (++n < 20 && m.cat_process());
        assertTrue("fell through", n < 20);
        // Within CAT_MAX_VY of the bottom allows for one frame's fall past it.
        assertEquals(s.m_nBottom, m.m_sprite.m_nY, Monster.CAT_MAX_VY);
    }

    @Test
    public void aJumpingCatClingsToACatchUntilDownLetsGo() {
        enter(GameProcess.GAME_SARATOV);
        short[] c = GameProcess.m_scene.m_catch;
        // Entries 5 to 9 are the second catch record, and the cat stands under its centre.
        int nX = c[5] + c[7] / 2;
        int nFloor = floorBelow(nX, c[6] + c[8]);
        standAt(nX, nFloor);
        // Up held on does not jump again, nor down held on drop through the floor below.
        press(UP);
        play(3);
        // After three steps of UP the cat has reached the catch. Ten more steps with UP still held
        // must not move it.
        int nY = cat().m_nY;
        play(10);
        release(UP);
        assertEquals(Monster.CAT_CLING, GameProcess.m_cat.getState(255) % Monster.CAT_RIGHT);
        assertEquals("it stays", nY, cat().m_nY);
        assertTrue(cat().collidesWith(c[5], c[6], c[7], c[8]));
        press(DOWN);
        play(10);
        release(DOWN);
        // DOWN lets go of the catch. The cat drops back onto nFloor, not through it.
        assertEquals("back on its floor", nFloor - 20, cat().m_nY);
    }
}
