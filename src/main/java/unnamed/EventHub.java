/*
 * getInstance returns the static instance as assigned from outside; addListener appends chat
 * listeners in order.
 */
package unnamed;

import java.util.Vector;

public abstract class EventHub {
		
	public static EventHub instance;
	
	public Vector listeners=new Vector();
	
	public static boolean debugEnabled=false;
	
	public void addListener(ChatListener cl) {
		listeners.addElement(cl);
	}

	public static EventHub getInstance() {
		return instance;
	}
	
}
