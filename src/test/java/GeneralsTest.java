/*
 * Checks the orders of command 2 (appoint, search, rest, move) and which generals the list lets be
 * picked. Orders go through GameDriver.order and pick, and the month is ended where an order acts
 * then. Results are read from the live unitData rows, column 1 being what the refusal 人物体力不足
 * checks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeneralsTest {
	@Test(timeout = 120000)
	public void appointingMarksTheGeneralAndChargesStamina() throws Exception {
		// Command 2, subtype 0 on row 1 makes 夏侯惇 city lord, leaving him 68 in column 1 and -30 in
		// column 14.
		GameDriver.campaign(4, 500);
		GameDriver.order(2, 0);
		GameDriver.pick(1);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals("夏侯惇任命为城主", GameDriver.message());
		byte[] general = GameDriver.generals()[GameDriver.general("夏侯惇")];
		assertEquals(-30, general[14]);
		assertEquals(68, general[1]);
	}

	@Test(timeout = 120000)
	public void searchFindsAHiddenGeneralOnlyFromHisMonthOn() throws Exception {
		// With the draw at 96, 曹操's search finds 典韦 (column 14 becomes -2) while 荀彧 stays at 6; a
		// second search, by 夏侯惇, finds nobody and 荀彧 is still at 6.
		GameDriver.campaign(4, 96);
		GameDriver.order(2, 1);
		GameDriver.pick(0);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.endMonth();
		assertTrue(GameDriver.message(), GameDriver.message().contains("予州-曹操：找到典韦"));
		assertEquals(-2, GameDriver.generals()[GameDriver.general("典韦")][14]);
		assertEquals(6, GameDriver.generals()[GameDriver.general("荀彧")][14]);
		GameDriver.dismiss();

		GameDriver.order(2, 1);
		GameDriver.pick(1);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.endMonth();
		assertTrue(GameDriver.message(), GameDriver.message().contains("予州-夏侯惇：没有找到将领"));
		assertEquals(6, GameDriver.generals()[GameDriver.general("荀彧")][14]);
	}

	@Test(timeout = 120000)
	public void restRefillsStaminaAndEnergyAtTheMonthsEnd() throws Exception {
		GameDriver.campaign(4, 500);
		byte[] general = GameDriver.generals()[GameDriver.general("夏侯渊")];
		// 夏侯渊 is set to 10 and 20; resting changes nothing at once and brings both to 100 at the
		// month's end.
		general[1] = 10;
		general[2] = 20;
		GameDriver.order(2, 2);
		GameDriver.pick(2);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals("夏侯渊将进行修养", GameDriver.message());
		assertEquals(10, general[1]);
		GameDriver.endMonth();
		assertEquals(100, general[1]);
		assertEquals(100, general[2]);
	}

	@Test(timeout = 120000)
	public void generalsMoveToANeighbouringCityOfOurs() throws Exception {
		GameDriver.campaign(1, 500);
		// Giving row 1 the owner value 1 makes the left neighbour the player's, so command 2,
		// subtype 3 moves rows 0 and 2 there and leaves 关羽 at 2.
		GameDriver.cities()[1][4] = 1;
		GameDriver.send(2, 3, GameDriver.LEFT, 0, 2);
		assertEquals("移动成功", GameDriver.message());
		for (String name : new String[] {"刘备", "张飞"}) {
			byte[] general = GameDriver.generals()[GameDriver.general(name)];
			assertEquals(1, general[13]);
			assertEquals(-27, general[14]);
			assertEquals(68, general[1]);
		}
		assertEquals(2, GameDriver.generals()[GameDriver.general("关羽")][13]);
	}

	@Test(timeout = 120000)
	public void onlyRestedGeneralsInServiceArePickedAndFiveAtMost() throws Exception {
		GameDriver.campaign(1, 500);
		byte[][] generals = GameDriver.generals();
		// 赵云 and 简雍 get -2 in column 14; 张任 is put in city 2 at -2; 刘备 is at -50 and 关羽 has 31 in
		// column 1.
		generals[GameDriver.general("赵云")][14] = -2;
		generals[GameDriver.general("简雍")][14] = -2;
		generals[GameDriver.general("张任")][13] = 2;
		generals[GameDriver.general("张任")][14] = -2;
		generals[GameDriver.general("刘备")][14] = -50;
		generals[GameDriver.general("关羽")][1] = 31;

		// For farming neither row 0 nor row 1 is taken and the message is 人物体力不足, so orderFlags
		// stays empty and LEFT_SOFT asks for a general.
		GameDriver.order(0, 0);
		GameDriver.pick(0);
		GameDriver.pick(1);
		assertEquals("人物体力不足", GameDriver.message());
		GameDriver.dismiss();
		assertArrayEquals(new byte[] {-1, -1, -1, -1, -1}, (byte[]) GameDriver.get("orderFlags"));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals("请选择武将", GameDriver.message());
		GameDriver.toMap();

		generals[GameDriver.general("刘备")][14] = -2;
		generals[GameDriver.general("关羽")][1] = 100;
		GameDriver.order(2, 3);
		GameDriver.cities()[1][4] = 1;
		GameDriver.move(GameDriver.LEFT);
		GameDriver.press(GameDriver.KEY5);
		// Picking rows 0 to 5 and then row 0 again still leaves five filled slots, none of them
		// 张任.
		for (int row = 0; row < 6; row++) {
			GameDriver.pick(row);
		}
		GameDriver.pick(0);
		// orderFlags holds the picked general indexes, with -1 in a free slot.
		byte[] picked = ((byte[]) GameDriver.get("orderFlags")).clone();
		assertEquals(5, countPicked(picked));
		for (byte g : picked) {
			assertTrue(g != GameDriver.general("张任"));
		}
	}

	/**
	 * Counts the slots holding a general index, that is, 0 or more.
	 */
	private static int countPicked(byte[] picked) {
		int n = 0;
		for (byte g : picked) {
			n += g >= 0 ? 1 : 0;
		}
		return n;
	}
}
