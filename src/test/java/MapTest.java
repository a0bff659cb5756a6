/*
 * Moves the map cursor of a 刘备 campaign with the arrow keys. It checks the selected city, the
 * cursor position and the city box, which shows stores only for the player's own cities.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class MapTest {
	@Test(timeout = 120000)
	public void arrowsMoveBetweenNeighboursAndTheBoxShowsOnlyOwnStores() throws Exception {
		GameDriver.campaign(1, 500);
		List<String> shown = GameDriver.shown();
		// The player's 并州 shows its gold and grain as 310.
		assertTrue(shown.toString(), shown.contains("并州") && shown.contains("金  310") && shown.contains("粮  310"));
		assertTrue(shown.toString(), shown.contains("189年3月"));

		GameDriver.move(GameDriver.DOWN);
		// DOWN from 并州 reaches 翼州, city 7; the cursor sits 9 and 6 past that city's columns 11 and
		// 12, and its stores show as ????.
		assertEquals(7, GameDriver.num("selectedCity"));
		assertEquals(GameDriver.cities()[7][11] + 9, GameDriver.num("cursorX"));
		assertEquals(GameDriver.cities()[7][12] + 6, GameDriver.num("cursorY"));
		shown = GameDriver.shown();
		assertTrue(shown.toString(), shown.contains("翼州") && shown.contains("金  ????") && shown.contains("粮  ????"));

		// UP returns to 并州 and LEFT goes to city 1; two RIGHTs then pass through 2 to 幽州, city 3.
		GameDriver.move(GameDriver.UP);
		GameDriver.move(GameDriver.LEFT);
		assertEquals(1, GameDriver.num("selectedCity"));
		GameDriver.move(GameDriver.RIGHT);
		GameDriver.move(GameDriver.RIGHT);
		assertEquals(3, GameDriver.num("selectedCity"));

		// 幽州 has no neighbour above it: holding up leaves the cursor where it is.
		GameDriver.keyDown(GameDriver.UP);
		Thread.sleep(400);
		GameDriver.keyUp(GameDriver.UP);
		assertEquals(3, GameDriver.num("selectedCity"));
	}
}
