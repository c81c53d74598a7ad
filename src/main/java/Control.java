import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu box drawn on the canvas: a caption and one item per row. Types: 0 list, 1 check list
 * (m_bChecks, m_imgMark on a checked item), 2 text that scrolls, 3 name entry (multi-tap letters
 * from m_sPossibleChars into m_sItems[0]). Style bits: 1 centres the items in the box, 2 centres
 * the box across the screen and down the space between m_nY and the soft-key labels; without it
 * the box sits at m_nX, m_nY. The bottom row of the screen is left to the soft-key labels.
 */
public class Control {
    private static final int TYPE_CHECK = 1;
    private static final int TYPE_TEXT = 2;
    static final int TYPE_NAME = 3;
    private static final int MARGIN = 3;
    private static final int NAME_LENGTH = 10;
    /** Game time in ms within which the same digit key cycles the last letter. */
    private static final int MULTI_TAP_TIME = 1000;

    static Image m_imgMark;
    String[] m_sItems;
    int m_nSize;
    int m_nSelected;
    int m_nX;
    int m_nY;
    int m_nWidth;
    int m_nHeight;
    boolean[] m_bChecks;
    String[] m_sPossibleChars;
    CommandListener m_commandListener;

    private int m_nType;
    private int m_nStyle;
    private String m_sCaption;
    private Font m_font;
    private int m_nBgColor;
    private int m_nItemColor;
    private int m_nBorderColor;
    private int m_nSelectedColor;
    /** First item shown: follows the selection in lists, scrolled by up/down in text. */
    private int m_nTop;
    private int m_nLastKey;
    private long m_lLastKeyTime;
    private int m_nCharIndex;

    /**
     * size is the room for items: append fills it, or GameProcess sets m_sItems and m_nSize
     * itself.
     */
    Control(int type, int size, String caption, int style, Font font, int bgColor, int itemColor,
            int borderColor, int selectedColor) {
        m_nType = type;
        m_sItems = new String[size];
        if (type == TYPE_CHECK) {
            m_bChecks = new boolean[size];
        }
        m_sCaption = caption;
        m_nStyle = style;
        m_font = font;
        m_nBgColor = bgColor;
        m_nItemColor = itemColor;
        m_nBorderColor = borderColor;
        m_nSelectedColor = selectedColor;
    }

    void append(String s) {
        m_sItems[m_nSize++] = s;
    }

    private int captionRows() {
        return m_sCaption.length() > 0 ? 1 : 0;
    }

    /** Item rows that fit in the box. */
    private int rows() {
        return (m_nHeight - 2 * MARGIN) / m_font.getHeight() - captionRows();
    }

    /**
     * Width from the widest caption or item, height from the rows; both kept on the screen above
     * the soft-key labels.
     */
    void calcSizes() {
        int nFontH = m_font.getHeight();
        int nMark = m_nType == TYPE_CHECK ? m_imgMark.m_nFrameWidth + MARGIN : 0;
        m_nWidth = captionRows() > 0 ? m_font.stringWidth(m_sCaption) : 0;
        for (int i = 0; i < m_nSize; i++) {
            int w = nMark + m_font.stringWidth(m_sItems[i]);
            if (w > m_nWidth) {
                m_nWidth = w;
            }
        }
        m_nWidth += 2 * MARGIN + 2;
        if (m_nWidth > 132) {
            m_nWidth = 132;
        }
        m_nHeight = (captionRows() + m_nSize) * nFontH + 2 * MARGIN;
        if (m_nHeight > 176 - nFontH - m_nY) {
            m_nHeight = 176 - nFontH - m_nY;
        }
    }

