package unnamed;

/**
 * A node in a linked list of entries
 */
public final class EntryNode {

    /** The next node in the linked list */
    public EntryNode next;
    /** The namespace */
    public XmlNamespace target;
    /** The name */
    public String name;

    /**
     * Constructor
     * @param _next The next node in the list
     * @param _target The namespace
     * @param _name The name
     */
    public EntryNode(EntryNode _next, XmlNamespace _target, String _name) {
        // The arguments are stored exactly as given, with no checks, so null values are kept.
        next = _next;
        target = _target;
        name = _name;
    }
}
