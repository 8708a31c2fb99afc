/*
 * Call form that dials a chosen set of contacts through a callback number. The constructor
 * registers itself as the shared instance and fills the contacts field. The call command checks
 * and formats the number, sends it with each contact's id to ChatClient, shows the call screen,
 * and saves the number to callback history.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class CallContactsForm extends CallBackForm 
{
	/**
	 * Set by every constructor call, so getInstance returns the most recently built form.
	 */
	private static CallContactsForm instance = null;

	public Vector contacts = null;
	
	public CallContactsForm(Vector contacts) 
	{
		super();
		instance = this;
		setContacts(contacts);
		setTitle("Call Contacts");
	}


	/**
	 * Expects Contact2 elements; their nicknames are joined with ", ", so nicknames x and y give
	 * "x, y" and an empty vector gives an empty field.
	 */
	public void setContacts(Vector contacts) 
	{
		this.contacts = contacts;
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0 ; i < contacts.size() ; i++) 
		{
			sb.append((i!=0 ? ", " : "") + ((Contact2)contacts.elementAt(i)).nickname);
		}
		
		contactsField.setText(sb.toString());
	}	

	public static CallContactsForm getInstance() 
	{
		if (instance == null) 
		{
			return new CallContactsForm(new Vector());
		}
		return instance;
	}
	
	public void resetForm()
	{
		super.resetForm();
		// Index 2 is removed before index 1 so that the first delete does not shift the second
		// item.
		delete(2);
		delete(1);
	}

	public void commandAction(Command cmd, Displayable disp) 
	{
		if (cmd == callCommand) 
		{
			// Only an empty field is rejected; any other text goes on to formatting.
			if (numberField.getString().compareTo("") == 0) 
			{
				IMLoader.showAlert("Attention", "Please enter a valid phone number", null, null, -2, this);
				return;
			}
			
			String callbackNumber = CountryCodes.formatNumber(callbackCountryChoice, numberField);
			
			Vector idToCall = new Vector();
			idToCall.addElement(callbackNumber);
			
			Enumeration e = contacts.elements();
			Contact2 c = null;
			while (e.hasMoreElements()) 
			{
				c = (Contact2) e.nextElement();
				// Keeps the text before the first '@', so "a@b" sends "a"; each contactId must
				// contain '@'.
				idToCall.addElement(c.contactId.substring(0, c.contactId.indexOf('@')));
			}
			
			ChatClient.getInstance().sendVoice(idToCall);
			// A size of 2 means the number plus one contact, so that contact's nick becomes the
			// heading.
			callScreen.setHeading( (idToCall.size() == 2) ? ((Contact2)(contacts.elementAt(0))).nickname : "Conference");
			callScreen.wrapText("Calling...");
			callScreen.repaint();
			IMLoader.show(callScreen);
			// The history entry is the selected country code, a space and the number as typed.
			String item = CountryCodes.codes[callbackCountryChoice.getSelectedIndex()] + " " + numberField.getString();
			CallBackHistoryList.getInstance().addEntry(item, callbackCountryChoice, numberField);
		} else if (cmd == helpCommand) {
			IMLoader.showAlert("Help", "By default, the phone number specified in preferences is used in the \"Callback number\" field. " +
					"If you want to receive the call on another phone number enter it in the field." +
					"In some cases SkypeOut to a landline phone is generally cheaper or even free than to a mobile.You can specify any landline phone number in 'CallBack number' section", null, null, -2, this);
		} else {
			super.commandAction(cmd, disp);
		}
	}
}
