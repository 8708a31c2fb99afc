package core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Base64;

import relay.RelayServer;

/**
 * A second account for tests: a raw-socket client of the relay stand-in. It signs in, sends what a
 * test gives it, and keeps everything the relay sends in one text that tests wait on.
 */
public class Peer {

	private final Socket socket;
	private final OutputStream out;
	private final StringBuffer received = new StringBuffer();

	private Peer() throws Exception {
		socket = new Socket("localhost", 4443);
		out = socket.getOutputStream();
		final InputStream in = socket.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int n; (n = in.read(buf)) > 0;)
						synchronized (received) {
							received.append(new String(buf, 0, n, "UTF-8"));
						}
				} catch (Exception e) {
					// closed
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** Signs in as NAME and, with a show (null = online), sends its first presence. */
	public static Peer signIn(String name, String password, String show) throws Exception {
		Peer p = new Peer();
		p.send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">");
		String head = p.waitFor(" id=\"");
		int at = head.indexOf(" id=\"") + 5;
		String streamId = head.substring(at, head.indexOf('"', at));
		byte[] secret = RelayServer.encryptPassword(password, streamId, name);
		p.send("<iq type=\"set\" id=\"a1\"><query xmlns=\"jabber:iq:auth\"><username>" + name
				+ "</username><password ver=\"2\">" + Base64.getEncoder().encodeToString(secret)
				+ "</password></query></iq>");
		p.waitFor("id=\"a1\"/>");
		p.presence(show, "");
		return p;
	}

	public void presence(String show, String status) throws Exception {
		send("<presence>" + (show == null ? "" : "<show>" + show + "</show>") + "<status>" + status
				+ "</status></presence>");
	}

	public void chat(String to, String body) throws Exception {
		send("<message to=\"" + to + "@skype.localhost\" type=\"chat\"><body>" + body + "</body></message>");
	}

	public void send(String xml) throws Exception {
		out.write(xml.getBytes("UTF-8"));
		out.flush();
	}

	/** Waits until the relay has sent TEXT; returns all that it sent so far. */
	public String waitFor(final String text) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return received().indexOf(text) >= 0;
			}
		});
		return received();
	}

	public String received() {
		synchronized (received) {
			return received.toString();
		}
	}

	/** Forgets what was received so far, so the next waitFor sees only what follows. */
	public void clear() {
		synchronized (received) {
			received.setLength(0);
		}
	}

	public void close() throws Exception {
		socket.close();
	}
}
