package unnamed;

import java.util.NoSuchElementException;

/**
 * Returns pieces and the delimiter alternately. "a,b" with "," gives "a", ",", "b", and a trailing
 * delimiter ends with "".
 */
public final class SplitTokenizer {

    private String text;
    private String delimiter;
    private int position;
    private int nextIndex;
    private boolean pendingDelimiter;

    /**
     * Constructor.
     *
     * @param text String to split.
     * @param delim Delimiter string.
     */
    public SplitTokenizer(final String text, final String delim) {
        this.text = text;
        this.delimiter = delim;
        position = 0;
        if (text.indexOf(delim, position) == -1) {
            // -2 marks exhaustion, so text without the delimiter yields no tokens, not even
            // itself.
            nextIndex = -2;
        }
    }

    /**
     * Does the internal string have tokens?
     *
     * @return Are there any tokens?
     */
    public final boolean hasMoreTokens() {
        if (nextIndex == -2) {
            return false;
        }
        return true;
    }

    /**
     * Get next token.
     *
     * @return Next string piece that is split by the delimiter, or the delimiter itself.
     * @throws NoSuchElementException When there are no tokens left.
     */
    public final String nextToken() throws NoSuchElementException {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException();
        }

        String token = null;
        if (pendingDelimiter) {
            pendingDelimiter = false;
            token = delimiter;
            nextIndex = text.indexOf(delimiter, position);
        } else if (nextIndex == -1) {
        	// -1 means only the last piece remains.
        	nextIndex = -2;
            token = text.substring(position, text.length());
        	
        } else if ((nextIndex = text.indexOf(delimiter, position)) != -1) {
            pendingDelimiter = true;
            token = text.substring(position, nextIndex);
            // Advancing by one assumes a one-character delimiter.
            position = nextIndex + 1;
        }
        return token;
  
    }

}
