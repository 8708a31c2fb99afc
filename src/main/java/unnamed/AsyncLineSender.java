package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * One background thread sends queued lines, each ending in "\n", as a single batch. A failed batch
 * goes whole to onSendFailed and is not retried.
 */
public abstract class AsyncLineSender implements Runnable
{
	private Vector buffer = new Vector();
	private boolean closed = false;

	public AsyncLineSender()
	{
		// The thread starts inside this constructor, before any subclass fields are set.
		new Thread(this).start();
	}

	public abstract void sendBatch(String out) throws IOException;

	public abstract void onSendFailed(String out);

	public synchronized void enqueue(String line)
	{
		buffer.addElement(line);
		this.notify();
	}

	public void close()
	{
		closed = true;
		synchronized(this)
		{
			try
			{
				this.notify();
			}
			catch(Exception e) {}
		}
	}

	public void run()
	{
		String out;
		while( ! closed || buffer.size() > 0)
		{
			synchronized(this)
			{
				// Yield in case our work is done for now
				while(buffer.size() == 0)
				{
					try
					{
						// don't waste CPU on sync checks
						this.wait();
					}
					catch (InterruptedException e) {
					}
					// close wakes the waiting thread, which returns once no lines are queued;
					// lines queued before close are still sent.
					if(closed && buffer.size() == 0)
						return;
				}

				// Something to write
				out = "";
				for(int i=0; i<buffer.size(); i++)
				{
					out += ((String)buffer.elementAt(i)) + "\n";
				}
				buffer.removeAllElements();
			}

			try
			{
				sendBatch(out);
			}
			catch (Exception e)
			{
				onSendFailed(out);
			}
		}
	}
}
