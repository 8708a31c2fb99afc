package unnamed;

import java.io.IOException;

/**
 * IOException carrying the line and column where parsing failed, plus an optional cause.
 */
public class ParseException extends IOException
{

    public int line = -1;
    public int column = -1;
    public Exception cause;

    public ParseException(String s, Exception exception, int i, int j)
    {
        // E.g. ("bad", null, 3, 7) gives the message "bad @3:7".
        super((new StringBuffer()).append((s != null) ? s : "ParseException").append(" @").append(i).append(":").append(j).toString());
        cause = exception;
        line = i;
        column = j;
    }

    public void printStackTrace()
    {
        super.printStackTrace();
        // The cause's trace follows this exception's own.
        if (cause != null)
            cause.printStackTrace();
    }
}
