/*
 * Runs the whole game on one canvas: a single animation thread calls draw once per frame, and draw
 * dispatches on m_nState to the splash, the stepwise loading, the menu or one scene's logic and
 * painting, then advances the game clock m_lThisTickCount unless time is frozen. Key and command
 * events go through doKey, which drives either the menu controls or the cat. A scene change is a
 * two-step handshake: startGame only records the target, and draw shows the loading sprite for one
 * frame and calls loadStartGame on the next, which frees the old scene's objects, loads the new
 * one from the packs and sets up its per-scene state. Nearly all state is static and shared,
 * including scratch fields l_sh* that many methods overwrite, and m_scene.m_params that each scene
 * uses as its own named slots. Sound and hi-score settings are kept in a record store through load
 * and save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;

public class GameProcess extends GameCanvas implements CommandListener, Runnable {
    /*---------------------------- SOUND CODE -------------------------------*/
    /* Sound */
    static String[] m_names = {"/bg.mid", "/start.mid", "/die.mid", "/cpl.mid", "/pick.mid"};
    /**
     * MIME type handed to Manager.createPlayer for each sound; like every sound array here it is
     * indexed by the SOUND_* constants.
     */
    static String[] m_formats = {"audio/midi", "audio/midi", "audio/midi","audio/midi", "audio/midi"};
    /**
     * Loop count per sound: in MMAPI -1 loops without end, so only the background music repeats
     * while the others play once.
     */
    static int[] m_counts = {-1, 1, 1, 1, 1};
    /**
     * Only one Player exists at a time, because playSound stops the current one before creating
     * the next.
     */
    static javax.microedition.media.Player m_curSound;
    /**
     * Raw bytes of each sound kept in memory, so a Player is built from a ByteArrayInputStream
     * without reopening the resource each time.
     */
    static
    byte[][] m_sounds;
    /**
     * Buffer size allocated for each sound and the number of bytes read into it, so each entry
     * tracks the length of the matching resource.
     */
    static int[] m_sizes = {5867, 610, 332, 1091, 284};
    /**
     * -1 while nothing plays; set only after a Player has started, cleared by stopSound.
     */
    static int m_nCurrentSound = -1;
    static final int SOUND_COUNT = 5;
    /**
     * Index 0 is the only sound governed by the music option; every other index is governed by the
     * sound option, as playSound tests.
     */
    static final int SOUND_BACKGROUND = 0;
    static final int SOUND_START = 1;
    static final int SOUND_DIE = 2;
    static final int SOUND_COMPLETE = 3;
    static final int SOUND_PICK = 4;

    /**
     * Reads every sound into m_sounds in one pass; an exception at any sound ends the loop and is
     * swallowed, so that sound and the ones after it stay unloaded.
     */
    static void initSound() throws Exception {
        try {
            m_sounds = new byte[m_names.length][];
            for (int nSound = 0; nSound < m_names.length; nSound++) {
                // Each resource is opened by absolute path through a class's getResourceAsStream,
                // so the paths start at the root of the jar.
                InputStream is = "L".getClass().getResourceAsStream(m_names[nSound]);
                m_sounds[nSound] = new byte[m_sizes[nSound]];
                is.read(m_sounds[nSound]);
                is.close();
            }
            // Clears the current player state so the first playSound starts from nothing.
            m_curSound = null;
            m_nCurrentSound = -1;
        } catch (Exception ex) {}
    }

    /**
     * Starts one sound after checking the options: index 0 needs m_bMusic, all others need
     * m_bSound. Because the previous player is stopped first, a pick or death sound during the
     * menu cuts the background music off, and resetSound is what restarts it later.
     */
    static void playSound(int nSound) {
        try {
            if (nSound == 0 && !m_bMusic) {
                return;
            }
            if (nSound != 0 && !m_bSound) {
                return;
            }
            // Stopping first keeps at most one player alive, which also means sound effects and
            // music never overlap.
            stopSound();
            m_curSound = Manager.createPlayer(new ByteArrayInputStream(m_sounds
                    [nSound]), m_formats[nSound]);
            // The loop count comes from m_counts, so only the background index loops.
            m_curSound.setLoopCount(m_counts[nSound]);
            m_curSound.start();
            // Recorded after start so a failure in createPlayer or start leaves the index at -1
            // from stopSound.
            m_nCurrentSound = nSound;
        } catch (Exception ex) {}
    }

    /**
     * Stops and drops the current player; an exception from stop is ignored so the reference and
     * index are still cleared.
     */
    static void stopSound() {
        if (m_curSound != null) {
            try {
                m_curSound.stop();
            } catch (Exception ex) {}
        }
        m_nCurrentSound = -1;
        m_curSound = null;
    }

    /**
     * Stops whatever plays and starts the background music only in the MENU or SPLASH_SCENE states
     * with music on; during a scene or while STATE_START_GAME is pending it just leaves silence.
     */
    static void resetSound() {
        stopSound();
        // SPLASH_SCENE equals GAME_OVER (both 8), so this test is true in either state.
        if (m_bMusic && (m_nState == MENU || m_nState == SPLASH_SCENE)) {
            playSound(SOUND_BACKGROUND);
        }
    }
    /*---------------------------- SOUND CODE -------------------------------*/
    /* Time */
    static long m_lCurrentTime;
    /**
     * Wall-clock time of the previous frame; it stays 0 until the first frame, which start()
     * relies on.
     */
    static long m_lLastTime;
    /**
     * While true, run() keeps updating m_lLastTime but adds nothing to m_lThisTickCount, so every
     * timer measured in game time pauses.
     */
    static boolean m_bFreezeTime;
    /**
     * Milliseconds slept after each frame; the real frame period is this plus the draw time.
     */
    static final int FRAME_TIME = 40;

    /**
     * Freezing stops the game clock; unfreezing resets m_lLastTime to now so the frozen span is
     * never added. Example: frozen for 3000 ms during a load, the next frame adds only the few ms
     * since the unfreeze.
     */
    static void freezeTime(boolean bFreeze) {
        m_bFreezeTime = bFreeze;
        if (!m_bFreezeTime) {
            m_lLastTime = System.currentTimeMillis();
        }
    }

    /* Game */
    protected static int l_nGotoGame;

    /**
     * Ignores its argument and quits the application through Game.m_game.
     */
    static void stopGame(boolean bSuccess) {
        Game.m_game.quitApp();
    }
    /* Level progress */
    static final int NEW_GAME = -1;
    /**
     * GAME_FIRST and GAME_MAIN are both 0, the house scene; scene ids double as entry numbers in
     * scn.pak through loadScene((short)nGame).
     */
    static final int GAME_FIRST = 0;
    static final int GAME_MAIN = 0;
    static final int GAME_AQUARIUM = 1;
    static final int GAME_SARATOV = 2;
    static final int GAME_TV = 3;
    static final int GAME_BONUS = 4;
    static final int GAME_DOG = 5;
    static final int GAME_FISH = 6;
    static final int GAME_SPIDER = 7;
    /**
     * GAME_FIRST..GAME_LAST is the range loadStartGame treats as playable scenes; other ids take
     * its menu or game-over branch.
     */
    static final int GAME_LAST = 7;
    /**
     * GAME_OVER and SPLASH_SCENE share the value 8, so a test against either one also matches the
     * other.
     */
    static final int GAME_OVER = 8;
    static final int KILL_SCENE = 9;
    static final int SPLASH_SCENE = 8;
    static final int KILL_WAIT = 30;
    static final int SUCCESS_WAIT = 31;
    /**
     * Kept far outside 0..9 so the menu never collides with a scene id or a LEVEL_GOTO offset.
     */
    static final int MENU = 50;
    /**
     * Held while loadStartGame runs; draw leaves the screen uncleared in this state so the
     * previous frame stays visible.
     */
    static final int STATE_WAIT = 100;
    /**
     * While in this state draw runs one loadIteration step per frame.
     */
    static final int STATE_LOADING = 101;
    static final int STATE_UNLOAD = 102;
    static final int STATE_SPLASH = 80;
    /**
     * The two-frame scene-change state set by startGame; see the draw case for it.
     */
    static final int STATE_START_GAME = 200;
    static final int EXIT_WINDOW_CATCH = 100;
    /* Common level code */
    static final int LEVEL_KILL_WAIT_TIME = 1000;
    /**
     * Milliseconds the rising win score stays up before the next scene loads.
     */
    static final int LEVEL_SHOW_SCORE_TIME = 3000;
    /**
     * Pixels the win score rises per frame in LEVEL_DONE.
     */
    static final int SCORE_SPEED = 10;
    /**
     * The LEVEL_* values are sub-states of a scene in m_nCurrentLevelState, read by levelSwitch
     * once per frame after the scene has painted.
     */
    static final int LEVEL_CONTINUE = 0;
    static final int LEVEL_KILL = 1;
    static final int LEVEL_KILL_WAIT = 2;
    static final int LEVEL_DONE = 3;
    static final int LEVEL_EXIT = 4;
    /**
     * Base of an open range: LEVEL_GOTO + scene id requests that scene. LEVEL_GOTO + GAME_AQUARIUM
     * equals LEVEL_PAUSE and levelSwitch matches the pause case first, so the aquarium is entered
     * only through a direct startGame from the fish scene.
     */
    static final int LEVEL_GOTO = 5;
    static final int LEVEL_PAUSE = 6;
    /**
     * Milliseconds between show and hide of the blinking death image.
     */
    static final int IMAGE_BLINK_TIME = 100;
    /**
     * Deadline for the kill wait or the win display; 0 means not yet set, and levelSwitch sets it
     * on the first frame of that sub-state.
     */
    static long m_lLevelWaitEnd;
    /**
     * Current sub-state of the running scene; the scene process functions return early unless it
     * is LEVEL_CONTINUE.
     */
    static int m_nCurrentLevelState;
    // The level state that the pause menu covers; Continue and Back return to it.
    static int m_nPausedLevelState;
    /**
     * In the house it holds the total score as digits (set by setScore); after a win it holds the
     * gain such as "+250"; after the bonus it holds e.g. "1200x2".
     */
    static String m_strScore;
    /**
     * Y of the rising win score; starts at 176 and moves up each frame.
     */
    static int m_nScoreY;
    /**
     * Image drawn blinking over the cat during the kill wait; null means nothing is drawn there.
     */
    static Image m_imgBlink;
    /**
     * Frame of m_imgBlink to draw; reset to 0 by loadStartGame and picked by facing in the
     * aquarium.
     */
    static int m_nBlinkImageFrame;
    /**
     * Current blink phase: true draws the image this frame.
     */
    static boolean m_bBlink;
    /**
     * Game time of the next blink phase toggle.
     */
    static long m_lNextBlink;
    static int m_nBlinkX;
    static int m_nBlinkY;
    /**
     * Game time from which endLevel measures how fast a scene was won.
     */
    static long m_lScoreStart;

    /**
     * Adds the points to the score at once and shows "+N" at the given point until
     * QUICK_SCORE_SHOW_TIME ms of game time pass; levelSwitch draws it and clears it. Example: 50
     * points at tick 10000 stays visible until tick 10500. m_strScore is not changed here.
     */
    static void showQuickScore(int nScore, int nX, int nY) {
        m_nScore += nScore;
        m_strQuickScore = "+" + nScore;
        m_lQuickScoreHideTime = m_lThisTickCount + QUICK_SCORE_SHOW_TIME;
        m_nQuickScoreX = nX;
        m_nQuickScoreY = nY;
    }

    /**
     * Applies the current level sub-state after a scene has painted, so any text or blink image
     * lands on top. Cases that call startGame only schedule the next scene; the load itself
     * happens on a later frame.
     */
    static void levelSwitch(Graphics g) {
        switch (m_nCurrentLevelState) {
        case LEVEL_CONTINUE:
            // The quick score is hidden by clearing the string once its time is up, so the null
            // test also guards the draw.
            if (m_strQuickScore != null) {
                if (m_lQuickScoreHideTime <= m_lThisTickCount) {
                    m_strQuickScore = null;
                } else {
                    Game.drawStringBmp(g, m_strQuickScore, m_nQuickScoreX, m_nQuickScoreY, Graphics.HCENTER | Graphics.VCENTER,
                                       m_imgScoreFont, m_strScoreFont);
                }
            }
            break;
        // Immediate death, with no blink wait: a life is taken and the bonus flag cleared so the
        // next house visit shows normal windows.
        case LEVEL_KILL:
            m_bBonus = false;
            if (--m_nLives <= 0) {
                startGame(GAME_OVER);
            } else {
                startGame(GAME_FIRST);
            }
            break;
        case LEVEL_KILL_WAIT:
            // The deadline is set on the first frame of the wait. Example: death at tick 20000
            // means the life is taken at 21000.
            if (m_lLevelWaitEnd == 0) {
                m_lLevelWaitEnd = m_lThisTickCount + LEVEL_KILL_WAIT_TIME;
            }
            if (m_lLevelWaitEnd <= m_lThisTickCount) {
                m_bBonus = false;
                // Lives reaching 0 end the game; otherwise the player restarts in the house.
                if (--m_nLives <= 0) {
                    startGame(GAME_OVER);
                } else {
                    startGame(GAME_FIRST);
                }
            } else {
                if (m_imgBlink != null) {
                    if (m_bBlink) {
                        // Centre of whichever cat is in play: the swimming cat in the aquarium,
                        // the walking cat elsewhere, computed from its position and half its frame
                        // size.
                        l_shX = (short)((m_nState == GAME_AQUARIUM) ? m_swimCat.m_sprite.m_nX + (m_swimCat.m_sprite.m_nFrW >> 1) : m_cat.m_sprite.m_nX + (m_cat.m_sprite.m_nFrW >> 1));
                        l_shY = (short)((m_nState == GAME_AQUARIUM) ? m_swimCat.m_sprite.m_nY + (m_swimCat.m_sprite.m_nFrH >> 1) : m_cat.m_sprite.m_nY + (m_cat.m_sprite.m_nFrH >> 1));
                        // The blink image is centred on that point by subtracting half its own
                        // frame size.
                        m_imgBlink.paint(g, m_nBlinkImageFrame, l_shX - (m_imgBlink.m_nFrameWidth >> 1), l_shY -
                                         (m_imgBlink.m_nFrameHeight >> 1));
                    }
                    // The phase flips every IMAGE_BLINK_TIME ms, so the image shows for 100 ms and
                    // hides for 100 ms.
                    if (m_lNextBlink <= m_lThisTickCount) {
                        m_lNextBlink = m_lThisTickCount + IMAGE_BLINK_TIME;
                        m_bBlink = !m_bBlink;
                    }
                }
            }
            break;
        case LEVEL_DONE:
            if (m_lLevelWaitEnd == 0) {
                // The score starts at the bottom edge (the screen is 176 high) and rises 10 px per
                // frame while above 44, so it stops at 36 after 14 frames.
                m_nScoreY = 176;
                m_lLevelWaitEnd = m_lThisTickCount + LEVEL_SHOW_SCORE_TIME;
            }
            if (m_lLevelWaitEnd <= m_lThisTickCount) {
                // Winning any scene but the bonus turns on the bonus windows for the next house
                // visit; winning the bonus turns them off.
                m_bBonus = m_nState != GAME_BONUS;
                startGame(GAME_FIRST);
            } else {
                if (m_nScoreY > 44) {
                    m_nScoreY -= SCORE_SPEED;
                }
                // X 66 is the horizontal centre of the 132-pixel screen.
                Game.drawStringBmp(g, m_strScore, 66, m_nScoreY, Graphics.HCENTER, m_imgScoreFont,
                                   m_strScoreFont);
            }
            break;
        // The cat reached the scene exit: back to the house with no life lost and no points.
        case LEVEL_EXIT:
            m_bBonus = false;
            startGame(GAME_FIRST);
            break;
        case LEVEL_PAUSE:
            // Only the pause menu is painted over the scene; the scene functions skip their logic
            // because the sub-state is not LEVEL_CONTINUE.
            m_cControls[m_nCurrentControl].paint(g);
            break;
        default:
            // Level states from LEVEL_GOTO on switch to the scene LEVEL_GOTO positions further
            if (m_nCurrentLevelState >= LEVEL_GOTO) {
                // The score clock starts now, so the win bonus of the next scene is timed from the
                // request.
                startGame(m_nCurrentLevelState - LEVEL_GOTO);
                startScore();
            }
            break;
        }
    }

    /**
     * Marks the start of timed scoring for endLevel.
     */
    static void startScore() {
        m_lScoreStart = m_lThisTickCount;
    }

    /**
     * Ends a scene. On success it awards 500 points minus one per 100 ms of game time since
     * startScore, at least 100: won in 25 s gives 250, in 45 s gives 100. On failure it starts the
     * kill wait. Both paths clear m_lLevelWaitEnd so levelSwitch sets a fresh deadline.
     */
    static void endLevel(boolean bSuccess) {
        if (bSuccess) {
            m_lLevelWaitEnd = 0;
            m_nCurrentLevelState = LEVEL_DONE;
            int nScore = (int)(500 - (m_lThisTickCount - m_lScoreStart) / 100);
            if (nScore < 100) {
                nScore = 100;
            }
            m_strScore = "+" + nScore;
            m_nScore += nScore;
            playSound(SOUND_COMPLETE);
        } else {
            m_lLevelWaitEnd = 0;
            m_nCurrentLevelState = LEVEL_KILL_WAIT;
            playSound(SOUND_DIE);
        }
    }

    /**
     * Draws the bar for the step about to run, so step 0 shows an empty bar and the last step
     * shows it nearly full; m_nIterationCount is the denominator.
     */
    static void drawLoadingProgress(Graphics g) {
        // LOADING_IMAGE (124) also serves as the full bar width. Step 5 of 10 gives 62 px, and
        // step 10 gives 124 px ending at x = 128, inside the outline that spans x = 2..129.
        int nProgress = m_nLoadingState * LOADING_IMAGE / m_nIterationCount;
        g.setColor(0xffffff);
        g.drawRect(2, 166, 127, 7);
        g.setColor(0xfffc00);
        g.fillRect(4, 168, nProgress, 4);
    }

    /**
     * Performs one loading step per frame so the screen and the bar are redrawn between heavy
     * loads. Any exception in a step only drops the logo and the counter still advances, so later
     * steps run anyway. Step 9 calls loadStartGame(MENU), which changes m_nState and stops further
     * calls.
     */
    static void loadIteration(Graphics g) {
        // Collecting garbage and sleeping around each step gives memory back before and after the
        // large allocations.
        System.gc();
        try {
            Thread.sleep(20);
        } catch (Exception ex) {}
        try {
            drawLoadingProgress(g);
            switch (m_nLoadingState) {
            // Step 0 loads the logo for the loading screen and then preloads three packs.
            case 0:
                try {
                    m_imgLogo = javax.microedition.lcdui.Image.createImage("/logo.png");
                } catch (Exception ex) {}
                Game.pakPreload("gr.pak");
                Game.pakPreload("scn.pak");
                Game.pakPreload("obj.pak");
                break;
            case 1:
                Game.pakPreload("gr0.pak");
                break;
            case 2:
            	Image.preloadGeneral();
            	break;
            // Steps 3 to 7 preload image groups 0 to 4 in turn.
            case 3:case 4:case 5:case 6:case 7:
                Image.preload(m_nLoadingState - 3);
                break;
            case 8:
                // Shared sprites are loaded before the settings and hi-scores, and both must be
                // ready before step 9 builds the menu, which reads m_sHiScores, m_bMusic and
                // m_bSound.
                loadData();
                load();
                break;
            case 9:
                // The logo is dropped before the menu loads to free its memory.
                m_imgLogo = null;
                initSound();
                // The menu is loaded directly instead of through startGame, so no loading-sprite
                // frame is shown; sounds are read first so resetSound can start the music.
                loadStartGame(MENU);
                resetSound();
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            m_imgLogo = null;
        }
        System.gc();
        try {
            Thread.sleep(20);
        } catch (Exception ex) {}
        // Advances even after a failed step, so loading can only move forward.
        m_nLoadingState++;
    }

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased. The splash deadline is
     * set in wall-clock terms; this works because the first frame adds the whole current time to
     * m_lThisTickCount (m_lLastTime is still 0), which puts the game clock on the wall-clock
     * scale.
     */
    GameProcess() throws Exception {
        super(false);
        setFullScreenMode(true);
        m_nState = STATE_SPLASH;
        m_lNextSceneProcess = System.currentTimeMillis() + SPLASH_TIME;
        try {
            m_imgLogo = javax.microedition.lcdui.Image.createImage("/sp.png");
        } catch (Exception ex) {
            // Without a splash image the deadline is moved back to now, so the splash ends after
            // the first frame.
            m_lNextSceneProcess -= SPLASH_TIME;
        }
        // Loading starts at step 0 once the splash ends.
        m_nLoadingState = 0;
    }

    /**
     * Maps the OK, CANCEL and BACK commands to fixed codes -1000, -1001 and -1002, sent to doKey
     * as key presses; their meaning is decided by Game's key translation.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            doKey(-1000, true);
        } else if (c.getCommandType() == Command.CANCEL) {
            doKey(-1001, true);
        } else if (c.getCommandType() == Command.BACK) {
            doKey(-1002, true);
        }
    }

    /**
     * Each call starts a new thread. An older thread ends at its next loop test, because it no
     * longer matches m_animationThread. A restart after stop() does not count the time away; only
     * the first start keeps m_lLastTime at 0 (see the constructor).
     */
    public synchronized void start() {
        if (m_lLastTime != 0) {
            m_lLastTime = System.currentTimeMillis();
        }
        // The new thread takes over the frame loop; the field is the token that run() checks.
        m_animationThread = new Thread(this);
        m_animationThread.start();
    }

    /**
     * Clearing the token makes run() leave its loop at the next test.
     */
    public synchronized void stop() {
        m_animationThread = null;
    }

    /**
     * Frame loop: draw into the off-screen buffer, flush it, then add the elapsed wall-clock time
     * to the game clock unless frozen. An exception outside draw ends the loop and the thread
     * silently.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        try {
            // The loop continues only while this thread is still the registered one, so start and
            // stop switch threads without explicit interrupts.
            while (currentThread == m_animationThread) {
                Graphics gbb = getGraphics();
                draw(gbb);
                flushGraphics();
                // The elapsed time covers drawing plus the previous sleep, so game timers follow
                // real time even when frames run slow.
                m_lCurrentTime = System.currentTimeMillis();
                if (!m_bFreezeTime) {
                    m_lThisTickCount += (m_lCurrentTime - m_lLastTime);
                }
                // Updated even while frozen, so the first frame after an unfreeze adds only one
                // frame's time.
                m_lLastTime = m_lCurrentTime;
                try {
                    // Sleeping FRAME_TIME ms and yielding leaves the CPU to input and media
                    // threads and keeps the frame rate near a phone's, since the bonus arrow and
                    // the rising score move a fixed step every frame.
                    Thread.sleep(FRAME_TIME);
                    // Yields after the sleep to give other threads another chance to run.
                    Thread.yield();
                } catch (InterruptedException ex) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Every press goes through doKey with the down flag set.
     */
    protected void keyPressed(int keyCode) {
        doKey(keyCode, true);
    }

    /**
     * Releases go through doKey too; menus ignore them, the game uses them to clear cat states.
     */
    protected void keyReleased(int keyCode) {
        doKey(keyCode, false);
    }

    public void playerUpdate(javax.microedition.media.Player player, String event, Object eventData) {}

    /**
     * Routes a key: in the SPLASH_SCENE state any press starts a new game; in the menu or pause it
     * drives the current control; otherwise it sets or clears cat states. All exceptions are
     * swallowed, so a bad key never stops the frame loop.
     */
    void doKey(int nKeyCode, boolean bIsDown) {
        try {
            if (m_nState == SPLASH_SCENE) {
                if (!bIsDown) {
                    return;
                }
                startGame(NEW_GAME);
            } else if (m_nState == MENU || m_nCurrentLevelState == LEVEL_PAUSE) {
                if (!bIsDown) {
                    return;
                }
                // Menu key 20 acts on the current item and 21 steps back; any other code goes to
                // the control itself.
                int nKey = Game.getMenuKey(nKeyCode);
                // Tested before the select check, so in name entry a 5 key always reaches the
                // field as a character, even if it would also map to select.
                if (m_nCurrentControl == CONTROL_INPUT_NAME && Game.getVirtualKey(nKeyCode) == Canvas.KEY_NUM5) {
                    m_cControls[m_nCurrentControl].keyPressedEvent(nKeyCode);
                    return;
                }
                if (nKey == 20) {
                    switch (m_nCurrentControl) {
                    case CONTROL_MAIN:
                        // The last main item quits; item i otherwise opens control i + 1, so the
                        // main menu item order must match CONTROL_COMPL upward. Example: item 0
                        // opens CONTROL_COMPL, item 1 opens CONTROL_OPTIONS.
                        if (m_cControls[m_nCurrentControl].m_nSelected == (m_cControls[m_nCurrentControl].m_sItems.length - 1)) {
                            Game.m_game.quitApp();
                            return;
                        }
                        m_nCurrentControl = m_cControls[m_nCurrentControl].m_nSelected + 1;
                        break;
                    case CONTROL_COMPL: // complications
                        // The chosen index becomes m_nComplication, which indexes every
                        // three-entry difficulty table, so this menu can offer at most three
                        // items.
                        m_nComplication = m_cControls[m_nCurrentControl].m_nSelected;
                        startGame(NEW_GAME);
                        // m_nState is now STATE_START_GAME, so resetSound only stops the menu
                        // music.
                        resetSound();
                        break;
                    case CONTROL_OPTIONS: // game options
                        // Only flips the check box; the options take effect when the menu is left
                        // with back.
                        m_cControls[m_nCurrentControl].m_bChecks[m_cControls[m_nCurrentControl].m_nSelected] = !m_cControls[
                                m_nCurrentControl].m_bChecks[m_cControls[m_nCurrentControl].m_nSelected];
                        break;
                    case CONTROL_PAUSE: // game paused
                        switch (m_cControls[m_nCurrentControl].m_nSelected) {
                        // Continue: restore the covered sub-state and let game time run again.
                        case 0:
                            m_nCurrentLevelState = m_nPausedLevelState;
                            freezeTime(false);
                            break;
                        case 1:
                            // Back to the menu: the sub-state is reset so doKey stops treating
                            // input as pause input, and the menu loads on a following frame
                            // without a loading sprite.
                            m_nCurrentLevelState = LEVEL_CONTINUE;
                            startGame(MENU);
                            resetSound();
                            break;
                        // The third pause item quits the application.
                        case 2:
                            Game.m_game.quitApp();
                            break;
                        }
                        break;
                    case CONTROL_INPUT_NAME: // input name
                        // The input control's single item holds the typed name. The hi-score list
                        // is shown next. An empty name stands for an empty line, so it enters no
                        // score.
                        if (m_cControls[CONTROL_INPUT_NAME].m_sItems[0].length() != 0) {
                            addHiScore(m_cControls[CONTROL_INPUT_NAME].m_sItems[0], m_nScore);
                        }
                        m_nCurrentControl = CONTROL_HISCORE;
                        break;
                    default:
                        break;
                    }
                } else if (nKey == 21) {
                    // Back in the pause menu acts like Continue.
                    if (m_nCurrentControl == CONTROL_PAUSE) {
                        m_nCurrentLevelState = m_nPausedLevelState;
                        freezeTime(false);
                    } else if (m_nCurrentControl == CONTROL_INPUT_NAME) {
                        // Back in name entry is forwarded to the control as code -1003, whose
                        // handling is inside Control.
                        m_cControls[m_nCurrentControl].keyPressedEvent(-1003);
                    } else if (m_nCurrentControl != CONTROL_MAIN) {
                        if (m_nCurrentControl == CONTROL_OPTIONS) {
                            // Check 0 is music and check 1 is sound, the same order the menu
                            // loader fills them in; the new settings are saved at once.
                            m_bMusic = m_cControls[CONTROL_OPTIONS].m_bChecks[0];
                            m_bSound = m_cControls[CONTROL_OPTIONS].m_bChecks[1];
                            resetSound();
                            save();
                        }
                        int nItem = m_nCurrentControl - 1;
                        m_nCurrentControl = CONTROL_MAIN;
                        m_cControls[m_nCurrentControl].m_nSelected = nItem;
                    }
                } else {
                    m_cControls[m_nCurrentControl].keyPressedEvent(nKeyCode);
                }
            } else {
                // In play, a press sets a cat state and a release passes 0 to clear it, so the cat
                // acts for as long as the key is held.
                nKeyCode = Game.getGameKey(nKeyCode);
                switch (nKeyCode) {
                case 1:
                    m_cat.setState(Monster.KEY_UP, bIsDown ? -1 : 0);
                    break;
                case 2:
                    m_cat.setState(Monster.KEY_DOWN, bIsDown ? -1 : 0);
                    break;
                case 3:
                    m_cat.setState(1280, bIsDown ? Monster.KEY_LEFT : 0);
                    break;
                case 4:
                    m_cat.setState(1280, bIsDown ? Monster.KEY_RIGHT : 0);
                    break;
                case 10:
                    // Codes 10 to 13 first clear one horizontal key state and then set a combined
                    // state, so the two do not stay set together.
                    m_cat.setState(Monster.KEY_RIGHT, 0);
                    m_cat.setState(768, bIsDown ? -1 : 0);
                    break;
                case 11:
                    m_cat.setState(Monster.KEY_LEFT, 0);
                    m_cat.setState(1536, bIsDown ? -1 : 0);
                    break;
                case 12:
                    m_cat.setState(Monster.KEY_RIGHT, 0);
                    m_cat.setState(2304, bIsDown ? -1 : 0);
                    break;
                case 13:
                    m_cat.setState(Monster.KEY_LEFT, 0);
                    m_cat.setState(3072, bIsDown ? -1 : 0);
                    break;
                case 17:
                    // Pauses only on press, and not over the splash, whose deadline needs the
                    // game clock. Freezing time halts every scene timer and the score clock while
                    // the menu is shown, so a death, win or switch under way goes on after it.
                    if (bIsDown && m_nState != STATE_SPLASH) {
                        freezeTime(true);
                        m_nCurrentControl = CONTROL_PAUSE;
                        // The covered sub-state is stored so Continue can return to it, including
                        // a kill wait or win display already under way.
                        m_nPausedLevelState = m_nCurrentLevelState;
                        m_nCurrentLevelState = LEVEL_PAUSE;
                    }
                    break;
                }
            }
        } catch (Exception ex) {}
    }
    /**
     * The OBJECT_* values form a cycle hidden, appear, visible, hide, hidden, used by windows,
     * killers, spiders, mice, vases and the TV cage.
     */
    static final int OBJECT_HIDDEN = 0;
    static final int OBJECT_APPEAR = 1;
    static final int OBJECT_VISIBLE = 2;
    static final int OBJECT_HIDE = 3;
    /* Disp scene */
    static final long SCENE_REFRESH = 56;
    /* Dog */
    static final long DOG_REFRESH = 70;
    /**
     * Entry numbers in obj.pak for the dog and dust sprites read by loadData.
     */
    static final int DOG_FILE = 10;
    static final int DUST_FILE = 12;
    /**
     * Pixels the dog and the dust cloud move per process_dog step, which runs every DOG_REFRESH
     * ms.
     */
    static final int DOG_SPEED = 6;
    static final int DUST_SPEED = 5;
    /**
     * Base wait in ms before the dog runs again, indexed by difficulty.
     */
    static final int[] DOG_WAIT = {
        10000, 5000, 3000
    };
    /*---------------------------------------------------------------------------
    General game code
    ---------------------------------------------------------------------------*/
    public void draw(Graphics g) {
        // Raised for the whole frame and lowered after the catch, even when the frame fails.
        m_bProcessing = true;
        try {
            // All coordinates in this class assume a fixed 132 by 176 screen.
            g.setClip(0, 0, 132, 176);
            // The screen is not cleared while waiting or switching scenes, so the loading sprite
            // is drawn over the last frame.
            if (m_nState != STATE_WAIT && m_nState != STATE_START_GAME) {
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
            }
            switch (m_nState) {
            // House frame: window, boot and killer logic, scene, then cat and dog or the dust
            // cloud, the score, and the level overlays last.
            case GAME_MAIN:
                process_houseScene();
                m_scene.paint(g);
                // process_dog returns false while the dust cloud carries the cat away; the cat is
                // then neither moved nor painted.
                if (process_dog()) {
                    m_cat.cat_process();
                    m_cat.m_sprite.paint(g);
                    m_dog.paint(g);
                } else {
                    m_dust.paint(g);
                }
                // Draw score
                Game.drawStringBmp(g, m_strScore, 66, 2, Graphics.HCENTER, m_imgSmallScoreFont,
                                   m_strSmallScoreFont);
                levelSwitch(g);
                break;
            // The scene is painted before the logic so fish and cat are drawn over it.
            case GAME_AQUARIUM:
                m_scene.paint(g);
                // Aquarium process
                process_aquariumScene();
                // Counts slots whose regular fish is gone and whose electric fish is not touching
                // the cat; reaching the slot count wins the level.
                l_shCounter = 0;
                for (l_shPtr = 0; l_shPtr < m_nFishCount; l_shPtr++) {
                    if (m_fish[l_shPtr] != null) {
                        // A true result from fish_process is handled as the cat touching that
                        // fish.
                        if (m_fish[l_shPtr].fish_process()) {
                            // Cat states 1 and 5 are the sinking states set when air runs out; a
                            // sinking cat can neither eat nor be shocked.
                            if (m_swimCat.m_nState != 1 && m_swimCat.m_nState != 5) {
                                playSound(SOUND_PICK);
                                // The water area starts 20 px below the scene top. The eaten
                                // fish's electric fish is placed at random in the half away from
                                // the cat. Example: top 10, bottom 170 gives a water top of 30 and
                                // half height 70; a cat at y 120 is below 100, so the electric
                                // fish goes into the upper half.
                                l_shY = (short)(m_scene.m_nTop + 20);
                                l_shH = (short)(m_scene.m_nBottom - l_shY);
                                l_shW = (short)(m_scene.m_nRight - m_scene.m_nLeft);
                                // Fish worth 0 points show no pop-up.
                                if (m_fishScore[l_shPtr] > 0) {
                                    showQuickScore(m_fishScore[l_shPtr], m_swimCat.m_sprite.m_nX + (m_swimCat.m_sprite.m_nFrW >>
                                                   1), m_swimCat.m_sprite.m_nY - 6);
                                }
                                if (m_swimCat.m_sprite.m_nY > l_shY + (l_shH >> 1)) {
                                    m_elFish[l_shPtr].m_sprite.setPosition(Game.random(l_shW - m_elFish[l_shPtr].m_sprite.m_nFrW) +
                                                                          m_scene.m_nLeft, Game.random((l_shH >> 1) - m_elFish[l_shPtr].m_sprite.m_nFrH) + l_shY);
                                } else {
                                    m_elFish[l_shPtr].m_sprite.setPosition(Game.random(l_shW - m_elFish[l_shPtr].m_sprite.m_nFrW) +
                                                                          m_scene.m_nLeft, Game.random((l_shH >> 1) - (m_elFish[l_shPtr].m_sprite.m_nFrH << 1)) + l_shY +
                                                                          (l_shH >> 1) +
                                                                          m_elFish[l_shPtr].m_sprite.m_nFrH);
                                }
                                // The slot now holds only its electric fish.
                                m_fish[l_shPtr] = null;
                            } else {
                                m_fish[l_shPtr].m_sprite.paint(g);
                            }
                        } else {
                            m_fish[l_shPtr].m_sprite.paint(g);
                        }
                    } else if (m_elFish[l_shPtr].fish_process()) {
                        if (m_swimCat.m_nState != 1 && m_swimCat.m_nState != 5) {
                            // On a shock the cat takes a facing-dependent sequence (2 or 6), and
                            // the zap frame is chosen by which half of that sequence the cat is
                            // in; the level then fails and the frame ends without levelSwitch.
                            m_imgBlink = m_imgKill;
                            if (m_imgBlink.m_images.length > 1) {
                                m_swimCat.setFrameSequence(m_swimCat.m_nState < Monster.SWIM_RIGHT ? 2 : 6);
                                m_nBlinkImageFrame = m_swimCat.m_sprite.m_nCurrentFrame <
                                                     m_swimCat.m_sprite.m_nFrameCount >> 1 ? 0 : 1;
                                if (m_nBlinkImageFrame > m_imgBlink.m_images.length) {
                                    m_nBlinkImageFrame = 0;
                                }
                            }
                            endLevel(false);
                            return;
                        } else {
                            m_elFish[l_shPtr].m_sprite.paint(g);
                        }
                    } else {
                        m_elFish[l_shPtr].m_sprite.paint(g);
                        l_shCounter++;
                    }
                    // The test sits inside the loop but the counter can reach the slot count only
                    // at the last slot; the sub-state test stops a second endLevel.
                    if (l_shCounter == m_nFishCount && m_nCurrentLevelState == LEVEL_CONTINUE) {
                        endLevel(true);
                        return;
                    }
                }
                if (m_swimCat.m_nState != 1 && m_swimCat.m_nState != 5) {
                    m_swimCat.swcat_process();
                }
                // The bobbing offset is applied only for painting and removed again, so logic
                // keeps using the real position.
                m_swimCat.m_sprite.m_nY += m_nCatOffset;
                m_swimCat.m_sprite.paint(g);
                m_swimCat.m_sprite.m_nY -= m_nCatOffset;
                levelSwitch(g);
                break;
            // These three scenes share the broom, dog, footprints and exit test; only the scene
            // logic called first differs.
            case GAME_SARATOV:
            case GAME_TV:
            case GAME_SPIDER:
                switch (m_nState) {
                case GAME_SARATOV:
                    process_saratovScene();
                    break;
                case GAME_TV:
                    process_tvScene();
                    break;
                case GAME_SPIDER:
                    process_spiderScene();
                    break;
                default:
                    break;
                }
                m_scene.paint(g);
                m_broom.broom_process();
                if (process_dog()) {
                    m_cat.cat_process();
                    m_cat.m_sprite.paint(g);
                    m_dog.paint(g);
                } else {
                    m_dust.paint(g);
                }
                Monster.soles_draw(g);
                m_broom.m_sprite.paint(g);
                // The exit test uses the cat's collision rectangle in scene coordinates.
                if (m_scene.isExit(m_cat.m_sprite.m_nX + m_cat.m_sprite.m_nCollisionRectX, m_cat.m_sprite.m_nY +
                                   m_cat.m_sprite.m_nCollisionRectY, m_cat.m_sprite.m_nCollisionRectWidth,
                                   m_cat.m_sprite.m_nCollisionRectHeight)) {
                    m_nCurrentLevelState = LEVEL_EXIT;
                }
                levelSwitch(g);
                break;
            // The cat is processed before painting; bad cats are painted from the last to the
            // first.
            case GAME_BONUS:
                process_bonusScene();
                m_cat.cat_process();
                m_scene.paint(g);
                l_shPtr = (short)m_mcat.length;
                while (--l_shPtr >= 0) {
                    m_mcat[l_shPtr].m_sprite.paint(g);
                }
                // Once the cat reaches the kitty the kitty sprite is no longer drawn.
                if (m_cat.getState(255) != Monster.CAT_KITTY) {
                    m_kitty.m_sprite.paint(g);
                }
                m_cat.m_sprite.paint(g);
                levelSwitch(g);
                break;
            // Fish scene: when cat_process returns false the aquarium is started directly, not
            // through LEVEL_GOTO, so the score clock is not restarted.
            case GAME_FISH:
                m_scene.paint(g);
                m_broom.broom_process();
                if (process_dog()) {
                    if (!m_cat.cat_process()) {
                        startGame(GAME_AQUARIUM);
                    }
                    m_cat.m_sprite.paint(g);
                    m_dog.paint(g);
                } else {
                    m_dust.paint(g);
                }
                Monster.soles_draw(g);
                m_broom.m_sprite.paint(g);
                if (m_scene.isExit(m_cat.m_sprite.m_nX + m_cat.m_sprite.m_nCollisionRectX, m_cat.m_sprite.m_nY +
                                   m_cat.m_sprite.m_nCollisionRectY, m_cat.m_sprite.m_nCollisionRectWidth,
                                   m_cat.m_sprite.m_nCollisionRectHeight)) {
                    m_nCurrentLevelState = LEVEL_EXIT;
                }
                levelSwitch(g);
                break;
            case GAME_OVER:
                if (m_scene != null) {
                    m_scene.paint(g);
                }
                break;
            // The menu background is the scene loaded as SPLASH_SCENE; during name entry the score
            // to be entered is shown at the bottom.
            case MENU:
                m_scene.paint(g);
                m_cControls[m_nCurrentControl].paint(g);
                if (m_nCurrentControl == CONTROL_INPUT_NAME) {
                    Game.drawStringBmp(g, "" + m_nScore, 66, 166, Graphics.HCENTER | Graphics.BOTTOM, m_imgScoreFont,
                                       m_strScoreFont);
                }
                break;
            // The deadline set in the constructor is compared with the game clock, which is on the
            // wall-clock scale after the first frame.
            case STATE_SPLASH:
                if (m_lNextSceneProcess < m_lThisTickCount) {
                    m_nState = STATE_LOADING;
                }
                g.drawImage(m_imgLogo, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            // The logo is centred on the screen and one loading step runs per frame.
            case STATE_LOADING:
                if (m_imgLogo != null) {
                    g.drawImage(m_imgLogo, 66, 88, Graphics.VCENTER | Graphics.HCENTER);
                }
                loadIteration(g);
                break;
            case STATE_START_GAME:
                // Non-menu targets take two frames: the first draws the loading sprite, which is
                // flushed to the screen, and the second performs the load. The menu starts with
                // the flag false, so it loads on its first frame.
                if (m_bDrawLoadingSprite) {
                    if (m_imgLoading != null) {
                        // Subtraction binds tighter than the shift, so this is (132 - width) >> 1,
                        // a centred position. Example: a 40-pixel frame is drawn at x 46.
                        m_imgLoading.paint(g, 0, 132 - m_imgLoading.m_nFrameWidth >> 1, 176 -
                                           m_imgLoading.m_nFrameHeight >> 1);
                    }
                } else {
                    loadStartGame(m_nStartingGame);
                    if (m_nStartingGame == MENU) {
                        // Returning to the menu after a game opens name entry first when the score
                        // beats the lowest hi-score. Empty rows hold 0 there, so with a free row
                        // any positive score qualifies.
                        if (m_nScore > m_nHiScores[HI_SCORE_COUNT - 1]) {
                            m_nCurrentControl = CONTROL_INPUT_NAME;
                        } else {
                            m_nCurrentControl = CONTROL_MAIN;
                        }
                        resetSound();
                    }
                }
                // Flipping every frame gives the draw-then-load order; after the load m_nState has
                // changed, so the leftover value has no effect.
                m_bDrawLoadingSprite = !m_bDrawLoadingSprite;
                break;
            default:
                break;
            }
        } catch (Throwable ex) {}
        m_bProcessing = false;
    }

    /* Game states */
    public Thread m_animationThread;
    /**
     * Either a scene id 0..8, MENU, or one of the STATE_* values; draw dispatches on it.
     */
    public static int m_nState;
    /**
     * Next loadIteration step; it runs 0 to 9 and is the numerator of the loading bar.
     */
    public static int m_nLoadingState;
    public static boolean m_bProcessing;
    /**
     * Holds the splash image, then the logo during loading; dropped at step 9.
     */
    public static javax.microedition.lcdui.Image m_imgLogo;
    /* Loading game complication */
    static int m_nStartingGame;
    /**
     * True when the next STATE_START_GAME frame only draws the loading sprite.
     */
    static boolean m_bDrawLoadingSprite;
    /**
     * Soft-key labels read once from the menu data, with fallbacks if that fails.
     */
    static String m_sSelect;
    static String m_sBack;

    /*---------------------------------------------------------------------------
    Loading data
    ---------------------------------------------------------------------------*/
    static int m_nIterationCount = 10;
    /**
     * Record store name used by load and save.
     */
    static final String CONFIG_NAME = "accfg";

    /**
     * Loads the sprites shared by all scenes from obj.pak. A monster entry holds an image id,
     * frame width and height, four shorts of collision rectangle, a sequence count and that many
     * int lists; dog and dust entries hold the image, frame size and one sequence.
     */
    static void loadData() throws Exception {
        // Default images
        m_imgScoreFont = Image.get(80);
        m_imgSmallScoreFont = Image.get(81);
        Control.m_imgMark = Image.get(123);
        // Load Cat - common sprite
        DataInputStream dis = Game.pakGetStream("obj.pak", 0);
        m_cat = new Monster(Image.get(dis.readShort()), dis.readShort(), dis.readShort());
        m_cat.m_sprite.defineCollisionRectangle(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
        m_cat.m_frSq = new int[dis.readShort()][];
        for (int i = 0; i < m_cat.m_frSq.length; i++) {
            m_cat.m_frSq[i] = Game.readInts(dis);
        }
        dis.close();
        // The cat starts in state 0 on sequence 0 with its refresh value set here, since the pack
        // entry does not carry one.
        m_cat.m_nState = 0;
        m_cat.setFrameSequence(0);
        m_cat.m_nRefresh = 65;
        // The footprint image is shared through a static field of Monster.
        Monster.m_imSoles = Image.get(3);
        // Load Broom - common sprite
        dis = Game.pakGetStream("obj.pak", 7);
        m_broom = new Monster(Image.get(dis.readShort()), dis.readShort(), dis.readShort());
        m_broom.m_sprite.defineCollisionRectangle(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
        m_broom.m_frSq = new int[dis.readShort()][];
        for (int i = 0; i < m_broom.m_frSq.length; i++) {
            m_broom.m_frSq[i] = Game.readInts(dis);
        }
        dis.close();
        // Load Dog - common sprite
        dis = Game.pakGetStream("obj.pak", DOG_FILE);
        m_dog = new Sprite(Image.get(dis.readShort()), dis.readShort(), dis.readShort());
        m_dog.setFrameSequence(Game.readInts(dis));
        dis.close();
        // Load Dust - common sprite
        dis = Game.pakGetStream("obj.pak", DUST_FILE);
        m_dust = new Sprite(Image.get(dis.readShort()), dis.readShort(), dis.readShort());
        m_dust.setFrameSequence(Game.readInts(dis));
        dis.close();
        dis = null;
        // Load loading sprite
        System.gc();
        Thread.sleep(20);
        // Finds the cached image with id LOADING_IMAGE. If none exists m_imgLoading stays null,
        // and the loading screen skips the sprite.
        int i = Image.m_shImageID.length;
        while (--i >= 0 && LOADING_IMAGE != Image.m_shImageID[i]) {}
        if (i >= 0) {
            m_imgLoading = Image.m_imImages[i];
        }
    }
    /*---------------------------- LOAD CODE --------------------------------*/
    static String[] m_sHiScores;
    static int[] m_nHiScores;
    /**
     * Text shown for empty hi-score rows, taken from the hi-score menu data.
     */
    static String m_sEmptyHiScore;

    /**
     * Reads the settings record: sound flag, music flag, then HI_SCORE_COUNT pairs of name and
     * score, with an empty name read back as null. If the record is missing or short, sound is off
     * and music on; the arrays are created before the try, so they exist even then, with null
     * names and zero scores.
     */
    static void load() {
        m_sHiScores = new String[HI_SCORE_COUNT];
        m_nHiScores = new int[HI_SCORE_COUNT];
        try {
            DataInputStream dis = Game.rsGetStream(CONFIG_NAME);
            m_bSound = dis.readBoolean();
            m_bMusic = dis.readBoolean();
            m_sHiScores = new String[HI_SCORE_COUNT];
            m_nHiScores = new int[HI_SCORE_COUNT];
            for (int i = 0; i < HI_SCORE_COUNT; i++) {
                m_sHiScores[i] = dis.readUTF();
                if (m_sHiScores[i].length() == 0) {
                    m_sHiScores[i] = null;
                }
                m_nHiScores[i] = dis.readInt();
            }
        } catch (Exception ex) {
            m_bSound = false;
            m_bMusic = true;
        }
    }

    /**
     * Writes the same layout that load reads, storing a null name as an empty string; any failure
     * is ignored.
     */
    static void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(m_bSound);
            dos.writeBoolean(m_bMusic);
            for (int i = 0; i < HI_SCORE_COUNT; i++) {
                if (m_sHiScores[i] == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(m_sHiScores[i]);
                }
                dos.writeInt(m_nHiScores[i]);
            }
            Game.rsSave(CONFIG_NAME, baos);
        } catch (Exception ex) {}
    }
    /*---------------------------------------------------------------------------
    Transition between levels scenes
    ---------------------------------------------------------------------------*/

    static void stopGame() {
        // Switches to the menu state without loading anything, so the menu controls and scene must
        // already exist.
        m_nState = MENU;
        m_nCurrentControl = CONTROL_MAIN;
    }

    /**
     * Disposes the previous scene before creating the next so only one is held; the id is the
     * entry number in scn.pak.
     */
    static void loadScene(short shId) throws Exception, Throwable {
        if (m_scene != null) {
            m_scene.dispose();
        }
        m_scene = new Scene();
        DataInputStream dis = Game.pakGetStream("scn.pak", shId);
        m_scene.load(dis);
        dis.close();
        dis = null;
    }

    /**
     * Only records the target; draw performs it in STATE_START_GAME. The menu gets no
     * loading-sprite frame.
     */
    static void startGame(int nGame) {
        m_nState = STATE_START_GAME;
        m_nStartingGame = nGame;
        m_bDrawLoadingSprite = nGame != MENU;
    }

    /**
     * Last loaded target; the start value matches no real id, so the first load always takes the
     * full path. Returning to the same scene skips freeing and reloading, and the scene keeps its
     * params.
     */
    static int m_nLastGame = 1000;

    /**
     * Loads a target: freeze time, enter STATE_WAIT, reset the sub-state; if the target differs
     * from the last one, free all scene objects and load the new scene; then run the per-scene
     * setup or build the menu; finally set m_nState and unfreeze. If anything throws, the state
     * stays STATE_WAIT and time is unfrozen.
     */
    static void loadStartGame(int nGame) {
        // Freezing keeps the load time out of every game timer.
        freezeTime(true);
        m_nState = STATE_WAIT;
        try {
            m_nCurrentLevelState = LEVEL_CONTINUE;
            m_nBlinkImageFrame = 0;
            // The freeing path runs only when the target changed, so objects kept for a repeated
            // scene are reused.
            if (nGame != m_nLastGame) {
                // Free resources of the previous scene
                m_imgKill = null;
                m_imgBonk = null;
                m_imgBlink = null;
                m_strQuickScore = null;
                if (m_swimCat != null) {
                    m_swimCat.dispose();
                    m_swimCat = null;
                }
                Game.disposeArray(m_fish, 2);
                m_fish = null;
                Game.disposeArray(m_elFish, 2);
                m_elFish = null;
                if (m_scene != null) {
                    m_scene.dispose();
                    m_scene = null;
                }
                m_nKillerState = null;
                m_lKillerStateChange = null;
                System.gc();
                Thread.sleep(20);
                if (m_cControls != null) {
                    // The pause menu is kept between levels
                    for (l_shPtr = 0; l_shPtr < MENU_CONTROLS_COUNT; l_shPtr++) {
                        // Every menu control but the pause menu is disposed here; the menu branch
                        // rebuilds the array when the menu loads.
                        if (m_cControls[l_shPtr] != null && l_shPtr != CONTROL_PAUSE) {
                            m_cControls[l_shPtr].dispose();
                            m_cControls[l_shPtr] = null;
                        }
                    }
                }
                m_fishScore = null;
                Game.disposeArray(m_mcat, 2);
                m_nBonusLevY = null;
                System.gc();
                Thread.sleep(20);
                l_shPtr = (short)m_nState;
                // A new game resets lives, score and bonus and becomes the house. Since -1 never
                // equals the last target, a new game always reloads the house.
                if (nGame == NEW_GAME) {
                    m_bBonus = false;
                    m_nLives = START_LIVES;
                    m_nScore = 0;
                    nGame = GAME_FIRST;
                }
                // The menu uses scene SPLASH_SCENE as its background.
                if (nGame != MENU) {
                    loadScene((short)nGame);
                } else {
                    loadScene((short)SPLASH_SCENE);
                }
                System.gc();
            }
            if (nGame >= GAME_FIRST && nGame <= GAME_LAST) {
                // Footprints start at the scene bottom in the broom scenes and at y 177, below the
                // screen, in the house, aquarium and bonus.
                if (nGame != GAME_MAIN && nGame != GAME_AQUARIUM && nGame != GAME_BONUS) {
                    Monster.soles_reset((short)m_scene.m_nBottom);
                } else {
                    // Footprints below the screen
                    Monster.soles_reset((short)177);
                }
                // The cat starts at the bottom-left of the scene area, standing on the bottom
                // edge.
                m_cat.m_sprite.setPosition(m_scene.m_nLeft, m_scene.m_nBottom - m_cat.m_sprite.m_nFrH);
                m_cat.setState(-1, 0);
                m_cat.setFrameSequence(0);
                // The broom starts at the bottom-right in the scenes that have one, and the bonk
                // image is loaded for them.
                if (nGame != GAME_MAIN && nGame != GAME_AQUARIUM && nGame != GAME_BONUS) {
                    m_broom.m_sprite.setPosition(m_scene.m_nRight - m_broom.m_sprite.m_nFrW,
                                                 m_scene.m_nBottom - m_broom.m_sprite.m_nFrH);
                    m_broom.setState(-1, 3);
                    m_broom.setFrameSequence(0);
                    m_imgBonk = Image.get(BONK_FILE);
                }
                // Dog and dust are parked at x 132, just off the right edge; the first dog comes
                // after the full wait for the difficulty, e.g. 10 s at difficulty 0.
                if (nGame != GAME_AQUARIUM && nGame != GAME_BONUS) {
                    m_dog.setPosition(132, m_scene.m_nBottom - m_dog.m_nFrH);
                    m_dust.setPosition(132, m_scene.m_nBottom - m_dust.m_nFrH);
                    m_nDustVx = 0;
                    m_lDogRespawn = m_lThisTickCount + DOG_WAIT[m_nComplication];
                }
                m_nKillerState = null;
                DataInputStream dis;
                switch (nGame) {
                case GAME_MAIN:
                    m_imgKill = Image.get(BONK_FILE);
                    // The scene file stores the killers' top and bottom positions in params 16 and
                    // 17, which also serve as the two killers' current positions, so they are read
                    // only after a fresh load. Both killers start hidden at the bottom. A fresh
                    // load also shows every window closed, so none is left open.
                    if (m_nLastGame != GAME_MAIN) {
                        m_nKillerTopPos = m_scene.m_params[DOMIK_KILLER_FIRST];
                        m_nKillerBottomPos = m_scene.m_params[DOMIK_KILLER_FIRST + 1];
                        m_nWinState = OBJECT_HIDDEN;
                    }
                    // Both killers start at the bottom position with their floor params set to 1.
                    m_scene.m_params[DOMIK_KILLER_FIRST] = m_scene.m_params[DOMIK_KILLER_FIRST + 1] = (short)m_nKillerBottomPos;
                    m_scene.m_params[DOMIK_KILLER_FLOOR_FIRST] = 1;
                    m_scene.m_params[DOMIK_KILLER_FLOOR_FIRST + 1] = 1;
                    m_lKillerStateChange = new long[2];
                    m_nKillerState = new int[2];
                    // Each killer first appears after its own random wait based on
                    // DOMIK_KILLER_WAIT for the difficulty.
                    for (l_shPtr = 0; l_shPtr < 2; l_shPtr++) {
                        m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.random(DOMIK_KILLER_WAIT[m_nComplication]);
                        m_nKillerState[l_shPtr] = OBJECT_HIDDEN;
                    }
                    // Sapog start points are the window centers
                    l_shPtr = 0;
                    // Catches are stored as five shorts each: x, y, width, height and id. Window
                    // catches give the point where the boot starts: window centre minus half the
                    // boot size. Example: window x 20, width 30, boot size 10 gives x 30.
                    l_shCounter = 0;
                    while (l_shCounter < m_scene.m_shCatchCount) {
                        l_shX = m_scene.m_catch[l_shPtr++];
                        l_shY = m_scene.m_catch[l_shPtr++];
                        l_shW = m_scene.m_catch[l_shPtr++];
                        l_shH = m_scene.m_catch[l_shPtr++];
                        l_shInd = m_scene.m_catch[l_shPtr++];
                        if (l_shInd >= DOMIK_WIN_CATCH_ID_FIRST && l_shInd < DOMIK_WIN_CATCH_ID_FIRST + DOMIK_WIN_COUNT) {
                            m_nWinCenterX[l_shInd - DOMIK_WIN_CATCH_ID_FIRST] = l_shX + (l_shW >> 1) - (m_scene.m_params[DOMIK_SAPOG_W] >> 1);
                            m_nWinCenterY[l_shInd - DOMIK_WIN_CATCH_ID_FIRST] = l_shY + (l_shH >> 1) - (m_scene.m_params[DOMIK_SAPOG_H] >> 1);
                        }
                        l_shCounter++;
                    }
                    // No boot is in flight at the start; a boot vanishes once its top passes
                    // m_nFenceY, one boot size above the scene bottom.
                    m_scene.m_params[DOMIK_SAPOG_VIS] = 0;
                    m_nFenceY = m_scene.m_nBottom - m_scene.m_params[DOMIK_SAPOG_H];
                    // m_nState is set before setScore so its house test passes and the score text
                    // is refreshed.
                    m_nState = nGame;
                    setScore(m_nScore);
                    // setLives also writes the count into the scene's lives param for display.
                    setLives(m_nLives);
                    break;
                // Aquarium: the swimming cat comes from obj.pak entry 1 and starts at the top
                // edge, placed relative to the scene's horizontal centre.
                case GAME_AQUARIUM: {
                    m_imgKill = Image.get(ZAP_FILE);
                    dis = Game.pakGetStream("obj.pak", 1);
                    m_swimCat = new Monster(Image.get(dis.readShort()), dis.readShort(), dis.readShort());
                    m_swimCat.m_sprite.defineCollisionRectangle(dis.readShort(), dis.readShort(), dis.readShort(),
                                                                dis.readShort());
                    m_swimCat.m_frSq = new int[dis.readShort()][];
                    for (l_shPtr = 0; l_shPtr < m_swimCat.m_frSq.length; l_shPtr++) {
                        m_swimCat.m_frSq[l_shPtr] = Game.readInts(dis);
                    }
                    dis.close();
                    m_swimCat.m_nState = 0;
                    m_swimCat.setFrameSequence(0);
                    m_swimCat.m_nRefresh = 70;
                    m_swimCat.m_sprite.setPosition((m_scene.m_nLeft + m_scene.m_nRight >> 1) - m_swimCat.m_sprite.m_nFrW,
                                                   m_scene.m_nTop);
                    m_swimCat.m_nState = 0;
                    m_swimCat.setFrameSequence(0);
                    // Electric fish - all share the first sprite
                    dis = Game.pakGetStream("obj.pak", AQUA_ELFISH_FILE);
                    m_nFishCount = dis.readShort();
                    m_fish = new Monster[m_nFishCount];
                    m_elFish = new Monster[m_nFishCount];
                    m_fishScore = new int[m_nFishCount];
                    Image img = null;
                    for (l_shPtr = 0; l_shPtr < m_nFishCount; l_shPtr++) {
                        if (l_shPtr == 0) {
                            img = Image.get(dis.readShort());
                            m_elFish[l_shPtr] = new Monster(img, dis.readShort(), dis.readShort());
                            m_elFish[l_shPtr].m_frSq = new int[2][];
                            m_elFish[l_shPtr].m_frSq[0] = Game.readInts(dis);
                            m_elFish[l_shPtr].m_frSq[1] = Game.readInts(dis);
                            dis.readShort();
                            l_shInd = dis.readShort();
                        } else {
                            m_elFish[l_shPtr] = new Monster(img, (short)m_elFish[0].m_sprite.m_nFrW,
                                                            (short)m_elFish[0].m_sprite.m_nFrH);
                            m_elFish[l_shPtr].m_frSq = m_elFish[0].m_frSq;
                        }
                    }
                    dis.close();
                    // Fish files are chained: each one holds a count, a sprite, a score and the next file id
                    l_shPtr = 0;
                    short shFishScore = 0;
                    // The chain ends at file id 0 or once all slots are filled. Slots left
                    // unfilled keep a null fish and start as electric fish. In each file the first
                    // fish is read in full and the rest copy its image, sequences and score.
                    while (l_shPtr < m_nFishCount && l_shInd != 0) {
                        dis = Game.pakGetStream("obj.pak", l_shInd);
                        Monster fish = null;
                        l_shCounter = dis.readShort();
                        while (--l_shCounter >= 0 && l_shPtr < m_nFishCount) {
                            if (fish == null) {
                                img = Image.get(dis.readShort());
                                fish = new Monster(img, dis.readShort(), dis.readShort());
                                fish.m_frSq = new int[2][];
                                fish.m_frSq[0] = Game.readInts(dis);
                                fish.m_frSq[1] = Game.readInts(dis);
                                m_fishScore[l_shPtr] = shFishScore = dis.readShort();
                                l_shInd = dis.readShort();
                                m_fish[l_shPtr] = fish;
                            } else {
                                m_fish[l_shPtr] = new Monster(img, (short)fish.m_sprite.m_nFrW, (short)fish.m_sprite.m_nFrH);
                                m_fish[l_shPtr].m_frSq = fish.m_frSq;
                                m_fishScore[l_shPtr] = shFishScore;
                            }
                            l_shPtr++;
                        }
                    }
                    // Place the fish randomly, electric fish below the cat
                    for (l_shPtr = 0; l_shPtr < m_nFishCount; l_shPtr++) {
                        if (m_fish[l_shPtr] != null) {
                            l_shW = (short)(m_scene.m_nRight - m_scene.m_nLeft - m_fish[l_shPtr].m_sprite.m_nFrW);
                            l_shH = (short)(m_scene.m_nBottom - m_scene.m_nTop - m_fish[l_shPtr].m_sprite.m_nFrH - 20);
                            m_fish[l_shPtr].m_sprite.m_nX = Game.random(l_shW) + m_scene.m_nLeft;
                            m_fish[l_shPtr].m_sprite.m_nY = Game.random(l_shH) + m_scene.m_nTop + 20;
                            m_fish[l_shPtr].m_nState = -1;
                        } else {
                            l_shW = (short)(m_scene.m_nRight - m_scene.m_nLeft - m_elFish[l_shPtr].m_sprite.m_nFrW);
                            l_shH = (short)(m_scene.m_nBottom - m_scene.m_nTop - m_elFish[l_shPtr].m_sprite.m_nFrH - 20 -
                                            m_swimCat.m_sprite.m_nFrH);
                            m_elFish[l_shPtr].m_sprite.m_nX = Game.random(l_shW) + m_scene.m_nLeft;
                            m_elFish[l_shPtr].m_sprite.m_nY = Game.random(l_shH) + m_scene.m_nTop + 20 +
                                                             m_swimCat.m_sprite.m_nFrH;
                            m_elFish[l_shPtr].m_nState = -1;
                        }
                    }
                    // Params 0 and 1 hold the air bar's top and full height; they are kept in the
                    // killer fields because process_aquariumScene overwrites both params with the
                    // bar's current top and height.
                    m_nKillerTopPos = m_scene.m_params[AQUA_PROGRESS_TOP];
                    m_nKillerBottomPos = m_scene.m_params[AQUA_PROGRESS_HEIGHT];
                    // Air deficit starts at 0; 256 drowns the cat.
                    m_nKillerPos = 0;
                    break;
                }
                // Saratov: state slots 0..6 are mice and 7..9 spiders. Params 7 and 8 hold the
                // spiders' top and bottom in the scene file and are read before being overwritten
                // with the top position.
                case GAME_SARATOV:
                    m_nSaratovMouseCount = 0;
                    m_imgKill = Image.get(BITE_FILE);
                    m_nKillerTopPos = m_scene.m_params[SARATOV_SPIDER_FIRST];
                    m_nKillerBottomPos = m_scene.m_params[SARATOV_SPIDER_FIRST + 1];
                    m_lKillerStateChange = new long[10];
                    m_nKillerState = new int[10];
                    for (l_shPtr = SARATOV_SPIDER_FIRST; l_shPtr < SARATOV_SPIDER_FIRST + 3; l_shPtr++) {
                        m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.random(SARATOV_SPIDER_WAIT[m_nComplication]);
                        m_nKillerState[l_shPtr] = OBJECT_HIDDEN;
                        m_scene.m_params[l_shPtr] = (short)m_nKillerTopPos;
                    }
                    // Mice start hidden at frame 0, each with a random first wait for the
                    // difficulty.
                    for (l_shPtr = 0; l_shPtr < 7; l_shPtr++) {
                        m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.random(SARATOV_MOUSE_WAIT[m_nComplication]);
                        m_nKillerState[l_shPtr] = OBJECT_HIDDEN;
                        m_scene.m_params[l_shPtr] = 0;
                    }
                    break;
                case GAME_TV:
                    // Here m_nKillerState is five named fields: cage state, cage fall speed, cage
                    // start x, bird state and drop fall speed.
                    m_nKillerState = new int[5];
                    m_nKillerState[TV_CAGE_STATE] = OBJECT_VISIBLE;
                    m_nKillerState[TV_CAGE_V] = 0;
                    m_nKillerState[TV_CAGE_OFFS] = m_scene.m_params[TV_CAGE_X];
                    m_nKillerState[TV_BIRD_STATE] = TV_BIRD_SIT;
                    m_nKillerState[TV_DROP_V] = 0;
                    // Bird offset inside the cage
                    m_nKillerTopPos = m_scene.m_params[TV_BIRD_Y] - m_scene.m_params[TV_CAGE_Y];
                    m_nKillerBottomPos = m_scene.m_params[TV_BIRD_X] - m_scene.m_params[TV_CAGE_X];
                    // The four flight points (params 14..17 for x, 18..21 for y) are shifted by
                    // half the bird's width and its full height, so a bird whose top-left reaches
                    // a point has its bottom centre on the original point.
                    l_shW = (short)(m_scene.m_params[TV_BIRD_W] >> 1);
                    l_shH = m_scene.m_params[TV_BIRD_H];
                    for (l_shPtr = 0; l_shPtr < 4; l_shPtr++) {
                        m_scene.m_params[TV_POINT_X + l_shPtr] -= l_shW;
                        m_scene.m_params[TV_POINT_Y + l_shPtr] -= l_shH;
                    }
                    break;
                // Bonus: one heart per floor entry. Floors are five shorts each and only y is
                // read, collecting a new level whenever y differs from the previous entry.
                // Example: floor y values 160, 160, 120, 80, 40 give four levels and five hearts.
                case GAME_BONUS:
                    m_nBonusHearts = m_scene.m_shFloorCount;
                    l_shPtr = 0;
                    l_shCounter = 0;
                    l_shInd = -100;
                    m_nBonusLevels = 0;
                    m_nBonusLevY = new int[10];
                    // Collect distinct floor levels
                    while (l_shCounter < m_scene.m_shFloorCount) {
                        l_shPtr++;
                        l_shY = m_scene.m_floor[l_shPtr++];
                        l_shPtr += 3;
                        if (l_shInd != l_shY) {
                            m_nBonusLevY[m_nBonusLevels++] = l_shY;
                        }
                        l_shInd = l_shY;
                        l_shCounter++;
                    }
                    m_nBonusHeartsPerLevel = m_nBonusHearts / m_nBonusLevels;
                    // All hearts start full; then a quarter of the heart count, chosen at random
                    // from index 2 upward, are turned empty (the same heart may be picked twice).
                    for (l_shPtr = 0; l_shPtr < m_nBonusHearts; l_shPtr++) {
                        m_scene.m_params[l_shPtr] = 1;
                        m_scene.m_params[l_shPtr + m_nBonusHearts] = 0;
                    }
                    l_shPtr = (short)(m_nBonusHearts >> 2);
                    while (--l_shPtr >= 0) {
                        l_shInd = (short)(Game.random(m_nBonusHearts - 2) + 2);
                        m_scene.m_params[l_shInd] = 0;
                        m_scene.m_params[l_shInd + m_nBonusHearts] = 1;
                    }
                    // Bad cats - one per middle floor
                    m_mcat = new Monster[m_nBonusLevels - 2];
                    // The first bad cat is read from the pack; the collision rectangle stays in
                    // the scratch fields so the copies below can reuse it.
                    dis = Game.pakGetStream("obj.pak", BAD_CAT_FILE);
                    m_mcat[0] = new Monster(Image.get(dis.readShort()), dis.readShort(), dis.readShort());
                    l_shX = dis.readShort();
                    l_shY = dis.readShort();
                    l_shW = dis.readShort();
                    l_shH = dis.readShort();
                    m_mcat[0].m_sprite.defineCollisionRectangle(l_shX, l_shY, l_shW, l_shH);
                    m_mcat[0].m_frSq = new int[dis.readShort()][];
                    for (l_shPtr = 0; l_shPtr < m_mcat[0].m_frSq.length; l_shPtr++) {
                        m_mcat[0].m_frSq[l_shPtr] = Game.readInts(dis);
                    }
                    dis.close();
                    m_mcat[0].m_nState = 0;
                    m_mcat[0].setFrameSequence(0);
                    m_mcat[0].m_nRefresh = 70;
                    m_mcat[0].m_sprite.m_nY = m_nBonusLevY[1] - m_mcat[0].m_sprite.m_nFrH;
                    for (l_shPtr = 1; l_shPtr < m_mcat.length; l_shPtr++) {
                        m_mcat[l_shPtr] = new Monster(m_mcat[0].m_sprite.m_image, (short)m_mcat[0].m_sprite.m_nFrW,
                                                      (short)m_mcat[0].m_sprite.m_nFrH);
                        m_mcat[l_shPtr].m_sprite.defineCollisionRectangle(l_shX, l_shY, l_shW, l_shH);
                        m_mcat[l_shPtr].m_frSq = m_mcat[0].m_frSq;
                        m_mcat[l_shPtr].m_nState = 0;
                        m_mcat[l_shPtr].setFrameSequence(0);
                        m_mcat[l_shPtr].m_nRefresh = m_mcat[0].m_nRefresh;
                        m_mcat[l_shPtr].m_sprite.m_nY = m_nBonusLevY[l_shPtr + 1] - m_mcat[l_shPtr].m_sprite.m_nFrH;
                    }
                    // Kitty on the top floor
                    dis = Game.pakGetStream("obj.pak", KITTY_FILE);
                    m_kitty = new Monster(Image.get(dis.readShort()), dis.readShort(), dis.readShort());
                    m_kitty.m_sprite.defineCollisionRectangle(dis.readShort(), dis.readShort(), dis.readShort(),
                                                              dis.readShort());
                    m_kitty.m_frSq = new int[dis.readShort()][];
                    for (l_shPtr = 0; l_shPtr < m_kitty.m_frSq.length; l_shPtr++) {
                        m_kitty.m_frSq[l_shPtr] = Game.readInts(dis);
                    }
                    dis.close();
                    dis = null;
                    m_kitty.m_nState = 0;
                    m_kitty.setFrameSequence(0);
                    m_kitty.m_nRefresh = 70;
                    m_kitty.m_sprite.m_nY = m_nBonusLevY[m_nBonusLevels - 1] - m_kitty.m_sprite.m_nFrH;
                    m_cat.m_sprite.setPosition(m_scene.m_nLeft, m_nBonusLevY[0] - m_cat.m_sprite.m_nFrH);
                    break;
                case GAME_SPIDER:
                    m_imgKill = Image.get(BITE_FILE);
                    // Slots 0..3 are vase states, starting visible; slots 8..11 keep each vase's
                    // starting x for the push limit.
                    m_nKillerState = new int[12];
                    for (l_shPtr = 0; l_shPtr < 4; l_shPtr++) {
                        m_nKillerState[l_shPtr] = OBJECT_VISIBLE;
                        m_nKillerState[l_shPtr + 4] = 0;
                        m_nKillerState[l_shPtr + SPIDER_VASE_INIT_X_FIRST] = m_scene.m_params[SPIDER_VASE_X_FIRST + l_shPtr];
                    }
                    m_nSpiderKomodLeft = m_scene.m_params[SPIDER_KOMOD_LEFT];
                    m_nSpiderKomodTop = m_scene.m_params[SPIDER_KOMOD_TOP];
                    m_nSpiderKomodWidth = m_scene.m_params[SPIDER_KOMOD_WIDTH];
                    m_nSpiderKomodHeight = m_scene.m_params[SPIDER_KOMOD_HEIGHT];
                    m_nSpiderKomodCenterY = m_scene.m_params[SPIDER_KOMOD_CENTER_Y];
                    // The spider's sizes are computed from params 26..28 as stored in the scene
                    // file, before param 26 is overwritten with param 1 on the next lines.
                    m_nSpiderSideW = m_nSpiderKomodLeft - m_scene.m_params[SPIDER_X];
                    m_nSpiderTopW = m_nSpiderSideW;
                    m_nSpiderSideH = m_nSpiderKomodTop - m_scene.m_params[SPIDER_SIDE_Y];
                    m_nSpiderTopH = m_nSpiderKomodCenterY - m_scene.m_params[SPIDER_TOP_Y];
                    // A quarter of the top-form height, used as the margin for switching forms at
                    // the chest's edges.
                    m_nSpiderTopH2 = m_nSpiderTopH >> 2;
                    m_scene.m_params[SPIDER_X] = m_scene.m_params[1];
                    // The spider starts in its side form.
                    m_scene.m_params[SPIDER_SIDE_VISIBLE] = 1;
                    m_scene.m_params[SPIDER_TOP_VISIBLE] = 0;
                    m_bSpiderSide = true;
                    break;
                default:
                    break;
                }
            } else {
                switch (nGame) {
                // Game over loads no objects of its own beyond the scene already loaded above; it
                // schedules the menu and returns, which skips the final unfreeze, so time stays
                // frozen until the menu load ends.
                case GAME_OVER:
                    startGame(MENU);
                    return;
                // Menu data: four colours, three ints passed to Font.getFont, then for each
                // control 0..6 (the pause control first has a caption) a string list, a type int
                // and a style int, followed by the soft-key labels.
                case MENU: {
                    m_nState = STATE_WAIT;
                    DataInputStream dis = new DataInputStream(Game.m_game.getClass().getResourceAsStream("/mn.bin"));
                    int nBackgrColor = dis.readInt();
                    int nSelectedColor = dis.readInt();
                    int nItemColor = dis.readInt();
                    int nBorderColor = dis.readInt();
                    Font font = Font.getFont(dis.readInt(), dis.readInt(), dis.readInt());
                    m_cControls = new Control[MENU_CONTROLS_COUNT];
                    // Menus are placed below a height taken from the background scene's param 0,
                    // and their height is cut to fit the screen below it.
                    l_shH = m_scene.m_params[0];
                    String cap = null;
                    String inputCap = null;
                    int style = 0;
                    for (int nCurrentControl = 0; nCurrentControl < CONTROL_INPUT_NAME; nCurrentControl++) {
                        if (nCurrentControl == CONTROL_PAUSE) {
                            cap = dis.readUTF();
                        }
                        String[] sItems = Game.readStrings(dis);
                        // The hi-score entry in the file holds the name-entry caption and the
                        // empty-row text; its items are replaced by the score rows.
                        if (nCurrentControl == CONTROL_HISCORE) {
                            // Hi score menu holds the input caption and the empty line text
                            inputCap = sItems[0];
                            m_sEmptyHiScore = sItems[1];
                            sItems = new String[HI_SCORE_COUNT];
                            for (l_shPtr = 0; l_shPtr < HI_SCORE_COUNT; l_shPtr++) {
                                if (m_sHiScores[l_shPtr] != null && m_sHiScores[l_shPtr].length() != 0) {
                                    sItems[l_shPtr] = m_sHiScores[l_shPtr] + ": " + m_nHiScores[l_shPtr];
                                } else {
                                    // Empty rows get score 0, so the qualification test on return
                                    // to the menu compares against 0 for them.
                                    m_nHiScores[l_shPtr] = 0;
                                    sItems[l_shPtr] = m_sEmptyHiScore;
                                }
                            }
                        }
                        // Arguments are evaluated left to right, so the type int is read before
                        // the style int; captions are empty for the main menu, the read caption
                        // for pause, and the main menu's item text for the others.
                        m_cControls[nCurrentControl] = new Control(dis.readInt(), sItems.length,
                                nCurrentControl == CONTROL_MAIN ? "" : nCurrentControl == CONTROL_PAUSE ? cap
                                : m_cControls[CONTROL_MAIN].m_sItems[nCurrentControl - 1],
                                style = dis.readInt(), font, nBackgrColor, nItemColor, nBorderColor, nSelectedColor);
                        m_cControls[nCurrentControl].m_sItems = sItems;
                        m_cControls[nCurrentControl].m_nSize = sItems.length;
                        m_cControls[nCurrentControl].m_nX = 0;
                        m_cControls[nCurrentControl].m_nY = l_shH;
                        m_cControls[nCurrentControl].calcSizes();
                        m_cControls[nCurrentControl].m_commandListener = Game.m_gameProcess;
                        if (m_cControls[nCurrentControl].m_nHeight > 176 - l_shH) {
                            m_cControls[nCurrentControl].m_nHeight = 176 - l_shH;
                        }
                        m_cControls[CONTROL_MAIN].m_nWidth = 132;
                    }
                    // The name field has one item and the style of the last control read; each
                    // string lists the characters cycled by keys 0 to 9.
                    m_cControls[CONTROL_INPUT_NAME] = new Control(Control.TYPE_NAME, 1, inputCap, style, font, nBackgrColor,
                            nItemColor, nBorderColor, nSelectedColor);
                    m_cControls[CONTROL_INPUT_NAME].append("");
                    m_cControls[CONTROL_INPUT_NAME].m_sPossibleChars = new String[] {" 0", ".,?!1", "abc2", "def3", "ghi4",
                            "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
                    m_cControls[CONTROL_INPUT_NAME].calcSizes();
                    m_cControls[CONTROL_INPUT_NAME].m_sItems[0] = "";
                    m_cControls[CONTROL_INPUT_NAME].m_nWidth = 124;
                    m_cControls[CONTROL_INPUT_NAME].m_commandListener = Game.m_gameProcess;
                    m_nCurrentControl = CONTROL_MAIN;
                    // Labels are read only once per run; if the data lacks them the English
                    // fallbacks are used, and a single label serves for both keys.
                    if (m_sSelect == null) {
                        try {
                            String[] sButtons = Game.readStrings(dis);
                            m_sSelect = sButtons[0];
                            m_sBack = sButtons.length > 1 ? sButtons[1] : sButtons[0];
                        } catch (Exception ex) {
                            m_sSelect = "Select";
                            m_sBack = "Back";
                        }
                    }
                    // The option checks show the current settings, music first and sound second.
                    m_cControls[CONTROL_OPTIONS].m_bChecks[0] = m_bMusic;
                    m_cControls[CONTROL_OPTIONS].m_bChecks[1] = m_bSound;
                    dis.close();
                    dis = null;
                    break;
                }
                default:
                    break;
                }
            }
            // Reached only if nothing threw; records the target so a repeat skips the reload.
            m_nState = nGame;
            m_nLastGame = nGame;
        } catch (Throwable ex) {}
        freezeTime(false);
    }

    /*---------------------------------------------------------------------------
    Bonus scene
    * m_scene.m_params[i] - heart on i-th floor
    * m_scene.m_params[m_nBonusHearts + i] - empty heart on i-th floor
    * m_scene.m_params[m_nBonusHearts * 2], [.. + 1], [.. + 2] - arrow x, y and size
    ---------------------------------------------------------------------------*/
    static final int[] BONUS_ARROW_V = {
        2, 4, 6
    };
    /**
     * Number of distinct floor heights collected when the bonus loads.
     */
    static int m_nBonusLevels;
    static int[] m_nBonusLevY;
    static int m_nBonusHearts;
    static int m_nBonusHeartsPerLevel;
    static int m_nBonusArrowFloorChecked;
    /**
     * Bad cats on the middle levels; touching them moves the cat down.
     */
    static Monster[] m_mcat;
    static Monster m_kitty;

    /**
     * Runs every frame with no refresh throttle, so the arrow moves a fixed step per frame.
     */
    static void process_bonusScene() {
        if (m_nCurrentLevelState != LEVEL_CONTINUE) {
            return;
        }
        // Cat fell off the screen
        if (m_cat.m_sprite.m_nY > 176) {
            m_bBonus = false;
            startGame(GAME_FIRST);
            return;
        }
        l_shPtr = (short)m_mcat.length;
        while (--l_shPtr >= 0) {
            // Each bad cat whose mcat_process returns true moves the cat down one pixel, so two at
            // once move it two.
            if (m_mcat[l_shPtr].mcat_process()) {
                m_cat.m_sprite.m_nY++;
            }
        }
        // Cat reached the kitty - double the score
        if (m_kitty.mcat_process()) {
            // The cat takes a facing-dependent sequence and the kitty state. The score is doubled
            // and a life added; the level ends through LEVEL_DONE directly, so no time bonus is
            // given. Example: 1200 shows "1200x2" and becomes 2400.
            m_cat.setFrameSequence(m_cat.getState(255) < Monster.CAT_RIGHT ? 7 : 15);
            m_cat.setState(255, Monster.CAT_KITTY);
            m_cat.m_sprite.m_nY = m_nBonusLevY[m_nBonusLevels - 1] - m_cat.m_sprite.m_nFrH;
            m_strScore = m_nScore + "x2";
            m_nScore <<= 1;
            m_lLevelWaitEnd = 0;
            m_nLives++;
            m_nCurrentLevelState = LEVEL_DONE;
            playSound(SOUND_COMPLETE);
            return;
        }
        // The arrow's x, y and size sit right after the two heart lists, at 2 * hearts.
        int arrowSize = m_scene.m_params[(m_nBonusHearts << 1) + 2];
        // While on screen the arrow moves diagonally down and right by the difficulty speed on
        // both axes.
        if (m_scene.m_params[(m_nBonusHearts << 1) + 1] <= 176 && m_scene.m_params[m_nBonusHearts << 1] <= 132) {
            // Move the arrow and toggle hearts on floors it crosses
            m_scene.m_params[(m_nBonusHearts << 1) + 1] += BONUS_ARROW_V[m_nComplication];
            m_scene.m_params[m_nBonusHearts << 1] += BONUS_ARROW_V[m_nComplication];
            l_shPtr = 0;
            for (l_shCounter = 0; l_shCounter < m_scene.m_shFloorCount; l_shCounter++) {
                l_shX = m_scene.m_floor[l_shPtr++];
                l_shY = m_scene.m_floor[l_shPtr++];
                l_shW = m_scene.m_floor[l_shPtr++];
                l_shPtr += 2;
                l_shInd = m_scene.m_params[m_nBonusHearts << 1];
                l_shH = m_scene.m_params[(m_nBonusHearts << 1) + 1];
                // Each floor is tested as a one-pixel line against a box as tall as one step, so
                // the boxes of consecutive frames tile the arrow's path and no floor line is
                // jumped over; a hit flips the full and empty heart of that floor.
                if (Game.intersectRectWH(l_shX, l_shY, l_shW, 1, l_shInd, l_shH, arrowSize,
                                         BONUS_ARROW_V[m_nComplication])) {
                    m_scene.m_params[l_shCounter] = (short)(1 - m_scene.m_params[l_shCounter]);
                    m_scene.m_params[l_shCounter + m_nBonusHearts] = (short)(1 -
                            m_scene.m_params[l_shCounter + m_nBonusHearts]);
                }
            }
            return;
        }
        // Launch a new arrow from the top or the left edge
        l_shX = (short)Game.random(308);
        if (l_shX < 132) {
            m_scene.m_params[(m_nBonusHearts << 1) + 1] = (short)-arrowSize;
            m_scene.m_params[m_nBonusHearts << 1] = l_shX;
        } else {
            m_scene.m_params[(m_nBonusHearts << 1) + 1] = (short)(l_shX - 132 - arrowSize);
            m_scene.m_params[m_nBonusHearts << 1] = 0;
        }
    }

    /**
     * Answers whether a catch area is handled by the generic catch logic. In the house, window
     * catches return false because process_houseScene checks them; in Saratov a visible mouse
     * whose box the cat overlaps is caught, counted and given a new wait, and true is returned in
     * every case.
     */
    public static boolean acceptCatch(short id) {
        switch (m_nState) {
        case GAME_MAIN:
            id -= DOMIK_WIN_CATCH_ID_FIRST;
            // Window catches are handled by the scene
            return id < 0 || id >= DOMIK_WIN_COUNT;
        case GAME_SARATOV:
            id -= SARATOV_CATCH_ID_FIRST;
            // Catch ids 10..16 map to mice 0..6.
            if (id >= 0 && id < 7 && m_nKillerState[SARATOV_MOUSE_FIRST + id] != OBJECT_HIDDEN) {
                l_shX = m_scene.m_params[SARATOV_X_FIRST + id];
                l_shY = m_scene.m_params[SARATOV_Y_FIRST + id];
                if (m_cat.m_sprite.collidesWith(l_shX - SARATOV_MOUSE_SIZE / 2, l_shY - SARATOV_MOUSE_SIZE / 2,
                                                SARATOV_MOUSE_SIZE, SARATOV_MOUSE_SIZE)) {
                    // Mouse caught
                    m_nKillerState[id + SARATOV_MOUSE_FIRST] = OBJECT_HIDDEN;
                    m_lKillerStateChange[id + SARATOV_MOUSE_FIRST] = m_lThisTickCount +
                            Game.chooseNumber(SARATOV_MOUSE_WAIT[m_nComplication], 2);
                    m_scene.m_params[id + SARATOV_MOUSE_FIRST] = 0;
                    m_nSaratovMouseCount++;
                    playSound(SOUND_PICK);
                }
            }
            return true;
        default:
            return true;
        }
    }

    /**
     * Returns false only for FISH_AQUARIUM_FLOOR in the fish scene; every other floor is accepted.
     */
    public static boolean acceptFloor(short id) {
        switch (m_nState) {
        case GAME_FISH:
            if (id == FISH_AQUARIUM_FLOOR) {
                return false;
            }
            break;
        default:
            break;
        }
        return true;
    }

    /* Scene */
    static Scene m_scene;
    /* Cats */
    static Monster m_cat;
    /**
     * Created by the aquarium setup and disposed when another target loads.
     */
    static Monster m_swimCat;
    /**
     * The broom is loaded once and repositioned for each scene that has it.
     */
    static Monster m_broom;
    /* Dog */
    static Sprite m_dog;
    /**
     * The dust cloud that replaces cat and dog while the cat is carried off.
     */
    static Sprite m_dust;
    /* Levels */
    static int m_nComplication;
    /**
     * True after winning a scene: house windows then show bonus frames and lead only to the bonus
     * scene.
     */
    static boolean m_bBonus;
    /**
     * These killer fields are reused by every scene for its own purpose: positions, bar geometry
     * or cage offsets.
     */
    static int m_nKillerTopPos;
    static int m_nKillerBottomPos;
    static long[] m_lKillerStateChange;
    static int[] m_nKillerState;
    static int m_nKillerPos;
    static int m_nKillerIndex;
    /* Dog */
    static long m_lDogRespawn;
    /**
     * Game time of the next process_dog step.
     */
    static long m_lDogProcess;
    /* Quick score */
    static String m_strQuickScore;
    /**
     * Game time at which the quick score is hidden.
     */
    static long m_lQuickScoreHideTime;
    static int m_nQuickScoreX;
    static int m_nQuickScoreY;
    /* Other */
    static int m_nDustVx;
    /**
     * Image for hits in the broom scenes; loaded by the scene setup.
     */
    static Image m_imgBonk;
    /**
     * Image used as the death blink for the current scene.
     */
    static Image m_imgKill;
    /**
     * Set by loadData only if the image cache holds the LOADING_IMAGE id.
     */
    static Image m_imgLoading;
    /**
     * Character set of the score font image, matching the "+N" and "Nx2" strings drawn with it.
     */
    static final String m_strScoreFont = "0123456789+x";
    static Image m_imgScoreFont;
    static final String m_strSmallScoreFont = "0123456789";
    static Image m_imgSmallScoreFont;
    /* Control */
    static Control[] m_cControls;
    /**
     * Index of the menu control shown and fed keys.
     */
    static int m_nCurrentControl;
    /* Sounds */
    static boolean m_bMusic;
    static boolean m_bSound;
    /* Score */
    static int m_nScore;
    /**
     * Kept between 0 and 9 by setLives when set there; levelSwitch decrements it on a death.
     */
    static int m_nLives;
    /*---------------------------------------------------------------------------
    Scene 1 - first house
    Variables and constants:
    * m_scene.m_params[DOMIK_WIN_VIS_PARAM_FIRST + i] -
    ="1" if we should animate i-th window
    * m_scene.m_params[DOMIK_WIN_FRAME_PARAM_FIRST + i] -
    number of current frame for i-th window
    * m_scene.m_params[DOMIK_KILLER_FIRST + i] -
    vertical position of i-th killer
    * catch DOMIK_WIN_CATCH_ID_FIRST + i - catch of i-th window
    * m_nSapogVx, m_nSapogVy - sapog velocity
    * m_nWindowIndex - index of current opened window
    * m_nWindowFrame - current frame of current opened window
    ---------------------------------------------------------------------------*/
    // Windows
    static final int DOMIK_WIN_COUNT = 8;
    /**
     * Window frames 0..3 are the normal opening sequence; bonus windows use the same frames offset
     * by 4.
     */
    static final int DOMIK_WIN_FRAME_COUNT = 4;
    /**
     * Params 0..7 flag animated windows and params 8..15 hold their frames.
     */
    static final int DOMIK_WIN_VIS_PARAM_FIRST = 0;
    static final int DOMIK_WIN_FRAME_PARAM_FIRST = 8;
    /**
     * The barrel params 16 and 17 are the same slots as the killer positions.
     */
    static final int DOMIK_LEFT_BARREL = 16;
    static final int DOMIK_RIGHT_BARREL = 17;
    /**
     * Window i answers to catch id 10 + i.
     */
    static final int DOMIK_WIN_CATCH_ID_FIRST = 10;
    // Killers
    static final int DOMIK_KILLER_FIRST = 16;
    /**
     * Params 18 and 19 are set to 0 while a killer is out and to 1 once it is back down.
     */
    static final int DOMIK_KILLER_FLOOR_FIRST = 18;
    static final int DOMIK_SCORE_DIGITS = 7;
    /**
     * Param 20 shows the lives count.
     */
    static final int DOMIK_LIVES = 20;
    /**
     * Pixels a killer moves per house step.
     */
    static final int DOMIK_KILLER_SPEED = 4;
    /**
     * Base wait in ms before a killer rises, per difficulty.
     */
    static final int[] DOMIK_KILLER_WAIT = {
        10000, 5000, 3000
    };
    /**
     * Base time in ms a killer stays up, per difficulty.
     */
    static final int[] DOMIK_KILLER_STAY = {
        100, 1000, 2000
    };
    // Sapog
    static final int DOMIK_SAPOG_VX = 1;
    /**
     * Added to the boot's fall speed every step.
     */
    static final int DOMIK_SAPOG_DVY = 1;
    static final int DOMIK_SAPOG_X = 21;
    static final int DOMIK_SAPOG_Y = 22;
    static final int DOMIK_SAPOG_W = 23;
    /**
     * Width and height read the same param, so the boot is square.
     */
    static final int DOMIK_SAPOG_H = 23;
    static final int DOMIK_SAPOG_FRAME = 24;
    static final int DOMIK_SAPOG_VIS = 25;
    // Windows
    static final int[] DOMIK_WINDOW_OPEN_TIME = {
        5000, 3000, 1500
    };
    /**
     * Pause in ms between one window closing and the next opening.
     */
    static final int DOMIK_WINDOW_CLOSED_TIME = 100;
    /**
     * State of the one window animating at a time.
     */
    static int m_nWinState = OBJECT_HIDDEN;
    static int m_nWindowIndex;
    static int m_nWindowFrame;
    static int m_nFenceY;
    static int m_nSapogVx;
    static int m_nSapogVy;
    /**
     * Boot start point per window, computed at load.
     */
    static int[] m_nWinCenterX = new int[DOMIK_WIN_COUNT];
    static int[] m_nWinCenterY = new int[DOMIK_WIN_COUNT];
    static long m_lNextWindowUpdate;

    /**
     * House logic at most every SCENE_REFRESH ms of game time: one window at a time opens, stays
     * open, and closes; a boot thrown from an opened window falls; two killers rise, wait and
     * sink.
     */
    static void process_houseScene() {
        if (m_nCurrentLevelState != LEVEL_CONTINUE) {
            return;
        }
        if (m_lNextSceneProcess > m_lThisTickCount) {
            return;
        }
        m_lNextSceneProcess = m_lThisTickCount + SCENE_REFRESH;
        // Windows processing - choose one window and animate it
        switch (m_nWinState) {
        case OBJECT_HIDDEN:
            if (m_lNextWindowUpdate <= m_lThisTickCount) {
                // Any of the eight windows may be chosen, including the one just closed.
                m_nWindowIndex = Game.random(DOMIK_WIN_COUNT);
                m_nWindowFrame = 0;
                m_scene.m_params[DOMIK_WIN_VIS_PARAM_FIRST + m_nWindowIndex] = 1;
                // Bonus windows show frames 4..7. Example: opening frame 2 is shown as 6.
                m_scene.m_params[DOMIK_WIN_FRAME_PARAM_FIRST + m_nWindowIndex] = (short)(m_bBonus ? DOMIK_WIN_FRAME_COUNT + m_nWindowFrame : m_nWindowFrame);
                m_nWinState = OBJECT_APPEAR;
            }
            break;
        case OBJECT_APPEAR:
            m_nWindowFrame++;
            m_scene.m_params[DOMIK_WIN_FRAME_PARAM_FIRST + m_nWindowIndex] = (short)(m_bBonus ? DOMIK_WIN_FRAME_COUNT +
                    m_nWindowFrame : m_nWindowFrame);
            // At frame 3 the window is fully open and stays open for the difficulty's open time.
            if (m_nWindowFrame == (DOMIK_WIN_FRAME_COUNT - 1)) {
                m_lNextWindowUpdate = m_lThisTickCount + DOMIK_WINDOW_OPEN_TIME[m_nComplication];
                m_nWinState = OBJECT_VISIBLE;
                if (!m_bBonus) {
                    // If there is no active sapog on the screen then throw
                    // a new sapog from the opened window
                    if (m_scene.m_params[DOMIK_SAPOG_VIS] == 0) {
                        l_shX = m_scene.m_params[DOMIK_SAPOG_X] = (short)m_nWinCenterX[m_nWindowIndex];
                        l_shY = m_scene.m_params[DOMIK_SAPOG_Y] = (short)m_nWinCenterY[m_nWindowIndex];
                        m_scene.m_params[DOMIK_SAPOG_VIS] = 1;
                        m_scene.m_params[DOMIK_SAPOG_FRAME] = (short)Game.random(2); // Show different sapogs
                        // The boot drifts one pixel per step toward the cat's side.
                        m_nSapogVx = (l_shX > m_cat.m_sprite.m_nX) ? -DOMIK_SAPOG_VX : DOMIK_SAPOG_VX;
                        m_nSapogVy = DOMIK_SAPOG_DVY;
                    }
                }
            }
            break;
        case OBJECT_VISIBLE:
            if (m_lNextWindowUpdate <= m_lThisTickCount) {
                m_nWinState = OBJECT_HIDE;
            } else {
                // Check if the cat got into the opened window - if so go to another scene
                l_shPtr = 0;
                // Only the open window's catch matters; if the cat is not inside it the loop ends
                // there.
                for (l_shCounter = 0; l_shCounter < m_scene.m_shCatchCount; l_shCounter++) {
                    // Read catch info directly to speed up
                    l_shX = m_scene.m_catch[l_shPtr++];
                    l_shY = m_scene.m_catch[l_shPtr++];
                    l_shW = m_scene.m_catch[l_shPtr++];
                    l_shH = m_scene.m_catch[l_shPtr++];
                    l_shInd = m_scene.m_catch[l_shPtr++];
                    if (l_shInd - DOMIK_WIN_CATCH_ID_FIRST == m_nWindowIndex) {
                        if (!m_cat.m_sprite.collidesWith(l_shX, l_shY, l_shW, l_shH)) {
                            break;
                        }
                        // Setting the sub-state is enough: levelSwitch starts the chosen scene
                        // later this same frame.
                        if (m_bBonus) {
                            m_nCurrentLevelState = LEVEL_GOTO + GAME_BONUS;
                        } else {
                            switch (Game.random(4)) {
                            case 0:
                                m_nCurrentLevelState = LEVEL_GOTO + GAME_SARATOV;
                                return;
                            case 1:
                                m_nCurrentLevelState = LEVEL_GOTO + GAME_SPIDER;
                                return;
                            case 2:
                                m_nCurrentLevelState = LEVEL_GOTO + GAME_TV;
                                return;
                            case 3:
                                m_nCurrentLevelState = LEVEL_GOTO + GAME_FISH;
                                return;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
            break;
        case OBJECT_HIDE:
            // Closing runs the frames back from 3 to 0; below 0 the window is hidden and the next
            // one may open after 100 ms.
            m_nWindowFrame--;
            if (m_nWindowFrame < 0) {
                m_lNextWindowUpdate = m_lThisTickCount + DOMIK_WINDOW_CLOSED_TIME;
                m_nWinState = OBJECT_HIDDEN;
                m_scene.m_params[DOMIK_WIN_VIS_PARAM_FIRST + m_nWindowIndex] = 0;
            } else {
                m_scene.m_params[DOMIK_WIN_FRAME_PARAM_FIRST + m_nWindowIndex] = (short)(m_bBonus ? DOMIK_WIN_FRAME_COUNT +
                        m_nWindowFrame : m_nWindowFrame);
            }
            break;
        }
        // Sapog processing - just move sapog and intersect it with cat
        if (m_scene.m_params[DOMIK_SAPOG_VIS] != 0) {
            // The fall speed grows by one before each move, so the boot drops 2, 3, 4 pixels on
            // successive steps.
            m_scene.m_params[DOMIK_SAPOG_X] += m_nSapogVx;
            // The boot disappears once its top passes the fence line.
            if (m_nFenceY < (m_scene.m_params[DOMIK_SAPOG_Y] += ++m_nSapogVy)) {
                m_scene.m_params[DOMIK_SAPOG_VIS] = 0;
            } else {
                if (m_cat.m_sprite.collidesWith(m_scene.m_params[DOMIK_SAPOG_X], m_scene.m_params[DOMIK_SAPOG_Y],
                                                m_scene.m_params[DOMIK_SAPOG_W], m_scene.m_params[DOMIK_SAPOG_H])) {
                    m_imgBlink = m_imgKill;
                    endLevel(false);
                    return;
                }
            }
        }
        // Killers processing - move them up, wait and move them down
        for (l_shPtr = 0; l_shPtr < 2; l_shPtr++) {
            switch (m_nKillerState[l_shPtr]) {
            case OBJECT_HIDDEN:
                if (m_lKillerStateChange[l_shPtr] < m_lThisTickCount) {
                    m_nKillerState[l_shPtr] = OBJECT_APPEAR;
                    m_scene.m_params[DOMIK_KILLER_FLOOR_FIRST + l_shPtr] = 0;
                }
                break;
            case OBJECT_APPEAR:
                m_scene.m_params[DOMIK_KILLER_FIRST + l_shPtr] -= DOMIK_KILLER_SPEED;
                if (m_scene.m_params[DOMIK_KILLER_FIRST + l_shPtr] <= m_nKillerTopPos) {
                    m_scene.m_params[DOMIK_KILLER_FIRST + l_shPtr] = (short)m_nKillerTopPos;
                    m_nKillerState[l_shPtr] = OBJECT_VISIBLE;
                    m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.chooseNumber(DOMIK_KILLER_STAY[m_nComplication],
                                                   1);
                }
                break;
            case OBJECT_VISIBLE:
                if (m_lKillerStateChange[l_shPtr] < m_lThisTickCount) {
                    m_nKillerState[l_shPtr] = OBJECT_HIDE;
                }
                break;
            case OBJECT_HIDE:
                m_scene.m_params[DOMIK_KILLER_FIRST + l_shPtr] += DOMIK_KILLER_SPEED;
                if (m_scene.m_params[DOMIK_KILLER_FIRST + l_shPtr] >= m_nKillerBottomPos) {
                    m_scene.m_params[DOMIK_KILLER_FIRST + l_shPtr] = (short)m_nKillerBottomPos;
                    m_scene.m_params[DOMIK_KILLER_FLOOR_FIRST + l_shPtr] = 1;
                    m_nKillerState[l_shPtr] = OBJECT_HIDDEN;
                    m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.chooseNumber(DOMIK_KILLER_WAIT[m_nComplication],
                                                   1);
                }
                break;
            }
        }
    }
    /*---------------------------------------------------------------------------
    Scene 2 - second house
    Variables and constants:
    * m_scene.m_params[SARATOV_SPIDER_FIRST + i] - vertical position of i-th spider
    * m_scene.m_params[SARATOV_SPIDER_X_FIRST + i] - horizontal position of i-th spider
    * m_scene.m_params[SARATOV_MOUSE_FIRST + i] - frame of i-th mouse
    * m_scene.m_params[SARATOV_X_FIRST + i] - horizontal position of i-th mouse center
    * m_scene.m_params[SARATOV_Y_FIRST + i] - vertical position of i-th mouse center
    * m_nSaratovMouseCount - number of caught mice, 5 complete the level
    * m_nKillerState[7,8,9] - spider states
    ---------------------------------------------------------------------------*/
    // Spider params
    static final int SARATOV_SPIDER_FIRST = 7;
    /**
     * Pixels a spider moves per frame, per difficulty.
     */
    static final int[] SARATOV_SPIDER_SPEED = {
        1, 1, 2
    };
    static final int[] SARATOV_SPIDER_WAIT = {
        15000, 10000, 5000
    };
    static final int[] SARATOV_SPIDER_STAY = {
        2000, 500, 100
    };
    // Mouse params
    static final int SARATOV_MOUSE_FIRST = 0;
    /**
     * Params 10..14 light one sign per caught mouse.
     */
    static final int SARATOV_MOUSE_SIGN = 10;
    /**
     * Mouse i answers to catch id 10 + i.
     */
    static final int SARATOV_CATCH_ID_FIRST = 10;
    /**
     * Base wait in ms before a mouse reappears, per difficulty.
     */
    static final int[] SARATOV_MOUSE_WAIT = {
        10, 200, 5000
    };
    /**
     * Base time in ms a mouse stays out, per difficulty.
     */
    static final int[] SARATOV_MOUSE_STAY = {
        5000, 2000, 700
    };
    /**
     * Params 15..21 hold mouse centre x, 22..28 centre y, and 29..31 spider x.
     */
    static final int SARATOV_X_FIRST = 15;
    static final int SARATOV_Y_FIRST = 22;
    /**
     * Side of the square box around a mouse centre used for catching and for the under-cat test.
     */
    static final int SARATOV_MOUSE_SIZE = 24;
    /**
     * Side of a spider's square hit box, centred on its x with its top at its y.
     */
    static final int SARATOV_SPIDER_SIZE = 8;
    static final int SARATOV_SPIDER_X_FIRST = SARATOV_Y_FIRST + 7;
    static int m_nSaratovMouseCount;

    /**
     * Runs every frame: update the caught-mouse signs, move the spiders and test them against the
     * cat, cycle the mice, and win at five caught mice.
     */
    static void process_saratovScene() {
        if (m_nCurrentLevelState != LEVEL_CONTINUE) {
            return;
        }
        for (l_shPtr = 0; l_shPtr < 5; l_shPtr++) {
            // The first m_nSaratovMouseCount signs are lit. Example: two caught lights params 10
            // and 11.
            m_scene.m_params[SARATOV_MOUSE_SIGN + l_shPtr] = (short)(l_shPtr < m_nSaratovMouseCount ? 1 : 0);
        }
        // Fauna
        // Count active spiders
        l_shCounter = 0;
        for (l_shPtr = SARATOV_SPIDER_FIRST; l_shPtr < SARATOV_SPIDER_FIRST + 3; l_shPtr++) {
            if (m_nKillerState[l_shPtr] != OBJECT_HIDDEN) {
                l_shCounter++;
            }
        }
        for (l_shPtr = SARATOV_SPIDER_FIRST; l_shPtr < SARATOV_SPIDER_FIRST + 3; l_shPtr++) {
            switch (m_nKillerState[l_shPtr]) {
            case OBJECT_HIDDEN:
                // A hidden spider may start only while no more than the difficulty number are out,
                // so at most difficulty + 1 spiders are active; difficulty 0 allows one.
                if (m_lKillerStateChange[l_shPtr] < m_lThisTickCount && l_shCounter <= m_nComplication) {
                    m_nKillerState[l_shPtr] = OBJECT_APPEAR;
                    l_shCounter++;
                }
                break;
            case OBJECT_APPEAR:
                // Spiders descend to the bottom position, stay, then climb back to the top.
                m_scene.m_params[l_shPtr] += SARATOV_SPIDER_SPEED[m_nComplication];
                if (m_scene.m_params[l_shPtr] >= m_nKillerBottomPos) {
                    m_scene.m_params[l_shPtr] = (short)m_nKillerBottomPos;
                    m_nKillerState[l_shPtr] = OBJECT_VISIBLE;
                    m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.chooseNumber(SARATOV_SPIDER_STAY[m_nComplication],
                                                   2);
                }
                break;
            case OBJECT_VISIBLE:
                if (m_lKillerStateChange[l_shPtr] < m_lThisTickCount) {
                    m_nKillerState[l_shPtr] = OBJECT_HIDE;
                }
                break;
            case OBJECT_HIDE:
                m_scene.m_params[l_shPtr] -= SARATOV_SPIDER_SPEED[m_nComplication];
                if (m_scene.m_params[l_shPtr] <= m_nKillerTopPos) {
                    m_scene.m_params[l_shPtr] = (short)m_nKillerTopPos;
                    m_nKillerState[l_shPtr] = OBJECT_HIDDEN;
                    m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.chooseNumber(SARATOV_SPIDER_WAIT[m_nComplication],
                                                   2);
                }
                break;
            }
            if (m_nKillerState[l_shPtr] != OBJECT_HIDDEN) {
                l_shX = m_scene.m_params[SARATOV_SPIDER_X_FIRST + l_shPtr - SARATOV_SPIDER_FIRST];
                l_shY = m_scene.m_params[l_shPtr];
                if (m_cat.m_sprite.collidesWith(l_shX - SARATOV_SPIDER_SIZE / 2, l_shY, SARATOV_SPIDER_SIZE,
                                                SARATOV_SPIDER_SIZE)) {
                    m_imgBlink = m_imgKill;
                    endLevel(false);
                    return;
                }
            }
        }
        // Mice processing
        // Count active mice
        l_shCounter = 0;
        for (l_shPtr = 0; l_shPtr < 7; l_shPtr++) {
            if (m_nKillerState[l_shPtr] != OBJECT_HIDDEN) {
                l_shCounter++;
            }
        }
        // Generate active mice randomly
        short shStart = (short)Game.random(SARATOV_SPIDER_FIRST);
        for (short shPtr = shStart; shPtr < shStart + SARATOV_SPIDER_FIRST; shPtr++) {
            l_shPtr = (short)((shPtr < SARATOV_SPIDER_FIRST ? shPtr : shPtr - SARATOV_SPIDER_FIRST) + SARATOV_MOUSE_FIRST);
            switch (m_nKillerState[l_shPtr]) {
            case OBJECT_HIDDEN:
                // At most 3 - difficulty mice are out at once, and none appears under the cat.
                if (m_lKillerStateChange[l_shPtr] < m_lThisTickCount && l_shCounter < 3 - m_nComplication) {
                    // Check if cat is standing on mouse place - do not display mouse under the cat
                    l_shX = m_scene.m_params[SARATOV_X_FIRST + l_shPtr - SARATOV_MOUSE_FIRST];
                    l_shY = m_scene.m_params[SARATOV_Y_FIRST + l_shPtr - SARATOV_MOUSE_FIRST];
                    if (!m_cat.m_sprite.collidesWith(l_shX - SARATOV_MOUSE_SIZE / 2, l_shY - SARATOV_MOUSE_SIZE / 2,
                                                     SARATOV_MOUSE_SIZE, SARATOV_MOUSE_SIZE)) {
                        m_nKillerState[l_shPtr] = OBJECT_APPEAR;
                        m_scene.m_params[l_shPtr] = 0;
                        l_shCounter++;
                    }
                }
                break;
            case OBJECT_APPEAR:
                // A mouse's param is its frame: 0 to 3 while appearing, held at 3 while visible,
                // back to 0 while hiding.
                if (++m_scene.m_params[l_shPtr] == 3) {
                    m_nKillerState[l_shPtr] = OBJECT_VISIBLE;
                    m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.chooseNumber(SARATOV_MOUSE_STAY[m_nComplication],
                                                   2);
                }
                break;
            case OBJECT_VISIBLE:
                if (m_lKillerStateChange[l_shPtr] < m_lThisTickCount) {
                    m_nKillerState[l_shPtr] = OBJECT_HIDE;
                }
                break;
            case OBJECT_HIDE:
                if (--m_scene.m_params[l_shPtr] == 0) {
                    m_nKillerState[l_shPtr] = OBJECT_HIDDEN;
                    m_lKillerStateChange[l_shPtr] = m_lThisTickCount + Game.chooseNumber(SARATOV_MOUSE_WAIT[m_nComplication],
                                                   2);
                }
                break;
            }
        }
        if (m_nSaratovMouseCount >= 5) {
            endLevel(true);
        }
    }
    /*---------------------------------------------------------------------------
    Scene 3 - second house - Vases level
    ---------------------------------------------------------------------------*/
    // Vases
    static final int SPIDER_VASE_X_FIRST = 0;
    /**
     * Vase params: x 0..3, visible 4..7, broken visible 8..11, y 12..15, broken y 16..19, push
     * limit 20, width 21, centre offsets 22..25.
     */
    static final int SPIDER_VASE_Y_FIRST = 12;
    static final int SPIDER_VASE_Y_BROKEN_FIRST = 16;
    static final int SPIDER_VASE_VISIBLE_FIRST = 4;
    static final int SPIDER_VASE_VISIBLE_BROKEN_FIRST = 8;
    static final int SPIDER_VASE_MAX_MOVE = 20;
    static final int SPIDER_VASE_WIDTH = 21;
    static final int SPIDER_VASE_CENTER_OFFSET_FIRST = 22;
    static final int SPIDER_VASE_INIT_X_FIRST = 8;
    /**
     * The fall speed shares params 4..7 with the visible flags: it stays nonzero while falling and
     * its reset to 0 on landing also hides the intact vase.
     */
    static final int SPIDER_VASE_VY_FIRST = 4;
    // Komod
    static final int SPIDER_X = 26;
    static final int SPIDER_SIDE_Y = 27;
    static final int SPIDER_TOP_Y = 28;
    static final int SPIDER_SIDE_FRAME = 29;
    static final int SPIDER_TOP_FRAME = 30;
    static final int SPIDER_SIDE_VISIBLE = 31;
    static final int SPIDER_TOP_VISIBLE = 32;
    static final int SPIDER_KOMOD_LEFT = 33;
    static final int SPIDER_KOMOD_TOP = 34;
    static final int SPIDER_KOMOD_WIDTH = 35;
    static final int SPIDER_KOMOD_HEIGHT = 36;
    static final int SPIDER_KOMOD_CENTER_Y = 37;
    static final int SPIDER_SIDE_FRAME_COUNT = 4;
    static final int SPIDER_TOP_FRAME_COUNT = 4;
    // Komod
    static final int[] SPIDER_VX = {
        1, 1, 2
    };
    static final int[] SPIDER_VY = {
        1, 1, 2
    };
    /**
     * The spider moves at most once per 100 ms of game time.
     */
    static final int SPIDER_REFRESH = 100;
    static final int SPIDER_VASE_DV = 1;
    static int m_nSpiderKomodLeft;
    static int m_nSpiderKomodTop;
    static int m_nSpiderKomodWidth;
    static int m_nSpiderKomodHeight;
    static int m_nSpiderKomodCenterY;
    static int m_nSpiderTopW;
    static int m_nSpiderTopH;
    static int m_nSpiderTopH2;
    static int m_nSpiderSideW;
    static int m_nSpiderSideH;
    static boolean m_bSpiderSide;
    static long m_lNextSpiderProcess;

    /**
     * Moves the top form down while its top is above the bottom of the cat's box, which the caller
     * left in l_shY and l_shH. Down frames are 4..7. Movement stops at the chest bottom, and when
     * the spider straddles the chest top or centre line it turns into the side form on that row.
     * Returns false when it cannot go further down.
     */
    static boolean spiderGoDown() {
        if (m_scene.m_params[SPIDER_TOP_Y] < l_shY + l_shH) {
            m_scene.m_params[SPIDER_TOP_FRAME] = (short)((m_scene.m_params[SPIDER_TOP_FRAME] + 1) %
                                                 SPIDER_TOP_FRAME_COUNT + SPIDER_TOP_FRAME_COUNT);
            if ((l_shPtr = (m_scene.m_params[SPIDER_TOP_Y] += SPIDER_VX[m_nComplication])) > m_nSpiderKomodTop + m_nSpiderKomodHeight
                    - m_nSpiderTopH) {
                m_scene.m_params[SPIDER_TOP_Y] = (short)(m_nSpiderKomodTop + m_nSpiderKomodHeight - m_nSpiderTopH);
            } else
            // Check if we can crawl to komod side - there is different place at each komod side and center
            if (l_shPtr < m_nSpiderKomodTop - m_nSpiderTopH2 && l_shPtr + m_nSpiderTopH - m_nSpiderTopH2 > m_nSpiderKomodTop) {
                m_scene.m_params[SPIDER_SIDE_VISIBLE] = 1;
                m_scene.m_params[SPIDER_TOP_VISIBLE] = 0;
                m_bSpiderSide = true;
                m_scene.m_params[SPIDER_SIDE_Y] = (short)(m_nSpiderKomodTop - m_nSpiderSideH);
                m_scene.m_params[SPIDER_TOP_FRAME] = 0;
            } else if (l_shPtr < m_nSpiderKomodCenterY - m_nSpiderTopH2 && l_shPtr + m_nSpiderTopH - m_nSpiderTopH2 >
                       m_nSpiderKomodCenterY) {
                m_scene.m_params[SPIDER_SIDE_VISIBLE] = 1;
                m_scene.m_params[SPIDER_TOP_VISIBLE] = 0;
                m_bSpiderSide = true;
                m_scene.m_params[SPIDER_SIDE_Y] = (short)(m_nSpiderKomodCenterY - m_nSpiderSideH);
                m_scene.m_params[SPIDER_TOP_FRAME] = 0;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the top form up while its top is below the cat's top minus the form's height, using
     * frames 0..3, and switches to the side form at the chest top or centre line. Returns false
     * when it cannot go further up.
     */
    static boolean spiderGoUp() {
        if (m_scene.m_params[SPIDER_TOP_Y] > l_shY - m_nSpiderTopH) {
            m_scene.m_params[SPIDER_TOP_FRAME] = (short)((m_scene.m_params[SPIDER_TOP_FRAME] + 1) %
                                                 SPIDER_TOP_FRAME_COUNT);
            if ((l_shPtr = (m_scene.m_params[SPIDER_TOP_Y] -= SPIDER_VY[m_nComplication])) < m_nSpiderKomodTop -
                    m_nSpiderTopH2 && l_shPtr + m_nSpiderTopH > m_nSpiderKomodTop + m_nSpiderTopH2) {
                m_scene.m_params[SPIDER_SIDE_VISIBLE] = 1;
                m_scene.m_params[SPIDER_TOP_VISIBLE] = 0;
                m_bSpiderSide = true;
                m_scene.m_params[SPIDER_SIDE_Y] = (short)(m_nSpiderKomodTop - m_nSpiderSideH);
                m_scene.m_params[SPIDER_TOP_FRAME] = 0;
            } else if (l_shPtr < m_nSpiderKomodCenterY - m_nSpiderTopH2 && l_shPtr + m_nSpiderTopH > m_nSpiderKomodCenterY +
                       m_nSpiderTopH2) {
                m_scene.m_params[SPIDER_SIDE_VISIBLE] = 1;
                m_scene.m_params[SPIDER_TOP_VISIBLE] = 0;
                m_bSpiderSide = true;
                m_scene.m_params[SPIDER_SIDE_Y] = (short)(m_nSpiderKomodCenterY - m_nSpiderSideH);
                m_scene.m_params[SPIDER_TOP_FRAME] = 0;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Spider scene: vases are handled every SCENE_REFRESH ms, and the spider every SPIDER_REFRESH
     * ms only while the cat is near the chest.
     */
    static void process_spiderScene() {
        if (m_lNextSceneProcess > m_lThisTickCount) {
            return;
        }
        if (m_nCurrentLevelState != LEVEL_CONTINUE) {
            return;
        }
        // Logic processing every animation frame
        m_lNextSceneProcess = m_lThisTickCount + SCENE_REFRESH;
        // Counts fallen vases; all four win the level.
        l_shCounter = 0; // Vases hit
        for (l_shPtr = 0; l_shPtr < 4; l_shPtr++) {
            switch (m_nKillerState[l_shPtr]) {
            case OBJECT_HIDDEN:
                l_shCounter++;
                break;
            case OBJECT_VISIBLE:
                // Check if we hit the vase
                l_shW = m_scene.m_params[SPIDER_VASE_WIDTH];
                l_shX = (short)(m_scene.m_params[SPIDER_VASE_X_FIRST + l_shPtr] + m_scene.m_params[SPIDER_VASE_CENTER_OFFSET_FIRST +
                                                                                                l_shPtr]);
                l_shY = m_scene.m_params[SPIDER_VASE_Y_FIRST + l_shPtr];
                // The top two vases stand on the chest top and the other two on the centre line,
                // so the hit box runs from the vase top down to that line.
                l_shH = (short)((l_shPtr < 2 ? m_nSpiderKomodTop - l_shY : m_nSpiderKomodCenterY - l_shY));
                if (m_cat.m_sprite.collidesWith(l_shX - (l_shW >> 1), l_shY, l_shW, l_shH)) {
                    // Move vase in direction from cat
                    if (l_shX > m_cat.m_sprite.m_nX + (m_cat.m_sprite.m_nFrW >> 1)) {
                        l_shX = (short)(m_cat.m_sprite.m_nCollisionRectX + m_cat.m_sprite.m_nX +
                                       m_cat.m_sprite.m_nCollisionRectWidth);
                        if (l_shX > m_scene.m_nRight - l_shW) {
                            l_shX = (short)(m_scene.m_nRight - l_shW);
                        }
                        m_scene.m_params[SPIDER_VASE_X_FIRST + l_shPtr] = (short)(l_shX + (l_shW >> 1) -
                                m_scene.m_params[SPIDER_VASE_CENTER_OFFSET_FIRST + l_shPtr]);
                        // Check if vase is past the komod edge - throw it from komod
                        if (l_shX + (l_shW >> 1) > m_nSpiderKomodLeft + m_nSpiderKomodWidth) {
                            m_nKillerState[l_shPtr] = OBJECT_HIDE;
                        }
                    } else {
                        l_shX = (short)(m_cat.m_sprite.m_nCollisionRectX + m_cat.m_sprite.m_nX);
                        if (l_shX < m_scene.m_nLeft + l_shW) {
                            l_shX = (short)(m_scene.m_nLeft + l_shW);
                        }
                        m_scene.m_params[SPIDER_VASE_X_FIRST + l_shPtr] = (short)(l_shX - (l_shW >> 1) -
                                m_scene.m_params[SPIDER_VASE_CENTER_OFFSET_FIRST + l_shPtr]);
                        if (l_shX - (l_shW >> 1) < m_nSpiderKomodLeft) {
                            m_nKillerState[l_shPtr] = OBJECT_HIDE;
                        }
                    }
                }
                // Check if we moved vase too far from its initial place - throw it from komod
                if (Math.abs(m_nKillerState[l_shPtr + SPIDER_VASE_INIT_X_FIRST] - m_scene.m_params[l_shPtr + SPIDER_VASE_X_FIRST]) >=
                        m_scene.m_params[SPIDER_VASE_MAX_MOVE]) {
                    m_nKillerState[l_shPtr] = OBJECT_HIDE;
                }
                break;
            case OBJECT_HIDE: // Check if this vase is on floor and stop it
                // A falling vase accelerates by one each step until it reaches its broken y, then
                // plays the pick sound and shows the broken vase.
                if (m_scene.m_params[SPIDER_VASE_Y_BROKEN_FIRST + l_shPtr] <= (m_scene.m_params[SPIDER_VASE_Y_FIRST + l_shPtr] +=
                            ++m_scene.m_params[SPIDER_VASE_VY_FIRST + l_shPtr])) {
                    playSound(SOUND_PICK);
                    m_nKillerState[l_shPtr] = OBJECT_HIDDEN;
                    m_scene.m_params[SPIDER_VASE_VY_FIRST + l_shPtr] = 0;
                    m_scene.m_params[SPIDER_VASE_VISIBLE_BROKEN_FIRST + l_shPtr] = 1;
                }
                break;
            }
        }
        if (l_shCounter == 4) {
            endLevel(true);
            return;
        }
        if (m_lNextSpiderProcess > m_lThisTickCount) {
            return;
        }
        m_lNextSpiderProcess = m_lThisTickCount + SPIDER_REFRESH;
        // Komod character moves once every spider refresh
        // Move if cat near komod
        if (m_cat.m_sprite.collidesWith(m_nSpiderKomodLeft, 0, m_nSpiderKomodWidth, m_nSpiderKomodHeight +
                                        m_nSpiderKomodTop)) {
            l_shX = (short)(m_cat.m_sprite.m_nX + m_cat.m_sprite.m_nCollisionRectX);
            l_shY = (short)(m_cat.m_sprite.m_nY + m_cat.m_sprite.m_nCollisionRectY);
            l_shW = (short)m_cat.m_sprite.m_nCollisionRectWidth;
            l_shH = (short)m_cat.m_sprite.m_nCollisionRectHeight;
            if (m_bSpiderSide) {
                // In side form the spider kills when the cat touches a band twice its height
                // centred on its row.
                if (m_cat.m_sprite.collidesWith(m_scene.m_params[SPIDER_X], m_scene.m_params[SPIDER_SIDE_Y] -
                                                m_nSpiderSideH, m_nSpiderSideW, m_nSpiderSideH << 1)) {
                    m_imgBlink = m_imgKill;
                    endLevel(false);
                    return;
                }
                // When the cat straddles the spider's centre the spider turns into the top form
                // and heads toward the cat: down if the cat is below, up if above, and a kill if
                // the cat is level with it.
                l_shPtr = (short)(m_scene.m_params[SPIDER_X] + (m_nSpiderSideW >> 1));
                if (l_shX < l_shPtr && l_shX + l_shW > l_shPtr) {
                    m_scene.m_params[SPIDER_SIDE_VISIBLE] = 0;
                    m_scene.m_params[SPIDER_TOP_VISIBLE] = 1;
                    m_bSpiderSide = false;
                    if (l_shY > m_scene.m_params[SPIDER_SIDE_Y] + m_nSpiderSideH) {
                        // down
                        m_scene.m_params[SPIDER_TOP_Y] = (short)(m_scene.m_params[SPIDER_SIDE_Y] + m_nSpiderSideH - m_nSpiderTopH2);
                        m_scene.m_params[SPIDER_TOP_FRAME] = SPIDER_TOP_FRAME_COUNT;
                    } else if (l_shY + l_shH < m_scene.m_params[SPIDER_SIDE_Y]) {
                        m_scene.m_params[SPIDER_TOP_Y] = (short)(m_scene.m_params[SPIDER_SIDE_Y] + m_nSpiderSideH - m_nSpiderTopH +
                                                         m_nSpiderTopH2);
                        m_scene.m_params[SPIDER_TOP_FRAME] = 0;
                    } else {
                        m_imgBlink = m_imgKill;
                        endLevel(false);
                        return;
                    }
                } else {
                    // Move spider side
                    if (l_shX + (l_shW >> 1) < m_scene.m_params[SPIDER_X] + (m_nSpiderSideW >> 1)) {
                        m_scene.m_params[SPIDER_SIDE_FRAME] = (short)((m_scene.m_params[SPIDER_SIDE_FRAME] + 1) %
                                                              SPIDER_SIDE_FRAME_COUNT + SPIDER_SIDE_FRAME_COUNT);
                        m_scene.m_params[SPIDER_X] -= SPIDER_VX[m_nComplication];
                        if (m_scene.m_params[SPIDER_X] < m_nSpiderKomodLeft) {
                            m_scene.m_params[SPIDER_X] = (short)m_nSpiderKomodLeft;
                        }
                    } else {
                        m_scene.m_params[SPIDER_SIDE_FRAME] = (short)((m_scene.m_params[SPIDER_SIDE_FRAME] + 1) %
                                                              SPIDER_SIDE_FRAME_COUNT);
                        m_scene.m_params[SPIDER_X] += SPIDER_VX[m_nComplication];
                        if (m_scene.m_params[SPIDER_X] > m_nSpiderKomodLeft + m_nSpiderKomodWidth - m_nSpiderSideW) {
                            m_scene.m_params[SPIDER_X] = (short)(m_nSpiderKomodLeft + m_nSpiderKomodWidth - m_nSpiderSideW);
                        }
                    }
                }
            }
            // Spider moves on spider top animation frames
            else {
                // Does cat intersect spider top part
                if (m_cat.m_sprite.collidesWith(m_scene.m_params[SPIDER_X], m_scene.m_params[SPIDER_TOP_Y],
                                                m_nSpiderTopW, m_nSpiderTopH)) {
                    m_imgBlink = m_imgKill;
                    endLevel(false);
                    return;
                }
                // Continue in the current direction, change it if not possible
                if (m_scene.m_params[SPIDER_TOP_FRAME] < SPIDER_TOP_FRAME_COUNT) {
                    // up
                    if (!spiderGoUp()) {
                        spiderGoDown();
                    }
                } else {
                    // down
                    if (!spiderGoDown()) {
                        spiderGoUp();
                    }
                }
            }
        }
    }
    /*---------------------------------------------------------------------------
    Scene 4 - Aquarium
    Variables and constants:
    * m_nKillerPos - water level, 256 drowns the cat
    * m_nKillerTopPos, m_nKillerBottomPos - top and height of the progress bar
    ---------------------------------------------------------------------------*/
    // Level constants
    static final int FISH_AQUARIUM_FLOOR = 10;
    /**
     * Air changes once per 200 ms of game time.
     */
    static final int AQUA_CAT_REFRESH = 200;
    /**
     * obj.pak entry holding the electric fish and the start of the fish chain.
     */
    static final int AQUA_ELFISH_FILE = 601;
    static final int AQUA_PROGRESS_TOP = 0;
    static final int AQUA_PROGRESS_HEIGHT = 1;
    /**
     * Air lost per step underwater, per difficulty. Example: 8 at difficulty 2 fills 256 in 32
     * steps, 6.4 s; 3 at difficulty 0 needs 86 steps, about 17 s.
     */
    static final int[] AQUA_DIE = {
        3, 5, 8
    };
    /**
     * Air regained per step while breathing at the surface.
     */
    static final int[] AQUA_BREATHE = {
        10, 10, 10
    };
    /**
     * Pixels per step a drowning cat sinks.
     */
    static final int AQUA_CAT_FALL = 3;
    static long m_lNextAquaCatProcess;
    /**
     * Bobbing offset of the cat at the surface, moving between -1 and 1.
     */
    static int m_nCatOffset;
    static boolean m_bCatMoveUp;
    // Fish
    static Monster[] m_fish;
    static Monster[] m_elFish;
    static int[] m_fishScore;
    /**
     * Number of fish slots read from the electric-fish entry.
     */
    static int m_nFishCount;

    /**
     * Aquarium logic every SCENE_REFRESH ms: sink a drowning cat, otherwise update air every
     * AQUA_CAT_REFRESH ms and redraw the air bar.
     */
    static void process_aquariumScene() {
        if (m_lNextSceneProcess > m_lThisTickCount) {
            return;
        }
        m_lNextSceneProcess = m_lThisTickCount + SCENE_REFRESH;
        if (m_nCurrentLevelState != LEVEL_CONTINUE) {
            return;
        }
        if (m_swimCat.m_nState == 1 || m_swimCat.m_nState == 5) {
            // A sinking cat that reaches the bottom costs a life at once through LEVEL_KILL.
            if ((m_swimCat.m_sprite.m_nY += AQUA_CAT_FALL) >= m_scene.m_nBottom - m_swimCat.m_sprite.m_nFrH) {
                m_nCurrentLevelState = LEVEL_KILL;
            }
        } else {
            if (m_lNextAquaCatProcess < m_lThisTickCount) {
                m_lNextAquaCatProcess = m_lThisTickCount + AQUA_CAT_REFRESH;
                // The cat breathes only at the surface (y equal to the scene top) in state 0 or
                // SWIM_RIGHT, and bobs while it does.
                if (((m_swimCat.getState(255) == 0) || (m_swimCat.getState(255)
                        == Monster.SWIM_RIGHT)) && (m_swimCat.m_sprite.m_nY == m_scene.m_nTop)) {
                    // Breathing dynamics
                    m_nKillerPos -= AQUA_BREATHE[m_nComplication];
                    if (m_bCatMoveUp) {
                        if (--m_nCatOffset == -1) {
                            m_bCatMoveUp = false;
                        }
                    } else {
                        if (++m_nCatOffset == 1) {
                            m_bCatMoveUp = true;
                        }
                    }
                } else {
                    // Air is running out
                    m_nCatOffset = 0;
                    m_nKillerPos += AQUA_DIE[m_nComplication];
                }
                if (m_nKillerPos < 0) {
                    m_nKillerPos = 0;
                }
                // Full deficit switches the cat to the sinking state and sequence for its facing.
                if (m_nKillerPos >= 256) {
                    if (m_swimCat.m_nState < Monster.SWIM_RIGHT) {
                        m_swimCat.m_nState = 1;
                        m_swimCat.setFrameSequence(1);
                    } else {
                        m_swimCat.m_nState = 5;
                        m_swimCat.setFrameSequence(5);
                    }
                } else {
                    // The bar height is the full height scaled by the deficit over 256, drawn from
                    // the bottom up. Example: height 100 at deficit 128 gives 50, with its top 50
                    // below the bar top.
                    l_shH = (short)(m_nKillerBottomPos * m_nKillerPos >> 8);
                    m_scene.m_params[AQUA_PROGRESS_TOP] = (short)(m_nKillerTopPos + m_nKillerBottomPos - l_shH);
                    m_scene.m_params[AQUA_PROGRESS_HEIGHT] = l_shH;
                }
            }
        }
    }
    /*---------------------------------------------------------------------------
    Scene 5 - TV monitor
    ---------------------------------------------------------------------------*/
    static final int TV_CAGE_X = 0;
    static final int TV_CAGE_Y = 1;
    static final int TV_CAGE_BROKEN_Y = 2;
    static final int TV_CAGE_VISIBLE = 3;
    static final int TV_CAGE_BROKEN_VISIBLE = 4;
    static final int TV_CAGE_X_OFFSET = 5;
    static final int TV_CAGE_WIDTH = 6;
    static final int TV_CAGE_Y_OFFSET = 7;
    static final int TV_CAGE_HEIGHT = 8;
    static final int TV_CAGE_MOVE = 9;
    static final int TV_BIRD_X = 10;
    static final int TV_BIRD_Y = 11;
    static final int TV_BIRD_W = 12;
    static final int TV_BIRD_H = 13;
    /**
     * Flight points: x in params 14..17, y in params 18..21.
     */
    static final int TV_POINT_X = TV_BIRD_H + 1;
    static final int TV_POINT_Y = TV_BIRD_H + 5;
    static final int TV_BIRD_FRAME = 22;
    static final int TV_BIRD_FALL_V = 1;
    static final int TV_DROP_RECT_X = 23;
    static final int TV_DROP_RECT_Y = 24;
    static final int TV_DROP_RECT_W = 25;
    static final int TV_DROP_RECT_H = 26;
    static final int TV_DROP_BOTTOM = 27;
    static final int TV_DROP_VISIBLE = 28;
    static final int TV_DROP_X = 29;
    static final int TV_DROP_Y = 30;
    static final int TV_BIRD_V = 5;
    /**
     * Names for the five m_nKillerState slots used in the TV scene.
     */
    static final int TV_CAGE_STATE = 0;
    static final int TV_CAGE_V = 1;
    static final int TV_CAGE_OFFS = 2;
    static final int TV_BIRD_STATE = 3;
    static final int TV_DROP_V = 4;
    static final int TV_CAGE_DV = 1;
    /**
     * Bird states: sitting, normal flight, far flight, and falling after being caught.
     */
    static final int TV_BIRD_SIT = 0;
    static final int TV_BIRD_FLY = 1;
    static final int TV_BIRD_FLY_FAR = 2;
    static final int TV_BIRD_DIE = 3;
    /**
     * TV logic runs every 60 ms of game time.
     */
    static final int TV_SCENE_REFRESH = 60;
    /**
     * How long the bird sits between flights, per difficulty.
     */
    static final int[] TV_BIRD_SIT_TIME = {
        1500, 700, 100
    };
    static int m_nBirdTargetX;
    static int m_nBirdTargetY;
    /**
     * True from the cage landing until the bird first sits; the cat cannot catch it meanwhile.
     */
    static boolean m_bBirdFirstFly;

    /**
     * TV scene: the cat pushes the cage until it falls; the freed bird then flies between the four
     * points, choosing them by quadrant, until the cat catches it and it falls, which wins.
     */
    static void process_tvScene() {
        if (m_lNextSceneProcess > m_lThisTickCount) {
            return;
        }
        if (m_nCurrentLevelState != LEVEL_CONTINUE) {
            return;
        }
        // Logic processing every animation frame
        m_lNextSceneProcess = m_lThisTickCount + TV_SCENE_REFRESH;
        switch (m_nKillerState[TV_CAGE_STATE]) {
        case OBJECT_VISIBLE:
            l_shW = m_scene.m_params[TV_CAGE_WIDTH];
            l_shH = m_scene.m_params[TV_CAGE_HEIGHT];
            l_shX = (short)(m_scene.m_params[TV_CAGE_X] + m_scene.m_params[TV_CAGE_X_OFFSET]);
            l_shY = (short)(m_scene.m_params[TV_CAGE_Y] + m_scene.m_params[TV_CAGE_Y_OFFSET]);
            // Check if we hit the cage
            if (m_cat.m_sprite.collidesWith(l_shX, l_shY, l_shW, l_shH)) {
                // Move cage in direction from cat
                if (l_shX + (l_shW >> 1) > m_cat.m_sprite.m_nX + (m_cat.m_sprite.m_nFrW >> 1)) {
                    // we go to right
                    l_shX = (short)(m_cat.m_sprite.m_nCollisionRectX + m_cat.m_sprite.m_nX +
                                   m_cat.m_sprite.m_nCollisionRectWidth);
                    if (l_shX >= m_scene.m_nRight) {
                        l_shX = (short)(m_scene.m_nRight - 1);
                    }
                    m_scene.m_params[TV_CAGE_X] = (short)(l_shX - m_scene.m_params[TV_CAGE_X_OFFSET]);
                } else {
                    // go to left
                    l_shX = (short)(m_cat.m_sprite.m_nCollisionRectX + m_cat.m_sprite.m_nX);
                    if (l_shX <= m_scene.m_nLeft) {
                        l_shX = (short)(m_scene.m_nLeft + 1);
                    }
                    m_scene.m_params[TV_CAGE_X] = (short)(l_shX - l_shW - m_scene.m_params[TV_CAGE_X_OFFSET]);
                }
            }
            // Check if we moved cage too far - drop it
            if (Math.abs(m_nKillerState[TV_CAGE_OFFS] - m_scene.m_params[TV_CAGE_X]) >= m_scene.m_params[TV_CAGE_MOVE]) {
                m_nKillerState[TV_CAGE_STATE] = OBJECT_HIDE;
            }
            break;
        case OBJECT_HIDE: // Check if the cage is on floor and free the bird
            // The cage accelerates down until it reaches its broken y; then it is replaced by the
            // broken cage and the bird is free.
            if (m_scene.m_params[TV_CAGE_BROKEN_Y] <= (m_scene.m_params[TV_CAGE_Y] += ++m_nKillerState[TV_CAGE_V])) {
                m_nKillerState[TV_CAGE_STATE] = OBJECT_HIDDEN;
                m_bBirdFirstFly = true;
                m_scene.m_params[TV_CAGE_VISIBLE] = 0;
                m_scene.m_params[TV_CAGE_BROKEN_VISIBLE] = 1;
            }
            break;
        }
        if (m_nKillerState[TV_CAGE_STATE] != OBJECT_HIDDEN) {
            // The bird moves with the cage
            m_scene.m_params[TV_BIRD_X] = (short)(m_scene.m_params[TV_CAGE_X] + m_nKillerBottomPos);
            m_scene.m_params[TV_BIRD_Y] = (short)(m_scene.m_params[TV_CAGE_Y] + m_nKillerTopPos);
        } else {
            switch (m_nKillerState[TV_BIRD_STATE]) {
            case TV_BIRD_SIT:
                // The sitting bird reuses the spider timer as its wake time; when it wakes its
                // target is its own spot, and control falls into the flight case.
                if (m_lNextSpiderProcess > m_lThisTickCount) {
                    break;
                }
                m_nBirdTargetX = m_scene.m_params[TV_BIRD_X];
                m_nBirdTargetY = m_scene.m_params[TV_BIRD_Y];
            case TV_BIRD_FLY:
            case TV_BIRD_FLY_FAR:
                // moveBy returning false is treated as arrival; otherwise its step is in
                // Game.m_nMoveByX and m_nMoveByY.
                if (!Game.moveBy(m_scene.m_params[TV_BIRD_X], m_scene.m_params[TV_BIRD_Y], m_nBirdTargetX,
                                 m_nBirdTargetY, TV_BIRD_V)) {
                    if (m_nKillerState[TV_BIRD_STATE] == TV_BIRD_FLY_FAR || m_nKillerState[TV_BIRD_STATE] == TV_BIRD_SIT) {
                        // Choose the next point depending on bird and cat quarters of the scene
                        int nX = m_cat.m_sprite.m_nX + m_cat.m_sprite.m_nCollisionRectX + (m_cat.m_sprite.m_nCollisionRectWidth >>
                                 1);
                        int nY = m_cat.m_sprite.m_nY + m_cat.m_sprite.m_nCollisionRectY + (m_cat.m_sprite.m_nCollisionRectHeight >>
                                 1);
                        l_shX = m_scene.m_params[TV_BIRD_X];
                        l_shY = m_scene.m_params[TV_BIRD_Y];
                        l_shW = m_scene.m_params[TV_BIRD_W];
                        l_shH = m_scene.m_params[TV_BIRD_H];
                        // Quadrants: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; the
                        // switch key is cat quadrant * 4 + bird quadrant. Example: bird
                        // bottom-right and cat top-left give key 3, a normal flight to point 1 or
                        // 2.
                        l_shInd = (short)((l_shY > m_scene.m_nTop + m_scene.m_nBottom >> 1 ? 2 : 0) + (l_shX > m_scene.m_nLeft +
                                         m_scene.m_nRight >> 1 ? 1 : 0));
                        l_shPtr = (short)((nY > m_scene.m_nTop + m_scene.m_nBottom >> 1 ? 2 : 0) + (nX > m_scene.m_nLeft +
                                         m_scene.m_nRight >> 1 ? 1 : 0));
                        int state;
                        switch (l_shPtr << 2 | l_shInd) {
                        case 0:
                            state = TV_BIRD_FLY_FAR;
                            l_shInd = (short)((Game.random(2) == 0) ? 1 : 2);
                            break;
                        case 1:
                            state = TV_BIRD_FLY;
                            l_shInd = 3;
                            break;
                        case 2:
                            state = TV_BIRD_FLY;
                            l_shInd = 3;
                            break;
                        case 3:
                            state = TV_BIRD_FLY;
                            l_shInd = (short)((Game.random(2) == 0) ? 1 : 2);
                            break;
                        case 4:
                            state = TV_BIRD_FLY;
                            l_shInd = 2;
                            break;
                        case 5:
                            state = TV_BIRD_FLY_FAR;
                            l_shInd = (short)((Game.random(2) == 0) ? 0 : 3);
                            break;
                        case 6:
                            state = TV_BIRD_FLY;
                            l_shInd = (short)((Game.random(2) == 0) ? 0 : 3);
                            break;
                        case 7:
                            state = TV_BIRD_FLY;
                            l_shInd = 2;
                            break;
                        case 8:
                            state = TV_BIRD_FLY;
                            l_shInd = 1;
                            break;
                        case 9:
                            state = TV_BIRD_FLY_FAR;
                            l_shInd = (short)((Game.random(2) == 0) ? 0 : 3);
                            break;
                        case 10:
                            state = TV_BIRD_FLY_FAR;
                            l_shInd = (short)((Game.random(2) == 0) ? 0 : 3);
                            break;
                        case 11:
                            state = TV_BIRD_FLY;
                            l_shInd = 1;
                            break;
                        case 12:
                            state = TV_BIRD_FLY;
                            l_shInd = (short)((Game.random(2) == 0) ? 1 : 2);
                            break;
                        case 13:
                            state = TV_BIRD_FLY;
                            l_shInd = 0;
                            break;
                        case 14:
                            state = TV_BIRD_FLY;
                            l_shInd = 0;
                            break;
                        case 15:
                            state = TV_BIRD_FLY_FAR;
                            l_shInd = (short)((Game.random(2) == 0) ? 1 : 2);
                            break;
                        default:
                            state = TV_BIRD_FLY;
                            l_shInd = 3;
                            break;
                        }
                        // A far flight is followed by a normal one whatever the table chose, and
                        // after a normal flight the bird sits.
                        if (m_nKillerState[TV_BIRD_STATE] == TV_BIRD_FLY_FAR) {
                            m_nKillerState[TV_BIRD_STATE] = TV_BIRD_FLY;
                        } else {
                            m_nKillerState[TV_BIRD_STATE] = state;
                        }
                        m_nBirdTargetX = m_scene.m_params[TV_POINT_X + l_shInd];
                        m_nBirdTargetY = m_scene.m_params[TV_POINT_Y + l_shInd];
                    } else {
                        // Sitting frames are 0 facing left and 3 facing right.
                        m_scene.m_params[TV_BIRD_FRAME] = (short)(m_scene.m_params[TV_BIRD_FRAME] < 3 ? 0 : 3);
                        m_nKillerState[TV_BIRD_STATE] = TV_BIRD_SIT;
                        m_bBirdFirstFly = false;
                        m_lNextSpiderProcess = m_lThisTickCount + TV_BIRD_SIT_TIME[m_nComplication];
                    }
                } else {
                    // Wings alternate between the sitting and flying frame for the flight
                    // direction.
                    if (m_scene.m_params[TV_BIRD_FRAME] != 0 && m_scene.m_params[TV_BIRD_FRAME] != 3) {
                        m_scene.m_params[TV_BIRD_FRAME] = (short)(Game.m_nMoveByX < 0 ? 0 : 3);
                    } else {
                        m_scene.m_params[TV_BIRD_FRAME] = (short)(Game.m_nMoveByX < 0 ? 1 : 4);
                    }
                    m_scene.m_params[TV_BIRD_X] += Game.m_nMoveByX;
                    m_scene.m_params[TV_BIRD_Y] += Game.m_nMoveByY;
                    // When the bird first crosses the drop area a drop appears at its position;
                    // the visible flag is not cleared again, so this happens once.
                    if (m_scene.m_params[TV_DROP_VISIBLE] == 0) {
                        if (Game.intersectRectWH(m_scene.m_params[TV_BIRD_X], m_scene.m_params[TV_BIRD_Y], m_scene.m_params[TV_BIRD_W],
                                                 m_scene.m_params[TV_BIRD_H], m_scene.m_params[TV_DROP_RECT_X], m_scene.m_params[TV_DROP_RECT_Y],
                                                 m_scene.m_params[TV_DROP_RECT_W], m_scene.m_params[TV_DROP_RECT_H])) {
                            m_scene.m_params[TV_DROP_VISIBLE] = 1;
                            m_scene.m_params[TV_DROP_X] = m_scene.m_params[TV_BIRD_X];
                            m_scene.m_params[TV_DROP_Y] = m_scene.m_params[TV_BIRD_Y];
                        }
                    }
                }
                break;
            // The caught bird falls, reusing the cage's speed counter so it starts at the speed
            // the cage had, and the level is won when it lands 10 px above the scene bottom.
            case TV_BIRD_DIE:
                if (m_scene.m_params[TV_BIRD_Y] < m_scene.m_nBottom - 10) {
                    m_scene.m_params[TV_BIRD_Y] += ++m_nKillerState[TV_CAGE_V];
                } else {
                    m_scene.m_params[TV_BIRD_Y] = (short)(m_scene.m_nBottom - 10);
                    endLevel(true);
                    return;
                }
                break;
            }
            if (!m_bBirdFirstFly) {
                if (m_cat.m_sprite.collidesWith(m_scene.m_params[TV_BIRD_X], m_scene.m_params[TV_BIRD_Y],
                                                m_scene.m_params[TV_BIRD_W], m_scene.m_params[TV_BIRD_H])) {
                    m_nKillerState[TV_BIRD_STATE] = TV_BIRD_DIE;
                    m_scene.m_params[TV_BIRD_FRAME] = (short)(Game.m_nMoveByX < 0 ? 2 : 5);
                }
            }
        }
        // The drop accelerates down until it reaches its bottom param.
        if (m_scene.m_params[TV_DROP_VISIBLE] != 0 && m_scene.m_params[TV_DROP_Y] <
                m_scene.m_params[TV_DROP_BOTTOM]) {
            m_scene.m_params[TV_DROP_Y] += ++m_nKillerState[TV_DROP_V];
        }
    }

    /**
     * Dog logic every DOG_REFRESH ms: wait off-screen, run across from the left, and on touching
     * the cat turn into a dust cloud that carries it off an edge, which costs a life. Returns
     * false while the dust cloud is moving; throttled or paused calls return the cached result.
     */
    static boolean process_dog() {
        // Logic process
        if (m_lDogProcess > m_lThisTickCount) {
            return l_bProcessDog_LastResult;
        }
        if (m_nCurrentLevelState != LEVEL_CONTINUE) {
            return l_bProcessDog_LastResult;
        }
        m_lDogProcess = m_lThisTickCount + DOG_REFRESH;
        if (m_dog.m_nX >= 132) {
            // The dust is gone once past the edge it was heading for; only then may the dog
            // respawn at the left.
            if ((m_nDustVx < 0 && m_dust.m_nX < -m_dust.m_nFrW) || (m_nDustVx >= 0 && m_dust.m_nX >= 132)) {
                if (m_lDogRespawn <= m_lThisTickCount) {
                    m_dog.m_nX = -m_dog.m_nFrW;
                }
            } else {
                // The dog carries the cat away in a dust cloud
                m_dust.m_nX += m_nDustVx;
                m_dust.nextFrame();
                // Dust leaving the screen kills at once through LEVEL_KILL.
                if (m_dust.m_nX < -m_dust.m_nFrW || m_dust.m_nX >= 132) {
                    m_nCurrentLevelState = LEVEL_KILL;
                    return false;
                } else {
                    l_bProcessDog_LastResult = false;
                    return false;
                }
            }
        } else {
            // The dog runs right; leaving the right edge schedules its next run from the
            // difficulty wait.
            m_dog.m_nX += DOG_SPEED;
            m_dog.nextFrame();
            if (m_dog.m_nX >= 132) {
                m_lDogRespawn = m_lThisTickCount + Game.chooseNumber(DOG_WAIT[m_nComplication], 2);
            } else {
                l_shH = (short)(m_dog.m_nFrH >> 1);
                // Only the lower half of the dog's frame catches the cat.
                if (m_cat.m_sprite.collidesWith(m_dog.m_nX, m_dog.m_nY + l_shH, m_dog.m_nFrW, l_shH)) {
                    playSound(SOUND_DIE);
                    // The dust is centred on the cat, the dog is parked off-screen, and the dust
                    // heads right if its centre is left of 66, else left. Example: a centre at 30
                    // moves right 5 px per step.
                    m_dust.m_nX = m_cat.m_sprite.m_nX + (m_cat.m_sprite.m_nFrW - m_dust.m_nFrW >> 1);
                    m_dog.m_nX = 132;
                    m_nDustVx = (m_dust.m_nX + (m_dust.m_nFrW >> 1) < 66) ? DUST_SPEED : -DUST_SPEED;
                }
            }
        }
        l_bProcessDog_LastResult = true;
        return true;
    }
    // Last result which is used in several scenes
    protected static boolean l_bProcessDog_LastResult;

    /**
     * Sets the score and raises the difficulty when a threshold is passed, never lowering it.
     * Example: 7000 at difficulty 0 becomes difficulty 1. The score text is refreshed only in the
     * house.
     */
    static void setScore(int nScore) {
        m_nScore = nScore;
        if (m_nScore > SCORE_LIMIT_MEDIUM && m_nComplication < 2) {
            m_nComplication = 2;
        } else if (m_nScore > SCORE_LIMIT_EASY && m_nComplication < 1) {
            m_nComplication = 1;
        }
        if (m_nState == GAME_MAIN) {
            m_strScore = "" + nScore;
        }
    }

    /**
     * Clamps lives to 0..9 and writes a positive count into scene param 20; in this class it is
     * called from the house setup.
     */
    static void setLives(int nLives) {
        m_nLives = nLives;
        if (0 >= nLives) {
            m_nLives = 0;
        } else {
            if (m_nLives > 9) {
                m_nLives = 9;
            }
            m_scene.m_params[DOMIK_LIVES] = (short)m_nLives;
        }
    }
    /**
     * Shared throttle deadline for the splash, house, spider, aquarium and TV logic.
     */
    static long m_lNextSceneProcess;
    /**
     * Game clock in ms; it runs only while unfrozen and is on the wall-clock scale after the first
     * frame.
     */
    public static long m_lThisTickCount;
    /* Shared temporary values */
    protected static short l_shX;
    /**
     * Scratch values shared by many methods; a called method such as spiderGoDown may overwrite
     * them, so a caller must not expect them to survive a call.
     */
    protected static short l_shY;
    protected static short l_shW;
    protected static short l_shH;
    protected static short l_shPtr;
    protected static short l_shCounter;
    protected static short l_shInd;
    static final int SPLASH_TIME = 1500;
    /**
     * Number of hi-score rows; the record layout in load and save depends on it.
     */
    static final int HI_SCORE_COUNT = 5;
    /**
     * Image id of the loading sprite, also used as the loading bar's full width.
     */
    static final int LOADING_IMAGE = 124;
    /**
     * Lives at the start of a new game.
     */
    static final int START_LIVES = 3;
    /**
     * Image ids for the hit images loaded by the scene setups.
     */
    static final int BONK_FILE = 801;
    static final int BITE_FILE = 802;
    static final int ZAP_FILE = BITE_FILE + 10000;
    /**
     * obj.pak entries for the kitty and the bad cat sprites.
     */
    static final int KITTY_FILE = 112;
    static final int BAD_CAT_FILE = 113;
    // Private game constants
    static final int QUICK_SCORE_SHOW_TIME = 500;
    /**
     * Controls 0..7; all but pause and name entry are rebuilt on each menu load.
     */
    static final int MENU_CONTROLS_COUNT = 8;
    static final int CONTROL_MAIN = 0;
    /**
     * Controls 1..5 follow the main menu item order, which doKey relies on.
     */
    static final int CONTROL_COMPL = 1;
    static final int CONTROL_OPTIONS = 2;
    static final int CONTROL_HISCORE = 3;
    static final int CONTROL_ABOUT = 4;
    static final int CONTROL_HELP = 5;
    static final int CONTROL_PAUSE = 6;
    static final int CONTROL_INPUT_NAME = 7;
    /**
     * Score thresholds that raise the difficulty to 1 and 2 in setScore.
     */
    static final int SCORE_LIMIT_EASY = 6000;
    static final int SCORE_LIMIT_MEDIUM = 100000;

    /**
     * Inserts the name before the first row with a strictly lower score, shifting lower rows down
     * and dropping the last; ties go below existing rows. Then it rebuilds the hi-score items and
     * saves. Example: scores 500, 300, 0, 0, 0 with 300 added insert at row 2.
     */
    static void addHiScore(String name, int score) {
        for (int i = 0; i < HI_SCORE_COUNT; i++) {
            if (score > m_nHiScores[i]) {
                // System.arraycopy behaves as if it copies through a temporary array, so shifting
                // within one array works.
                System.arraycopy(m_nHiScores, i, m_nHiScores, i + 1, HI_SCORE_COUNT - 1 - i);
                System.arraycopy(m_sHiScores, i, m_sHiScores, i + 1, HI_SCORE_COUNT - 1 - i);
                m_sHiScores[i] = name;
                m_nHiScores[i] = score;
                break;
            }
        }
        for (int i = 0; i < HI_SCORE_COUNT; i++) {
            if (m_sHiScores[i] == null || m_sHiScores[i].length() == 0) {
                m_cControls[CONTROL_HISCORE].m_sItems[i] = m_sEmptyHiScore;
            } else {
                m_cControls[CONTROL_HISCORE].m_sItems[i] = m_sHiScores[i] + ": " + m_nHiScores[i];
            }
        }
        m_cControls[CONTROL_HISCORE].calcSizes();
        save();
    }
};
