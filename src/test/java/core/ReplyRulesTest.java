package core;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import registration.RegistrationServer;
import unnamed.Registration;
import unnamed.RegistrationListener;
import unnamed.ResourceStrings;

/**
 * How Registration hands a reply to its listener: a refusal (the stand-in's 403 on both servers,
 * three tries each) is one onError(0, text 177); a reply that does answer 200 cannot be read with
 * the blank reply markers (decision 14): every try fails to decode (an EOFException, no message),
 * and after both servers the listener hears one onError(0, null).
 */
public class ReplyRulesTest {

	static final String KEY = "abcde12345fghij";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** Sends one keyed request through a new Registration; returns what its listener heard. */
	static Vector request() {
		final Vector heard = new Vector();
		Registration registration = new Registration();
		registration.listener = new RegistrationListener() {
			public void onActivate() { heard.addElement("activate"); }
			public void onComplete() { heard.addElement("complete"); }
			public void onUpdate(String message, int type, String url, String notes) { heard.addElement("update"); }
			public void onError(int level, String message) { heard.addElement(level + " " + message); }
		};
		registration.enqueueRequest("1", "IM_SKYPE_MIDP", "j2me", "j123456789", KEY, "1.0");
		return heard;
	}

	@Test
	public void aRefusalIsOneError() throws Exception {
		final RegistrationServer reg1 = new RegistrationServer(80), reg2 = new RegistrationServer(443);
		reg1.start();
		reg2.start();
		try {
			final Vector heard = request();
			Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return heard.size() > 0;
				}
			});
			assertEquals(6, reg1.requests() + reg2.requests());
			Thread.sleep(300);
			assertEquals("[0 " + ResourceStrings.getString(177) + "]", heard.toString());
		} finally {
			reg1.stop();
			reg2.stop();
		}
	}

	@Test
	public void anAnswerCannotBeRead() throws Exception {
		final int[] requests = new int[1];
		HttpHandler answer = new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests[0]++;
				byte[] body = "%00%0fError Code: 0\r".getBytes();
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		};
		HttpServer[] servers = new HttpServer[2];
		int[] ports = {80, 443};
		for (int i = 0; i < 2; i++) {
			servers[i] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ports[i]), 0);
			servers[i].createContext("/", answer);
			servers[i].start();
		}
		try {
			final Vector heard = request();
			Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return heard.size() > 0;
				}
			});
			assertEquals(6, requests[0]);
			Thread.sleep(300);
			assertEquals("[0 null]", heard.toString());
		} finally {
			servers[0].stop(0);
			servers[1].stop(0);
		}
	}
}
