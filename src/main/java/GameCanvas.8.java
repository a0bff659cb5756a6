import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	private GameEngine engine;

	private static int screenWidth, screenHeight;

	private static int canvasWidth;
	private static int canvasHeight;

	private static boolean fullScreenMode;
	/**
	 * Held in pendingCommand when no key is pending; no case matches it.
	 */
	private static final int COMMAND_NONE = 8888;

	private int frameLimit;
	/**
	 * Shared scratch values used by most methods; a method that calls another which uses them
	 * loses its own values.
	 */
	private int loopIndex;
	private int innerIndex;
	private int gridWidth;
	private int unitHpDisplay;
	private int bufferLength;
	private int countB;

	private Image cityBackground;
	private Image iconSheet;
	private Image digitSprites;
	private Image buttonImage;
	private Image city3Image;
	private Image headImage;
	private Image cityTiles;
	private Image marchImage;
	private Image b4Image;
	private Image selectImage;
	private Image buffer;
	private Image markerImage;

	private int pendingCommand = 0;

	private byte mapWidth = 0;
	private byte mapHeight = 0;
	private byte tileMap[][];
	private byte tileAttrMap[][];
	private short mapCols = 0;
	private short mapRows = 0;
	private byte mapData[][] = null;
	private byte heightMap[][] = null;
	private byte extraMap[][] = null;

	private int spacing = 8;
	private byte unitData[][];
	private String unitNames[];

	private int difficulty = 1;
	private byte selectedCity = 0;
	private short[][] cityStats = new short[26][13];

	private String[] cityNames = new String[26];

	private int frameCounter;
	private int sceneStep = 0;
	private byte actionFaction = 0;

	private int cursorLimit;
	private short dialogState;
	private short spriteY;

	private short drawX = 0;
	private short drawY = 0;

	private int hintIndex;
	private int tileIndex;

	private short buttonRects[][] = { { 0, 0, 175, 49 }, { 1, 1, 173, 47 }, { 2, 2, 171, 45 }, { 3, 3, 169, 43 },
			{ 41, 11, 43, 11 }, { 40, 32, 59, 11 }, { 108, 32, 59, 11 } };
	private int buttonColors[] = { 0, 13541961, 3227978, 4215648, 3227978, 3227978, 3227978 };

	private byte attackers[] = new byte[5];
	private byte defenders[] = new byte[5];

	private byte currentSide = 0;
	/**
	 * Rows are unit types. Columns: 0 step, 1 attack interval, 3 and 4 x and y reach, 5 damage.
	 */
	private byte unitStats[][] = {
			{ 1, 3, 70, 20, 15, 10 },
			{ 2, 5, 100, 20, 15, 15 },
			{ 1, 3, 40, 80, 80, 4 },
	};

	/**
	 * Slots 0-11 are one side and 12-23 the other. Columns: 0 type (row of unitStats), 1 x, 2 y, 3
	 * hit points (0 means dead), 4 attack timer. The value 100 marks a unit that has just struck;
	 * drawBattle resets it to 0.
	 */
	private short battleUnits[][] = new short[24][5];

	private byte attackerIndex = 0;
	private byte cityIndexB = 0;
	private byte battleDone = 0;
	private byte cityFlag2 = 0;

	private byte skillUsed[] = new byte[3];

	private byte battleState = -1;
	private byte battleSide = -1;

	private int animCounter = 0;

	private int[] damageTextA = new int[3];
	private int[] damageTextB = new int[3];
	private byte magicTarget = 0;

	/**
	 * Marks units already drawn in the current frame.
	 */
	private short visitedFlags[] = new short[24];

	/**
	 * Anchor points for the spell effect.
	 */
	private short cityCoords[][] = { { 32, 99 }, { 34, 134 }, { 85, 113 }, { 126, 106 }, { 23, 146 }, { 67, 161 },
			{ 125, 164 }, { 135, 150 } };

	private int retryCount = 0;

	private byte[] saveBuffer;

	/**
	 * Returns 0 as soon as a slot 0-11 unit finds no living unit in slots 12-23, 1 when a slot
	 * 12-23 unit finds none in 0-11, and -1 while both sides still live.
	 */
	private byte updateUnits() {
		switch (pendingCommand) {
			// 53 is Canvas.KEY_NUM5; either code clears both flags.
			case 53:
			case -7:
				battleDone = 0;
				cityFlag2 = 0;
				break;
		}

		// Consumes the key so it acts for one tick only.
		pendingCommand = COMMAND_NONE;
		animCounter++;
		// Wraps the counter back to 0 past 10000.
		if (animCounter > 10000 || animCounter < 0)
			animCounter = 0;
		for (loopIndex = 0; loopIndex < 12; loopIndex++) {
			if (battleUnits[loopIndex][3] > 0) {
				unitHpDisplay = 9999999;
				bufferLength = -1;
				// find the nearest living enemy unit
				for (innerIndex = 12; innerIndex < 24; innerIndex++)
					if (battleUnits[innerIndex][3] > 0) {
						// Manhattan distance. The strict < keeps the lowest-indexed unit on ties.
						gridWidth = Math.abs(battleUnits[loopIndex][1] - battleUnits[innerIndex][1])
								+ Math.abs(battleUnits[loopIndex][2] - battleUnits[innerIndex][2]);
						if (gridWidth < unitHpDisplay) {
							unitHpDisplay = gridWidth;
							bufferLength = innerIndex;
						}
					}
				if (bufferLength == -1) {
					return 0;
				}
				// A unit attacks only once its timer reaches the type's interval (column 1) and
				// the target lies within column 3 horizontally and column 4 vertically. A unit
				// that attacks does not move this tick.
				if (battleUnits[loopIndex][4] >= unitStats[battleUnits[loopIndex][0]][1]) {
					if (Math.abs(battleUnits[loopIndex][1] - battleUnits[bufferLength][1]) <= unitStats[battleUnits[loopIndex][0]][3]
							&& Math.abs(
									battleUnits[loopIndex][2] - battleUnits[bufferLength][2]) <= unitStats[battleUnits[loopIndex][0]][4]) {
						battleUnits[loopIndex][4] = 100;
						battleUnits[bufferLength][3] -= unitStats[battleUnits[loopIndex][0]][5];
						if (battleUnits[bufferLength][3] <= 0) {
							if (currentSide == 0) {
								// A kill removes one unit of that type from columns 8 to 10 of the
								// owning row, which calcCityScore sums.
								unitData[defenders[cityIndexB]][8 + battleUnits[bufferLength][0]]--;
							} else {
								unitData[defenders[attackerIndex]][8 + battleUnits[bufferLength][0]]--;
							}
							battleUnits[bufferLength][3] = 0;
							damageTextB[0] += 100;
						}
						continue;
					}
				} else {
					battleUnits[loopIndex][4]++;
				}
				// While currentSide is 0, slot 0-11 units stand still unless the skill for their
				// type has been used; slots 12-23 mirror this when currentSide is 1.
				if (currentSide != 0 || skillUsed[battleUnits[loopIndex][0]] != 0) {
					if (battleUnits[loopIndex][1] < battleUnits[bufferLength][1]) {
						battleUnits[loopIndex][1] += unitStats[battleUnits[loopIndex][0]][0];
					} else if (battleUnits[loopIndex][1] > battleUnits[bufferLength][1]) {
						battleUnits[loopIndex][1] -= unitStats[battleUnits[loopIndex][0]][0];
					}
					if (battleUnits[loopIndex][2] < battleUnits[bufferLength][2]) {
						battleUnits[loopIndex][2] += unitStats[battleUnits[loopIndex][0]][0];
					} else if (battleUnits[loopIndex][2] > battleUnits[bufferLength][2] && battleUnits[loopIndex][2] > 70) {
						battleUnits[loopIndex][2] -= unitStats[battleUnits[loopIndex][0]][0];
					}
				}
			}
		}
		for (loopIndex = 12; loopIndex < 24; loopIndex++) {
			if (battleUnits[loopIndex][3] > 0) {
				unitHpDisplay = 999999999;
				bufferLength = -1;
				for (innerIndex = 0; innerIndex < 12; innerIndex++)
					if (battleUnits[innerIndex][3] > 0) {
						gridWidth = Math.abs(battleUnits[loopIndex][1] - battleUnits[innerIndex][1])
								+ Math.abs(battleUnits[loopIndex][2] - battleUnits[innerIndex][2]);
						if (gridWidth < unitHpDisplay) {
							unitHpDisplay = gridWidth;
							bufferLength = innerIndex;
						}
					}
				if (bufferLength == -1) {
					return 1;
				}
				if (battleUnits[loopIndex][4] >= unitStats[battleUnits[loopIndex][0]][1]) {
					if (Math.abs(battleUnits[loopIndex][1] - battleUnits[bufferLength][1]) <= unitStats[battleUnits[loopIndex][0]][3]
							&& Math.abs(
									battleUnits[loopIndex][2] - battleUnits[bufferLength][2]) <= unitStats[battleUnits[loopIndex][0]][4]) {
						battleUnits[loopIndex][4] = 100;
						battleUnits[bufferLength][3] -= unitStats[battleUnits[loopIndex][0]][5];
						if (battleUnits[bufferLength][3] <= 0) {
							if (currentSide == 0) {
								unitData[attackers[attackerIndex]][8 + battleUnits[bufferLength][0]]--;
							} else {
								unitData[attackers[cityIndexB]][8 + battleUnits[bufferLength][0]]--;
							}
							damageTextA[0] += 100;
							battleUnits[bufferLength][3] = 0;
						}
						continue;
					}
				} else {
					battleUnits[loopIndex][4]++;
				}
				if (currentSide != 1 || skillUsed[battleUnits[loopIndex][0]] != 0) {
					if (battleUnits[loopIndex][1] < battleUnits[bufferLength][1])
						battleUnits[loopIndex][1] += unitStats[battleUnits[loopIndex][0]][0];
					if (battleUnits[loopIndex][1] > battleUnits[bufferLength][1])
						battleUnits[loopIndex][1] -= unitStats[battleUnits[loopIndex][0]][0];
					if (battleUnits[loopIndex][2] < battleUnits[bufferLength][2])
						battleUnits[loopIndex][2] += unitStats[battleUnits[loopIndex][0]][0];
					if (battleUnits[loopIndex][2] > battleUnits[bufferLength][2] && battleUnits[loopIndex][2] > 70)
						battleUnits[loopIndex][2] -= unitStats[battleUnits[loopIndex][0]][0];
				}
			}
		}
		return -1;
	}

	private void drawBattle(Graphics g, int frame) {
		for (loopIndex = 0; loopIndex < 24; loopIndex++) {
			visitedFlags[loopIndex] = 0;
		}
		bufferLength = -1;
		// draw living units ordered by their y coordinate
		for (loopIndex = 0; loopIndex < 24; loopIndex++) {
			unitHpDisplay = 1000;
			gridWidth = -1;
			for (innerIndex = 0; innerIndex < 24; innerIndex++)
				if (battleUnits[innerIndex][3] > 0 && battleUnits[innerIndex][2] <= unitHpDisplay
						&& battleUnits[innerIndex][2] >= bufferLength && visitedFlags[innerIndex] == 0) {
					unitHpDisplay = battleUnits[innerIndex][2];
					gridWidth = innerIndex;
				}
			if (gridWidth == -1) {
				break;
			}
			visitedFlags[gridWidth] = 1;
			bufferLength = unitHpDisplay;
			// Sprite index: two frames per type, slots 12-23 offset by 6, and frame parity picks
			// between the two. Type 2 in slot 12-23 on an odd frame gives 2*2+6+1 = 11.
			countB = battleUnits[gridWidth][0] << 1;
			if (gridWidth >= 12) {
				countB += 6;
			}
			dialogState = battleUnits[gridWidth][1];
			spriteY = battleUnits[gridWidth][2];
			countB += frame % 2;
			drawImageClipped(g, selectImage, dialogState, spriteY, frameRects[countB][2], frameRects[countB][3], dialogState + frameRects[countB][0],
					spriteY + frameRects[countB][1]);
			// Draws the strike effect once, then clears the marker.
			if (battleUnits[gridWidth][4] == 100) {
				if (countB < 6) {
					dialogState += frameRects[countB][2];
					drawImageClipped(g, selectImage, dialogState, spriteY, 15, 12, dialogState - 44, spriteY - 26);
				} else {
					dialogState -= 15;
					drawImageClipped(g, selectImage, dialogState, spriteY, 15, 12, dialogState - 44, spriteY - 38);
				}
				battleUnits[gridWidth][4] = 0;
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				if (damageTextA[loopIndex] > 0) {
					drawNumber(g, damageTextA[loopIndex], 50, 100 - loopIndex * 5);
				}
				if (damageTextB[loopIndex] > 0) {
					drawNumber(g, damageTextB[loopIndex], 117, 100 - loopIndex * 5);
				}
			}
		}
		// Damage numbers keep three frames of history, each drawn 5 pixels higher as it ages.
		damageTextA[2] = damageTextA[1];
		damageTextA[1] = damageTextA[0];
		damageTextA[0] = 0;
		damageTextB[2] = damageTextB[1];
		damageTextB[1] = damageTextB[0];
		damageTextB[0] = 0;
		// -2 means a spell is armed. Once it fires, battleState counts 0 to 11 while the effect
		// plays.
		if (battleState == -2 && randomBelow(1000) <= 8) {
			battleDone = 1;
			battleState = 0;
			if (currentSide == 0) {
				battleSide = 1;
				magicTarget = defenders[cityIndexB];
			} else {
				battleSide = 0;
				magicTarget = attackers[cityIndexB];
			}
		}
		if (battleState >= 0) {
			for (loopIndex = 0; loopIndex < cityCoords.length; loopIndex++) {
				if (battleState >= loopIndex) {
					// Each of the eight points starts one frame after the previous one and cycles
					// five effect frames. Column 12 of the caster's row picks the block of five in
					// effectFrames.
					gridWidth = (battleState - loopIndex) % 5 + unitData[magicTarget][12] * 5;
					dialogState = (short) (cityCoords[loopIndex][0] - effectFrames[gridWidth][2]);
					spriteY = (short) (cityCoords[loopIndex][1] - effectFrames[gridWidth][3]);
					drawImageClipped(g, markerImage, dialogState, spriteY, effectFrames[gridWidth][4], effectFrames[gridWidth][5],
							dialogState + effectFrames[gridWidth][0], spriteY + effectFrames[gridWidth][1]);
				}
			}
			battleState++;
			if (battleState >= 12) {
				battleState = -2;
				if (unitData[magicTarget][6] < 50) {
					unitHpDisplay = 100;
				} else {
					unitHpDisplay = (unitData[magicTarget][6] - 50) * 11;
				}
				// Rounds to the nearest hundred, and each hundred removes one unit below. A stat
				// of 80 gives 330, rounded to 300, so three units fall; any stat under 50 gives a
				// flat 100.
				unitHpDisplay = (unitHpDisplay + 50) / 100 * 100;
				if (battleSide == 0) {
					damageTextB[0] = unitHpDisplay;
					bufferLength = 12;
					countB = 24;
				} else {
					damageTextA[0] = unitHpDisplay;
					bufferLength = 0;
					countB = 12;
				}
				unitHpDisplay = 0;
				for (loopIndex = bufferLength; loopIndex < countB; loopIndex++) {
					if (battleUnits[loopIndex][3] > 0) {
						if (battleSide == 0) {
							unitData[defenders[((currentSide == 0) ? cityIndexB : attackerIndex)]][8 + battleUnits[loopIndex][0]]--;
						} else {
							unitData[attackers[((currentSide == 0) ? attackerIndex : cityIndexB)]][8 + battleUnits[loopIndex][0]]--;

						}
						battleUnits[loopIndex][3] = 0;
						// The count is checked after the kill, so a rounded damage of 0 (stat 50
						// to 54) still removes the first living unit.
						if (++unitHpDisplay >= ((battleSide == 0) ? damageTextB[0] : damageTextA[0]) / 100) {
							break;
						}
					}
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawMap(Graphics g) {
		// While a spell plays, black replaces the map.
		if (battleState < 0) {
			drawY = (drawX = 0);
			for (spriteY = 0; spriteY < mapHeight; spriteY++) {
				for (dialogState = 0; dialogState < mapWidth; dialogState++) {
					g.setClip(drawX, drawY, 16, 16);
					// A tile value splits into sheet row and column, with spacing tiles per row.
					// With spacing 8, tile 19 is row 2, column 3, so the sheet shifts by (48, 32).
					// Anchor 20 is TOP|LEFT.
					tileIndex = tileMap[dialogState][spriteY] / spacing;
					hintIndex = tileMap[dialogState][spriteY] - tileIndex * spacing;
					g.drawImage(buffer, drawX - (hintIndex << 4), drawY - (tileIndex << 4), 20);
					drawX += 16;
				}
				drawX = 0;
				drawY += 16;
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	private void drawHud(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(5401724);
		g.fillRect(4, 4, 168, 42);
		g.setColor(4215648);
		g.fillRect(6, 6, 164, 38);
		g.setColor(2438452);
		g.fillRect(43, 8, 91, 17);
		g.setColor(1257534);
		g.fillRect(41, 31, 41, 9);
		g.fillRect(92, 31, 41, 9);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			g.setColor(buttonColors[loopIndex]);
			g.drawRect(buttonRects[loopIndex][0], buttonRects[loopIndex][1], buttonRects[loopIndex][2], buttonRects[loopIndex][3]);
		}
		g.setColor(3227978);
		g.drawRect(43, 30, 42, 10);
		g.drawRect(92, 30, 42, 10);
		g.setColor(13541961);
		g.drawRect(42, 7, 92, 18);
		drawShadowedText(g, cityNames[selectedCity], screenWidth >> 1, 8, 16770578, 0, false, 17);
		if (currentSide == 0) {
			// currentSide swaps which side appears on the left. Portraits are 30-pixel cells in
			// headImage.
			bufferLength = attackers[attackerIndex];
			countB = defenders[cityIndexB];
			loopIndex = difficulty;
			innerIndex = cityStats[selectedCity][4];
		} else {
			bufferLength = attackers[cityIndexB];
			countB = defenders[attackerIndex];
			loopIndex = actionFaction;
			innerIndex = difficulty;
		}
		drawImageClipped(g, headImage, 7, 7, 30, 36, 7 - 30 * loopIndex, 7);
		drawImageClipped(g, headImage, 139, 7, 30, 36, 139 - 30 * innerIndex, 7);
		drawShadowedText(g, String.valueOf(calcCityScore(bufferLength)), 64, 28, 15382451, 0, false, 17);
		drawShadowedText(g, String.valueOf(calcCityScore(countB)), 112, 28, 15382451, 0, false, 17);
	}

	private int calcCityScore(int cityIndex) {
		// A negative index stands for no unit and scores 0.
		if (cityIndex < 0)
			return 0;
		// Scores 100 per remaining unit across the three types.
		return 100 * (unitData[cityIndex][8] + unitData[cityIndex][9] + unitData[cityIndex][10]);
	}

	private void loadAssets() {
		tileMap = null;
		try {
			InputStream resourceAsStream = AppHolder.instance.getClass().getResourceAsStream("/f.c");
			DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
			// Sizes are signed bytes, so a side above 127 becomes negative, the allocation throws,
			// and the catch leaves tileMap null.
			mapWidth = dataInputStream.readByte();
			mapHeight = dataInputStream.readByte();
			System.gc();
			tileMap = new byte[mapWidth][mapHeight];
			tileAttrMap = new byte[mapWidth][mapHeight];
			short bt = 0;
			// Cells are stored column by column, with x outer and y inner.
			for (loopIndex = 0; loopIndex < mapWidth; loopIndex++) {
				for (innerIndex = 0; innerIndex < mapHeight; innerIndex++) {
					// A -2 marker followed by a count n makes the last decoded cell fill n cells,
					// this one included; a count of 0 or 1 fills just this cell. A leading -2
					// reuses whatever saveBuffer already holds, so saveBuffer needs at least three
					// bytes before loading.
					if (bt > 0) {
						bt--;
					} else {
						byte bt2 = dataInputStream.readByte();
						// -2 starts a run that repeats the previous cell
						if (bt2 == -2) {
							bt = (short) (dataInputStream.readShort() - 1);
						} else {
							saveBuffer[0] = bt2;
							saveBuffer[1] = dataInputStream.readByte();
							saveBuffer[2] = dataInputStream.readByte();
						}
					}
					// The middle byte of each cell is read but not kept here.
					tileMap[loopIndex][innerIndex] = saveBuffer[0];
					tileAttrMap[loopIndex][innerIndex] = saveBuffer[2];
				}
			}
			dataInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
		InputStream resourceAsStream = null;
		DataInputStream dataInputStream2 = null;
		try {
			resourceAsStream = AppHolder.instance.getClass().getResourceAsStream("/t1.d");
			(dataInputStream2 = new DataInputStream(resourceAsStream)).skipBytes(4);
			byte b2 = dataInputStream2.readByte();
			for (int i = 0; i < b2; ++i) {
				byte[] array = new byte[dataInputStream2.readByte()];
				dataInputStream2.read(array, 0, array.length);
				String s = new String(array, "ISO8859_1");
				byte[] array2 = new byte[dataInputStream2.readInt()];
				dataInputStream2.read(array2, 0, array2.length);
				Image image = Image.createImage(array2, 0, array2.length);
				if (s.equals("s.png")) {
					selectImage = image;
				}
				if (s.equals("m.png")) {
					markerImage = image;
				}
				if (s.equals("fb.png")) {
					buffer = image;
				}
			}
			dataInputStream2.close();
		} catch (Exception ex7) {
			ex7.printStackTrace();
		}
	}

	/**
	 * Runs for 15 calls. It returns true while the wipe continues and false once done, with
	 * retryCount back at 0. With hideShow false, the last call blacks the whole screen.
	 */
	private boolean wipeTransition(Graphics g, boolean hideShow) {
		g.setColor(0);
		for (loopIndex = 0; loopIndex < 14; loopIndex++)
			g.fillRect((retryCount + loopIndex) * 20 - 160, 0, hideShow ? 2 * loopIndex : 18 - 2 * loopIndex, screenHeight);
		g.fillRect(hideShow ? (retryCount + loopIndex) * 20 - 160 : -160, 0, hideShow ? screenWidth + 50 : retryCount * 20, screenHeight);
		if (++retryCount > 14) {
			retryCount = 0;
			if (!hideShow) {
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			return false;
		}
		return true;
	}

	/**
	 * Draws only a panel filled inset by 5, with a four-layer border; the last argument is the
	 * fill colour.
	 */
	private static void drawWrappedText(Graphics g, int x, int y, int w, int h, int borderColor, int SELECT_ON) {

		g.setColor(SELECT_ON);
		g.fillRect(5 + x, 5 + y, w - 9, h - 9);

		g.setColor(0x6D6D6D);
		g.drawRoundRect(x, y, w, h, 8, 8);
		g.drawRect(1 + x, 1 + y, w - 2, h - 2);
		g.setColor(0xB5B8B5);
		g.drawRoundRect(1 + x, 1 + y, w - 2, h - 2, 8, 8);
		g.drawRect(2 + x, 2 + y, w - 4, h - 4);

		g.setColor(0x6D6D6D);
		g.drawRoundRect(2 + x, 2 + y, w - 4, h - 4, 8, 8);
		g.drawRect(3 + x, 3 + y, w - 6, h - 6);

		g.setColor(borderColor);
		g.drawRoundRect(3 + x, 3 + y, w - 6, h - 6, 8, 8);
		g.drawRect(4 + x, 4 + y, w - 8, h - 8);
	}

	/**
	 * The clip is the destination rectangle and the image is drawn at (dx, dy), so only the part
	 * of the sheet under the clip shows. For example, 7 - 30*k shows the k-th 30-pixel portrait.
	 * Afterwards the clip resets to the canvas size.
	 */
	private static void drawImageClipped(Graphics g, Image i, int x, int y, int w, int h, int dx, int dy) {
		g.setClip(x, y, w, h);
		g.drawImage(i, dx, dy, 20);
		g.setClip(0, 0, canvasWidth, canvasHeight);
	}

	private void loadMapData() {
		// Loaded once and then kept.
		if (cityBackground == null) {
			cityBackground = loadPackedImage("map.png", "/c.d");
		}

		InputStream resourceAsStream = null;
		DataInputStream dataInputStream = null;
		try {
			resourceAsStream = AppHolder.instance.getClass().getResourceAsStream("1.m");
			dataInputStream = new DataInputStream(resourceAsStream);
			mapCols = dataInputStream.readByte();
			mapRows = dataInputStream.readByte();
			mapData = new byte[mapCols][mapRows];
			heightMap = new byte[mapCols][mapRows];
			extraMap = new byte[mapCols][mapRows];

			short bt = 0;
			for (loopIndex = 0; loopIndex < mapCols; loopIndex++) {
				for (innerIndex = 0; innerIndex < mapRows; innerIndex++) {
					if (bt > 0) {
						bt--;
					} else {
						byte bt2 = dataInputStream.readByte();
						if (bt2 == -2) {
							bt = (short) (dataInputStream.readShort() - 1);
						} else {
							saveBuffer[0] = bt2;
							saveBuffer[1] = dataInputStream.readByte();
							saveBuffer[2] = dataInputStream.readByte();
						}
					}
					mapData[loopIndex][innerIndex] = saveBuffer[0];
					heightMap[loopIndex][innerIndex] = saveBuffer[1];
					extraMap[loopIndex][innerIndex] = saveBuffer[2];
				}
			}
			// After the map come a short unit count, then per unit 15 stat bytes, a signed length
			// byte and a UTF-8 name.
			unitHpDisplay = dataInputStream.readShort();
			unitData = new byte[unitHpDisplay][15];
			unitNames = new String[unitHpDisplay];
			for (loopIndex = 0; loopIndex < unitHpDisplay; loopIndex++) {
				for (innerIndex = 0; innerIndex < 15; innerIndex++) {
					unitData[loopIndex][innerIndex] = dataInputStream.readByte();
				}
				bufferLength = dataInputStream.readByte();
				byte[] array = new byte[bufferLength];
				dataInputStream.read(array, 0, array.length);
				unitNames[loopIndex] = new String(array, "UTF-8");
			}
			dataInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Drops any key pressed while loading.
		pendingCommand = COMMAND_NONE;
	}

	private void loadImages() {
		InputStream resourceAsStream = null;
		DataInputStream dataInputStream = null;
		try {
			resourceAsStream = AppHolder.instance.getClass().getResourceAsStream("/c.d");
			(dataInputStream = new DataInputStream(resourceAsStream)).skipBytes(4);
			byte b2 = dataInputStream.readByte();
			for (int i = 0; i < b2; ++i) {
				byte[] array = new byte[dataInputStream.readByte()];
				dataInputStream.read(array, 0, array.length);
				String s = new String(array, "ISO8859_1");
				byte[] array2 = new byte[dataInputStream.readInt()];
				dataInputStream.read(array2, 0, array2.length);
				final Image image = Image.createImage(array2, 0, array2.length);
				if (s.equals("f.png")) {
					cityTiles = image;
				}
				if (s.equals("b4.png")) {
					b4Image = image;
				}
				if (s.equals("b1.png")) {
					buttonImage = image;
				}
				if (s.equals("b3.png")) {
					city3Image = image;
				}
				// Matched but not kept.
				if (s.equals("name.png")) {}
				if (s.equals("number.png")) {
					digitSprites = image;
				}
				if (s.equals("turn.png")) {}
				if (s.equals("turn1.png")) {
					iconSheet = image;
				}
				if (s.equals("head.png")) {
					headImage = image;
				}
				if (s.equals("turn3.png")) {
					marchImage = image;
				}
			}
			dataInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
