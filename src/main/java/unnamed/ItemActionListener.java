package unnamed;

/**
 * Told by GameList and GridCanvas which item was activated.
 */
public interface ItemActionListener {
    void onItemAction(int index);
}
