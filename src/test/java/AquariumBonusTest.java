/*
 * Drives the aquarium and bonus levels through the GameTestBase helpers enter, press, release,
 * step, steps and play, then checks GameProcess's static state: score, lives, level state, game
 * state and sprite positions. Each test begins by entering its level. It then edits that shared
 * state directly (clearing fish slots, moving sprites, writing scene params) so that one situation
 * comes up within a few steps. enterBonus lays out the bonus scene's params before any step runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The aquarium (swimming cat, fish, electric fish) and the bonus level (bad cats, kitty), through
 * doKey and draw.
 */
public class AquariumBonusTest extends GameTestBase {
    static Sprite swimCat() {
        return GameProcess.m_swimCat.m_sprite;
    }

    /**
     * Enters the bonus level with every heart full and the arrow far up-left of the screen, a
     * hundred frames away from the floors.
     */
    static void enterBonus() {
        enter(GameProcess.GAME_BONUS);
        short[] p = GameProcess.m_scene.m_params;
        int nHearts = GameProcess.m_nBonusHearts;
        // The first nHearts params are set to 1 and the next nHearts to 0. The two params right
        // after them get -200. With three hearts, for example, p[0..2] = 1, p[3..5] = 0 and p[6] =
        // p[7] = -200.
        for (int i = 0; i < nHearts; i++) {
            p[i] = 1;
            p[nHearts + i] = 0;
        }
        p[nHearts << 1] = p[(nHearts << 1) + 1] = -200;
    }

    @Test
    public void eatingTheLastFishWins() {
        enter(GameProcess.GAME_AQUARIUM);
        // One ordinary fish is left, just to the right of the cat.
        for (int i = 1; i < GameProcess.m_nFishCount; i++) {
            GameProcess.m_fish[i] = null;
        }
        // The cat's frame width plus 4 px puts the fish just past the cat's right edge, 2 px
        // lower, so walking right reaches it.
        GameProcess.m_fish[0].m_sprite.setPosition(swimCat().m_nX + swimCat().m_nFrW + 4, swimCat().m_nY + 2);
        int nScore = GameProcess.m_nScore;
        press(RIGHT);
        play(20, 70);
        release(RIGHT);
        assertEquals("+" + GameProcess.m_fishScore[0], GameProcess.m_strQuickScore);
        // The score must rise by at least the fish's points plus 100, so winning adds something
        // beyond the fish alone.
        assertTrue(GameProcess.m_nScore >= nScore + GameProcess.m_fishScore[0] + 100);
        assertEquals(GameProcess.LEVEL_DONE, GameProcess.m_nCurrentLevelState);
        assertEquals("facing right", 4, GameProcess.m_swimCat.m_nState);
    }

    @Test
    public void reachingTheKittyDoublesTheScoreAndAddsALife() {
        enterBonus();
        GameProcess.m_nScore = 1200;
        // The cat on the top level, left of the kitty.
        int nTop = GameProcess.m_nBonusLevY[GameProcess.m_nBonusLevels - 1];
        Sprite kitty = GameProcess.m_kitty.m_sprite;
        step(70);
        assertEquals("the kitty waits on the top level", nTop, kitty.m_nY + kitty.m_nFrH);
        // nTop - 20 stands a 20-px-tall cat on the top level, 30 px left of the kitty.
        GameProcess.m_cat.m_sprite.setPosition(kitty.m_nX - 30, nTop - 20);
        press(RIGHT);
        play(20, 65);
        release(RIGHT);
        assertEquals(GameProcess.LEVEL_DONE, GameProcess.m_nCurrentLevelState);
        // 1200 doubled gives 2400, and the shown score text records the doubling. Lives rise from
        // the starting 3 to 4.
        assertEquals("1200x2", GameProcess.m_strScore);
        assertEquals(2400, GameProcess.m_nScore);
        assertEquals(4, GameProcess.m_nLives);
        assertEquals(5, GameProcess.m_cat.getState(255));
    }

