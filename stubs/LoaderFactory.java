/**
 * Stand-in for the billing SDK's factory: it hands out the one GameEngine stand-in.
 */
public final class LoaderFactory {
	private static final GameEngine ENGINE = new GameEngine();

	public static GameEngine getInstance() {
		return ENGINE;
	}
}
