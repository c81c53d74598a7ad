/*
 * Checks Sprite's collision rectangle against boxes given by position and size, and how nextFrame
 * wraps a frame sequence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpriteTest extends GameTestBase {
    @Test
    public void collidesWithUsesTheDefinedRectangleAtTheSprite() {
        // At (50, 60) with offset (4, 2) and size 12x18, the rectangle spans x 54..65 and y
        // 62..79. A box at (65, 79) touches its last pixel, at x 66 or y 80 it misses, and x
        // 50..53 lies left of it.
        Sprite sprite = new Sprite(Image.get(10), (short)20, (short)20);
        sprite.setPosition(50, 60);
        sprite.defineCollisionRectangle(4, 2, 12, 18);
        assertTrue(sprite.collidesWith(65, 79, 10, 10));
        assertFalse("just past the right edge", sprite.collidesWith(66, 70, 10, 10));
        assertFalse("just past the bottom edge", sprite.collidesWith(55, 80, 10, 10));
        assertFalse("left of the rectangle, inside the frame", sprite.collidesWith(50, 70, 4, 4));
    }

    @Test
    public void nextFrameWrapsTheSequence() {
        // Three frames in the sequence: after indexes 0, 1, 2, the third nextFrame wraps back to
        // 0.
        Sprite sprite = new Sprite(Image.get(10), (short)20, (short)20);
        sprite.setFrameSequence(new int[] {3, 5, 7});
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(2, sprite.m_nCurrentFrame);
        sprite.nextFrame();
        assertEquals(0, sprite.m_nCurrentFrame);
        assertEquals(3, sprite.m_nFrameCount);
    }
}
