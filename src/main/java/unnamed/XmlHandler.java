package unnamed;

/**
 * Marker for the classes that read or write one kind of XML element.
 */
public interface XmlHandler {
}
