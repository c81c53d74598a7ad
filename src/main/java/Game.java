import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: creates the one GameProcess canvas and runs its loop while the application is
 * active. Also holds the shared helpers the canvas uses: random numbers, geometry, key mapping,
 * bitmap text, the resource packs and the settings record store.
 */
public class Game extends MIDlet {
    static Game m_game;
    static GameProcess m_gameProcess;
    static Random m_random = new Random();
    /* Step left by moveBy */
    static int m_nMoveByX;
    static int m_nMoveByY;
    /* Packs read by pakPreload: names and whole contents */
    static String[] m_sPakNames = new String[8];
    static byte[][] m_bPakData = new byte[8][];

    public Game() {
        m_game = this;
    }

    public void startApp() {
        try {
            if (m_gameProcess == null) {
                m_gameProcess = new GameProcess();
            }
            Display.getDisplay(this).setCurrent(m_gameProcess);
            m_gameProcess.start();
        } catch (Exception ex) {}
    }

    public void pauseApp() {
        if (m_gameProcess != null) {
            m_gameProcess.stop();
        }
    }

    public void destroyApp(boolean bUnconditional) {
        pauseApp();
        GameProcess.stopSound();
    }

    void quitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    /* Random numbers */
    static int random(int n) {
        return n <= 0 ? 0 : m_random.nextInt(n);
    }

    /**
     * A random value between n - n / k and n: k = 1 spreads over the whole of n, k = 2 over its
     * upper half.
     */
    static int chooseNumber(int n, int k) {
        return n - random(n / k + 1);
    }

    /* Geometry */
    static boolean intersectRectWH(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Leaves in m_nMoveByX/m_nMoveByY the step of at most v px (along the longer axis) from (x, y)
     * towards (tx, ty). Returns false when (x, y) is already there.
     */
    static boolean moveBy(int x, int y, int tx, int ty, int v) {
        int dx = tx - x;
        int dy = ty - y;
        int d = Math.max(Math.abs(dx), Math.abs(dy));
        if (d == 0) {
            m_nMoveByX = 0;
            m_nMoveByY = 0;
            return false;
        }
        if (d > v) {
            dx = dx * v / d;
            dy = dy * v / d;
        }
        m_nMoveByX = dx;
        m_nMoveByY = dy;
        return true;
    }

    /* Keys */
    /**
     * The arrows and FIRE become the keypad keys 2, 8, 4, 6 and 5; every other code is kept.
     */
    static int getVirtualKey(int keyCode) {
        switch (keyCode) {
        case -1:
            return Canvas.KEY_NUM2;
        case -2:
            return Canvas.KEY_NUM8;
        case -3:
            return Canvas.KEY_NUM4;
        case -4:
            return Canvas.KEY_NUM6;
        case -5:
            return Canvas.KEY_NUM5;
        default:
            return keyCode;
        }
    }

    /**
     * Game codes read by GameProcess.doKey: 1 up, 2 down, 3 left, 4 right, 10-13 the diagonals,
     * 17 pause (the soft keys and the soft commands), 0 for anything else.
     */
    static int getGameKey(int keyCode) {
        switch (getVirtualKey(keyCode)) {
        case Canvas.KEY_NUM2:
            return 1;
        case Canvas.KEY_NUM8:
            return 2;
        case Canvas.KEY_NUM4:
            return 3;
        case Canvas.KEY_NUM6:
            return 4;
        case Canvas.KEY_NUM1:
            return 10;
        case Canvas.KEY_NUM3:
            return 11;
        case Canvas.KEY_NUM7:
            return 12;
        case Canvas.KEY_NUM9:
            return 13;
        case -6:
        case -7:
        case -1000:
        case -1001:
        case -1002:
            return 17;
        default:
            return 0;
        }
    }

    /**
     * 20 selects (5, FIRE, the OK command) and 21 goes back (the CANCEL and BACK commands, clear).
     * Any other code, the soft keys among them, is returned for the menu control to handle.
     */
    static int getMenuKey(int keyCode) {
        switch (getVirtualKey(keyCode)) {
        case Canvas.KEY_NUM5:
        case -1000:
            return 20;
        case -1001:
        case -1002:
        case -8:
            return 21;
        default:
            return keyCode;
        }
    }

    /**
     * Draws text with a bitmap font: character c is frame chars.indexOf(c) of font, and the
     * characters stand side by side. The anchor places the whole line as Graphics.drawString does.
     */
    static void drawStringBmp(Graphics g, String text, int x, int y, int anchor, Image font, String chars) {
        int w = text.length() * font.m_nFrameWidth;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.m_nFrameHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.m_nFrameHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            int nFrame = chars.indexOf(text.charAt(i));
            if (nFrame >= 0) {
                font.paint(g, nFrame, x + i * font.m_nFrameWidth, y);
            }
        }
    }

    /* Data */
    /**
     * A short count, then that many ints.
     */
    static int[] readInts(DataInputStream dis) throws IOException {
        int[] values = new int[dis.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dis.readInt();
        }
        return values;
    }

    /**
     * A short count, then that many UTF strings.
     */
    static String[] readStrings(DataInputStream dis) throws IOException {
        String[] values = new String[dis.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dis.readUTF();
        }
        return values;
    }

    /**
     * Reads pack /name from the jar into memory once. A pack is a short entry count, then a short
     * id and an int length per entry, then the entries' bytes in the same order.
     */
    static void pakPreload(String name) throws IOException {
        int i = 0;
        while (i < m_sPakNames.length && m_sPakNames[i] != null) {
            if (m_sPakNames[i].equals(name)) {
                return;
            }
            i++;
        }
        InputStream is = Game.class.getResourceAsStream("/" + name);
        if (is == null) {
            throw new IOException(name);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            baos.write(buffer, 0, n);
        }
        is.close();
        m_bPakData[i] = baos.toByteArray();
        m_sPakNames[i] = name;
    }

    /**
     * A stream over entry id of pack name, which is preloaded first if it was not.
     */
    static DataInputStream pakGetStream(String name, int id) throws IOException {
        pakPreload(name);
        int i = 0;
        while (!m_sPakNames[i].equals(name)) {
            i++;
        }
        byte[] data = m_bPakData[i];
        DataInputStream index = new DataInputStream(new ByteArrayInputStream(data));
        int nCount = index.readShort();
        int nOffset = 2 + nCount * 6;
        for (int nEntry = 0; nEntry < nCount; nEntry++) {
            int nId = index.readShort();
            int nLength = index.readInt();
            if (nId == id) {
                return new DataInputStream(new ByteArrayInputStream(data, nOffset, nLength));
            }
            nOffset += nLength;
        }
        throw new IOException(name + " " + id);
    }

    /* Settings record store */
    static DataInputStream rsGetStream(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        } finally {
            rs.closeRecordStore();
        }
    }

    static void rsSave(String name, ByteArrayOutputStream baos) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Frees the elements of an array: kind 2 holds Monsters, which are disposed. A null array is
     * left alone.
     */
    static void disposeArray(Object[] a, int kind) {
        if (a == null) {
            return;
        }
        for (int i = 0; i < a.length; i++) {
            if (kind == 2 && a[i] != null) {
                ((Monster)a[i]).dispose();
            }
            a[i] = null;
        }
    }
}
