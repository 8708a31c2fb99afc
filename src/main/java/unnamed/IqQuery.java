package unnamed;

/**
 * The query child of an iq stanza. Subclasses give its kind as a numeric code and write it with toXml.
 */
public abstract class IqQuery implements XmlHandler {
        public abstract int getCode();
        public abstract String toXml();
}
