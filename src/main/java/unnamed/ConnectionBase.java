/*
 * Abstract stream connection: callers set a port, fetch data streams, then reset or close
 * asynchronously. SocketConnection implements it and opens the socket on the first stream request.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class ConnectionBase
{
	public abstract void setPort(int port);

	public abstract DataInputStream getInputStream() throws Exception;

	public abstract DataOutputStream getOutputStream() throws Exception;

	public abstract void reset();

	public abstract void closeAsync();
}
