import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StoredPair {
	// Attributes.
	// Key and value.
	private String key;
	private String value;

	// Constructor, coming data (from writer).
	public StoredPair(DataInputStream fromWriter) throws IOException {
		// Read order must match write, key before value; otherwise the fields swap.
		key = FieldDecoder.decode(fromWriter.readUTF());
		value = FieldDecoder.decode(fromWriter.readUTF());
	}

	// Write the key and the value.
	public final void write(DataOutputStream toWriter) throws IOException {
		// writeUTF throws when an encoded string exceeds 65535 bytes.
		toWriter.writeUTF(FieldEncoder.encode(this.key));
		toWriter.writeUTF(FieldEncoder.encode(this.value));
	}
	
	// Key.
	public final String getKey() {
		return key;
	}
	
	// Value.
	public final String getValue() {
		return value;
	}
}
