/*
 * Keeps registered MessageListener objects in a vector in the order added; getInstance returns the
 * static instance field.
 */
package unnamed;

import java.util.Vector;

public abstract class StanzaListenerHub {
    public static StanzaListenerHub instance;
    public Vector listeners = new Vector();

    public final void addListener(MessageListener eventadapter)
    {
        listeners.addElement(eventadapter);
    }

    public static StanzaListenerHub getInstance(){ return instance; }
}
