/*
 * Keeps one socket connection to host:port, opened lazily through the platform Connector and
 * exposed as data input and output streams. openInput and openOutput call open only while
 * needsConnection is set; open tries up to maxRetries times with a pause between tries and clears
 * the flag on success. close and reset release the streams and socket and set the flag again, so
 * the next stream request reconnects. open and close synchronize on the instance so they do not
 * interleave over the shared connection fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public class TcpPoster extends Connection2 {

    /**
     * Static, so it applies to every instance. With zero, open makes no attempt and throws at
     * once; with a negative value the loop is skipped and the check below fails, so open returns
     * without connecting or throwing.
     */
    public static int maxRetries = 3; // Number of connection attempts before giving up
    public String host;
    public int port;
    public StreamConnection socket = null;
    public DataInputStream input;
    public DataOutputStream output;
    public boolean needsConnection = true; // true while a new connection must be opened
    /**
     * When true, open returns normally after all attempts fail, leaving needsConnection set and
     * the streams null.
     */
    private boolean tolerateFailure = false;
    /**
     * Starts from the constructor argument and is cleared when opening hits a SecurityException;
     * this class never sets it back to true.
     */
    public boolean secureAllowed;

    public TcpPoster(String paramHost, int paramPort, boolean paramSecureAllowed) {
        host = paramHost;
        port = paramPort;
        secureAllowed = paramSecureAllowed;
    }

    /**
     * The address is built only when open runs, so a live connection keeps its old host until
     * close or reset.
     */
    public void setHost(String paramHost) {
        host = paramHost;
    }

    /**
     * Only the next open uses the port.
     */
    public void setPort(int paramPort) {
        port = paramPort;
    }

    /**
     * Unsynchronized check; open repeats it under the lock, so concurrent first calls open a
     * single connection. After a tolerated failure this returns null.
     */
    public DataInputStream openInput() throws Exception {
        if (needsConnection) open();
        return input;
    }

    public DataOutputStream openOutput() throws Exception {
        if (needsConnection) open();
        return output;
    }

    /**
     * close sets the flag as well, so the order here only matters for code that reads the flag
     * while close waits for the lock.
     */
    public void reset() {
        DebugLog.log("TCP Poster :: setConnection needed");
        needsConnection = true;
        close();
    }

    public synchronized void open() throws Exception {
        // Second check under the lock: a caller that waited while another thread connected returns
        // without opening a second socket.
        if (!needsConnection) return;
        int attempts = maxRetries;
        while (attempts > 0) {
            try {
                String strConn = "socket://" + this.host + ":" + Integer.toString(this.port);

                // A connection of another type fails in a cast, and that exception is caught and
                // counted as a failed attempt like any other.
                socket = (StreamConnection) Connector.open(strConn);
                input = ((InputConnection) socket).openDataInputStream();
                output = ((OutputConnection) socket).openDataOutputStream();

                needsConnection = false;
                break;
            } catch (Exception ex) {
                // Network permission being refused still counts as one attempt and the loop keeps
                // trying.
                if (ex instanceof SecurityException) {
                    secureAllowed = false;
                }
                attempts--;
                try {
                    // The 3000 ms pause also follows the last failure, so with three attempts a
                    // failing open takes about nine seconds before it throws.
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
            }
        }
        if (attempts == 0 && !tolerateFailure)
            throw new ProtocolException("Bad connect");
    }

    /**
     * The log call runs before the lock is taken, so it can appear while an open is still in
     * progress.
     */
    public void close() {
        DebugLog.log("Poster close ...");
        synchronized (this) {
            try {
                // Output is closed before input and the socket; if any close throws, the remaining
                // ones are skipped and those fields keep their old objects, but the flag below is
                // still set.
                if (output != null) {
                    output.close();
                    output = null;
                }
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e) {
                DebugLog.log("Error in TCPPoster : closeConn(): " + e);
            }
            needsConnection = true;
        }
    }

    // Closes the connection on a background thread
    public void closeAsync() {
        // The caller may return before close finishes; an open called meanwhile waits on the
        // same lock.
        new Thread() {
            public void run() {
                close();
            }
        }.start();
    }

}
