import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK the game was made for, which is not rebuilt here. It sends
 * nothing: execute answers unpaid (false) unless a test's own call to setPaid has marked it paid,
 * and open ends the application.
 */
public final class GameEngine {
	private static boolean paid;

	static void setPaid(boolean value) {
		paid = value;
	}

	public boolean execute(MIDlet midlet, Displayable screen, int kind, String content, int flags) {
		return paid;
	}

	public void open(MIDlet midlet) {
		midlet.notifyDestroyed();
	}
}
