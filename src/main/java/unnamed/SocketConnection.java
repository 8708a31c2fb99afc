package unnamed;

import core.IMLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The socket is opened lazily by the first stream request and reopened after reset or close.
 */
public final class SocketConnection extends ConnectionBase
{
	public String host;
	public int port;
	public StreamConnection connection;
	public DataInputStream input;
	public DataOutputStream output;
	public boolean closed = true;

	public SocketConnection(String host, int port, boolean flag) {
		this.host = host;
		this.port = port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	/**
	 * After a permission failure in open this returns without throwing, handing back whatever
	 * input holds.
	 */
	public final DataInputStream getInputStream() throws Exception {
		if (this.closed) {
			this.open();
		}

		return this.input;
	}

	public final DataOutputStream getOutputStream() throws Exception {
		if (this.closed) {
			this.open();
		}

		return this.output;
	}

	/**
	 * Marks the connection closed first, so the next stream request opens a fresh socket.
	 */
	public final void reset() {
		this.closed = true;
		this.close();
	}

	/**
	 * Synchronized, and closed is checked again inside, so concurrent first calls to both getters
	 * open only one socket.
	 */
	private synchronized void open() throws Exception
	{
		if (this.closed)
		{
			int attempts;
			// Makes Settings.reconnectAttempts + 1 attempts with a 3 second pause after each failure.
			// With Settings.reconnectAttempts 2 that is 3 tries and about 9 seconds before giving up.
			for (attempts = Settings.reconnectAttempts; attempts >= 0; --attempts) {
				try {
					this.connection = (StreamConnection) Connector.open("socket://" + this.host + ":" + Integer.toString(this.port));

					this.input = ((InputConnection) this.connection).openDataInputStream();
					this.output = ((OutputConnection) this.connection).openDataOutputStream();
					this.closed = false;
				} catch (SecurityException securityException) {

					Form form = new Form("Error");
					Command quitCommand = new Command(ResourceStrings.getString(10), IMLoader.touchEnabled?4:Command.SCREEN, 100);
					form.append(ResourceStrings.getString(73));
					form.addCommand(quitCommand);
					form.setCommandListener(new CommandListener() {
						public final void commandAction(Command command, Displayable displayable) {
							IMLoader.getInstance().shutdown(false);
						}
					});
					IMLoader.show(form);
					return;
				} catch (Exception exception) {
					// sleep us for 3 seconds
					try { Thread.sleep(3000); } catch (Exception sleepException){}
					continue;
				}

				return;
			}

			// Reached only when every attempt failed.
			if (attempts < 0) {
				throw new Exception(ResourceStrings.getString(228));
			}
		}

	}

	/**
	 * An exception from any close stops the remaining closes, but closed is still set to true.
	 */
	public final void close() {
		synchronized(this)
		{
			try {
				if(this.output != null) {
					this.output.close();
					this.output = null;
				}

				if(this.input != null) {
					this.input.close();
					this.input = null;
				}

				if(this.connection != null) {
					this.connection.close();
					this.connection = null;
				}
			} catch (Exception exception) {
				;
			}

			this.closed = true;
		}
	}

	/**
	 * Closing runs on its own thread so the caller never waits on a blocking close. It closes only
	 * the socket open at the call, so a socket reopened meanwhile by reset stays open.
	 */
	public final void closeAsync()
	{
		final StreamConnection open = this.connection;
		Thread closer = new Thread()
		{
			private final SocketConnection owner;

			{
				this.owner = SocketConnection.this;
			}

			public final void run()
			{
				synchronized (this.owner) {
					if (this.owner.connection == open) {
						this.owner.close();
					}
				}
			}
		};
		closer.start();
	}
}
