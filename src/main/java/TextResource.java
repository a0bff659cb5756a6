import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * The game's settings, read from a resource that holds a sequence of StoredPair records. The
 * value stored under the record key is the message text, made of entries of equal length; the
 * other keys are named after the getters that return them.
 */
public final class TextResource {
	// The message text and the bounds of each entry in it; endOffsets are inclusive.
	String text = "";
	int[] startOffsets;
	int[] endOffsets;

	private int entryLength;
	private String title = "";
	private boolean busy;
	private String description = "";
	private int introType;
	private boolean exitRequested;
	private boolean drawingOverlay;
	private String footer = "";

	public TextResource(String resourceName, String recordKey) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resourceName));
			try {
				while (true) {
					StoredPair pair = new StoredPair(in);
					String key = pair.getKey();
					String value = pair.getValue();
					if (key.equals(recordKey)) {
						text = value;
					} else if (key.equals("entryLength")) {
						entryLength = Integer.parseInt(value);
					} else if (key.equals("title")) {
						title = value;
					} else if (key.equals("busy")) {
						busy = value.equals("true");
					} else if (key.equals("description")) {
						description = value;
					} else if (key.equals("introType")) {
						introType = Integer.parseInt(value);
					} else if (key.equals("exitRequested")) {
						exitRequested = value.equals("true");
					} else if (key.equals("drawingOverlay")) {
						drawingOverlay = value.equals("true");
					} else if (key.equals("footer")) {
						footer = value;
					}
				}
			} catch (EOFException end) {
				// The last record has been read.
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		startOffsets = new int[text.length() / entryLength];
		endOffsets = new int[startOffsets.length];
		for (int i = 0; i < startOffsets.length; i++) {
			startOffsets[i] = i * entryLength;
			endOffsets[i] = startOffsets[i] + entryLength - 1;
		}
	}

	public int getTotalLength() {
		return text.length();
	}

	public int getEntryLength() {
		return entryLength;
	}

	public String getTitle() {
		return title;
	}

	public boolean isBusy() {
		return busy;
	}

	public String getDescription() {
		return description;
	}

	public int getIntroType() {
		return introType;
	}

	public boolean isExitRequested() {
		return exitRequested;
	}

	public boolean isDrawingOverlay() {
		return drawingOverlay;
	}

	public String getFooter() {
		return footer;
	}
}
