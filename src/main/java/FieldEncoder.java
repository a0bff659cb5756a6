/**
 * Encodes one field of a StoredPair: a backslash is doubled and a line break becomes "\n", so a
 * stored field holds no raw line breaks. FieldDecoder reverses it.
 */
public final class FieldEncoder {
	public static String encode(String field) {
		StringBuffer out = new StringBuffer(field.length());
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			if (c == '\\') {
				out.append("\\\\");
			} else if (c == '\n') {
				out.append("\\n");
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
