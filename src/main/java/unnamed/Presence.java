package unnamed;

/**
 * Subclasses give one presence state a numeric code and a name.
 */
public abstract class Presence implements XmlHandler {
        public abstract int getCode();
        public abstract String getName();
}
