/*
 * Drives the player's first city through the military commands using GameDriver key presses and
 * checks the game's city and general arrays directly. The tests cover buying troops, handing them
 * to generals, and moving them between generals. They also cover taking an unowned neighbour,
 * starting a battle with an owned one, and the refusals for bad targets or too little food. The
 * arrays returned by cities() and generals() are held across presses, so writes the game makes
 * during the presses show up in the held arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MilitaryTest {
	@Test(timeout = 120000)
	public void recruitsAreBoughtWithGoldAndHandedToGeneralsThenReassigned() throws Exception {
		// Index 9 of a city row is gold and index 10 is food; the later asserts here and in the
		// other tests depend on that.
		GameDriver.campaign(1, 500);
		short[] city = GameDriver.cities()[2];
		byte[] liu = GameDriver.generals()[GameDriver.general("刘备")];
		byte[] guan = GameDriver.generals()[GameDriver.general("关羽")];
		GameDriver.order(1, 0);
		GameDriver.press(GameDriver.LEFT, 2);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.LEFT);
		assertTrue(GameDriver.shown().contains("剩余金钱180"));
		// Gold is still 310 while the confirmation is open, so the 130 is taken only when
		// LEFT_SOFT confirms.
		assertEquals(310, city[9]);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(180, city[9]);
		GameDriver.pick(0);
		GameDriver.press(GameDriver.LEFT, 2);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.LEFT);
		// Indexes 8 to 10 of Liu Bei's row read 5, 3, 2 after the hand-out.
		assertArrayEquals(new byte[] {5, 3, 2}, new byte[] {liu[8], liu[9], liu[10]});
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.press(GameDriver.LEFT_SOFT);
		// The order counts as an action only after both confirmations; actionTimer reading 3 shows
		// that.
		assertEquals(3, GameDriver.num("actionTimer"));

		// The second half moves troops from Guan Yu to Liu Bei: two RIGHT presses leave Guan Yu's
		// index 8 at 1, and two LEFT presses raise Liu Bei's from 5 to 7.
		GameDriver.press(GameDriver.DOWN, 2);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.pick(1);
		GameDriver.press(GameDriver.RIGHT, 2);
		assertEquals(1, guan[8]);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.pick(0);
		GameDriver.press(GameDriver.LEFT, 2);
		assertEquals(7, liu[8]);
	}

	@Test(timeout = 120000)
	public void anUnownedNeighbourIsTakenAtOnceForTwoHundredFood() throws Exception {
		GameDriver.campaign(1, 500);
		GameDriver.attack(GameDriver.LEFT, 0, 1);
		assertEquals("成功占领西安阳", GameDriver.message());
		// Index 4 of a city row is its owner, so city 1 now belongs to lord 1, the player.
		assertEquals(1, GameDriver.cities()[1][4]);
		// The food comes from the attacking city 2, not the captured one: 310 - 200 = 110.
		assertEquals(310 - 200, GameDriver.cities()[2][10]);
		for (String name : new String[] {"刘备", "关羽"}) {
			byte[] general = GameDriver.generals()[GameDriver.general(name)];
			// Both marching generals now have index 13 set to city 1 and index 1 spent to 0; Zhang
			// Fei is not sent and stays at city 2.
			assertEquals(1, general[13]);
			assertEquals(0, general[1]);
		}
		assertEquals(2, GameDriver.generals()[GameDriver.general("张飞")][13]);
	}

	@Test(timeout = 120000)
	public void anOwnedNeighbourIsFoughtForTwoHundredFood() throws Exception {
		GameDriver.campaign(1, 500);
		GameDriver.attack(GameDriver.RIGHT, 2);
		// The battle opens asynchronously, so the test polls for screen 3, sub-state 2 rather than
		// asserting at once.
		GameDriver.waitFor("the battle", () -> GameDriver.num("screenState") == 3 && GameDriver.num("subState") == 2, 5000);
		assertEquals(GameDriver.general("张飞"), ((byte[]) GameDriver.get("attackers"))[0]);
		assertEquals(GameDriver.general("张任"), ((byte[]) GameDriver.get("defenders"))[0]);
		assertEquals(310 - 200, GameDriver.cities()[2][10]);
		assertTrue(GameDriver.shown().contains("请选择出战将领"));
	}

	@Test(timeout = 120000)
	public void targetsMustBeNeighboursOfTheRightSideAndWarNeedsFood() throws Exception {
		GameDriver.campaign(1, 500);
		// Making city 1 the player's own lets the same map check the own-city refusal.
		GameDriver.cities()[1][4] = 1;
		GameDriver.order(1, 1);
		GameDriver.move(GameDriver.DOWN);
		GameDriver.move(GameDriver.DOWN);
		GameDriver.press(GameDriver.KEY5);
		assertEquals("目标不在可达范围内", GameDriver.message());
		GameDriver.dismiss();
		GameDriver.move(GameDriver.UP);
		GameDriver.move(GameDriver.UP);
		GameDriver.move(GameDriver.LEFT);
		GameDriver.press(GameDriver.KEY5);
		assertEquals("不能攻打己方城池", GameDriver.message());
		GameDriver.dismiss();

		// Food is set one below the 200 a war costs.
		GameDriver.cities()[2][10] = 199;
		GameDriver.move(GameDriver.RIGHT);
		GameDriver.move(GameDriver.RIGHT);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.pick(0);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals("粮食不够发动战争，需要两百单位粮食", GameDriver.message());
		// Food, the map screen and Liu Bei's index 1 at 100 are all unchanged, which shows a
		// refused war consumes nothing.
		assertEquals(199, GameDriver.cities()[2][10]);
		assertEquals(2, GameDriver.num("screenState"));
		assertEquals(100, GameDriver.generals()[GameDriver.general("刘备")][1]);

		GameDriver.toMap();
		GameDriver.move(GameDriver.LEFT);
		GameDriver.move(GameDriver.RIGHT);
		GameDriver.order(2, 3);
		GameDriver.move(GameDriver.DOWN);
		GameDriver.press(GameDriver.KEY5);
		assertEquals("不是己方城池", GameDriver.message());
	}
}
