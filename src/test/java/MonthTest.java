/*
 * Ends a month and checks that every lord takes a turn, that gold and food are settled only on
 * some months, and that a new campaign resets the month counter. The end-month question is
 * confirmed, and while sub-state 8 lasts the test samples the text on screen and collects each "…
 * is acting" line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MonthTest {
	@Test(timeout = 120000)
	public void everyFactionActsAndStoresAreSettledEveryThirdMonth() throws Exception {
		GameDriver.campaign(4, 500);
		short[][] cities = GameDriver.cities();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the question", () -> GameDriver.num("dialogTimer") == 0, 3000);
		assertTrue(GameDriver.shown().contains("是否结束本月指令？"));
		GameDriver.press(GameDriver.KEY5);
		Set<String> acting = new HashSet<String>();
		// The screen is polled every 300 ms, and each lord's line has to stay visible long enough
		// to be caught.
		while (GameDriver.num("subState") == 8) {
			for (String text : GameDriver.shown()) {
				if (text.endsWith("正在行动")) {
					acting.add(text);
				}
			}
			Thread.sleep(300);
		}
		for (String lord : new String[] {"袁绍", "刘备", "董卓", "刘璋", "曹操"}) {
			assertTrue(acting.toString(), acting.contains(lord + "正在行动"));
		}
		// Exactly five distinct lines means no other lord acted.
		assertEquals(5, acting.size());
		// Month 2 is settled: 350 + 900*1000*500/20000000 gold and 300 + 22 food.
		assertEquals(3, GameDriver.num("monthCount"));
		// 900 * 1000 * 500 = 450,000,000, and that divided by 20,000,000 is 22.5, which integer
		// division cuts to 22, giving 372.
		assertEquals(372, cities[14][9]);
		assertEquals(322, cities[14][10]);
		assertEquals(1000 + 50 + 6, cities[14][2]);
		assertTrue(GameDriver.message(), GameDriver.message().endsWith("新的回合开始了"));
		List<String> shown = GameDriver.shown();
		assertTrue(shown.toString(), shown.contains("189年4月"));

		GameDriver.endMonth();
		assertEquals(4, GameDriver.num("monthCount"));
		// Month 4 leaves gold at 372, so this month brings no settlement.
		assertEquals(372, cities[14][9]);

		GameDriver.campaign(4, 500);
		assertEquals("a second campaign starts in 189年3月 too", 2, GameDriver.num("monthCount"));
	}

	@Test(timeout = 120000)
	public void theLordAfterThePlayerStillDevelopsHisCities() throws Exception {
		GameDriver.campaign(1, 500);
		short[] city = GameDriver.cities()[6];
		int farming = city[0];
		assertEquals("董卓", ((String[]) GameDriver.get("lordNames"))[city[4]]);
		GameDriver.endMonth();
		// Farming is index 0; Dong Zhuo's city 6 must have grown after one month.
		assertTrue(city[0] + " after " + farming, city[0] > farming);
	}
}
