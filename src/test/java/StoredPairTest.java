/*
 * Writes a key and a value with FieldEncoder and DataOutputStream.writeUTF, then reads them back
 * through StoredPair. The value holds a real line break, a literal backslash-n and a trailing
 * backslash, so the encoding has to keep escapes apart from real characters. Writing the pair
 * again must give identical bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class StoredPairTest {
	@Test
	public void aPairWrittenIsReadBackWithItsLineBreaksAndBackslashes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(FieldEncoder.encode("footer"));
		out.writeUTF(FieldEncoder.encode("关于\n游戏 \\n 1.0\\"));
		byte[] written = bytes.toByteArray();

		StoredPair pair = new StoredPair(new DataInputStream(new ByteArrayInputStream(written)));
		assertEquals("footer", pair.getKey());
		assertEquals("关于\n游戏 \\n 1.0\\", pair.getValue());

		ByteArrayOutputStream again = new ByteArrayOutputStream();
		pair.write(new DataOutputStream(again));
		assertArrayEquals(written, again.toByteArray());
	}
}
