/*
 * Checks both ends of a campaign: winning by taking 幽州 when no other city besides 并州 has an owner,
 * and losing 并州 in a defence with no troops. Each test then goes back to the main menu through
 * backToTheMainMenu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndTest {
	private static void backToTheMainMenu() throws Exception {
		GameDriver.dismiss();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the main menu", () -> GameDriver.num("screenState") == 1 && GameDriver.num("subState") == 0, 3000);
	}

	@Test(timeout = 120000)
	public void takingTheLastOwnedCityWinsTheGame() throws Exception {
		GameDriver.campaign(1, 500);
		short[][] cities = GameDriver.cities();
		// Every row but 0, 2 and 3 gets -1 in column 4, so 幽州 is the last city to take.
		for (int c = 1; c < cities.length; c++) {
			if (c != 2 && c != 3) {
				cities[c][4] = -1;
			}
		}
		GameDriver.troops("张任", 1, 0, 0);
		GameDriver.attack(GameDriver.RIGHT, 1);
		GameDriver.fight();
		// subState 10 is the end screen, here with the victory text.
		assertEquals(10, GameDriver.num("subState"));
		assertTrue(GameDriver.shown().contains("恭喜你平定天下！"));
		backToTheMainMenu();
	}

	@Test(timeout = 120000)
	public void losingTheLastCityLosesTheGame() throws Exception {
		GameDriver.campaign(1, 500);
		for (String name : new String[] {"刘备", "关羽", "张飞"}) {
			// With all three generals at zero troops, the defence after the month's end is lost:
			// 并州's column 4 becomes 0 and the losing text shows.
			GameDriver.troops(name, 0, 0, 0);
		}
		GameDriver.set("monthCount", 3);
		GameDriver.endMonth();
		GameDriver.dismiss();
		GameDriver.pick(0);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the end", () -> GameDriver.num("screenState") == 2 && GameDriver.num("subState") == 10, 5000);
		assertEquals(0, GameDriver.cities()[2][4]);
		assertTrue(GameDriver.shown().contains("在惨烈的战争中，"));
		backToTheMainMenu();
	}
}
