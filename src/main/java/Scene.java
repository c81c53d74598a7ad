import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One scene of scn.pak: the play area, the params the level code moves, floors, catches, exits
 * and the objects drawn from them. Floor and catch records are five shorts each, as GameProcess
 * and Monster read them: floor x, y, width, bound param (-1 for none), id; catch x, y, w, h, id.
 */
public class Scene {
    short[] m_params;
    short[] m_floor;
    short m_shFloorCount;
    short[] m_catch;
    short m_shCatchCount;
    int m_nLeft, m_nTop, m_nRight, m_nBottom;
    /* Exit areas: x, y, w, h each */
    private short[] m_exit;
    private short m_shExitCount;
    /**
     * Drawable objects, OBJ_SIZE shorts each: image id (0 for a filled rectangle), then x, y,
     * frame (a rectangle's height) and visibility as pairs of param index (-1 for none) and
     * constant, then a rectangle's width.
     */
    private short[] m_obj;
    private short m_shObjCount;
    private Image[] m_imObj;
    private int[] m_nObjColor;
    private static final int OBJ_SIZE = 10;

    void load(DataInputStream dis) throws IOException {
        m_nLeft = dis.readShort();
        m_nTop = dis.readShort();
        m_nRight = dis.readShort();
        m_nBottom = dis.readShort();
        m_params = new short[dis.readShort()];
        for (int i = 0; i < m_params.length; i++) {
            m_params[i] = dis.readShort();
        }
        m_shFloorCount = dis.readShort();
        m_floor = readShorts(dis, m_shFloorCount * 5);
        m_shCatchCount = dis.readShort();
        m_catch = readShorts(dis, m_shCatchCount * 5);
        m_shExitCount = dis.readShort();
        m_exit = readShorts(dis, m_shExitCount * 4);
        m_shObjCount = dis.readShort();
        m_obj = new short[m_shObjCount * OBJ_SIZE];
        m_imObj = new Image[m_shObjCount];
        m_nObjColor = new int[m_shObjCount];
        for (int i = 0; i < m_shObjCount; i++) {
            int nPtr = i * OBJ_SIZE;
            for (int j = 0; j < 9; j++) {
                m_obj[nPtr + j] = dis.readShort();
            }
            if (m_obj[nPtr] == 0) {
                m_obj[nPtr + 9] = dis.readShort();
                m_nObjColor[i] = dis.readInt();
            } else {
                m_imObj[i] = Image.get(m_obj[nPtr]);
            }
        }
    }

    private static short[] readShorts(DataInputStream dis, int nCount) throws IOException {
        short[] sh = new short[nCount];
        for (int i = 0; i < nCount; i++) {
            sh[i] = dis.readShort();
        }
        return sh;
    }

    /**
     * A field's value: the param it names (none for -1) plus its constant.
     */
    private int value(int nPtr) {
        return (m_obj[nPtr] >= 0 ? m_params[m_obj[nPtr]] : 0) + m_obj[nPtr + 1];
    }

    void paint(Graphics g) {
        for (int i = 0; i < m_shObjCount; i++) {
            int nPtr = i * OBJ_SIZE;
            if (value(nPtr + 7) != 0) {
                if (m_imObj[i] == null) {
                    g.setColor(m_nObjColor[i]);
                    g.fillRect(value(nPtr + 1), value(nPtr + 3), m_obj[nPtr + 9], value(nPtr + 5));
                } else {
                    m_imObj[i].paint(g, value(nPtr + 5), value(nPtr + 1), value(nPtr + 3));
                }
            }
        }
    }

    void dispose() {
        m_params = null;
        m_floor = null;
        m_catch = null;
        m_exit = null;
        m_obj = null;
        m_imObj = null;
        m_nObjColor = null;
        m_shFloorCount = m_shCatchCount = m_shExitCount = m_shObjCount = 0;
    }

    /**
     * True when the box overlaps one of the scene's exit areas.
     */
    boolean isExit(int x, int y, int w, int h) {
        for (int i = 0; i < m_shExitCount * 4; i += 4) {
            if (Game.intersectRectWH(x, y, w, h, m_exit[i], m_exit[i + 1], m_exit[i + 2], m_exit[i + 3])) {
                return true;
            }
        }
        return false;
    }
}
