/*
 * Starts the application cold and follows the start-up sequence: the logo, then the sound
 * question, then the eight opening steps, then the main menu. Each stage is detected by polling
 * screenState.
 */
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StartTest {
	@Test(timeout = 180000)
	public void logoSoundQuestionOpeningAndLoadingEndOnTheMainMenu() throws Exception {
		GameDriver.start();
		assertTrue("the logo shows first", GameDriver.num("screenState") == 0);
		GameDriver.waitFor("the sound question", () -> GameDriver.num("screenState") == 8, 20000);
		assertTrue(GameDriver.shown().contains("是否开启声音？"));
		GameDriver.press(GameDriver.LEFT_SOFT);

		Set<Integer> steps = new HashSet<Integer>();
		// sceneStep is sampled every 50 ms for as long as screen 20 is shown, so each step 0 to 7
		// must last long enough to be seen at least once.
		while (GameDriver.num("screenState") == 20) {
			steps.add(GameDriver.num("sceneStep"));
			Thread.sleep(50);
		}
		for (int step = 0; step <= 7; step++) {
			assertTrue("opening step " + step + " played", steps.contains(step));
		}
		GameDriver.waitFor("the main menu", () -> GameDriver.num("screenState") == 1 && GameDriver.num("subState") == 0, 20000);
	}
}
