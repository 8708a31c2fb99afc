package unnamed;

public final class XmlEscaper {

	public static int escapeFlags = 2;	
	
	/**
	 * Flag 1 escapes double quotes. Characters of 128 and above become numeric references when
	 * aFlags shares a bit with escapeFlags, so 'é' becomes "&#233;".
	 */
	public static String escapeXml(String s, int aFlags) {

		final int len = s.length();
		final StringBuffer buf = new StringBuffer(s.length());

		for (int i = 0; i < len; i++) {

			final char ch = s.charAt(i);

			switch (ch) {
			case '<' :
				buf.append("&lt;");
				break;
			case '>' :
				buf.append("&gt;");
				break;
			case '&' :
				buf.append("&amp;");
				break;
			case '"' :
				if ((aFlags & 1) != 0)
					buf.append("&quot;");
				else
					buf.append('"');
				break;
			default :

				if ((ch >= 128) && (aFlags & escapeFlags) != 0) {
					int code = ch;
					// A surrogate pair is one character outside the basic plane and one reference.
					if (ch >= 0xD800 && ch <= 0xDBFF && i + 1 < len && s.charAt(i + 1) >= 0xDC00 && s.charAt(i + 1) <= 0xDFFF)
						code = 0x10000 + ((ch - 0xD800) << 10) + (s.charAt(++i) - 0xDC00);
					buf.append("&#").append(code).append(";");					
				} else {
					buf.append(ch);
				}
			}
		}
		return buf.toString();
	}
	
}