    void paint(Graphics g) {
        int nFontH = m_font.getHeight();
        int x = m_nX;
        int y = m_nY;
        if ((m_nStyle & 2) != 0) {
            x = (132 - m_nWidth) >> 1;
            y = m_nY + ((176 - nFontH - m_nY - m_nHeight) >> 1);
        }
        int nRows = rows();
        if (m_nType != TYPE_TEXT) {
            if (m_nSelected < m_nTop) {
                m_nTop = m_nSelected;
            } else if (m_nSelected >= m_nTop + nRows) {
                m_nTop = m_nSelected - nRows + 1;
            }
        }
        int nClipX = g.getClipX();
        int nClipY = g.getClipY();
        int nClipW = g.getClipWidth();
        int nClipH = g.getClipHeight();
        g.setFont(m_font);
        g.setColor(m_nBgColor);
        g.fillRect(x, y, m_nWidth, m_nHeight);
        g.setColor(m_nBorderColor);
        g.drawRect(x, y, m_nWidth - 1, m_nHeight - 1);
        g.clipRect(x + 1, y + 1, m_nWidth - 2, m_nHeight - 2);
        int ty = y + MARGIN;
        if (captionRows() > 0) {
            g.drawString(m_sCaption, x + (m_nWidth >> 1), ty, Graphics.HCENTER | Graphics.TOP);
            ty += nFontH;
            g.drawLine(x, ty - 1, x + m_nWidth - 1, ty - 1);
        }
        for (int i = m_nTop; i < m_nSize && i < m_nTop + nRows; i++) {
            String s = m_sItems[i];
            g.setColor(m_nItemColor);
            if (m_nType == TYPE_NAME) {
                s += "_";
                g.setColor(m_nSelectedColor);
            } else if (m_nType != TYPE_TEXT && i == m_nSelected) {
                g.setColor(m_nSelectedColor);
            }
            int tx = x + MARGIN + 1;
            if (m_nType == TYPE_CHECK) {
                int my = ty + ((nFontH - m_imgMark.m_nFrameHeight) >> 1);
                g.drawRect(tx, my, m_imgMark.m_nFrameWidth - 1, m_imgMark.m_nFrameHeight - 1);
                if (m_bChecks[i]) {
                    m_imgMark.paint(g, 0, tx, my);
                }
                tx += m_imgMark.m_nFrameWidth + MARGIN;
            }
            if ((m_nStyle & 1) != 0) {
                g.drawString(s, (tx + x + m_nWidth - MARGIN - 1) >> 1, ty, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(s, tx, ty, Graphics.LEFT | Graphics.TOP);
            }
            ty += nFontH;
        }
        g.setClip(nClipX, nClipY, nClipW, nClipH);
        if (m_commandListener != null) {
            paintLabel(g, GameProcess.m_sSelect, 0);
            paintLabel(g, GameProcess.m_sBack, 132 - m_font.stringWidth(GameProcess.m_sBack) - 4);
        }
    }

    private void paintLabel(Graphics g, String s, int x) {
        int nFontH = m_font.getHeight();
        g.setColor(m_nBgColor);
        g.fillRect(x, 176 - nFontH, m_font.stringWidth(s) + 4, nFontH);
        g.setColor(m_nItemColor);
        g.drawString(s, x + 2, 176, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * The soft keys become the OK and BACK commands of m_commandListener. Up/down move the
     * selection or scroll the text. In name entry a digit key adds its first letter, the same key
     * again within MULTI_TAP_TIME turns the last letter into the next one, and -1003 deletes it.
     */
    void keyPressedEvent(int keyCode) {
        if (keyCode == -6) {
            m_commandListener.commandAction(new Command(GameProcess.m_sSelect, Command.OK, 1), null);
            return;
        }
        if (keyCode == -7) {
            m_commandListener.commandAction(new Command(GameProcess.m_sBack, Command.BACK, 1), null);
            return;
        }
        int nKey = Game.getVirtualKey(keyCode);
        if (m_nType == TYPE_NAME) {
            String s = m_sItems[0];
            if (keyCode == -1003) {
                if (s.length() > 0) {
                    m_sItems[0] = s.substring(0, s.length() - 1);
                }
                m_nLastKey = 0;
            } else if (nKey >= Canvas.KEY_NUM0 && nKey <= Canvas.KEY_NUM9) {
                String sChars = m_sPossibleChars[nKey - Canvas.KEY_NUM0];
                if (nKey == m_nLastKey && GameProcess.m_lThisTickCount - m_lLastKeyTime < MULTI_TAP_TIME) {
                    m_nCharIndex = (m_nCharIndex + 1) % sChars.length();
                    s = s.substring(0, s.length() - 1);
                } else if (s.length() < NAME_LENGTH) {
                    m_nCharIndex = 0;
                } else {
                    return;
                }
                m_sItems[0] = s + sChars.charAt(m_nCharIndex);
                m_nLastKey = nKey;
                m_lLastKeyTime = GameProcess.m_lThisTickCount;
            }
        } else if (nKey == Canvas.KEY_NUM2 || nKey == Canvas.KEY_NUM8) {
            int nStep = nKey == Canvas.KEY_NUM2 ? -1 : 1;
            if (m_nType == TYPE_TEXT) {
                m_nTop += nStep;
                if (m_nTop > m_nSize - rows()) {
                    m_nTop = m_nSize - rows();
                }
                if (m_nTop < 0) {
                    m_nTop = 0;
                }
            } else {
                m_nSelected = (m_nSelected + nStep + m_nSize) % m_nSize;
            }
        }
    }

    void dispose() {
        m_sItems = null;
        m_bChecks = null;
        m_sPossibleChars = null;
        m_commandListener = null;
        m_font = null;
    }
}
