import javax.microedition.lcdui.Graphics;

/**
 * A sprite with frame sequences and a state: the walking and the swimming cat, the broom, the
 * fish and the bonus-level cats. Each steps on its own timer of game time
 * (GameProcess.m_lThisTickCount), and nothing moves unless the level state is LEVEL_CONTINUE. The
 * walking cat keeps doKey's key bits above the low byte of its state.
 */
public class Monster {
    Sprite m_sprite;
    int[][] m_frSq;
    int m_nState;
    /**
     * ms of game time between steps.
     */
    int m_nRefresh;
    private long m_lNextProcess;
    private int m_nVy;
    /* The catch the cat clings to, and the one it jumped off until it has left it */
    private int m_nCatch = -1;
    private int m_nLeftCatch = -1;

    /* Key bits that doKey sets on the cat */
    static final int KEY_LEFT = 256;
    static final int KEY_UP = 512;
    static final int KEY_RIGHT = 1024;
    static final int KEY_DOWN = 2048;
    /**
     * The cat's low state byte is its action, plus CAT_RIGHT when it faces right; its sequence is
     * the action, plus 8 when it faces right. CAT_KITTY is set by GameProcess and freezes it.
     */
    static final int CAT_STAND = 0;
    static final int CAT_WALK = 1;
    static final int CAT_JUMP = 2;
    static final int CAT_FALL = 3;
    static final int CAT_CLING = 4;
    static final int CAT_KITTY = 5;
    static final int CAT_RIGHT = 6;
    static final int CAT_SPEED = 3;
    static final int CAT_JUMP_VY = -8;
    static final int CAT_MAX_VY = 8;
    /* Broom: states 1 left and 2 right play sequences 1 and 2; 3 waits at the right on sequence 0 */
    static final int BROOM_LEFT = 1;
    static final int BROOM_RIGHT = 2;
    static final int BROOM_WAIT = 3;
    static final int BROOM_REFRESH = 80;
    static final int BROOM_SPEED = 2;
    /* Swimming cat: states 0 and 4 face left and right */
    static final int SWIM_RIGHT = 4;
    static final int SWIM_SPEED = 3;
    /* Fish: state 0 swims left, 1 right, and now and then it picks a new way */
    static final int FISH_REFRESH = 90;
    static final int FISH_SPEED = 2;
    static final int FISH_TURN = 25;
    /* Bonus cats: state 0 walks right, 1 left */
    static final int MCAT_SPEED = 2;

    Monster(Image img, short frW, short frH) {
        m_sprite = new Sprite(img, frW, frH);
    }

    void setFrameSequence(int i) {
        m_sprite.setFrameSequence(m_frSq[i]);
    }

    /**
     * Writes value under mask: setState(-1, 0) clears all, setState(512, -1) sets the up bit.
     */
    void setState(int mask, int value) {
        m_nState = (m_nState & ~mask) | (value & mask);
    }

    int getState(int mask) {
        return m_nState & mask;
    }

    void dispose() {
        m_sprite = null;
        m_frSq = null;
    }

    /**
     * Whether it is time for this monster's next step; if so, the step after it is timed.
     */
    private boolean nextStep(int nRefresh) {
        if (GameProcess.m_nCurrentLevelState != GameProcess.LEVEL_CONTINUE || m_lNextProcess > GameProcess.m_lThisTickCount) {
            return false;
        }
        m_lNextProcess = GameProcess.m_lThisTickCount + nRefresh;
        return true;
    }

    /**
     * The highest floor whose y lies in nY1..nY2, whose span holds nX and that holds the cat (its
     * id accepted and its bound param, if any, non-zero); -1 if none.
     */
    private static int floorY(int nX, int nY1, int nY2) {
        Scene scene = GameProcess.m_scene;
        int nFound = -1;
        int nPtr = 0;
        for (int i = 0; i < scene.m_shFloorCount; i++, nPtr += 5) {
            int nY = scene.m_floor[nPtr + 1];
            if (nY >= nY1 && nY <= nY2 && (nFound < 0 || nY < nFound) && nX >= scene.m_floor[nPtr]
                    && nX < scene.m_floor[nPtr] + scene.m_floor[nPtr + 2] && GameProcess.acceptFloor(scene.m_floor[nPtr + 4])
                    && (scene.m_floor[nPtr + 3] < 0 || scene.m_params[scene.m_floor[nPtr + 3]] != 0)) {
                nFound = nY;
            }
        }
        return nFound;
    }

