/*
 * Signals a parse failure as an IOException carrying line, column and an optional underlying
 * exception, which printStackTrace prints after its own trace.
 */
package unnamed;

import java.io.IOException;

public class ParseException extends IOException
{

    public int line = -1;
    public int column = -1;
    public Exception cause;

    public ParseException(String message, Exception exception, int line, int column)
    {
        super((new StringBuffer()).append((message != null) ? message : "ParseException").append(" @").append(line).append(":").append(column).toString());
        cause = exception;
        this.line = line;
        this.column = column;
    }

    public void printStackTrace()
    {
        super.printStackTrace();
        if (cause != null)
            cause.printStackTrace();
    }
}
