/*
 * Picks the exit item from the main menu and checks the closing page. It then checks that
 * RIGHT_SOFT ends the MIDlet and that the game loop has stopped.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ExitTest {
	@Test(timeout = 60000)
	public void exitShowsTheClosingPageThenEndsTheMidlet() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.waitFor("the closing page", () -> GameDriver.num("screenState") == 119, 3000);
		assertTrue(GameDriver.shown().contains("感谢您的游玩！"));
		// The MIDlet ends while the key is down, so no release follows.
		GameDriver.keyDown(GameDriver.RIGHT_SOFT);
		// MIDlet keeps its ended state in the private field destroyed, which is read here by
		// reflection.
		java.lang.reflect.Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		GameDriver.waitFor("the MIDlet's end", () -> (Boolean) destroyed.get(MainMidlet.instance), 3000);
		// running at false shows the game's loop has stopped.
		assertFalse((Boolean) GameDriver.get("running"));
	}
}
