/*
 * Declares callbacks for contact changes, connection, sign-in and sign-out, messages sent and
 * received, call status, incoming calls and notices. Each one is an empty method, so a caller can
 * invoke any of them whether or not a subclass overrides it.
 */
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

    public void onMessageReceived(ItemList message)
    {

    }

    public void onMessageSent(ItemList message)
    {

    }

    public void onSignedIn(char type, byte presence)
    {
    }

    public void showSignedOut(char type, String text)
    {
    }

    public void forgetCollapsedGroups(char type)
    {
    }

    public void removeContact(String status)
    {
    }

    public void showCallStatus(String str)
    {
    }

    public void showIncomingCall(String fromUser)
    {
    }

    public void showMessage(String msg, boolean error)
    {
    }
}
