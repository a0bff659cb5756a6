import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CounterRecordStore {
	// Attributes.
	// Maximum limit.
	private byte limit;
	// Current counter.
	byte count;
	// Name of the store.
	String storeName;

	// Constructor.
	public CounterRecordStore(String recName, byte lim, byte cont) {
		// Maximum limit.
		limit = lim;
		// Current count.
		count = 0;
		// Name.
		storeName = recName;
	}

	// Increment the counter and store it.
	public final boolean incrementAndCheck() {
		// Increment the counter.
		count++;

		// Delete the current.
		try {
			// Deleting first leaves only one record, the latest count; a missing store on first
			// use throws, which is ignored.
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException rsexc) {
			;
		}

		// Add the current record store.
		try {
			// Open the current.
			RecordStore rs = RecordStore.openRecordStore(storeName, true);

			// Create array for adding the record.
			byte[] buffer = new byte[1];
			// count is a byte, so past 127 it wraps negative.
			buffer[0] = count;

			// Insert the record.
			rs.addRecord(buffer, 0, buffer.length);

			// Close the record store.
			rs.closeRecordStore();
		} catch (RecordStoreException rsexc) {
			;
		}

		// Check the current counter.
		if (count >= limit) {
			// With limit 3, the third call returns true.
			return true;
		} else {
			return false;
		}

	}
}