    /**
     * The walking cat: walks, jumps (up, with a side key sideways), falls and lands on the one-way
     * floors, drops through a floor with down, clings to the catches it jumps into and leaves
     * footprints where it walks on the footprint line. False once it has dropped out of the
     * scene; below that it keeps falling.
     */
    boolean cat_process() {
        Sprite s = m_sprite;
        Scene scene = GameProcess.m_scene;
        if (getState(255) != CAT_KITTY && nextStep(m_nRefresh)) {
            int nAction = getState(255);
            boolean bRight = nAction >= CAT_RIGHT;
            if (bRight) {
                nAction -= CAT_RIGHT;
            }
            int nDx = 0;
            if (getState(KEY_LEFT) != 0) {
                nDx = -CAT_SPEED;
                bRight = false;
            } else if (getState(KEY_RIGHT) != 0) {
                nDx = CAT_SPEED;
                bRight = true;
            }
            int nFeet = s.m_nY + s.m_nFrH;
            switch (nAction) {
            case CAT_STAND:
            case CAT_WALK:
                if (getState(KEY_UP) != 0) {
                    nAction = CAT_JUMP;
                    m_nVy = CAT_JUMP_VY;
                } else if (getState(KEY_DOWN) != 0 && nFeet < scene.m_nBottom) {
                    // One pixel below the floor it no longer crosses it from above.
                    nAction = CAT_FALL;
                    m_nVy = 0;
                    s.m_nY++;
                    nFeet++;
                } else {
                    nAction = nDx != 0 ? CAT_WALK : CAT_STAND;
                }
                break;
            case CAT_CLING:
                if (getState(KEY_UP) != 0) {
                    nAction = CAT_JUMP;
                    m_nVy = CAT_JUMP_VY;
                    m_nLeftCatch = m_nCatch;
                } else if (getState(KEY_DOWN) != 0) {
                    // Letting go takes the press, so that it does not drop through the floor below.
                    setState(KEY_DOWN, 0);
                    nAction = CAT_FALL;
                    m_nVy = 0;
                } else {
                    nDx = 0;
                }
                break;
            default:
                break;
            }
            if (nAction != CAT_CLING) {
                s.m_nX += nDx;
                if (s.m_nX < scene.m_nLeft) {
                    s.m_nX = scene.m_nLeft;
                } else if (s.m_nX + s.m_nFrW > scene.m_nRight) {
                    s.m_nX = scene.m_nRight - s.m_nFrW;
                }
            }
            int nCenter = s.m_nX + (s.m_nFrW >> 1);
            if ((nAction == CAT_STAND || nAction == CAT_WALK) && floorY(nCenter, nFeet, nFeet) < 0) {
                nAction = CAT_FALL;
                m_nVy = 0;
            }
            if (nAction == CAT_JUMP || nAction == CAT_FALL) {
                int nFloor = m_nVy >= 0 ? floorY(nCenter, nFeet, nFeet + m_nVy) : -1;
                if (nFloor >= 0) {
                    s.m_nY = nFloor - s.m_nFrH;
                    nAction = nDx != 0 ? CAT_WALK : CAT_STAND;
                } else {
                    s.m_nY += m_nVy;
                    if (m_nVy < CAT_MAX_VY) {
                        m_nVy++;
                    }
                }
            }
            if (nAction == CAT_JUMP) {
                boolean bOnLeft = false;
                int nPtr = 0;
                for (int i = 0; i < scene.m_shCatchCount; i++, nPtr += 5) {
                    if (s.collidesWith(scene.m_catch[nPtr], scene.m_catch[nPtr + 1], scene.m_catch[nPtr + 2],
                                       scene.m_catch[nPtr + 3])) {
                        if (i == m_nLeftCatch) {
                            bOnLeft = true;
                        } else if (GameProcess.acceptCatch(scene.m_catch[nPtr + 4])) {
                            // The jump ends here: only a new press of up jumps again.
                            setState(KEY_UP, 0);
                            nAction = CAT_CLING;
                            m_nCatch = i;
                            break;
                        }
                    }
                }
                if (!bOnLeft) {
                    m_nLeftCatch = -1;
                }
            }
            if (nAction == CAT_WALK && s.m_nY + s.m_nFrH == m_nSolesY) {
                m_bSoles[nCenter >> 3] = true;
            }
            s.nextFrame();
            setState(255, nAction + (bRight ? CAT_RIGHT : 0));
            setFrameSequence(nAction + (bRight ? 8 : 0));
        }
        return s.m_nY < scene.m_nBottom;
    }

