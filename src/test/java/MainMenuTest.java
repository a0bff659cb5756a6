/*
 * Checks the main menu's items and the wrapText helper, starting from the menu that
 * GameDriver.toMainMenu leaves. The @Before step starts the game only while GameDriver.canvas is
 * unset, so one game serves every test. Each test returns to the menu with back or dismiss, so the
 * next one starts there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {
	@Before
	public void atTheMainMenu() throws Exception {
		if (GameDriver.canvas == null) {
			GameDriver.toMainMenu();
		}
	}

	/** Moves the menu to an item of menuItems and presses 5. */
	private static void choose(int item) throws Exception {
		// frameCounter holds the current item of six, and RIGHT steps forward with wrap-around.
		// From item 4 to item 1 that is (1 - 4 + 6) % 6 = 3 presses.
		GameDriver.press(GameDriver.RIGHT, (item - GameDriver.num("frameCounter") + 6) % 6);
		GameDriver.press(GameDriver.KEY5);
	}

	private static void back() throws Exception {
		// RIGHT_SOFT must bring back the menu, screenState 1 with subState 0.
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(1, GameDriver.num("screenState"));
		assertEquals(0, GameDriver.num("subState"));
	}

	@Test(timeout = 60000)
	public void loadingWithNoSaveSaysSo() throws Exception {
		// Item 1 with no save (the emulator's record store is in memory) shows 没有进度 and stays on
		// the menu.
		choose(1);
		assertEquals("没有进度", GameDriver.message());
		assertEquals(1, GameDriver.num("screenState"));
		assertEquals(0, GameDriver.num("subState"));
		GameDriver.dismiss();
	}

	@Test(timeout = 60000)
	public void helpHasTwoPagesAlsoAfterTheAboutPage() throws Exception {
		// About is opened first so that help is checked after it; LEFT_SOFT turns to help's second
		// page.
		choose(3);
		back();
		choose(2);
		List<String> shown = GameDriver.shown();
		assertTrue(shown.toString(), shown.contains("游戏简介") && shown.contains("翻页"));
		GameDriver.press(GameDriver.LEFT_SOFT);
		shown = GameDriver.shown();
		assertTrue(shown.toString(), !shown.contains("游戏简介") && shown.contains("数字键5：确定"));
		back();
	}

	@Test(timeout = 60000)
	public void aboutShowsTheFooter() throws Exception {
		choose(3);
		List<String> shown = GameDriver.shown();
		assertTrue(shown.toString(), shown.contains("关于游戏") && shown.contains("版本：1.0"));
		back();
	}

	@Test(timeout = 60000)
	public void soundQuestionTurnsMusicOnAndOff() throws Exception {
		// musicOn starts at 0; each LEFT_SOFT on the sound page flips it along with the state
		// shown.
		GameDriver.set("musicOn", 0);
		choose(4);
		assertTrue(GameDriver.shown().contains("当前状态：关"));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(1, GameDriver.num("musicOn"));
		assertTrue(GameDriver.shown().contains("当前状态：开"));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(0, GameDriver.num("musicOn"));
		back();
	}

	@Test(timeout = 60000)
	public void wrapTextBreaksAtLineBreaksAndAtTheWidth() throws Exception {
		// In MIDP, 32, 0 and 8 are the proportional face, plain style and small size.
		Font font = Font.getFont(32, 0, 8);
		// A trailing line break adds no line, two in a row give one empty line, and a leading one
		// gives an empty first line.
		assertArrayEquals(new String[] {"ab", "", "cd"}, (String[]) GameDriver.call("wrapText", "ab\n\ncd\n", 100, font, '\n'));
		assertArrayEquals(new String[] {"", "x"}, (String[]) GameDriver.call("wrapText", "\nx", 100, font, '\n'));

		String text = "天下英雄谁敌手曹刘霸王的雄心壮志就此展开";
		// At 50 pixels the text breaks into several lines, each no wider than 50, that join back
		// into the whole text; lineCount holds the count from this call.
		String[] lines = (String[]) GameDriver.call("wrapText", text, 50, font, '\n');
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line) <= 50);
			joined.append(line);
		}
		assertEquals(text, joined.toString());
		assertEquals(lines.length, GameDriver.get("lineCount"));
	}
}
