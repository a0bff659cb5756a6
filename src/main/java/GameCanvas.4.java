import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * 引擎核心
	 */
	private GameEngine engine;

	private String[] lines;

	/**
	 * 屏幕宽度
	 */
	private static int screenWidth;

	/**
	 * 屏幕高度
	 */
	private static int screenHeight;

	private static int canvasWidth;
	private static int canvasHeight;

	/**
	 * 主循环运行标志
	 */
	private static boolean fullScreenMode;

	private CounterRecordStore saveRecord;

	private int frameLimit;

	private boolean busy;

	private boolean exitRequested;

	private int introType;

	private boolean drawingOverlay;

	/**
	 * 关于游戏的文字
	 */
	private String footer;

	private int loopIndex;

	private int tempValue;

	private int bufferLength;

	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private Image buttonImage;
	private Image backgroundImage;
	private Image logoImage;
	private Image headImage;
	private Image[] introFrames;
	private int screenState;
	private int subState;

	/**
	 * 8888 marks that no key is waiting; handlers reset to it after consuming a press.
	 */
	private int pendingCommand = 0;

	private byte[][] mapData = null;

	/**
	 * 当前选中的枭雄
	 */
	private int difficulty = 1;

	private short cursorX = 0;

	private short cursorY = 0;

	private byte selectedCity = 0;

	/**
	 * 城池属性
	 */
	private short[][] cityStats = new short[26][13];

	private Image[] menuImages;

	private int frameCounter;

	private Image menuBackground;

	private int sceneStep = 0;

	private Image[] menuImages2 = new Image[12];

	private int delayCounter = 20;

	private int layer1Y = 80;

	private int layer2X = 90;

	private int layer2Y = 140;

	private int layer3X = 130;

	private int layer3Y = 70;
	private int animFrame;

	private Image[][] animImages = new Image[4][2];

	private Image[] bannerImages = new Image[3];

	private int[] frameSequence = new int[] { 0, 0, 1, 1, 0, 1 };

	private int sequenceIndex;

	private Image[] frameImages = new Image[17];
	private Image[] extraImages = new Image[4];

	private Image[] attackImages = new Image[2];

	private int textOffset;

	private String recordName;

	private long lastFrameTime;

	private long sleepMillis = 0L;

	private static int fadeAccumulator = 0;

	private static int fadeAlpha = 0;

	private int flickerCount;

	private boolean isMessage;

	private byte dialogStep = 0;

	private int introTimer;

	/**
	 * Seven (even, odd) x pairs, one per slide-in step of the main menu.
	 */
	private short[] menuPositions = { 12, 163, 52, 123, 86, 86, 114, 60, 127, 48, 135, 40, 138, 37 };
	private boolean soundEnabled = true;
	/**
	 * 音乐播放器
	 */
	private Player musicPlayer;
	/**
	 * 是否播放音乐
	 */
	private static int musicOn;

	/**
	 * 主菜单字符
	 */
	private String[] menuItems = { "\u65b0\u7684\u6218\u4e89", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u5e2e\u52a9",
			"\u5173\u4e8e\u6e38\u620f", "\u58f0\u97f3", "\u9000\u51fa\u6e38\u620f" };

	private String currentLabel;

	/**
	 * 各枭雄对应的城池编号
	 */
	private byte[][] choiceTable = { { 7, 0 }, { 2, 0 }, { 11, 0 }, { 3, 0 }, { 14, 0 }, { 18, 0 } };

	/**
	 * 各枭雄的城池数
	 */
	private byte[] cityLevels = { 2, 1, 3, 1, 1, 3 };

	/**
	 * 枭雄名称
	 */
	private String[] cityNames2 = { "\u8881\u7ecd", "\u5218\u5907", "\u8463\u5353", "\u5218\u748b", "\u66f9\u64cd",
			"\u5b59\u7b56" };

	/**
	 * Screen positions of the six hero slots, indexed like cityNames2.
	 */
	private short[][] cityPositions = { { 31, 68 }, { 31, 90 }, { 114, 68 }, { 31, 123 }, { 114, 90 }, { 114, 123 } };

	private boolean dialogOpen = false;

	/**
	 * Frames left in the dialog's slide-in; it is 4 whenever the dialog is closed.
	 */
	private byte dialogTimer = 4;

	private int cursorLimit;

	private short dialogState;

	private int hintIndex;

	private byte animState = 3;

	public final void run() {

		screenState = 0;

		subState = 0;

		while (fullScreenMode) {
			if (screenState == 110) {
				// State 110 runs one engine step per loop pass until saveRecord.count reaches
				// frameLimit. Reaching the limit exactly returns to the hero prompt (screen 1,
				// sub-state 10). A failed step or an already reached limit goes to state 120.
				if (saveRecord.count < frameLimit) {
					engine = LoaderFactory.getInstance();
					if (engine.execute(AppHolder.instance, this, 3, recordName, 0)) {
						saveRecord.incrementAndCheck();
						if (saveRecord.count == frameLimit) {
							screenState = 1;
							subState = 10;
							pendingCommand = 8888;
							dialogStep = 0;
						}

					} else {
						screenState = 120;
					}

				} else {
					screenState = 120;
				}
			}

			try {
				repaint();

				// While the engine step runs in state 110, the loop does not wait for the queued
				// paint to finish.
				if (screenState != 110) {
					serviceRepaints();
				}

				// Paces frames to 120 ms. A frame that took 90 ms sleeps 30 ms; one that took 120
				// ms or more still sleeps 20 ms, never zero.
				sleepMillis = 120L - (System.currentTimeMillis() - lastFrameTime);

				if (sleepMillis <= 0L) {
					sleepMillis = 20L;
				}

				Thread.sleep(sleepMillis);
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		if (AppHolder.instance != null) {
			AppHolder.instance.destroyApp(true);
		}
	}

	/**
	 * Paints one fade step over the rectangle and returns true when the fade is done. Odd stages
	 * start opaque and lower alpha; even stages start transparent and raise it. Stages above 2 use
	 * white, the others black. The state is static, so only one fade can run at a time. With speed
	 * 100 the tenth call returns true.
	 */
	private static boolean drawPanel(Graphics g, int stage, int x, int y, int width, int height, int iterations, int unused, int speed) {

		// A new width*height buffer is allocated on every call.
		int[] pixels = new int[width * height];
		if (fadeAccumulator == 0) {
			if (stage % 2 != 0) {
				fadeAlpha = 255;
			} else {
				fadeAlpha = 0;
			}
		}
		int rgb = 0;
		if (stage > 2) {
			rgb = 0xffffff;
		}

		for (int idx = 0; idx < pixels.length; idx++) {
			pixels[idx] = fadeAlpha << 24 | rgb;
		}
		g.drawRGB(pixels, 0, width, x, y, width, height, true);

		fadeAccumulator += speed;
		if (fadeAccumulator >= 1000) {
			fadeAccumulator = 0;
			return true;
		}
		if (stage % 2 != 0) {
			fadeAlpha -= iterations;
		} else {
			fadeAlpha += iterations;
		}
		return false;
	}

	/**
	 * All shape types share animFrame, so switching types continues the previous type's phase. The
	 * >= 2 guards keep the index inside the two-element image arrays.
	 */
	private void drawAnimFrame(Graphics g, int screenX, int screenY, int shapeType) {
		if (shapeType == 1) {
			// Type 1 shows image 1 on count 1 and image 2 on counts 2 and 3. It then shows image 1
			// again and restarts, a four-call cycle.
			flickerCount++;
			if (flickerCount < 2) {
				g.drawImage(menuImages2[1], screenX, screenY, 0);
				return;
			} else if (flickerCount < 4) {
				g.drawImage(menuImages2[2], screenX, screenY, 0);
				return;
			} else {
				g.drawImage(menuImages2[1], screenX, screenY, 0);
				flickerCount = 0;
				return;
			}
		} else if (shapeType == 2) {
			return;
		} else if (shapeType == 3) {
			g.drawImage(animImages[0][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 4) {
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(animImages[2][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 5) {
			if (animFrame >= 2)
				animFrame = 0;
			g.drawImage(animImages[1][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 6) {
			if (animFrame >= 2)
				animFrame = 0;
			g.drawImage(bannerImages[animFrame], screenX, screenY, 0);
			// The next frame comes from frameSequence, so drawn frames follow 0,0,1,1,0,1 one call
			// late.
			animFrame = frameSequence[sequenceIndex];
			sequenceIndex = ++sequenceIndex % frameSequence.length;
			return;
		} else if (shapeType == 7) {
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(animImages[3][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 8) {
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(extraImages[animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 9) {
			return;
		} else if (shapeType == 10) {
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(attackImages[animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % attackImages.length;
			return;
		}
	}

	private void drawHeader(Graphics g, int headerType) {

		if (headerType == 1) {
			g.drawImage(frameImages[10], 0, 56, 0);
			g.drawImage(frameImages[11], canvasWidth - frameImages[11].getWidth(), 56, 0);
			// Anchor 17 is HCENTER | TOP.
			g.drawImage(frameImages[9], canvasWidth / 2, canvasHeight / 2 - 50, 17);

		} else if (headerType == 2) {
			g.drawImage(frameImages[13], 0, 56, 0);
			g.drawImage(frameImages[14], canvasWidth - frameImages[11].getWidth(), 56, 0);
			g.drawImage(frameImages[12], canvasWidth / 2, canvasHeight / 2 - 50, 17);

		} else if (headerType == 3) {
			g.drawImage(frameImages[10], 0, 56, 0);
			g.drawImage(frameImages[11], canvasWidth - frameImages[11].getWidth(), 56, 0);
			g.drawImage(frameImages[1], canvasWidth / 2, canvasHeight / 2 - 50, 17);
		} else if (headerType == 4) {
			g.drawImage(frameImages[10], 0, 56, 0);
			g.drawImage(frameImages[11], canvasWidth - frameImages[11].getWidth(), 56, 0);
			g.drawImage(frameImages[0], canvasWidth / 2, canvasHeight / 2 - 50, 17);

		}
	}

	private void drawScrollingBackground(Graphics g) {

		g.drawImage(menuImages2[3], 60, 100, 0);

		for (int i = 0; i < 8; i++) {
			g.drawImage(menuImages2[7], i * menuImages2[7].getWidth(),
					canvasHeight - menuImages2[7].getHeight() - 45, 0);

		}

		for (int i = 0; i < 38; i++) {
			g.drawImage(menuImages2[0], i * menuImages2[0].getWidth(),
					canvasHeight - menuImages2[7].getHeight() - menuImages2[0].getHeight() - 45, 0);
		}

		g.drawImage(menuImages2[4], delayCounter, layer1Y, 0);
		g.drawImage(menuImages2[5], layer2X, layer2Y, 0);
		g.drawImage(menuImages2[6], layer3X, layer3Y, 0);
		// Each layer drifts left at its own rate of 5, 6 and 3 px per frame. It jumps back to x =
		// 250 once it passes the left edge.
		delayCounter -= 5;
		layer2X -= 6;
		layer3X -= 3;

		if (delayCounter < -menuImages2[5].getWidth())
			delayCounter = 250;
		if (layer2X < -menuImages2[6].getWidth())
			layer2X = 250;
		if (layer3X < -menuImages2[7].getWidth())
			layer3X = 250;
	}

	private void drawState(Graphics g) {

		switch (subState) {
		case 0:
			if (introType == 0) {
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				screenState = 8;
				return;
			} else if (introType == 1) {
				introTimer++;
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				// Ticks are frames of run(), so 29 ticks last about 3.5 s at the 120 ms pace.
				if (introTimer < 30) {
					g.drawImage(introFrames[0], canvasWidth / 2, canvasHeight / 2 - introFrames[0].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else {
					introTimer = 0;
					// Dropping the frames lets them be collected; this intro cannot be shown again
					// without reloading them.
					introFrames = null;
					screenState = 8;
					return;
				}
			} else if (introType == 2) {
				introTimer++;
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);

				if (introTimer < 30) {
					g.drawImage(introFrames[0], canvasWidth / 2, canvasHeight / 2 - introFrames[0].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else if (introTimer < 60) {

					g.drawImage(introFrames[1], canvasWidth / 2, canvasHeight / 2 - introFrames[1].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);

					return;

				} else {
					introTimer = 0;
					introFrames = null;
					screenState = 8;
					return;
				}

			} else if (introType == 3) {

				introTimer++;
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				// The three frames last 4, 10 and 5 ticks, because the timer is raised before the
				// tests.
				if (introTimer < 5) {
					g.drawImage(introFrames[0], canvasWidth / 2, canvasHeight / 2 - introFrames[0].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else if (introTimer < 15) {

					g.drawImage(introFrames[1], canvasWidth / 2, canvasHeight / 2 - introFrames[1].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else if (introTimer < 20) {

					g.drawImage(introFrames[2], canvasWidth / 2, canvasHeight / 2 - introFrames[2].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else {

					introTimer = 0;
					introFrames = null;
					screenState = 8;
					return;
				}
			}
			break;

		case 2:
			// The loading text is painted on this frame and the images load on the next, so the
			// message is visible during the load.
			subState++;
			try {
				System.gc();
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffff);
				g.drawString("正在载入", screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.HCENTER
						| Graphics.TOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 3:
			// The sub-state is advanced before loading, so a failed load still moves on instead of
			// retrying every frame.
			subState++;

			try {

				loadImages();

				loadImages2();

				dialogStep = 0;

				pendingCommand = 8888;

			} catch (Exception ex) {

				ex.printStackTrace();

			}

			break;

		case 4:

			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(logoImage, 10, 50, Graphics.LEFT | Graphics.TOP);

			if (dialogStep == 0) {
				// While the wipe is running, the prompt is not drawn and keys are not read.
				if (wipeTransition(g, true)) {
					break;
				}
			}
			if (dialogStep == 0) {
				// Clears any key pressed during the wipe, so only a later press starts the menu.
				dialogStep = 1;

				pendingCommand = 8888;
			}

			if (pendingCommand != 8888) {
				dialogStep = 2;
			}

			g.setColor(0xffffff);

			// Alternates 0 and 2, bobbing the prompt 2 px each frame.
			tempValue = (tempValue + 2) % 4;

			g.drawString("按任意键开始", screenWidth >> 1, 153 + tempValue, Graphics.HCENTER | Graphics.TOP);

			if (dialogStep == 2) {
				subState++;
				dialogStep = 0;
				pendingCommand = 8888;
			}

			break;
		case 5:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

			// dialogStep 0..6 picks a pair in menuPositions: the first value for even items
			// (shifted 102 px left), the second for odd ones. Step 0 puts even buttons at -90 and
			// odd ones at 163. Step 6 brings them to 36 and 37, and then the main menu takes over.
			loopIndex = menuItems.length - 1;

			while (loopIndex >= 0) {
				// 菜单按钮左右交替滑入
				g.drawImage(
						buttonImage,
						menuPositions[(dialogStep << 1) + (loopIndex % 2 == 0 ? 0 : 1)]
								- (loopIndex % 2 == 0 ? 102 : 0), 21 + 29 * loopIndex, Graphics.LEFT | Graphics.TOP);

				currentLabel = menuItems[loopIndex];

				if (loopIndex == 4) {
					currentLabel = new StringBuffer().append(currentLabel).append(soundEnabled ? "已开" : "已关")
							.toString();
				}

				// The label x is the button x plus 20; drawShadowedText subtracts 5, so the text
				// starts 15 px into the button.
				drawShadowedText(
						g,
						currentLabel,
						menuPositions[(dialogStep << 1) + (loopIndex % 2 == 0 ? 0 : 1)]
								- (loopIndex % 2 == 0 ? 102 : 0) + 20, 21 + 29 * loopIndex + 6, 0, 0xffffff, false,
						Graphics.LEFT | Graphics.TOP);

				loopIndex--;
			}

			if (dialogStep < 6) {
				dialogStep++;
				return;
			}
			screenState = 1;
			subState = 0;
			pendingCommand = 8888;
			break;
		default:
			break;
		}
	}

	protected final void hideNotify() {

		// Drops any pending key and turns sound off when the canvas is hidden.
		pendingCommand = 8888;
		soundEnabled = false;
	}

	/**
	 * 对字符进行描影处理
	 * 
	 * @param g 图形上下文
	 * @param text 需要描影的字符串
	 * @param x 文本左上角的 X 坐标
	 * @param y 文本左上角的 Y 坐标
	 * @param color1 描影颜色
	 * @param color2 文本主体色
	 * @param doubleShadow 是否四周描影
	 * @param anchor 参考点
	 */
	private static void drawShadowedText(Graphics g, String text, int x, int y, int color1, int color2,
			boolean doubleShadow, int anchor) {

		// All text is drawn 5 px left of x. doubleShadow draws four 1 px offsets around the text;
		// otherwise one shadow is drawn 1 px down and right.
		g.setColor(color1);
		if (doubleShadow) {
			g.drawString(text, x + 1 - 5, y, anchor);
			g.drawString(text, x - 1 - 5, y, anchor);
			g.drawString(text, x - 5, y + 1, anchor);
			g.drawString(text, x - 5, y - 1, anchor);
		} else {
			g.drawString(text, x + 1 - 5, y + 1, anchor);
		}
		g.setColor(color2);
		g.drawString(text, x - 5, y, anchor);
	}

	/**
	 * 根据编号加载音乐
	 * 
	 * @param musicId 音乐编号
	 */
	private void loadMusic(int musicId) {
		try {
			// Loads musicId + ".mid" relative to this class. Any failure is caught, and
			// musicPlayer then keeps its previous value, which may be null or already closed.
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					new StringBuffer().append(musicId).append(".mid").toString()), "audio/midi");
			musicPlayer.realize();
		} catch (Exception e) {
		}
		try {
			// A loop count of -1 repeats the track indefinitely.
			musicPlayer.setLoopCount(-1);
		} catch (Exception e) {
		}
	}

	/**
	 * 播放音乐
	 * @param musicId 音乐编号
	 */
	private void playMusic(int musicId) {
		if (musicOn == 1) {
			// The previous player is closed before a new one is made; with music off nothing is
			// stopped or started.
			stopMusic();
			loadMusic(musicId);
			try {
				musicPlayer.start();
			} catch (Exception e) {
				
			}
		}
	}

	private void stopMusic() {
		try {
			musicPlayer.close();
		} catch (Exception e) {
		}
	}

	private void drawPhase(Graphics g) {

		switch (this.subState) {

		case 0:

			g.setClip(0, 0, canvasWidth, canvasHeight);
			g.setColor(0);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.drawImage(menuBackground, 0, 0, 0);

			for (int i = 0; i < menuImages.length; i++) {
				g.drawImage(menuImages[frameCounter], canvasWidth / 2, canvasHeight
						- menuImages[frameCounter].getHeight() - 10, Graphics.HCENTER | Graphics.TOP);
			}
			// 53 is Canvas.KEY_NUM5. Choosing item i opens sub-state i + 1; -4 and -3 move through
			// the items with wrap-around.
			switch (this.pendingCommand) {

			case -6:
			case 53:

				subState = frameCounter + 1;
				pendingCommand = 8888;
				break;

			case -4:
				frameCounter++;

				if (frameCounter > menuImages.length - 1)
					frameCounter = 0;

				pendingCommand = 8888;
				break;

			case -3:
				frameCounter--;
				if (frameCounter < 0)
					frameCounter = menuImages.length - 1;

				pendingCommand = 8888;
				break;

			}

			break;
		case 1:

			// This sub-state lasts one frame. An overlay or exit request goes to the hero prompt.
			// Otherwise the engine runs through state 110 while saveRecord.count is under
			// frameLimit, and also goes to the prompt when the limit is reached.
			playMusic(2);

			if (drawingOverlay) {
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				dialogStep = 0;
				subState = 10;
				return;
			}

			if (exitRequested) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				dialogStep = 0;
				subState = 10;
			}

			if (!exitRequested) {
				CounterRecordStore counter = saveRecord;
				if (counter.count < frameLimit) {
					screenState = 110;
					dialogStep = 0;
					break;
				} else {
					dialogStep = 0;
					subState = 10;
					break;
				}
			}

			break;

		case 2:
			// A result of 0 returns to the menu.
			if (loadGame() == 0) {
				subState = 0;
				return;
			}
			break;

		case 3:

			textOffset = 0;

			lines = wrapText(headerText, screenWidth - 10, font, '\n');

			screenState = 95;

			break;

		case 4:
			isMessage = true;
			textOffset = 30;
			lines = wrapText(footer, screenWidth - 10, font, '\n');
			screenState = 95;
			break;

		case 5:

			screenState = 9;

			break;

		case 6:
			if (busy) {
				screenState = 119;
			}

			else {
				engine = LoaderFactory.getInstance();
				
				engine.open(AppHolder.instance);
			}
			break;

		case 10:

			// A non-zero result opens hero selection with hero 1 preselected.
			if (drawMessage(g, prompt, 1) != 0) {
				subState = 11;
				difficulty = 1;
				dialogStep = 5;

				initCityData();
			}
			break;
		case 11:
			
			g.drawImage(backgroundImage, 0, 0, 0x14);
			g.drawImage(buttonImage, 40, 20, 0x14);
			drawShadowedText(g, "选择枭雄", 58, 26, 0, 16777215, false, 0x14);

			for (loopIndex = 0; loopIndex < 6; loopIndex++) {
				// Only heroes 1 and 4 are drawn, and left and right only toggle between them.
				if (loopIndex == 1 || loopIndex == 4) {
					drawImageClipped(g, headImage, cityPositions[loopIndex][0], cityPositions[loopIndex][1], 30, 36,
							cityPositions[loopIndex][0] - 30 * loopIndex, cityPositions[loopIndex][1]);
				}

			}

			drawIcon(g, cityPositions[difficulty][0] + 7, cityPositions[difficulty][1] - 10, true);

			g.setClip(0, 0, screenWidth, screenHeight);
			drawShadowedText(g,
					new StringBuffer().append(cityNames2[difficulty]).append("  城池").append("X")
							.append(cityLevels[difficulty]).toString(), 43, 160 + 7, 0xffffff, 0, true,
					Graphics.LEFT | Graphics.TOP);

			int chooseIdx = 1;

			// While the confirm dialog is up (dialogStep -2), arrow keys are ignored. Result 0
			// commits the choice and 1 closes the dialog.
			if (dialogStep == -2) {
				tempValue = drawDialog(g, 80, true);

				switch (tempValue) {
				case 0:
					chooseIdx = 0;

					break;
				case 1:
					dialogStep = 0;
					break;
				}
			}

			if (dialogStep != -2) {

				switch (pendingCommand) {
				case -4:
					if (difficulty == 1)
						difficulty = 4;
					break;
				case -3:
					if (difficulty == 4)
						difficulty = 1;
					break;
				case -6:
				case 53:
					dialogStep = -2;
					dialogOpen = true;
					break;
				default:
					break;
				}
			}

			// Keys are consumed every frame, so a press not handled here is dropped.
			pendingCommand = 8888;
			if (chooseIdx == 0) {

				// selectedCity is the chosen hero's entry in choiceTable, and the cursor starts at
				// that city's columns 11 and 12 offset by (9, 6).
				selectedCity = choiceTable[difficulty][0];
				cursorX = (short) (cityStats[selectedCity][11] + 9);
				cursorY = (short) (cityStats[selectedCity][12] + 6);
				animState = 3;
				screenState = 2;
				subState = 3;

				mapData = null;

			}

			break;
		}
	}

	/**
	 * Returns -1 while closed, sliding in or without an answer, 1 for key -7 and 0 for -6 or 53.
	 * The bar rises 5 px per frame from 20 px below its rest position. Keys are read only once it
	 * has arrived, and earlier presses are discarded.
	 */
	private byte drawDialog(Graphics g, int optionWidth, boolean showSelection) {

		if (!dialogOpen)
			return -1;

		int y, temp_y;
		dialogState = 4;

		y = screenHeight - 29;

		temp_y = y + dialogTimer * 5;

		drawImageClipped(g, this.buttonImage, 4, temp_y, 168, 29, 4, temp_y);

		drawImageClipped(g, this.buttonImage, 98, temp_y, 67, 29, 91, temp_y);

		drawImageClipped(g, this.buttonImage, 165, temp_y, 7, 29, 70, temp_y);

		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0xFFE612);

		drawShadowedText(g, "确定", 20, y + 6 + dialogTimer * 5, 0, 0xFFFFFF, false, Graphics.LEFT | Graphics.TOP);

		drawShadowedText(g, "取消", 123, y + 6 + dialogTimer * 5, 0, 0xFFFFFF, false, Graphics.LEFT
				| Graphics.TOP);

		if (dialogTimer > 0) {
			dialogTimer--;
		}

		if (dialogTimer == 0) {

			switch (pendingCommand) {
			case -7:
				pendingCommand = 8888;
				dialogOpen = false;
				// Resetting the timer makes the next opening slide in again.
				dialogTimer = 4;
				return 1;
			case -6:
			case 53:

				pendingCommand = 8888;
				dialogOpen = false;
				dialogTimer = 4;
				return 0;
			}

		}

		pendingCommand = 8888;

		return -1;
	}

}
