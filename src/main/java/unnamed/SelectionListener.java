package unnamed;

/**
 * Told by ImageList which item FIRE selected.
 */
public interface SelectionListener {
    void onSelect(int index);
}
