package unnamed;

import core.IMLoader;


/**
 * A contact is identified by its transport type together with its id.
 */
public final class Contact2 {

	/**
	* <p>Latest status code </p>
	*/
	public byte status;

	/**
	* <p>Transport type</p>
	*/
	public char trType;
	
	/**
	* <p>Displayable nickname </p>
	*/
	public String nickname;
	
	/**
	* <p>User id</p>
	*/
	public String contactId;

	public String note;
	public String connectionName = "Undefined";
	public String comment;
	public String draft = "";

	/**
	* <p>Construct a contact</p>
	* @param trType
	* @param id
	* @param nickname
	* @param status
	* @param added
	*/
	public Contact2(char trType, String id, String nickname, byte status, boolean added) {
		this.trType = trType;
		this.contactId = id;
		this.nickname = nickname;
		this.status = status;
		this.comment = "";
	}

	/**
	* <p>Create a key out of transport type and contact id</p>
	*/
	public static String makeKey(char trType, String id) {
		StringBuffer sb = new StringBuffer();
		sb.append("tr=").append(trType).append(";id=").append(id);
		return sb.toString();
	}

	/**
	* <p>Convert contact into string format</p>
	*/
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[ID: ").append(contactId);
		sb.append(", Nick: ").append(nickname);
		sb.append(", Status: ").append(status);
		sb.append(", trType: ").append(trType);
		sb.append("]");
		return sb.toString();
	}

	/**
	* <p>Return true, if id and transport is equal</p>
	*/
	public final boolean equals(Object other) {
		Contact2 c2 = (Contact2) other;
		if (c2.trType == this.trType &&  c2.contactId.equals(this.contactId))
				return true;
		return false;
	}

	/**
	* <p>Return the key of this contact</p>
	*/
	public final String getKey() {
		StringBuffer sb = new StringBuffer();
		sb.append("tr=").append(trType).append(";id=").append(contactId);
		return sb.toString();
	}


	/**
	* Convert type number into type text
	* @param cType type number
	* @return The default text for unknown numbers, else the type text
	*/
	public static String getTypeName(int cType) {
		switch(cType) {
			case 1:
				return ResourceStrings.getString(2);
			case 2:
				return "Chat";
			case 3:
				return ResourceStrings.getString(3);
			case 4:
				return ResourceStrings.getString(5);
			case 5:
				return ResourceStrings.getString(4);
			case 6:
				return ResourceStrings.getString(6);
			case 8:
				return "Conference";
			case 9:
				return "Call forwarding";
			case 10:
				return "SkypeOut contact";
			case 11:
				return "Phone number";
		}
		return ResourceStrings.getString(7);
	}


	/**
	* Convert status code into status name
	* @param status status definition
	* @return "OFL" for unknown codes
	*/
	public static String getStatusAbbrev(byte status) {
		switch(status) {
			case 1:
				return "ONL";
			case 2:
				return "CHAT";
			case 3:
				return "AWY";
			case 4:
				return "N/A";
			case 5:
				return "DND";
			case 6:
				return "INV";
			case 7:
				return "OFL";
			case 9:
				return "FWD";
			case 10:
				return "SOUT";
			case 11:
				return "PHN";
		}
		return "OFL";
	}

	/**
	* Return true, if this contact is already stored
	*/
	public final boolean isStored() {
		return IMLoader.getRoster().contains(this);
	}

	/**
	* Return true, if this contact is marked; nothing marks a contact
	*/
	public final boolean isMarked() {
		return false;
	}
}
