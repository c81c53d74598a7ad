import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A framed image: one PNG cut into frames of equal size, read from row to row. All images are
 * loaded into the cache during the loading screen, one group a step: gr.pak entry 0 holds the
 * general group, gr0.pak entries 0..4 the others. A group is a short count of images, each a short
 * id, short frame width and height, an int length and the PNG bytes.
 */
public class Image {
    static short[] m_shImageID = new short[0];
    static Image[] m_imImages = new Image[0];
    javax.microedition.lcdui.Image[] m_images;
    int m_nFrameWidth;
    int m_nFrameHeight;

    /**
     * The cached image with this id, or null.
     */
    static Image get(int id) {
        int i = m_shImageID.length;
        while (--i >= 0 && m_shImageID[i] != id) {}
        return i >= 0 ? m_imImages[i] : null;
    }

    static void preloadGeneral() throws IOException {
        load(Game.pakGetStream("gr.pak", 0));
    }

    static void preload(int n) throws IOException {
        load(Game.pakGetStream("gr0.pak", n));
    }

    /**
     * Adds every image of a group to the cache.
     */
    static void load(DataInputStream dis) throws IOException {
        int nCount = dis.readShort();
        int nOld = m_shImageID.length;
        short[] shIds = new short[nOld + nCount];
        Image[] images = new Image[nOld + nCount];
        System.arraycopy(m_shImageID, 0, shIds, 0, nOld);
        System.arraycopy(m_imImages, 0, images, 0, nOld);
        for (int i = nOld; i < shIds.length; i++) {
            shIds[i] = dis.readShort();
            Image img = new Image();
            img.m_nFrameWidth = dis.readShort();
            img.m_nFrameHeight = dis.readShort();
            byte[] png = new byte[dis.readInt()];
            dis.readFully(png);
            javax.microedition.lcdui.Image whole = javax.microedition.lcdui.Image.createImage(png, 0, png.length);
            int nColumns = whole.getWidth() / img.m_nFrameWidth;
            img.m_images = new javax.microedition.lcdui.Image[nColumns * (whole.getHeight() / img.m_nFrameHeight)];
            for (int nFrame = 0; nFrame < img.m_images.length; nFrame++) {
                img.m_images[nFrame] = javax.microedition.lcdui.Image.createImage(whole, nFrame % nColumns * img.m_nFrameWidth,
                                       nFrame / nColumns * img.m_nFrameHeight, img.m_nFrameWidth, img.m_nFrameHeight, 0);
            }
            images[i] = img;
        }
        dis.close();
        m_shImageID = shIds;
        m_imImages = images;
    }

    void paint(Graphics g, int frame, int x, int y) {
        g.drawImage(m_images[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
