package unnamed;

/**
 * Receives client events. Every method does nothing by default.
 */
public class MessageListener {

    /**
     * Called when the client connects.
     */
    public void onConnect() {
    }

    /**
     * Called when an error is reported.
     *
     * @param error Error message
     */
    public void onError(String error) {
    }

    /**
     * Called when a contact is added to the contact list.
     *
     * @param c New contact
     */
    public void onContactAdded(Contact2 c) {
    }

    /**
     * Called when a contact changes.
     *
     * @param c Changed contact
     */
    public void onContactChanged(Contact2 c) {
    }

    /**
     * Called when a request is added.
     *
     * @param request The request
     */
    public void onRequestAdded(ItemList request) {
    }

    /**
     * Called when a request is removed.
     *
     * @param request The request
     */
    public void onRequestRemoved(ItemList request) {
    }

    /**
     * Called when status of a contact is changed.
     *
     * @param c         Whose status has changed
     * @param lastState Status of the contact before the change
     */
    public void onStatusChanged(Contact2 c, byte lastState) {
    }

    /**
     * Called when the note of a contact changes.
     *
     * @param contact Whose note changed
     * @param newNote The new note
     */
    public void onContactNoteChanged(Contact2 contact, String newNote) {
    }

    /**
     * Called when a message is to be shown to the user.
     *
     * @param message Message to be shown to the user.
     */
    public void onMessage(String message) {
    }

    /**
     * Called when the connection is lost.
     */
    public void onDisconnect() {
    }

    /**
     * Called when a notice is received.
     *
     * @param notice Notice text.
     */
    public void onNotice(String notice) {
    }

    /**
     * Called when a message is received in a channel.
     *
     * @param id      Id of the channel that message is received
     * @param message Message itself
     */
    public void onChannelMessage(String id, String message) {
    }

    /**
     * Called when topic of the current channel is changed.
     *
     * @param newTopic New topic
     */
    public void onTopicChanged(String newTopic) {
    }

    /**
     * Called when a warning is received.
     *
     * @param warning Warning text.
     */
    public void onWarning(String warning) {
    }

    /**
     * Called when a channel is joined.
     *
     * @param id   Id of the channel joined.
     * @param name Name of the channel.
     */
    public void onRoomJoined(String id, String name) {
    }

}
