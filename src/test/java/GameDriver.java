import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real MainMidlet in MicroEmulator's headless device, in this JVM, and drives its
 * canvas through keyPressed / keyReleased. Fields are read and set by reflection.
 */
final class GameDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY5 = 53;

	interface Condition {
		boolean holds() throws Exception;
	}

	static GameCanvas canvas;

	static GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system",
					"MainMidlet"});
			waitFor("the canvas", () -> MainMidlet.instance != null && field(MainMidlet.instance, "canvas") != null, 20000);
			canvas = (GameCanvas) field(MainMidlet.instance, "canvas");
		}
		return canvas;
	}

	/** Starts the game and brings it to the main menu, skipping the opening by its end state. */
	static void toMainMenu() throws Exception {
		start();
		waitFor("the sound question", () -> num("screenState") == 8, 20000);
		press(RIGHT_SOFT);
		set("screenState", 18);
		waitFor("the main menu", () -> num("screenState") == 1 && num("subState") == 0, 20000);
		// The frame that opens the menu loads its pictures and then drops any key.
		Thread.sleep(500);
	}

	/** From the main menu, opens a paid campaign as hero 1 (刘备) or 4 (曹操) and waits for the map. */
	static void startCampaign(int hero) throws Exception {
		GameEngine.setPaid(true);
		set("frameCounter", 0);
		press(KEY5);
		waitFor("the story", () -> num("screenState") == 1 && num("subState") == 10, 10000);
		press(RIGHT_SOFT);
		waitFor("the hero choice", () -> num("subState") == 11, 5000);
		if (hero == 4) {
			press(RIGHT);
		}
		press(KEY5);
		waitFor("the confirm bar", () -> num("dialogTimer") == 0, 3000);
		press(KEY5);
		waitFor("the map", () -> num("screenState") == 2 && num("subState") == 0, 10000);
	}

	/** Starts the game and opens a new campaign, with the random draws fixed at the given value. */
	static void campaign(int hero, int draw) throws Exception {
		if (canvas == null) {
			toMainMenu();
		} else {
			set("commandPending", false);
			set("inputText", "");
			set("screenState", 1);
			set("subState", 0);
			Thread.sleep(300);
		}
		startCampaign(hero);
		fixRandom(draw);
	}

	/** Makes every random draw of the game return draw % (bound + 1). */
	static void fixRandom(final int draw) throws Exception {
		set("random", new Random() {
			public int nextInt() {
				return draw;
			}
		});
	}

	/** Holds the key until a frame takes it (at most a second), then lets a frame pass. */
	static void press(int key) throws Exception {
		keyDown(key);
		long end = System.currentTimeMillis() + 1000;
		while (num("pendingCommand") == key && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		keyUp(key);
		Thread.sleep(150);
	}

	/** Key events come on the display's thread, between frames, as the emulator sends them. */
	static void keyDown(final int key) throws Exception {
		onDisplayThread(() -> canvas.keyPressed(key));
	}

	static void keyUp(final int key) throws Exception {
		onDisplayThread(() -> canvas.keyReleased(key));
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/** Holds the key until the condition holds, for keys that act on every frame they are held. */
	static void hold(int key, Condition condition) throws Exception {
		keyDown(key);
		try {
			waitFor("the key to act", condition, 3000);
		} finally {
			keyUp(key);
		}
		Thread.sleep(200);
	}

	/** Moves the map cursor one city with an arrow key. */
	static void move(int arrow) throws Exception {
		final int from = num("selectedCity");
		hold(arrow, () -> num("selectedCity") != from);
	}

	/** On the map at one of the player's cities, opens command type and subtype (commandLabels). */
	static void order(int type, int subtype) throws Exception {
		press(KEY5);
		waitFor("the command menu", () -> num("subState") == 1 && num("initStep") == 0, 3000);
		press(DOWN, type);
		press(KEY5);
		waitFor("the submenu", () -> num("actionTimer") == 3 && num("initStep") == 0, 3000);
		press(DOWN, subtype);
		press(KEY5);
	}

	/** In the general list, moves to the row and presses 5 on it. */
	static void pick(int row) throws Exception {
		int from = num("rowCursor") + num("rowOffset");
		press(row > from ? DOWN : UP, Math.abs(row - from));
		press(KEY5);
	}

	/** On the map at one of the player's cities, sends the generals in the rows against a neighbour. */
	static void attack(int arrow, int... rows) throws Exception {
		send(1, 1, arrow, rows);
	}

	/** Gives an order that takes a neighbour (出征, 移动) to the generals in the rows. */
	static void send(int type, int subtype, int arrow, int... rows) throws Exception {
		order(type, subtype);
		move(arrow);
		press(KEY5);
		for (int row : rows) {
			pick(row);
		}
		press(LEFT_SOFT);
	}

	/** Lets every fight of a battle run, starting each pair and closing the menu, until it ends. */
	static void fight() throws Exception {
		waitFor("the battle", () -> num("screenState") == 3, 3000);
		while (num("screenState") == 3) {
			if (num("subState") == 2 || num("subState") == 3 && num("battleDone") == 0) {
				press(KEY5);
			}
			Thread.sleep(100);
		}
	}

	/** Leaves menus and message boxes until the map takes keys again. */
	static void toMap() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (num("subState") != 0 || (Boolean) get("commandPending")) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the map did not come back");
			}
			if ((Boolean) get("commandPending")) {
				dismiss();
			} else if (num("subState") != 1 || num("initStep") == 0) {
				press(RIGHT_SOFT);
			} else {
				Thread.sleep(50);
			}
		}
	}

	/** Ends the month from the map and waits for the next month's map, or for a defence. */
	static void endMonth() throws Exception {
		toMap();
		press(RIGHT_SOFT);
		waitFor("the end-of-month question", () -> num("subState") == 7 && num("dialogTimer") == 0, 3000);
		press(KEY5);
		waitFor("the other factions' turns", () -> num("subState") == 0 || num("subState") == 9, 20000);
	}

	/** Presses 5 until the message box is gone. */
	static void dismiss() throws Exception {
		for (int i = 0; i < 60 && (Boolean) get("commandPending"); i++) {
			press(KEY5);
		}
	}

	static void waitFor(String what, Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Paints one frame on the display's own thread, between the game's frames, and returns the
	 * strings it drew. An exception from the game's paint is thrown here.
	 */
	static List<String> shown() throws Exception {
		final List<String> texts = new ArrayList<String>();
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, 240, 320);
		final Graphics g = new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				texts.add(s);
				super.drawString(s, x, y, anchor);
			}
		};
		final Method paint = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		onDisplayThread(() -> {
			try {
				paint.invoke(canvas, g);
			} catch (InvocationTargetException e) {
				throw new AssertionError("paint threw " + e.getCause(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return texts;
	}

	/** Runs the action on the display's event thread, which also paints, and waits for it. */
	static void onDisplayThread(final Runnable action) throws Exception {
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MainMidlet.instance).callSerially(() -> {
			try {
				action.run();
			} catch (Throwable e) {
				failure[0] = e;
			} finally {
				done.countDown();
			}
		});
		if (!done.await(5, TimeUnit.SECONDS)) {
			throw new AssertionError("the display's thread did not run the action");
		}
		if (failure[0] instanceof AssertionError) {
			throw (AssertionError) failure[0];
		} else if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Object get(String name) throws Exception {
		return field(canvas, name);
	}

	static int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		Class<?> t = f.getType();
		if (t == byte.class) {
			f.setByte(canvas, ((Number) value).byteValue());
		} else if (t == short.class) {
			f.setShort(canvas, ((Number) value).shortValue());
		} else {
			f.set(canvas, value);
		}
	}

	static Object call(String name, Object... args) throws Exception {
		for (Method m : GameCanvas.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static short[][] cities() throws Exception {
		return (short[][]) get("cityStats");
	}

	static byte[][] generals() throws Exception {
		return (byte[][]) get("unitData");
	}

	static int general(String name) throws Exception {
		String[] names = (String[]) get("unitNames");
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no general " + name);
	}

	/** Sets a general's infantry, cavalry and archers, in hundreds. */
	static void troops(String name, int infantry, int cavalry, int archers) throws Exception {
		byte[] g = generals()[general(name)];
		g[8] = (byte) infantry;
		g[9] = (byte) cavalry;
		g[10] = (byte) archers;
	}

	/** The text of the message box, as appendText gathered it. */
	static String message() throws Exception {
		return (String) get("inputText");
	}
}