    /**
     * The broom: waits at the right until there are footprints, goes to the nearest one and
     * sweeps those it passes, and goes back once none are left. Meeting the cat on its way bonks
     * it.
     */
    void broom_process() {
        if (!nextStep(BROOM_REFRESH)) {
            return;
        }
        Sprite s = m_sprite;
        int nCenter = s.m_nX + (s.m_nFrW >> 1);
        int nTarget = GameProcess.m_scene.m_nRight - (s.m_nFrW >> 1);
        boolean bFound = false;
        for (int i = 0; i < m_bSoles.length; i++) {
            int nX = (i << 3) + 4;
            if (m_bSoles[i] && (!bFound || Math.abs(nX - nCenter) < Math.abs(nTarget - nCenter))) {
                nTarget = nX;
                bFound = true;
            }
        }
        int nDx = nTarget - nCenter;
        if (nDx < -BROOM_SPEED) {
            nDx = -BROOM_SPEED;
        } else if (nDx > BROOM_SPEED) {
            nDx = BROOM_SPEED;
        }
        s.m_nX += nDx;
        int nState = nDx < 0 ? BROOM_LEFT : nDx > 0 ? BROOM_RIGHT : bFound ? getState(255) : BROOM_WAIT;
        // Sweeps the footprints under its collision rectangle.
        for (int i = 0; i < m_bSoles.length; i++) {
            int nX = (i << 3) + 4 - s.m_nX - s.m_nCollisionRectX;
            if (nX >= 0 && nX < s.m_nCollisionRectWidth) {
                m_bSoles[i] = false;
            }
        }
        s.nextFrame();
        setState(255, nState);
        setFrameSequence(nState == BROOM_WAIT ? 0 : nState);
        if (nState != BROOM_WAIT && GameProcess.m_cat.m_sprite.collidesWith(s.m_nX + s.m_nCollisionRectX, s.m_nY +
                s.m_nCollisionRectY, s.m_nCollisionRectWidth, s.m_nCollisionRectHeight)) {
            GameProcess.m_imgBlink = GameProcess.m_imgBonk;
            GameProcess.endLevel(false);
        }
    }

    /* Footprints: one for each 8 px of the footprint line across the 132 px screen */
    static Image m_imSoles;
    private static int m_nSolesY;
    private static boolean[] m_bSoles = new boolean[(132 + 7) >> 3];

    /**
     * Clears the footprints and puts their line at y, where the feet of the walking cat leave
     * them.
     */
    static void soles_reset(short y) {
        m_nSolesY = y;
        for (int i = 0; i < m_bSoles.length; i++) {
            m_bSoles[i] = false;
        }
    }

    static void soles_draw(Graphics g) {
        for (int i = 0; i < m_bSoles.length; i++) {
            if (m_bSoles[i]) {
                m_imSoles.paint(g, 0, (i << 3) + (8 - m_imSoles.m_nFrameWidth >> 1), m_nSolesY - m_imSoles.m_nFrameHeight);
            }
        }
    }

