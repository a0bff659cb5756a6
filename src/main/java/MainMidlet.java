import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. It creates the one GameCanvas and shows it; the canvas reaches it through
 * instance to read resources and, when its loop ends, to end the application.
 */
public final class MainMidlet extends MIDlet {
	static MainMidlet instance;

	private GameCanvas canvas;

	public MainMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
