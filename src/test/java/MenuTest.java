/*
 * Drives the menus through the base class's key helpers and checks the static state of GameProcess
 * after each key: the current control, its selected item and text, the sound options and the
 * high-score table. Each test begins on the main control with a zero score, and the score is
 * zeroed again afterwards. A key changes the control at once. Starting a game or going back to the
 * menu only queues a switch, which load() then draws until it is done. table() and
 * GameProcess.load() set up and read back the saved high scores and options.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The menus as the keys reach them: arrows -1/-2, FIRE -5, clear -8, soft keys -6/-7, digits.
 */
public class MenuTest extends GameTestBase {
    /**
     * The assertion stops a test early if entering MENU does not land on the main control, so
     * later key checks start from a known item.
     */
    @Before
    public void toMainMenu() {
        GameProcess.m_nScore = 0;
        enter(GameProcess.MENU);
        assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nCurrentControl);
    }

    @After
    public void clearScore() {
        GameProcess.m_nScore = 0;
    }

    /**
     * Indexes m_cControls by the current control number, so the result always follows the last key
     * that switched controls.
     */
    static Control control() {
        return GameProcess.m_cControls[GameProcess.m_nCurrentControl];
    }

    /** Draws until a queued switch has loaded. */
    static void load() {
        // Allows up to six frames, two more than enter() allows. Each frame is 0 ms long, so
        // loading never moves the game clock, and the loop stops as soon as the state leaves
        // STATE_START_GAME.
        for (int i = 0; i < 6 && GameProcess.m_nState == GameProcess.STATE_START_GAME; i++) {
            step(0);
        }
    }

    /**
     * Replaces both arrays. Passing null before GameProcess.load() means any table checked
     * afterwards was read back by load().
     */
    static void table(String[] names, int[] scores) {
        GameProcess.m_sHiScores = names;
        GameProcess.m_nHiScores = scores;
    }

    /** The screen as draw() leaves it. */
    static int[] screen() {
        // A new image on each call lets two screens be kept and compared as separate arrays.
        // 132x176 is the size of the headless device.
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(132, 176);
        Game.m_gameProcess.draw(img.getGraphics());
        int[] rgb = new int[132 * 176];
        img.getRGB(rgb, 0, 132, 0, 0, 132, 176);
        return rgb;
    }

    @Test
    public void everyMainMenuItemOpensItsControlAndBackReturnsWithItSelected() {
        // Main item i opens control i + 1 and CLEAR returns with i still selected. Item 5 is the
        // last: DOWN from it wraps to 0, and UP from 0 wraps back to 5.
        for (int i = 0; i < 5; i++) {
            assertEquals(i, control().m_nSelected);
            key(FIRE);
            assertEquals(i + 1, GameProcess.m_nCurrentControl);
            key(CLEAR);
            assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nCurrentControl);
            assertEquals(i, control().m_nSelected);
            key(DOWN);
        }
        assertEquals(5, control().m_nSelected);
        key(DOWN);
        assertEquals("the selection wraps", 0, control().m_nSelected);
        key(UP);
        assertEquals(5, control().m_nSelected);
    }

    @Test
    public void softKeysSelectAndGoBack() {
        // Two DOWNs select item 2. SOFT_LEFT opens it as FIRE does, and SOFT_RIGHT goes back as
        // CLEAR does.
        key(DOWN);
        key(DOWN);
        key(SOFT_LEFT);
        assertEquals(GameProcess.CONTROL_HISCORE, GameProcess.m_nCurrentControl);
        key(SOFT_RIGHT);
        assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nCurrentControl);
        assertEquals(2, control().m_nSelected);
    }

    @Test
    public void difficultyStartsTheHouseAtTheChosenLevel() {
        // FIRE on item 0 opens the difficulty list, and two DOWNs select level 2. Starting the
        // game must then set complication 2 over easy()'s 0, reset lives to START_LIVES and zero
        // the score.
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        load();
        assertEquals(GameProcess.GAME_FIRST, GameProcess.m_nState);
        assertEquals(2, GameProcess.m_nComplication);
        assertEquals(GameProcess.START_LIVES, GameProcess.m_nLives);
        assertEquals(0, GameProcess.m_nScore);
    }

    @Test
    public void optionsApplyOnBackAndAreSaved() {
        // FIRE toggles check 0 (music), and DOWN then FIRE toggles check 1 (sound). Restoring the
        // old values in memory before GameProcess.load() proves that the toggled values came back
        // from the store.
        boolean bMusic = GameProcess.m_bMusic;
        boolean bSound = GameProcess.m_bSound;
        key(DOWN);
        key(FIRE);
        assertEquals(GameProcess.CONTROL_OPTIONS, GameProcess.m_nCurrentControl);
        assertEquals(bMusic, control().m_bChecks[0]);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        assertEquals(!bMusic, control().m_bChecks[0]);
        assertEquals(!bSound, control().m_bChecks[1]);
        assertEquals("nothing applies before leaving", bMusic, GameProcess.m_bMusic);
        assertEquals(bSound, GameProcess.m_bSound);
        key(SOFT_RIGHT);
        assertEquals(!bMusic, GameProcess.m_bMusic);
        assertEquals(!bSound, GameProcess.m_bSound);
        GameProcess.m_bMusic = bMusic;
        GameProcess.m_bSound = bSound;
        GameProcess.load();
        assertEquals("the record store keeps them", !bMusic, GameProcess.m_bMusic);
        assertEquals(!bSound, GameProcess.m_bSound);
    }

    @Test
    public void aboutAndHelpScroll() {
        // The main selection is set to i - 1 because main item n opens control n + 1. After thirty
        // DOWNs the next DOWN must change nothing, so thirty presses have to reach the last line.
        for (int i = GameProcess.CONTROL_ABOUT; i <= GameProcess.CONTROL_HELP; i++) {
            GameProcess.m_cControls[GameProcess.CONTROL_MAIN].m_nSelected = i - 1;
            key(FIRE);
            assertEquals(i, GameProcess.m_nCurrentControl);
            int[] top = screen();
            key(UP);
            assertArrayEquals("no scrolling above the first line", top, screen());
            key(DOWN);
            assertFalse("down scrolls", java.util.Arrays.equals(top, screen()));
            for (int n = 0; n < 30; n++) {
                key(DOWN);
            }
            int[] bottom = screen();
            key(DOWN);
            assertArrayEquals("no scrolling past the last line", bottom, screen());
            for (int n = 0; n < 30; n++) {
                key(UP);
            }
            assertArrayEquals(top, screen());
            key(CLEAR);
        }
    }

    @Test
    public void pauseContinuesOrGoesToTheMainMenu() {
        // SOFT_LEFT pauses the game. FIRE on the first of the three items continues, and so does
        // CLEAR. The second item, DOWN then FIRE, queues the switch to the menu that load()
        // completes.
        enter(GameProcess.NEW_GAME);
        key(SOFT_LEFT);
        assertEquals(GameProcess.LEVEL_PAUSE, GameProcess.m_nCurrentLevelState);
        assertEquals(GameProcess.CONTROL_PAUSE, GameProcess.m_nCurrentControl);
        assertTrue("pause stops the game clock", GameProcess.m_bFreezeTime);
        assertEquals(3, control().m_sItems.length);
        key(FIRE);
        assertEquals(GameProcess.LEVEL_CONTINUE, GameProcess.m_nCurrentLevelState);
        assertFalse(GameProcess.m_bFreezeTime);
        assertEquals(GameProcess.GAME_FIRST, GameProcess.m_nState);
        key(SOFT_LEFT);
        key(CLEAR);
        assertEquals(GameProcess.LEVEL_CONTINUE, GameProcess.m_nCurrentLevelState);
        assertFalse("back restarts the game clock", GameProcess.m_bFreezeTime);
        key(SOFT_LEFT);
        key(DOWN);
        key(FIRE);
        load();
        assertEquals(GameProcess.MENU, GameProcess.m_nState);
        assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nCurrentControl);
    }

    @Test
    public void pausingDuringTheKillWaitStillCostsTheLife() {
        // endLevel(false) starts the kill wait, and one 100 ms frame runs it. While the game is
        // paused, twenty frames leave it still waiting. After continuing, ten more frames finish
        // it: GAME_MAIN restarts with lives 3 - 1 = 2.
        enter(GameProcess.NEW_GAME);
        GameProcess.endLevel(false);
        step(100);
        key(SOFT_LEFT);
        steps(20, 100);
        key(FIRE);
        assertEquals(GameProcess.LEVEL_KILL_WAIT, GameProcess.m_nCurrentLevelState);
        steps(10, 100);
        load();
        assertEquals(GameProcess.GAME_MAIN, GameProcess.m_nState);
        assertEquals(2, GameProcess.m_nLives);
    }

    @Test
    public void nameEntryAfterGameOverTypesMultiTapAndSavesTheTable() {
        // The table is full, and 350 falls between 400 and 300. One life and LEVEL_KILL end the
        // game within the next frames, which leads through the menu to name entry.
        table(new String[] {"ann", "bob", "cid", "dan", "eve"}, new int[] {500, 400, 300, 200, 100});
        enter(GameProcess.NEW_GAME);
        GameProcess.m_nScore = 350;
        GameProcess.m_nLives = 1;
        GameProcess.m_nCurrentLevelState = GameProcess.LEVEL_KILL;
        for (int i = 0; i < 4 && GameProcess.m_nState != GameProcess.MENU; i++) {
            step(0);
            load();
        }
        assertEquals(GameProcess.MENU, GameProcess.m_nState);
        assertEquals(GameProcess.CONTROL_INPUT_NAME, GameProcess.m_nCurrentControl);
        // Multi-tap: '8' then '6' give "tm". Two more '6' presses soon after cycle m, n, o, giving
        // "to". After the 1100 ms frame, '6' adds a new "m". '9' and '2' add "w" and "a". CLEAR
        // and SOFT_RIGHT each delete one letter, so "tomwa" becomes "tom".
        key('8');
        key('6');
        assertEquals("tm", control().m_sItems[0]);
        key('6');
        key('6');
        assertEquals("the same key soon after cycles the letter", "to", control().m_sItems[0]);
        step(1100);
        key('6');
        assertEquals("later it starts a new letter", "tom", control().m_sItems[0]);
        key('9');
        key('2');
        assertEquals("another key starts a new letter", "tomwa", control().m_sItems[0]);
        key(CLEAR);
        key(SOFT_RIGHT);
        assertEquals("clear and the back soft key delete", "tom", control().m_sItems[0]);
        // SOFT_LEFT confirms the name. "tom" lands at item 2 and the lowest entry, eve, drops out
        // of the five.
        key(SOFT_LEFT);
        assertEquals(GameProcess.CONTROL_HISCORE, GameProcess.m_nCurrentControl);
        assertEquals("tom: 350", control().m_sItems[2]);
        table(null, null);
        GameProcess.load();
        assertArrayEquals(new String[] {"ann", "bob", "tom", "cid", "dan"}, GameProcess.m_sHiScores);
        assertArrayEquals(new int[] {500, 400, 350, 300, 200}, GameProcess.m_nHiScores);
    }

    @Test
    public void anEmptyNameEntersNoScore() {
        table(new String[] {"ann", "bob", "cid", "dan", "eve"}, new int[] {500, 400, 300, 200, 100});
        GameProcess.m_nScore = 350;
        // With no game played, name entry is opened directly with an empty name. Confirming it
        // still shows the table but leaves both arrays as they were.
        GameProcess.m_nCurrentControl = GameProcess.CONTROL_INPUT_NAME;
        control().m_sItems[0] = "";
        key(SOFT_LEFT);
        assertEquals(GameProcess.CONTROL_HISCORE, GameProcess.m_nCurrentControl);
        assertArrayEquals(new String[] {"ann", "bob", "cid", "dan", "eve"}, GameProcess.m_sHiScores);
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, GameProcess.m_nHiScores);
    }

    @Test
    public void hiScoresKeepScoreOrderAndDropAScoreThatBeatsNone() {
        // A score of 400 that ties bob's goes after him. A score of 0 beats no entry, since the
        // last score is also 0, and is dropped. The null name shifted to item 4 is listed as
        // "---".
        table(new String[] {"ann", "bob", "cid", null, null}, new int[] {500, 400, 300, 0, 0});
        GameProcess.addHiScore("tie", 400);
        GameProcess.addHiScore("low", 0);
        assertArrayEquals(new String[] {"ann", "bob", "tie", "cid", null}, GameProcess.m_sHiScores);
        assertArrayEquals(new int[] {500, 400, 400, 300, 0}, GameProcess.m_nHiScores);
        assertEquals("---", GameProcess.m_cControls[GameProcess.CONTROL_HISCORE].m_sItems[4]);
    }
}
