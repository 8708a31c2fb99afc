/*
 * Base parse event that carries a type code, optional text and a position that stays -1 until set.
 * Subclasses supply the name, namespace and attributes, and the lookup helpers build on
 * getAttributes.
 */
package unnamed;

import java.util.Vector;

public class XmlEvent {
    public int position = -1;
    public int type;
    public String text;
    public XmlEvent(int p_type, String txt) {
        this.type = p_type;
        this.text = txt;
    }

    public String getName() {
        return null;
    }

    /**
     * Base events have no attributes, so getAttribute, findAttribute and getAttributeCount throw
     * here unless a subclass overrides this method.
     */
    public Vector getAttributes() {
        throw new RuntimeException(
                "Method not supported for the given event type!");
    }

    public final Attribute getAttribute(final String id) {
        return findAttribute("", id);
    }

    /**
     * A null namespace matches any attribute. getAttribute instead passes a fixed namespace, so it
     * matches only attributes whose namespace equals that value.
     */
    public final Attribute findAttribute(final String namespace,
                                                final String id) {
        final Vector attributes = getAttributes();
        final int i = getAttributeCount();
        for (int j = 0; j < i; j++) {
            final Attribute attribute;
            if ((attribute = (Attribute) attributes.elementAt(j)).name
                    .equals(id)
                    && (namespace == null || namespace
                    .equals(attribute.namespace)))
                return attribute;
        }
        return null;
    }

    public final int getAttributeCount() {
        final Vector attributes;
        if ((attributes = getAttributes()) == null) {
            return 0;
        } else
            return attributes.size();
    }

    public String getNamespace() {
        return null;
    }

    public String getData() {
        return null;
    }

    public String toString() {
        return "ParseEvent type=" + type + " text='" + text
                + "'";
    }


}
