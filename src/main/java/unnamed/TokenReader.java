/*
 * Splits text on a delimiter string and returns the delimiter itself as a token between the
 * pieces, so "a,b" with "," yields "a", ",", "b".
 */
package unnamed;

import java.util.NoSuchElementException;

public class TokenReader {
	public String text;
	public String delimiter;
	/**
	 * matchIndex is -1 when no delimiter remains ahead, and -2 once the last piece has been
	 * returned.
	 */
	private int position, matchIndex;
	private boolean delimiterPending;

	public TokenReader(String text, String delimiter) {		
		this.text = text;
		this.delimiter = delimiter;
		this.position = 0;
		// Text without the delimiter is one token, the text itself.
		if (text.indexOf(delimiter, position) == -1)
			matchIndex = -1;
	}

	public boolean hasMoreTokens() {
		if (matchIndex == -2) return false;
		return true;
	}

	public String nextToken() throws NoSuchElementException {
		if (!hasMoreTokens()) throw  new NoSuchElementException();

		String token = null;

		// After a piece, the delimiter is returned next and the following match is looked up, so
		// "a," yields "a", "," and then an empty token.
		if (delimiterPending) {
			delimiterPending = false;
			token = delimiter;
			matchIndex = text.indexOf(delimiter, position);
		} else if (matchIndex == -1) {
			matchIndex = -2;
			token = text.substring(position, text.length());
		} else if ((matchIndex = text.indexOf(delimiter, position)) != -1) {
			delimiterPending = true;
			token = text.substring(position, matchIndex);
			position = (matchIndex + delimiter.length());
		}
		return token;
	}
}
