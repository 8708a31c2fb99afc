package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Transport connection contract. Both stream openers may throw, and close2 releases the
 * connection.
 */
public abstract class Connection2 {

	abstract public void setTimeout(int timeout);

	abstract public DataInputStream openInput() throws Exception;

	abstract public DataOutputStream openOutput() throws Exception;

	abstract public void close2();

	abstract public void connect();
}
