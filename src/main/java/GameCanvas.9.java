import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

	private GameEngine engine;
	private static int screenWidth, screenHeight;
	private int frameLimit;
	private boolean busy;
	private int loopIndex, innerIndex,temp;
	private int auxCounter;
	private Image backgroundImage, logoImage;
	private Image[] images = new Image[2];
	private int screenState;
	private int subState;
	private boolean commandPending = false;
	private int pendingCommand = 0;
	private byte[][] mapData = null;
	private byte[][] unitData;
	private int difficulty = 1;
	private byte defaultWarlord = 0;
	private short defaultCity;
	private short[][] cityStats = new short[26][13];
	private int sceneStep = 0;
	private int delayCounter = 20;
	private byte[][] choiceTable = { { 7, 0 }, { 2, 0 }, { 11, 0 }, { 3, 0 }, { 14, 0 }, { 18, 0 } };
	private byte actionTimer = 0;
	private int cursorLimit;
	private byte animState = 3;

	private String inputText;
	private int actionCount;
	private static int charsPerLine = 9;
	private void loadImages2() {
		DataInputStream resStream = null;
		try {
			InputStream is = MainMidlet.instance.getClass().getResourceAsStream("/t1.d");
			resStream = new DataInputStream(is);
			// The packed file has 4 skipped bytes and a signed count byte. Each entry is a
			// name-length byte, an ISO-8859-1 name, an int size and the image bytes.
			resStream.skipBytes(4);
			byte count = resStream.readByte();
			for (int i = 0; i < count; i++) {
				int nameLen = resStream.readByte();
				byte[] nameBytes = new byte[nameLen];
				resStream.read(nameBytes, 0, nameLen);
				String name = new String(nameBytes, "ISO8859_1");
				int dataSize = resStream.readInt();
				byte[] data = new byte[dataSize];
				resStream.read(data, 0, data.length);
				Image img = Image.createImage(data, 0, data.length);
				if (name.equals("b2.png"))
					backgroundImage = img;
				if (name.equals("title.png"))
					logoImage = img;
				if (name.equals("p1.png"))
					images[0] = img;
				if (name.equals("p2.png"))
					images[1] = img;
			}
			resStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void appendText(String text, int isSpecial) {
		inputText += text;
		commandPending = true;
		// Restarts the display at the first row of the combined text.
		actionCount = 0;
	}

	private void drawTextBox(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		drawBox(g, 7, 80, 162, 33, 8547885, 0);

		int row = 0, charCount = 0, i;
		// This finds where row actionCount starts. When the text runs out instead, the box state
		// is cleared.
		for (i = 0; i < inputText.length() && row < actionCount; i++) {
			charCount++;
			if (charCount >= charsPerLine || inputText.charAt(i) == '\n') {
				row++;
				charCount = 0;
			}
		}
		if (i < inputText.length()) {
			g.setColor(15195071);
			drawWrappedText(g, inputText, 12, 88, i, 1, charsPerLine);
		} else {
			actionCount = 0;
			inputText = "";
			commandPending = false;
		}
	}

	/**
	 * '\n' and '&' are never drawn. '&' also restarts the column count, the last character flushes
	 * the line, and rows are 18 px apart.
	 */
	private static void drawWrappedText(Graphics g, String text, int x, int y, int start, int maxRows, int maxCols) {
		String line = "";
		int row = 0;
		for (int i = start, charCount = 0; i < text.length() && row < maxRows; i++) {
			if ((text.charAt(i) != '\n') && (text.charAt(i) != '&'))
				line += text.charAt(i);
			charCount++;
			if ((charCount >= maxCols) || (text.charAt(i) == '\n') || (i >= text.length() - 1)) {
				g.drawString(line, x, y + (row * 18), 0);
				row++;
				charCount = 0;
				line = "";
			}
			if (text.charAt(i) == '&') {
				charCount = 0;
				continue;
			}
		}
	}

	private void saveGame() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(difficulty);
			dos.writeShort(defaultCity);
			// The save layout is int difficulty, short defaultCity, then seven shorts (columns 0-4
			// and 9-10) for cities 1 to 25, then 8 bytes per unit. That is 356 bytes plus 8 per
			// unit, and loadGame must read them in the same order.
			for (loopIndex = 1; loopIndex < cityStats.length; loopIndex++) {
				for (innerIndex = 0; innerIndex < 11; innerIndex++) {
					if (innerIndex < 5 || innerIndex > 8)
						dos.writeShort(cityStats[loopIndex][innerIndex]);
				}
			}
			for (loopIndex = 0; loopIndex < unitData.length; loopIndex++) {
				dos.writeByte(unitData[loopIndex][1]);
				dos.writeByte(unitData[loopIndex][2]);
				dos.writeByte(unitData[loopIndex][7]);
				dos.writeByte(unitData[loopIndex][8]);
				dos.writeByte(unitData[loopIndex][9]);
				dos.writeByte(unitData[loopIndex][10]);
				dos.writeByte(unitData[loopIndex][13]);
				dos.writeByte(unitData[loopIndex][14]);
			}
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			// Only record 1 is used. The first save adds it and later saves overwrite it.
			RecordStore rs = RecordStore.openRecordStore("sunx_sanguo", true);
			if (rs.getNumRecords() <= 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			System.gc();
			inputText = "";
			appendText("保存成功", -1);
		} catch (Exception e) {
		}
	}

	private byte loadGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("sunx_sanguo", true);
			if (rs.getNumRecords() > 0) {
				// Only some city columns are stored, so the rest come from a fresh initCityData
				// before the overlay.
				initCityData();
				byte[] data = rs.getRecord(1);
				rs.closeRecordStore();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				difficulty = dis.readInt();
				defaultCity = dis.readShort();
				if (mapData == null) {
					loadMapData();
				}
				for (loopIndex = 1; loopIndex < cityStats.length; loopIndex++) {
					for (innerIndex = 0; innerIndex < 11; innerIndex++) {
						if (innerIndex < 5 || innerIndex > 8)
							cityStats[loopIndex][innerIndex] = dis.readShort();
					}
				}
				// unitData must have the same length as when it was saved, or the reads shift or
				// run out.
				for (loopIndex = 0; loopIndex < unitData.length; loopIndex++) {
					unitData[loopIndex][1] = dis.readByte();
					unitData[loopIndex][2] = dis.readByte();
					unitData[loopIndex][7] = dis.readByte();
					unitData[loopIndex][8] = dis.readByte();
					unitData[loopIndex][9] = dis.readByte();
					unitData[loopIndex][10] = dis.readByte();
					unitData[loopIndex][13] = dis.readByte();
					unitData[loopIndex][14] = dis.readByte();
				}
				dis.close();
				bais.close();
				System.gc();
				animState = 3;
				screenState = 2;
				subState = 3;
				// difficulty indexes choiceTable, so a saved value outside 0 to 5 throws here.
				defaultWarlord = choiceTable[difficulty][0];
				return 1;
			} else {
				rs.closeRecordStore();
				inputText = "";
				appendText("没有进度", -1);
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Draws an 8x8 arrow at x, y. Values other than 0 to 3 draw nothing.
	 */
	private static void drawArrow(Graphics g, int x, int y, int direction, int outerColor, int innerColor) {
		if (direction == 0) {
			g.setColor(outerColor);
			g.drawLine(x, y + 3, x + 7, y);
			g.drawLine(x, y + 4, x + 7, y + 7);
			g.drawLine(x + 7, y, x + 7, y + 7);
			g.setColor(innerColor);
			g.fillRect(x + 2, y + 3, 2, 2);
			g.fillRect(x + 4, y + 2, 2, 4);
			g.fillRect(x + 6, y + 1, 1, 6);
		}
		if (direction == 1) {
			g.setColor(outerColor);
			g.drawLine(x, y, x + 7, y + 3);
			g.drawLine(x, y + 7, x + 7, y + 4);
			g.drawLine(x, y, x, y + 7);
			g.setColor(innerColor);
			g.fillRect(x + 4, y + 3, 2, 2);
			g.fillRect(x + 2, y + 2, 2, 4);
			g.fillRect(x + 1, y + 1, 1, 6);
		}
		if (direction == 2) {
			g.setColor(innerColor);
			g.fillRect(x + 1, y + 6, 6, 1);
			g.fillRect(x + 2, y + 4, 4, 2);
			g.fillRect(x + 3, y + 2, 2, 2);
			g.setColor(outerColor);
			g.drawLine(x, y + 7, x + 7, y + 7);
			g.drawLine(x, y + 7, x + 3, y);
			g.drawLine(x + 4, y, x + 7, y + 7);
		}
		if (direction == 3) {
			g.setColor(outerColor);
			g.drawLine(x, y, x + 7, y);
			g.drawLine(x, y, x + 3, y + 7);
			g.drawLine(x + 4, y + 7, x + 7, y);
			g.setColor(innerColor);
			g.fillRect(x + 1, y + 1, 6, 1);
			g.fillRect(x + 2, y + 2, 4, 2);
			g.fillRect(x + 3, y + 4, 2, 2);
		}
	}

	// Swaps palette entries in the PNG's PLTE chunk and rewrites the chunk's CRC
	private void recolorPng(byte[] pngData, int[] oldColors, int[] newColors) {
		int idatOffset = pngData.length;
		int crc = 0xffffffff;
		try {
			// idatOffset ends at the PLTE type bytes. If none is found, the indexing below runs
			// past the array before any write, and the catch leaves the data unchanged.
			for (loopIndex = 0; loopIndex < idatOffset; loopIndex++) {
				if (pngData[loopIndex] == 'P' && pngData[loopIndex + 1] == 'L' && pngData[loopIndex + 2] == 'T' && pngData[loopIndex + 3] == 'E') {
					idatOffset = loopIndex;
					break;
				}
			}
			// The CRC covers the chunk type and data but not the length, so the four type bytes go
			// in first.
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				crc = updateCrc(pngData[idatOffset + loopIndex], crc);
			}
			// The chunk length is the four big-endian bytes just before the type. Example: 00 00
			// 00 0C gives 12, which is four RGB palette entries.
			int dataLen = (pngData[idatOffset - 4] << 24 & ~0xffffff) | (pngData[idatOffset - 3] << 16 & 0xff0000) | (pngData[idatOffset - 2] << 8 & 0xff00) | (pngData[idatOffset - 1] & 0xff);
			for (int offset = 0; offset < dataLen; offset += 3) {
				int red = pngData[idatOffset + 4 + offset] & 255;
				int green = pngData[idatOffset + 4 + offset + 1] & 255;
				int blue = pngData[idatOffset + 4 + offset + 2] & 255;
				for (innerIndex = 0; innerIndex < oldColors.length; innerIndex++) {
					if (red == (oldColors[innerIndex] >> 16 & 255) && green == (oldColors[innerIndex] >> 8 & 255) && blue == (oldColors[innerIndex] & 255)) {
						red = newColors[innerIndex] >> 16 & 255;
						green = newColors[innerIndex] >> 8 & 255;
						blue = newColors[innerIndex] & 255;
						pngData[idatOffset + 4 + offset] = (byte) red;
						pngData[idatOffset + 4 + offset + 1] = (byte) green;
						pngData[idatOffset + 4 + offset + 2] = (byte) blue;
					}
				}
				// The CRC is fed the bytes after any swap, so it matches what is left in the
				// array.
				crc = updateCrc(pngData[idatOffset + 4 + offset], crc);
				crc = updateCrc(pngData[idatOffset + 4 + offset + 1], crc);
				crc = updateCrc(pngData[idatOffset + 4 + offset + 2], crc);
			}
			// CRC-32 starts at all ones and is inverted at the end.
			crc ^= 0xffffffff;
			// The CRC is written big-endian right after the palette data. Without it,
			// Image.createImage would see a corrupt chunk.
			pngData[idatOffset + 4 + dataLen] = (byte) (crc >> 24);
			pngData[idatOffset + 4 + dataLen + 1] = (byte) (crc >> 16);
			pngData[idatOffset + 4 + dataLen + 2] = (byte) (crc >> 8);
			pngData[idatOffset + 4 + dataLen + 3] = (byte) (crc);
		} catch (Exception e) {
		}
	}

	/**
	 * This is a bitwise reflected CRC-32 step. It overwrites the shared innerIndex and temp
	 * fields, so a caller must not be inside an innerIndex loop.
	 */
	private int updateCrc(byte b, int crc) {
		temp = b & 0xff;
		crc ^= temp;
		for (innerIndex = 0; innerIndex < 8; innerIndex++) {
			if ((crc & 1) != 0) {
				crc = (crc >>> 1) ^ 0xedb88320;
			} else {
				crc = crc >>> 1;
			}
		}
		return crc;
	}

	private Image loadPackedImage(String resourceName, String resourcePath) {
		DataInputStream resStream = null;
		try {
			InputStream is = MainMidlet.instance.getClass().getResourceAsStream(resourcePath);
			resStream = new DataInputStream(is);
			resStream.skipBytes(4);
			int count = resStream.readByte();
			for (int i = 0; i < count; i++) {
				int nameLen = resStream.readByte();
				byte[] nameBytes = new byte[nameLen];
				resStream.read(nameBytes, 0, nameLen);
				String name = new String(nameBytes, "ISO8859_1");
				int dataSize = resStream.readInt();
				if (name.equals(resourceName)) {
					byte[] data = new byte[dataSize];
					resStream.read(data, 0, data.length);
					// temp picks recoloring. temp / 100 > 0 turns it on and temp % 100 picks the
					// swap set, so 101 uses set 1. updateCrc overwrites temp, so it must be set
					// just before this call.
					if (temp / 100 > 0) {
						int[] oldColors = new int[3];
						int[] newColors = new int[3];
						switch (temp % 100) {
						case 1:
							oldColors[0] = 13355373;
							oldColors[1] = 12230483;
							oldColors[2] = 11170624;
							newColors[0] = 14656887;
							newColors[1] = 11170624;
							newColors[2] = 11422748;
							break;
						}
						recolorPng(data, oldColors, newColors);
					}
					Image img = Image.createImage(data, 0, data.length);
					resStream.close();
					return img;
				} else {
					// Unmatched entries are skipped by their size to reach the next header.
					resStream.skipBytes(dataSize);
				}
			}
		} catch (Exception e) {
		}
		// Returns null when the name is absent or reading fails.
		return null;
	}

	/**
	 * Digit keys 2, 4, 6 and 8 are mapped onto the negative direction codes, and -5 is stored as
	 * 53.
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case '2':
			keyCode = -1;
			break;
		case '4':
			keyCode = -3;
			break;
		case '6':
			keyCode = -4;
			break;
		case '8':
			keyCode = -2;
			break;
		}
		pendingCommand = keyCode;
		if (keyCode == -5) {
			pendingCommand = 53;
		}
	}

	public final void keyReleased(int keyCode) {
		if (screenState == 95 || screenState == 110) {
			pendingCommand = 8888;
		}
		pendingCommand = 8888;
		switch (keyCode) {
		case '2':
			keyCode = -1;
			break;
		case '4':
			keyCode = -3;
			break;
		case '6':
			keyCode = -4;
			break;
		case '8':
			keyCode = -2;
			break;
		}
		if (screenState == 2) {
			if (subState == 0 || (subState == 1 && (actionTimer == 11 || actionTimer == 23))) {
				if (!commandPending) {
					switch (keyCode) {
					case -1:
					case -2:
					case -3:
					case -4:
						pendingCommand = 8888;
						break;
					}
				}
			}
		}
	}
}
