package core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import relay.RelayServer;
import unnamed.Contact2;
import unnamed.Strings;

/**
 * Group headers collapse and expand by command and by the select key; after a reconnect the
 * roster shows again under its headers.
 */
public class GroupsTest {

	static void waitForRows(final String rows) throws Exception {
		try {
			Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return Phone.rows().equals(new Vector(Arrays.asList(rows.split(","))));
				}
			});
		} catch (AssertionError e) {
			assertEquals(rows, Phone.rows().toString());
		}
	}

	@Test
	public void headersCollapseAndExpand() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Phone.signIn("alice01", "secret1");
		waitForRows("Friends,Carol,Bobby,Phones,+4930123456");

		Phone.moveTo("Friends");
		Phone.command(Strings.instance.getString(147));
		waitForRows("Friends,Phones,+4930123456");
		Phone.command(Strings.instance.getString(148));
		waitForRows("Friends,Carol,Bobby,Phones,+4930123456");
		Phone.moveTo("Phones");
		Phone.key(-5);
		waitForRows("Friends,Carol,Bobby,Phones");
		Phone.key(-5);
		waitForRows("Friends,Carol,Bobby,Phones,+4930123456");

		relay.disconnect("alice01");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !IMLoader.getClient().isConnected('K');
			}
		});
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return IMLoader.getClient().isConnected('K');
			}
		});
		waitForRows("Friends,Carol,Bobby,Phones,+4930123456");

		// a member removed from a collapsed group leaves the header while others remain
		Phone.moveTo("Friends");
		Phone.command(Strings.instance.getString(147));
		Phone.settle(); // collapsed before the removal
		IMLoader.getRoster().removeContact(IMLoader.getRoster().getContact(Contact2.makeKey('K', "carol03@skype.localhost")));
		waitForRows("Friends,Phones,+4930123456");
		Phone.command(Strings.instance.getString(148));
		waitForRows("Friends,Bobby,Phones,+4930123456");
	}
}
