/**
 * Decodes one field of a StoredPair, the inverse of FieldEncoder: "\\" becomes a backslash and
 * "\n" a line break.
 */
public final class FieldDecoder {
	public static String decode(String field) {
		StringBuffer out = new StringBuffer(field.length());
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			if (c == '\\' && i + 1 < field.length()) {
				c = field.charAt(++i);
				out.append(c == 'n' ? '\n' : c);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