    @Test
    public void aBadCatPushesTheCatDownToTheLevelBelow() {
        enterBonus();
        Sprite bad = GameProcess.m_mcat[0].m_sprite;
        // Bad cat 0 stands on level index 1, checked by its feet (y plus frame height).
        int nLevel = GameProcess.m_nBonusLevY[1];
        assertEquals(nLevel, bad.m_nY + bad.m_nFrH);
        step(70);
        int nX = bad.m_nX;
        step(70);
        assertTrue("it walks", bad.m_nX != nX);
        // The cat is dropped onto the bad cat's x on the same level. It must end 20 px above level
        // 0, standing on the level below.
        GameProcess.m_cat.m_sprite.setPosition(bad.m_nX, nLevel - 20);
        play(15, 65);
        assertEquals(GameProcess.m_nBonusLevY[0] - 20, GameProcess.m_cat.m_sprite.m_nY);
    }

    @Test
    public void theElectricFishOfAnEatenFishIsPlacedInsideTheWater() {
        // The entry is repeated 60 times, so any difference in where the electric fish appears is
        // checked many times.
        for (int i = 0; i < 60; i++) {
            enter(GameProcess.GAME_AQUARIUM);
            // A fish placed on the cat is eaten within one step, which leaves its slot null.
            GameProcess.m_fish[0].m_sprite.setPosition(swimCat().m_nX, swimCat().m_nY);
            step(70);
            assertEquals(null, GameProcess.m_fish[0]);
            Sprite el = GameProcess.m_elFish[0].m_sprite;
            assertTrue("x " + el.m_nX, el.m_nX >= GameProcess.m_scene.m_nLeft
                       && el.m_nX + el.m_nFrW <= GameProcess.m_scene.m_nRight);
        }
    }

    @Test
    public void anElectricFishShocksTheCat() {
        enter(GameProcess.GAME_AQUARIUM);
        // Fish 0 is removed so that only the electric fish meets the cat.
        GameProcess.m_fish[0] = null;
        GameProcess.m_elFish[0].m_sprite.setPosition(swimCat().m_nX, swimCat().m_nY);
        step(70);
        assertEquals(GameProcess.LEVEL_KILL_WAIT, GameProcess.m_nCurrentLevelState);
        assertSame(Image.get(GameProcess.ZAP_FILE), GameProcess.m_imgBlink);
        steps(20, 70);
        // One life is lost, from 3 to 2.
        assertEquals(2, GameProcess.m_nLives);
        assertEquals(GameProcess.GAME_MAIN, GameProcess.m_nState);
    }

    @Test
    public void theCatBreathesAtTheSurfaceAndDrownsBelowIt() {
        enter(GameProcess.GAME_AQUARIUM);
        // No fish to meet.
        GameProcess.m_nFishCount = 0;
        // m_nKillerPos serves here as the air gauge: it must fall while the cat is at the surface
        // and rise once it has dived.
        GameProcess.m_nKillerPos = 100;
        steps(10, 70);
        assertTrue("air at the surface", GameProcess.m_nKillerPos < 100);
        press(DOWN);
        steps(5, 70);
        release(DOWN);
        assertTrue("it dived", swimCat().m_nY > GameProcess.m_scene.m_nTop);
        int nAir = GameProcess.m_nKillerPos;
        steps(5, 70);
        assertTrue("no air below", GameProcess.m_nKillerPos > nAir);
        // 250 is far enough along that ten more steps put the cat in state 1.
        GameProcess.m_nKillerPos = 250;
        steps(10, 70);
        assertEquals("drowning", 1, GameProcess.m_swimCat.m_nState);
        // The loop is bounded at 100 steps in case the level never ends.
        for (int i = 0; i < 100 && GameProcess.m_nState == GameProcess.GAME_AQUARIUM; i++) {
            step(70);
        }
        assertEquals(2, GameProcess.m_nLives);
    }

    @Test
    public void fallingOutOfTheBonusLevelReturnsHomeWithNoPenalty() {
        enterBonus();
        int nScore = GameProcess.m_nScore;
        // m_bBonus is set so the test can check that the fall clears it.
        GameProcess.m_bBonus = true;
        // The bottom floor's heart empties under the cat.
        GameProcess.m_scene.m_params[0] = 0;
        for (int i = 0; i < 30 && GameProcess.m_nState == GameProcess.GAME_BONUS; i++) {
            step(65);
        }
        // 176 is the screen height, so the cat has fallen out below it.
        assertTrue(GameProcess.m_cat.m_sprite.m_nY > 176);
        steps(2, 0);
        assertEquals(GameProcess.GAME_MAIN, GameProcess.m_nState);
        assertEquals(3, GameProcess.m_nLives);
        assertEquals(nScore, GameProcess.m_nScore);
        assertFalse(GameProcess.m_bBonus);
    }
}
