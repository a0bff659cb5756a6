/*
 * Trades food in the player's first city and checks that both directions stop at what the stock
 * allows. Buying costs 120 gold per 100 food, so with 310 gold a third step (360) is refused.
 * Buying two steps leaves 70 gold and 510 food. Selling pays 80 gold per 100 food: six steps (600)
 * exceed 510 and are refused, and after stepping back to two the city ends at 230 gold and 310
 * food.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TradeTest {
	@Test(timeout = 120000)
	public void buyingAndSellingFoodStopAtTheStock() throws Exception {
		GameDriver.campaign(1, 500);
		short[] city = GameDriver.cities()[2];
		GameDriver.order(3, 0);
		GameDriver.press(GameDriver.UP, 2);
		GameDriver.press(GameDriver.UP);
		assertEquals("金币不足，不能增加", GameDriver.message());
		GameDriver.dismiss();
		GameDriver.press(GameDriver.KEY5);
		assertEquals("交易成功", GameDriver.message());
		assertEquals(310 - 240, city[9]);
		assertEquals(310 + 200, city[10]);
		GameDriver.dismiss();

		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.press(GameDriver.UP, 5);
		GameDriver.press(GameDriver.UP);
		assertEquals("粮食不足，不能增加", GameDriver.message());
		GameDriver.dismiss();
		GameDriver.press(GameDriver.DOWN, 3);
		GameDriver.press(GameDriver.KEY5);
		assertEquals(70 + 2 * 80, city[9]);
		assertEquals(510 - 200, city[10]);
	}
}
