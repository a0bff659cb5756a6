/*
 * Plays battles of a 刘备 campaign through GameDriver and checks their outcomes: a charged arm
 * moving, a capture, a retreat, the general's skill on both sides, painting during a fight and a
 * defence. Each test opens a campaign with the random draw fixed and sets troop counts straight in
 * the live general rows. It then presses keys and waits on canvas fields such as screenState,
 * subState and battleState. attackYouzhou holds the shared path from the map to the first fight,
 * and living counts surviving battleUnits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class BattleTest {
	/** As 刘备, attacks 幽州 (张任) with the general in the given row and starts the first fight. */
	private static void attackYouzhou(int row) throws Exception {
		// From 并州 the RIGHT arrow moves the cursor to 幽州, row 3 of the cities table; the row
		// number picks the general sent from the list.
		GameDriver.attack(GameDriver.RIGHT, row);
		// The deploy screen is screenState 3 with subState 2, and pressing 5 there starts the
		// fight, which shows as subState 3.
		GameDriver.waitFor("the deploy screen", () -> GameDriver.num("screenState") == 3 && GameDriver.num("subState") == 2, 5000);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.waitFor("the fight", () -> GameDriver.num("subState") == 3, 3000);
	}

	/**
	 * Counts battle units whose column 3 is above zero, over a range of indexes that the loop
	 * below works out.
	 */
	private static int living(int from, int to) throws Exception {
		int n = 0;
		for (short[] unit : ((short[][]) GameDriver.get("battleUnits"))) {
			// from-- is tested for every unit, but to-- runs only once from has reached zero
			// because && stops early. So index i counts when from <= i < from + to. living(0, 12)
			// tests indexes 0 to 11; living(12, 24) tests from index 12 onward, as far as the
			// array goes.
			n += from-- <= 0 && to-- > 0 && unit[3] > 0 ? 1 : 0;
		}
		return n;
	}

	@Test(timeout = 120000)
	public void aChargedArmMovesAndAWonBattleTakesTheCity() throws Exception {
		GameDriver.campaign(1, 500);
		// Troops are in hundreds, so 张任 defends with 100 infantry and no cavalry or archers.
		GameDriver.troops("张任", 1, 0, 0);
		attackYouzhou(1);
		// units is the live array, so later reads see the moves the game's frames make; only the
		// two start rows are cloned.
		short[][] units = (short[][]) GameDriver.get("battleUnits");
		short[] archerStart = units[0].clone();
		short[] infantryStart = units[6].clone();
		// DOWN then 5 uses the charge on one arm and sets skillUsed[0] to 1; after 600 ms of
		// frames, unit 6 has moved while unit 0 is where it was.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.KEY5);
		assertEquals(1, ((byte[]) GameDriver.get("skillUsed"))[0]);
		Thread.sleep(600);
		assertTrue("charged infantry moves", units[6][1] != infantryStart[1] || units[6][2] != infantryStart[2]);
		assertTrue("archers hold", units[0][1] == archerStart[1] && units[0][2] == archerStart[2]);

		// Back on the map (screenState 2), 幽州's column 4 holds 1, the value the tests give the
		// player's cities. 关羽's column 13 is now 3 and 张任's column 14 is -1.
		GameDriver.waitFor("the capture", () -> GameDriver.num("screenState") == 2, 30000);
		assertEquals("成功占领幽州", GameDriver.message());
		assertEquals(1, GameDriver.cities()[3][4]);
		assertEquals(3, GameDriver.generals()[GameDriver.general("关羽")][13]);
		assertEquals(-1, GameDriver.generals()[GameDriver.general("张任")][14]);
	}

	@Test(timeout = 120000)
	public void aLostBattleRetreats() throws Exception {
		GameDriver.campaign(1, 500);
		// 张飞 with 100 infantry faces 400 of each arm, so the fight is lost: 幽州 keeps 3 in column 4
		// and 张飞's column 13 stays at 2, 并州.
		GameDriver.troops("张飞", 1, 0, 0);
		GameDriver.troops("张任", 4, 4, 4);
		attackYouzhou(2);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.waitFor("the retreat", () -> GameDriver.num("screenState") == 2, 30000);
		assertEquals("兵力不足，我方从幽州撤退", GameDriver.message());
		assertEquals(3, GameDriver.cities()[3][4]);
		assertEquals(2, GameDriver.generals()[GameDriver.general("张飞")][13]);
	}

	@Test(timeout = 120000)
	public void theGeneralsSkillSpendsEnergyAndKillsByTheSkill() throws Exception {
		GameDriver.campaign(1, 500);
		GameDriver.troops("张任", 4, 4, 4);
		// guan is the live row of 关羽, so reads of column 2 and the write of 20 below act on the
		// game's own data.
		byte[] guan = GameDriver.generals()[GameDriver.general("关羽")];
		attackYouzhou(1);
		// Four DOWNs reach the fifth entry of the fight menu, the general's skill.
		GameDriver.press(GameDriver.DOWN, 4);
		GameDriver.press(GameDriver.KEY5);
		// The expected 70 is kept as 100 - (120 - 90): the skill takes 30 from 关羽's column 2.
		assertEquals(100 - (120 - 90), guan[2]);
		GameDriver.waitFor("the spell", () -> GameDriver.num("battleState") == -2, 5000);
		// (90 - 50) * 11 = 440, rounded to 400: four of the twelve fall.
		assertEquals(8, living(12, 24));
		byte[] zhang = GameDriver.generals()[GameDriver.general("张任")];
		// 张任's 12 hundreds lose the same 4 that fell, leaving 8 over his three arms.
		assertEquals(8, zhang[8] + zhang[9] + zhang[10]);

		// 5 closes the spell; once battleDone is back at 0 the menu takes keys again.
		GameDriver.press(GameDriver.KEY5);
		GameDriver.waitFor("the menu", () -> GameDriver.num("battleDone") == 0, 3000);
		// With column 2 at 20 the skill is refused with 魔法值不足: nothing is spent and battleDone
		// stays at 0.
		guan[2] = 20;
		GameDriver.press(GameDriver.DOWN, 4);
		GameDriver.press(GameDriver.KEY5);
		assertEquals("魔法值不足", GameDriver.message());
		assertEquals(20, guan[2]);
		assertEquals(0, GameDriver.num("battleDone"));
	}

	@Test(timeout = 120000)
	public void theEnemyCastsWhenItsDrawComesUp() throws Exception {
		GameDriver.campaign(1, 500);
		attackYouzhou(1);
		int before = living(0, 12);
		// A draw of 0 lets the enemy cast: battleSide turns 1 and magicTarget holds 张任's index.
		GameDriver.fixRandom(0);
		GameDriver.waitFor("the enemy's spell", () -> GameDriver.num("battleState") >= 0, 3000);
		assertEquals(1, GameDriver.num("battleSide"));
		assertEquals(GameDriver.general("张任"), GameDriver.num("magicTarget"));
		// The draw goes back to 500 so the spell runs on to battleState -2.
		GameDriver.fixRandom(500);
		GameDriver.waitFor("the spell to end", () -> GameDriver.num("battleState") == -2, 5000);
		// 张任's skill 75 gives (75 - 50) * 11 = 275, rounded to 300.
		assertEquals(before - 3, living(0, 12));
	}

	@Test(timeout = 120000)
	public void damageNumbersOfFallenSoldiersDrawWithTheRestOfTheFrame() throws Exception {
		GameDriver.campaign(1, 500);
		attackYouzhou(1);
		((int[]) GameDriver.get("damageTextA"))[0] = 300;
		((int[]) GameDriver.get("damageTextB"))[0] = 1200;
		// With the first damage numbers set to 300 and 1200, a painted frame must still draw the
		// city name and the skill label; shown() turns an exception from paint into a failure.
		List<String> shown = GameDriver.shown();
		assertTrue(shown.toString(), shown.contains("幽州") && shown.contains("武将技能"));
	}

	@Test(timeout = 180000)
	public void aDefenceAgainstANeighbourKeepsTheCity() throws Exception {
		GameDriver.campaign(1, 500);
		// With monthCount at 3, the month's end brings 翼州's attack (subState 9) instead of the
		// next month's map.
		GameDriver.set("monthCount", 3);
		GameDriver.endMonth();
		assertEquals(9, GameDriver.num("subState"));
		assertTrue(GameDriver.message(), GameDriver.message().startsWith("翼州进攻我方城市"));
		GameDriver.dismiss();
		// 袁绍, 颜良 and 文丑 are each cut to 100 infantry.
		for (String name : new String[] {"袁绍", "颜良", "文丑"}) {
			GameDriver.troops(name, 1, 0, 0);
		}
		// Rows 0 and 1 are picked to defend and LEFT_SOFT confirms; in the battle that follows,
		// currentSide is 1.
		GameDriver.pick(0);
		GameDriver.pick(1);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the battle", () -> GameDriver.num("screenState") == 3, 3000);
		assertEquals(1, GameDriver.num("currentSide"));
		GameDriver.fight();
		// After the battle the month ends: 并州 (row 2) keeps 1 in column 4 and monthCount has moved
		// to 4.
		GameDriver.waitFor("the month's end", () -> GameDriver.num("subState") == 0, 20000);
		assertEquals(1, GameDriver.cities()[2][4]);
		assertEquals(4, GameDriver.num("monthCount"));
	}
}
