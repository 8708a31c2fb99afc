package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Message stanza, built by ChatClient and written with toXml, or parsed from the server.
 * Written (attributes only when set; the part of to before the last '@' is URL-encoded, the body
 * XML-escaped; a new message gets an id "JBB_n"):
 *   chat:   <message to="bob@skype.localhost" id="JBB_3" type="chat"><body>TEXT</body></message>
 *   sms:    <message to="+4912345@skype.localhost" id="sms1" type="sms"><body>TEXT</body></message>
 *   answer: <message id="JBB_4"><x xmlns="jabber:x:event"><answer_call/></x>[<body>..</body>]</message>
 *   reject: <message id="JBB_5"><x xmlns="jabber:x:event"><reject_call/></x></message>
 *   flag:   <message><x xmlns="jabber:x:event"><to_voicemail type="http"/></x></message>
 *           (setFlag(true, 1); setFlag(true, 0) gives type="email" email="..." instead)
 * Read: attributes from, to, id, type; children <body>, <subject> (title), <status>,
 * <error>[<text>]TEXT[</text>]</error> (errorText), <thread>, and
 * <x xmlns="jabber:x:event"> with any of <info/>, <warning/>, <dialog/>, <removal/>, <block/>
 * setting isInfo, isWarning, isDialog, isRemoval, isBlock. from defaults to "", status to "".
 */
public final class OutgoingMessage implements XmlHandler {
	public String to;
	public String from = "";
	public String id;
	public String type;
	public String thread;
	public String body;
	public String title;
	public String status = "";
	public String errorText;

	public boolean textSignal = false;
	public boolean emptySignal = false;
	private boolean flagEnabled = false;
	private int flagType = -1; // 0 = e-mail, 1 = http

	public boolean isInfo = false;
	public boolean isWarning = false;
	public boolean isDialog = false;
	public boolean isRemoval = false;
	public boolean isBlock = false;

	public OutgoingMessage() {
		id = IdGenerator.nextBbId();
	}

	public OutgoingMessage(XmlReader reader) throws Exception {
		XmlEvent event = reader.expectEvent(64, null, "message");
		to = event.getAttribute("to") == null ? null : TextCodec.urlDecode(event.getAttribute("to").value);
		from = event.getAttribute("from") == null ? "" : TextCodec.urlDecode(event.getAttribute("from").value);
		id = event.getAttribute("id") == null ? null : event.getAttribute("id").value;
		type = event.getAttribute("type") == null ? null : event.getAttribute("type").value;
		// Text is read with peekEvent and consumed by the next pass, as in PresenceInfo.
		while (!reader.matchesEvent(16, null, "message")) {
			event = reader.nextEvent();
			if (event.type != 64)
				continue;
			String name = event.getName();
			if (name.equals("x")) {
				while (!reader.matchesEvent(16, null, "x")) {
					if ((event = reader.nextEvent()).type != 64)
						continue;
					if (event.getName().equals("info"))
						isInfo = true;
					else if (event.getName().equals("warning"))
						isWarning = true;
					else if (event.getName().equals("dialog"))
						isDialog = true;
					else if (event.getName().equals("removal"))
						isRemoval = true;
					else if (event.getName().equals("block"))
						isBlock = true;
				}
			} else if (name.equals("error")) {
				while (!reader.matchesEvent(16, null, "error")) {
					if ((event = reader.nextEvent()).type == 128)
						errorText = TextCodec.toUtf8(event.text);
				}
			} else if (reader.peekEvent().type == 128) {
				String text = TextCodec.toUtf8(reader.peekEvent().text);
				if (name.equals("body"))
					body = text;
				else if (name.equals("subject"))
					title = text;
				else if (name.equals("status"))
					status = text;
				else if (name.equals("thread"))
					thread = text;
			} else if (name.equals("body")) {
				body = "";
			}
		}
		reader.expectEvent(16, null, "message");
	}

	/**
	 * Voice-mail forwarding flag: type 1 forwards by http, type 0 by e-mail.
	 */
	public final void setFlag(boolean enabled, int type) {
		flagEnabled = enabled;
		flagType = type;
	}

	/**
	 * Returns null if writing throws IOException.
	 */
	public final String toXml() {
		String xml = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			XmlWriter2 writer = new XmlWriter2(new OutputStreamWriter(stream, "UTF-8"));
			writer.writeLocalName("message");
			if (to != null) {
				int at = to.lastIndexOf('@');
				writer.writeAttribute("to", at == -1 ? to : TextCodec.urlEncode(to.substring(0, at)) + to.substring(at));
			}
			if (id != null)
				writer.writeAttribute("id", id);
			if (type != null)
				writer.writeAttribute("type", type);
			writer.closeStartTag();
			if (textSignal || emptySignal || flagEnabled) {
				writer.writeNamespacedName("jabber:x:event", "x");
				writer.closeStartTag();
				if (textSignal) {
					writer.writeLocalName("answer_call");
					writer.endElement();
				}
				if (emptySignal) {
					writer.writeLocalName("reject_call");
					writer.endElement();
				}
				if (flagEnabled && (flagType == 0 || flagType == 1)) {
					writer.writeLocalName("to_voicemail");
					writer.writeAttribute("type", flagType == 1 ? "http" : "email");
					if (flagType == 0)
						writer.writeAttribute("email", TextCodec.escapeXml(String.valueOf(Settings.getEmail())));
					writer.endElement();
				}
				writer.endElement();
			}
			if (thread != null) {
				writer.writeLocalName("thread");
				writer.closeStartTag();
				writer.write(TextCodec.escapeXml(thread));
				writer.endElement();
			}
			if (body != null) {
				writer.writeLocalName("body");
				writer.closeStartTag();
				writer.write(TextCodec.escapeXml(body));
				writer.endElement();
			}
			writer.endElement();
			xml = new String(stream.toByteArray(), "UTF-8");
		} catch (IOException e) {
		}
		return xml;
	}
}
