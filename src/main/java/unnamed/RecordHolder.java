package unnamed;

/**
 * Mutable holder for one string, reused between reads.
 */
public final class RecordHolder {
    public String text;

    private RecordHolder() {
    }

    /**
     * The argument is ignored; callers pass null.
     */
    public RecordHolder(Object marker) {
    	this();
    }
}
