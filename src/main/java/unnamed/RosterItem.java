package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A roster entry read from an item element; getTitle writes it back as one.
 */
public class RosterItem implements Titled{
	/**
	 * The groups the contact belongs to
	 */
	private Vector groups = new Vector();

	/**
	 * JID address of the contact
	 */
	private String jid;

	/**
	 * The name of contact. If nickname does not exist it might be a null.
	 */
	private String nickname;

	/**
	 * The ask attribute
	 */
	private String ask;

	/**
	 * The status of subscription
	 */
	private String subscription;

	/**
	 * Create roster item for setting roster
	 */
	public RosterItem(SkypeAddress skypeId, String nickname, Vector groups) {
		// skypeId must be non-null. A non-null groups vector is stored by reference; null keeps
		// the empty vector.
		this.jid = skypeId.getAddress();
		this.nickname = nickname;
		if (groups != null) {
			this.groups = groups;
		}
	}

	/**
	 * Create roster item from a parsed item element
	 */
	public RosterItem(XmlReader reader) throws Exception {
		// Each missing attribute leaves its field null. The JID is URL-decoded, and the name is
		// converted and XML-unescaped.
		ParseEvent pe = reader.expectElement(64, null, "item");
		this.jid = (pe.findElementByName("jid") == null) ? null : StringUtil.urlDecode(pe.findElementByName("jid").getValue());
		this.nickname = (pe.findElementByName("name") == null) ? null : StringUtil.unescapeXml(StringUtil.toUtf8(pe.findElementByName("name").getValue()));
		this.ask = (pe.findElementByName("ask") == null) ? null : pe.findElementByName("ask").getValue();
		this.subscription = (pe.findElementByName("subscription") == null) ? null : pe.findElementByName("subscription").getValue();
		// Consumes events up to the closing item tag. A group child is kept only when its next
		// content event is text; everything else is skipped.
		while (!reader.atEnd(16, null, "item")) {
			ParseEvent event = reader.nextEvent();
			if (event.getType() == 64 && event.getName().equals("group")) {
				ParseEvent data = reader.nextContentEvent();
				if (data.getType() == 128) {
					this.groups.addElement(StringUtil.toUtf8(data.getText()));
				}
			}
		}
		// Consumes the closing item tag itself.
		reader.expectElement(16, null, "item");
	}

	/**
	 * Get the group list of contact
	 * 
	 * @return the Vector of a group list
	 */
	public Vector getGroups() {
		// Returns the live vector, so changes made by callers affect this item.
		return this.groups;
	}

	/**
	 * Get JID of this contact
	 * 
	 * @return a String of JID
	 */
	public String getJid() {
		return this.jid;
	}

	/**
	 * Get a nickname of contact
	 * 
	 * @return the String of name or null if it does not exist
	 */
	public String getNickname() {
		return this.nickname;
	}

	/**
	 * Get a status of subscription
	 */
	public String getSubscription() {
		return this.subscription;
	}

	/**
	 * Set a status of subscription
	 */
	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	/**
	 * Serializes this item as an XML item element.
	 */
	public String getTitle() {
		// Stays null if writing throws an IOException.
		String result = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			OutputStreamWriter writer = new OutputStreamWriter(bout, "UTF-8");
			XmlWriter xml = new XmlWriter(writer);
			xml.startElement(null, "item");
			if (this.jid != null) {
				String localname = "";
				// Only the part before the last '@' is URL-encoded. Example: "a b@host" becomes
				// the encoded "a b" followed by "@host".
				int pos = this.jid.lastIndexOf('@');
				if (pos != -1) {
					localname = StringUtil.urlEncode(this.jid.substring(0, pos));
				}
				xml.writeAttribute("jid", localname + this.jid.substring(pos == -1 ? 0 : pos, this.jid.length()));
			}
			if (this.nickname != null) {
				xml.writeAttribute("name", StringUtil.escapeXml(this.nickname));
			}
			if (this.ask != null) {
				xml.writeAttribute("ask", this.ask);
			}
			if (this.subscription != null) {
				xml.writeAttribute("subscription", this.subscription);
			}
			xml.closeStartTag();
			if (!this.groups.isEmpty()) {
				for (Enumeration iter = this.groups.elements(); iter.hasMoreElements();) {
					String group = (String) iter.nextElement();
					// Empty group names are dropped from the output.
					if (!group.equals("")) {
						xml.startElement("group");
						xml.closeStartTag();
						xml.writeText(group);
						xml.endElement();
					}
				}
			}
			xml.endElement();
			result = new String(bout.toByteArray(), "UTF-8");
			bout.close();
		} catch (IOException e) {
		}
		return result;
	}
}
