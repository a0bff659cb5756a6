/*
 * Opens the six-item system menu from the map and checks each item's effect: saving and loading,
 * help, the sound toggle, and return to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemMenuTest {
	/** From the map, opens the system menu and chooses an item of mainMenuLabels. */
	private static void choose(int item) throws Exception {
		GameDriver.toMap();
		GameDriver.press(GameDriver.LEFT_SOFT);
		// Presses DOWN enough times to reach the item from the current menuIndex, wrapping past
		// the end. For example, with menuIndex 4 and item 1, (1 - 4 + 6) % 6 = 3 presses go 5, 0,
		// 1.
		GameDriver.press(GameDriver.DOWN, (item - GameDriver.num("menuIndex") + 6) % 6);
		GameDriver.press(GameDriver.KEY5);
	}

	@Test(timeout = 120000)
	public void loadingRestoresTheSavedMonthCitiesAndGenerals() throws Exception {
		GameDriver.campaign(4, 500);
		choose(1);
		assertEquals("保存成功", GameDriver.message());
		GameDriver.toMap();
		// After saving in month 2, the test spends Cao Cao's action, gives city 14 to lord 2 and
		// ends the month, so every later assert shows the loaded state replacing these changes.
		GameDriver.order(0, 0);
		GameDriver.pick(0);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.cities()[14][4] = 2;
		GameDriver.endMonth();
		assertEquals(3, GameDriver.num("monthCount"));

		choose(2);
		GameDriver.waitFor("the map", () -> GameDriver.num("subState") == 0, 5000);
		assertEquals(2, GameDriver.num("monthCount"));
		short[] city = GameDriver.cities()[14];
		assertEquals(4, city[4]);
		assertEquals(350, city[9]);
		assertEquals(900, city[0]);
		byte[] cao = GameDriver.generals()[GameDriver.general("曹操")];
		assertEquals(100, cao[1]);
		assertEquals(-2, cao[14]);
	}

	@Test(timeout = 120000)
	public void aSaveLoadsFromTheMainMenuRightAfterAFreshStart() throws Exception {
		GameDriver.campaign(4, 500);
		choose(1);
		GameDriver.dismiss();
		// Clearing the map data and setting the main-menu screen imitates a fresh start, so the
		// load must rebuild the map by itself.
		GameDriver.set("selectedCity", 0);
		GameDriver.set("mapData", null);
		GameDriver.set("screenState", 1);
		GameDriver.set("subState", 0);
		GameDriver.set("frameCounter", 1);
		// The pause lets a frame run at the reset state before the key is pressed.
		Thread.sleep(300);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.waitFor("the map", () -> GameDriver.num("screenState") == 2 && GameDriver.num("subState") == 0, 5000);
		assertEquals(14, GameDriver.num("selectedCity"));
		assertTrue(GameDriver.shown().contains("予州"));
	}

	@Test(timeout = 120000)
	public void helpScrollsAndReturnsToTheMenu() throws Exception {
		GameDriver.campaign(1, 500);
		choose(3);
		assertEquals(5, GameDriver.num("subState"));
		assertTrue(GameDriver.shown().contains("游戏简介"));
		int scroll = GameDriver.num("animFrame2");
		GameDriver.press(GameDriver.DOWN);
		// One DOWN press must scroll the help text by at least 10.
		assertTrue(GameDriver.num("animFrame2") >= scroll + 10);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(2, GameDriver.num("subState"));
	}

	@Test(timeout = 120000)
	public void soundTurnsOnAndOff() throws Exception {
		GameDriver.campaign(1, 500);
		// Forcing sound off first makes the toggle's outcome known.
		GameDriver.set("musicOn", 0);
		choose(4);
		assertEquals(1, GameDriver.num("musicOn"));
		assertTrue(GameDriver.shown().contains("声音已开"));
		GameDriver.press(GameDriver.KEY5);
		assertEquals(0, GameDriver.num("musicOn"));
		assertTrue(GameDriver.shown().contains("声音已关"));
	}

	@Test(timeout = 120000)
	public void theLastItemReturnsToTheMainMenu() throws Exception {
		GameDriver.campaign(1, 500);
		choose(5);
		assertEquals(1, GameDriver.num("screenState"));
		assertEquals(0, GameDriver.num("subState"));
	}
}
