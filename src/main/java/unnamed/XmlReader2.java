/*
 * Abstract event reader whose subclasses supply nextEvent and peekEvent; the final helpers peek
 * first, then test, consume or skip events.
 */
package unnamed;

import java.io.IOException;

public abstract class XmlReader2 {
	public boolean active = true;

	/**
	 * Consumes the event only on a match; otherwise the event stays unread and its position goes
	 * into the ParseException.
	 */
	public final XmlEvent expectEvent(int type, String namespace, String name)
			throws IOException {
		if (matchesEvent(type, namespace, name))
			return nextEvent();
		else
			throw new ParseException(
					"unexpected: "
							+ peekEvent(), null, peekEvent().position, -1);
	}

	public final boolean matchesEvent(int type, String namespace, String name)
			throws IOException {
		XmlEvent event = peekEvent();
		// A null namespace or name acts as a wildcard.
		return (event.type == type && (namespace == null || namespace
				.equals(event.getNamespace())) && (name == null || name
				.equals(event.getName())));
	}

	public abstract XmlEvent nextEvent() throws IOException;

	public abstract XmlEvent peekEvent() throws IOException;

	public final void skipIgnorable() throws IOException {
		int type;
		while ((type = peekEvent().type) == 1
				|| type == 2
				|| type == 32
				|| type == 256)
			nextEvent();
	}
}
