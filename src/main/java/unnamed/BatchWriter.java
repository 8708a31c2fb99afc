package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Queues messages and hands them, in their original order and joined
 * one per line, to send() on a dedicated thread.
 */
public abstract class BatchWriter implements Runnable {

    private Vector pending = new Vector();
    private boolean stopped = false;
	
    public BatchWriter() {
		Thread t = new Thread(this);
		t.start();
	}

    /** Sends all queued messages, each followed by a newline.
     *  Called on the writer thread. */
    public abstract void send(String batch) throws IOException;

    /** Called with the batch if send() threw any exception. */
    public abstract void onError(String batch);

    public final synchronized void enqueue(String message) {
		pending.addElement(message);
		// Wakes the writer thread if it is waiting on an empty queue.
		notify();
    }

    public final void stop() {
		stopped = true;
		// The notify lets a waiting writer see the flag and return.
		synchronized(this) { try { notify(); } catch(Exception e) {}}
    }

    public void run() {
		while(!stopped) {
			String pendingString;
			
			synchronized (this) {
				while (pending.size() == 0) {
					// A stop() during the last send is seen here, before waiting.
					if (stopped)
						return;
					try {
						wait();
					} catch (InterruptedException e) {
					}
					if (stopped)
						return;
				}

				// if we have entries.
				pendingString = "";
				for (int i = 0; i < pending.size(); i++) {
					pendingString += ((String) pending.elementAt(i)) + "\n";
				}
				pending.removeAllElements();
			}
			// Sending happens outside the lock, so enqueue is not blocked during I/O. A failed
			// batch goes to onError and the loop continues.
			try {
				send(pendingString);
			} catch (Exception e) {
				onError(pendingString);
			}
		}
	}
}
