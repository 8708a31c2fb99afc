package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Transport connection contract. Both stream openers may throw, and reset releases the
 * connection.
 */
public abstract class Connection2 {

	abstract public void setPort(int port);

	abstract public DataInputStream openInput() throws Exception;

	abstract public DataOutputStream openOutput() throws Exception;

	abstract public void reset();

	abstract public void closeAsync();
}
