package unnamed;

/**
 * Listener with empty default handlers; subclasses override the ones they need.
 */
public class ChatListener
{
    public void onContactAdded(Contact2 contact)
    {
    }

    public void onContactRemoved(Contact2 contact)
    {
    }

    public void onContactChanged(Contact2 contact)
    {
    }

    public void onConnected()
    {

    }

    /**
     * The same ItemList type is passed for both received and sent messages.
     */
    public void onMessageReceived(ItemList message)
    {

    }

    public void onMessageSent(ItemList message)
    {

    }

    public void setPresence(char type, byte presence)
    {
    }

    public void setStatusText(char type, String text)
    {
    }

    public void clearPresence(char type)
    {
    }

    public void removeContact(String status)
    {
    }

    public void showError(String str)
    {
    }

    public void renameGroup(String fromUser)
    {
    }

    public void showMessage(String msg, boolean error)
    {
    }
}
