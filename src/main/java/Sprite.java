import javax.microedition.lcdui.Graphics;

/**
 * A positioned image that plays a frame sequence and collides through its collision rectangle,
 * which is the whole frame until defineCollisionRectangle sets another.
 */
public class Sprite {
    int m_nX;
    int m_nY;
    int m_nFrW;
    int m_nFrH;
    Image m_image;
    /* Index into the frame sequence, and the sequence's length */
    int m_nCurrentFrame;
    int m_nFrameCount;
    int[] m_nFrameSequence;
    int m_nCollisionRectX;
    int m_nCollisionRectY;
    int m_nCollisionRectWidth;
    int m_nCollisionRectHeight;

    Sprite(Image img, short frW, short frH) {
        m_image = img;
        m_nFrW = frW;
        m_nFrH = frH;
        m_nFrameCount = img.m_images.length;
        m_nCollisionRectWidth = frW;
        m_nCollisionRectHeight = frH;
    }

    void setPosition(int x, int y) {
        m_nX = x;
        m_nY = y;
    }

    /**
     * Starts the sequence from its first frame, unless it is the one already playing.
     */
    void setFrameSequence(int[] sequence) {
        if (sequence != m_nFrameSequence) {
            m_nFrameSequence = sequence;
            m_nFrameCount = sequence.length;
            m_nCurrentFrame = 0;
        }
    }

    void nextFrame() {
        if (++m_nCurrentFrame >= m_nFrameCount) {
            m_nCurrentFrame = 0;
        }
    }

    void paint(Graphics g) {
        m_image.paint(g, m_nFrameSequence == null ? m_nCurrentFrame : m_nFrameSequence[m_nCurrentFrame], m_nX, m_nY);
    }

    void defineCollisionRectangle(int x, int y, int w, int h) {
        m_nCollisionRectX = x;
        m_nCollisionRectY = y;
        m_nCollisionRectWidth = w;
        m_nCollisionRectHeight = h;
    }

    /**
     * Whether the collision rectangle, placed at the sprite, overlaps the given rectangle.
     */
    boolean collidesWith(int x, int y, int w, int h) {
        return Game.intersectRectWH(m_nX + m_nCollisionRectX, m_nY + m_nCollisionRectY, m_nCollisionRectWidth,
                                    m_nCollisionRectHeight, x, y, w, h);
    }
}
