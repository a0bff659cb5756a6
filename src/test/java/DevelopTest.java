/*
 * Gives each of three generals in 并州 one development order with the draw fixed at 501. It then
 * checks the month's report, the city's values and 刘备's columns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DevelopTest {
	@Test(timeout = 120000)
	public void farmingTradeAndReliefRiseAtTheMonthsEnd() throws Exception {
		GameDriver.campaign(1, 501);
		short[] city = GameDriver.cities()[2];
		// Subtypes 0, 1 and 2 of command 0 go to the general in the same row, starting from the
		// map each time.
		for (int subtype = 0; subtype < 3; subtype++) {
			GameDriver.toMap();
			GameDriver.order(0, subtype);
			GameDriver.pick(subtype);
			GameDriver.press(GameDriver.LEFT_SOFT);
			assertEquals("任务安排成功", GameDriver.message());
			GameDriver.dismiss();
		}
		// The order leaves 刘备 at 68 in column 1 and -50 in column 14; by the month's end column 14
		// has come to -2.
		assertEquals(68, GameDriver.generals()[GameDriver.general("刘备")][1]);
		assertEquals(-50, GameDriver.generals()[GameDriver.general("刘备")][14]);

		GameDriver.endMonth();
		// With the draw fixed at 501 the divisor is 4: (78-40)/4*5, (75-40)/4*5 and (45-40)/4*2.
		String report = GameDriver.message();
		assertTrue(report, report.contains("并州-刘备：农业值上升45点"));
		assertTrue(report, report.contains("并州-关羽：商业值上升40点"));
		assertTrue(report, report.contains("并州-张飞：民忠上升2点"));
		// city[0] and city[1] reach 945 and 940 after the rises of 45 and 40, and city[3] reaches
		// 502 after the rise of 2.
		assertEquals(945, city[0]);
		assertEquals(940, city[1]);
		assertEquals(502, city[3]);
		assertEquals(-2, GameDriver.generals()[GameDriver.general("刘备")][14]);
	}
}
