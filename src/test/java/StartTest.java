import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startReachesTheMainMenuBuiltFromMnBin() {
        enter(GameProcess.MENU);
        assertEquals(GameProcess.MENU, GameProcess.m_nState);
        assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nCurrentControl);
        assertEquals(6, GameProcess.m_cControls[GameProcess.CONTROL_MAIN].m_sItems.length);
        assertEquals(3, GameProcess.m_cControls[GameProcess.CONTROL_COMPL].m_sItems.length);
        assertEquals(10, GameProcess.m_nLoadingState);
    }

    @Test
    public void loadingFillsTheImageCache() {
        Image loading = Image.get(GameProcess.LOAIDNG_IMAGE);
        assertNotNull(loading);
        assertSame(loading, GameProcess.m_imgLoading);
        assertEquals(2, Image.get(GameProcess.ZAP_FILE).m_images.length);
        assertEquals(12, GameProcess.m_imgScoreFont.m_images.length);
    }
}