    /**
     * A fish swims left or right (sequence 0 or 1) with a slow drift up or down, turns at the
     * aquarium's walls and now and then at random, and keeps inside the water. True when it
     * touches the swimming cat while the level goes on.
     */
    boolean fish_process() {
        if (GameProcess.m_nCurrentLevelState != GameProcess.LEVEL_CONTINUE) {
            return false;
        }
        Sprite s = m_sprite;
        Scene scene = GameProcess.m_scene;
        if (nextStep(FISH_REFRESH)) {
            if (m_nState < 0 || Game.random(FISH_TURN) == 0) {
                m_nState = Game.random(2);
                m_nVy = Game.random(3) - 1;
            }
            s.m_nX += m_nState == 0 ? -FISH_SPEED : FISH_SPEED;
            s.m_nY += m_nVy;
            if (s.m_nX <= scene.m_nLeft) {
                s.m_nX = scene.m_nLeft;
                m_nState = 1;
            } else if (s.m_nX + s.m_nFrW >= scene.m_nRight) {
                s.m_nX = scene.m_nRight - s.m_nFrW;
                m_nState = 0;
            }
            if (s.m_nY <= scene.m_nTop) {
                s.m_nY = scene.m_nTop;
                m_nVy = 1;
            } else if (s.m_nY + s.m_nFrH >= scene.m_nBottom) {
                s.m_nY = scene.m_nBottom - s.m_nFrH;
                m_nVy = -1;
            }
            s.nextFrame();
            setFrameSequence(m_nState);
        }
        Sprite cat = GameProcess.m_swimCat.m_sprite;
        return s.collidesWith(cat.m_nX + cat.m_nCollisionRectX, cat.m_nY + cat.m_nCollisionRectY, cat.m_nCollisionRectWidth,
                              cat.m_nCollisionRectHeight);
    }

    /**
     * The swimming cat, moved by the key bits of the walking cat inside the water; the surface
     * (m_nTop) is where it breathes.
     */
    void swcat_process() {
        if (!nextStep(m_nRefresh)) {
            return;
        }
        Sprite s = m_sprite;
        Scene scene = GameProcess.m_scene;
        Monster cat = GameProcess.m_cat;
        if (cat.getState(KEY_LEFT) != 0) {
            s.m_nX -= SWIM_SPEED;
            m_nState = 0;
        } else if (cat.getState(KEY_RIGHT) != 0) {
            s.m_nX += SWIM_SPEED;
            m_nState = SWIM_RIGHT;
        }
        if (cat.getState(KEY_UP) != 0) {
            s.m_nY -= SWIM_SPEED;
        } else if (cat.getState(KEY_DOWN) != 0) {
            s.m_nY += SWIM_SPEED;
        }
        if (s.m_nX < scene.m_nLeft) {
            s.m_nX = scene.m_nLeft;
        } else if (s.m_nX + s.m_nFrW > scene.m_nRight) {
            s.m_nX = scene.m_nRight - s.m_nFrW;
        }
        if (s.m_nY < scene.m_nTop) {
            s.m_nY = scene.m_nTop;
        } else if (s.m_nY + s.m_nFrH > scene.m_nBottom) {
            s.m_nY = scene.m_nBottom - s.m_nFrH;
        }
        s.nextFrame();
        setFrameSequence(m_nState);
    }

    /**
     * A bonus-level cat. A bad cat walks to and fro on its floor; the kitty waits at the right end
     * of its floor on the top level. True while it touches the walking cat.
     */
    boolean mcat_process() {
        Sprite s = m_sprite;
        if (nextStep(m_nRefresh)) {
            // The floor of its level under its centre, or else the level's last floor.
            Scene scene = GameProcess.m_scene;
            int nCenter = s.m_nX + (s.m_nFrW >> 1);
            int nLeft = 0;
            int nRight = 0;
            boolean bOn = false;
            int nPtr = 0;
            for (int i = 0; i < scene.m_shFloorCount; i++, nPtr += 5) {
                if (!bOn && scene.m_floor[nPtr + 1] == s.m_nY + s.m_nFrH) {
                    nLeft = scene.m_floor[nPtr];
                    nRight = nLeft + scene.m_floor[nPtr + 2];
                    bOn = nCenter >= nLeft && nCenter < nRight;
                }
            }
            if (this == GameProcess.m_kitty) {
                s.m_nX = nRight - s.m_nFrW;
            } else {
                s.m_nX += m_nState == 0 ? MCAT_SPEED : -MCAT_SPEED;
                if (s.m_nX + s.m_nFrW >= nRight) {
                    s.m_nX = nRight - s.m_nFrW;
                    m_nState = 1;
                } else if (s.m_nX <= nLeft) {
                    s.m_nX = nLeft;
                    m_nState = 0;
                }
                setFrameSequence(m_nState);
            }
            s.nextFrame();
        }
        Sprite cat = GameProcess.m_cat.m_sprite;
        return cat.collidesWith(s.m_nX + s.m_nCollisionRectX, s.m_nY + s.m_nCollisionRectY, s.m_nCollisionRectWidth,
                                s.m_nCollisionRectHeight);
    }
}
