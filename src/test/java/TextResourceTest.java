/*
 * Loads the shipped "/sms.me" settings with key "e398" and checks the parsed fields. The text
 * holds two four-character entries; each entry's end offset is inclusive, for example 0 + 4 - 1 =
 * 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextResourceTest {
	@Test
	public void theShippedSettingsAskForTwoSendsAndKeepThePurchaseStep() {
		TextResource settings = new TextResource("/sms.me", "e398");
		assertEquals("SG01SG01", settings.text);
		assertEquals(8, settings.getTotalLength());
		assertEquals(4, settings.getEntryLength());
		assertArrayEquals(new int[] {0, 4}, settings.startOffsets);
		assertArrayEquals(new int[] {3, 7}, settings.endOffsets);
		assertEquals("http://localhost/", settings.getTitle());
		assertTrue(settings.isBusy());
		assertTrue(settings.getDescription().startsWith("感谢您的游玩！\n"));
		assertEquals(1, settings.getIntroType());
		assertFalse(settings.isExitRequested());
		assertFalse(settings.isDrawingOverlay());
		assertTrue(settings.getFooter().startsWith("关于游戏\n"));
	}
}
