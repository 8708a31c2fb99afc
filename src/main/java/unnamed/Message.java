/*
 * Holds one chat message and converts it both ways. The parsing constructor reads a message
 * element from an XmlReader: the URL-decoded to/from, id, type and text attributes, then children
 * such as x (invite, voicemail and call flags), body, text, subject, thread, and html, which is
 * skipped. toXml writes the fields back, including answer/reject/voicemail events set through the
 * public flags and setVoicemail, and returns a UTF-8 string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class Message implements XmlHandler {
	public String type;
	private String thread;
	public String from;
	private String inviteFrom;
	public String id;		
	public String to;
	public String subject="";		
	public String body;	
	
	public String voicemailUrl;
	public String text;
	private String reason;			
	
	public boolean incomingCallMissed = false;
	public boolean incomingCall = false;
	public boolean hasVoicemail = false;
	public boolean account = false;
	
	public boolean answerCall=false;
	public boolean rejectCall=false;
	
	private boolean voicemailEnabled = false;
	/**
	 * 0 makes toXml write an email voicemail target and 1 an http target.
	 */
	private int voicemailType = -1; //0=e-mail	,1=http
	
	public boolean callForwarding = false;

	/**
	 * Each outgoing message gets a fresh id from IdGenerator.
	 */
	public Message(){id = IdGenerator.generateId();}
	
	public Message(XmlReader stanza) throws Exception {
		final XmlEvent ev = stanza.readElement(64, null, "message");
		
		final XmlEvent to = ev.getAttribute("to");
		this.to = to == null ? null : Algorithms.urlDecode( to.value ) ;		
		
		final XmlEvent from = ev.getAttribute("from");
		this.from = from == null ? null : Algorithms.urlDecode( from.value ) ;		
		
		final XmlEvent id = ev.getAttribute("id");
		this.id = id == null ? null : id.value;
		
		final XmlEvent type = ev.getAttribute("type");
		this.type = type == null ? null : type.value;
		
		 // The text attribute can later be replaced by a text child element.
		 this.text = (ev.getAttribute("text") == null ? null :  ev.getAttribute("text").value);
			 
		// Reads children until the closing message tag; events of other types are skipped, and
		// unknown child names are passed over one event at a time.
		while (! stanza.isEndTag(16, null, "message") ) {
			final XmlEvent childEv = stanza.next();
			if (childEv.type == 64) {				
				if (childEv.getName().equals("x"))	{
					
					while (!stanza.isEndTag(16, null, "x"))	{						
						XmlEvent childEvent = stanza.next();
						
						if (childEvent.type == 64) {
							// Only an invite child fills inviteFrom and reason, which toXml later
							// uses to write an invite.
							if (childEvent.getName().equals("invite")) {
								final XmlEvent inviter = childEvent.getAttribute("from");
								this.inviteFrom = inviter == null ? null : Algorithms.urlDecode( inviter.value ) ;								    
								// childEvent keeps the last event read here for the checks below
								while (!stanza.isEndTag(16, null, "invite"))	{
									childEvent =  stanza.next();
									if ((childEvent.type == 64) && (childEvent.getName().equals("reason"))){
										childEvent = stanza.nextData();									    
										if (childEvent.type== 128)
											reason  = childEvent.text;
										else
											reason = "";
									}
								}							
								stanza.readElement(16, null, "invite");								
							}
							
							if (childEvent.getName().equals("to_voicemail")) {
								this.hasVoicemail = true;
								final XmlEvent url = childEvent.getAttribute("url");
								this.voicemailUrl = (url == null ? null : url.value);
								stanza.readElement(16, null, "to_voicemail");
							}							
							
							
							if (childEvent.getName().equals("incoming_call_missed"))
								incomingCallMissed = true;
							
							if (childEvent.getName().equals("incoming_call"))
								incomingCall = true;
							
							if (childEvent.getName().equals("account"))
								account = true;
							
							if (childEvent.getName().equals("call_forwarding"))
								callForwarding = true;							
						}
											
					}																						
					stanza.readElement(16, null, "x");
				}
				
				else if (childEv.getName().equals("body")) {
					// The body is decoded with Algorithms.decodeText when nextData yields type
					// 128; otherwise it becomes "".
					final XmlEvent body = stanza.nextData();		
					if (body.type==128){
						this.body = Algorithms.decodeText(body.text);
					}else{
						this.body = "";
					}
				} 
				else if (childEv.getName().equals("text")) {		
						final XmlEvent textEvent = stanza.nextData();
						if (textEvent.type== 128)
							this.text  = Algorithms.decodeText(textEvent.text);
						else
							this.text="";					
				}	
				else if (childEv.getName().equals("subject") ) {
					// Unlike body and text, the subject is stored without decodeText.
					final XmlEvent sub = stanza.nextData();							
					if (sub.type == 128)						
						subject  = sub.text;
					else
						this.subject = "";
				}
				else if (childEv.getName().equals("html") ) {
					// Everything inside html is read and dropped, so only the plain body is kept.
					while (!stanza.isEndTag(16, null, "html")) {
						stanza.next();
					}
					stanza.readElement(16, null, "html");					
				}
				
				else if (childEv.getName().equals("thread") ) {	
						final XmlEvent threadEvent = stanza.nextData();
						if (threadEvent.type== 128)
							thread  = threadEvent.text;
						else
							thread = "";
				}
			}			
		}				
		// Consumes the closing message tag so the reader is positioned after this stanza.
		stanza.readElement(16, null, "message");	
	}
	
	/**
	 * Only takes effect in toXml, which adds a to_voicemail event when enabled is true.
	 */
	public final void setVoicemail(boolean enabled, int type){
		voicemailEnabled = enabled;
		voicemailType = type;		
	}
	
	/**
	 * Returns null if an IOException occurs, for example if UTF-8 is unsupported.
	 */
	public final String toXml() {
		String xml = null;
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		try {
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			XmlWriter2 xmlWriter=new XmlWriter2(writer);
			xmlWriter.startElement("message");
					
			//Write To and From attributes
		
			String login="";
			if(to!=null){
				// Only the part before the last '@' is URL-encoded. For example, "a b@host"
				// becomes the encoded "a b" plus "@host". Without an '@' the whole value is
				// written unencoded.
				int pos=to.lastIndexOf('@');
				if (pos!=-1)
					login=Algorithms.urlEncode(to.substring(0,pos));
				xmlWriter.writeAttribute("to", login+to.substring(pos == -1 ? 0 : pos,to.length()));	
			}
			login="";
			if(from!=null){
				int pos=from.lastIndexOf('@');
				if (pos!=-1)
					login=Algorithms.urlEncode(from.substring(0,pos));
				xmlWriter.writeAttribute("from", login+from.substring(pos == -1 ? 0 : pos,from.length()));	
			}

		if (id != null)	
			xmlWriter.writeAttribute("id", id);
		
		if (type != null)
			xmlWriter.writeAttribute("type", type);	
		
		xmlWriter.closeStartTag();
		
		// Only a message built by the parsing constructor with an invite has inviteFrom, so a
		// default-constructed message never writes this block.
		if(inviteFrom!=null){
			if(!inviteFrom.equals("")){
				xmlWriter.startElement("x");
				xmlWriter.writeAttribute("xmlns","http://jabber.org/protocol/muc#user");
				xmlWriter.closeStartTag();
				
				xmlWriter.startElement("invite");
				
				login="";
				int pos=inviteFrom.lastIndexOf('@');
				if (pos!=-1)
					login=Algorithms.urlEncode(inviteFrom.substring(0,pos));
				
				xmlWriter.writeAttribute("to", login+inviteFrom.substring(pos == -1 ? 0 : pos,inviteFrom.length()));	
				xmlWriter.closeStartTag();
												
				if(reason!=null){
					xmlWriter.startElement("reason");
					// An empty reason writes the element without text.
					if (!reason.equals("")){
						xmlWriter.closeStartTag();
						xmlWriter.writeText(Algorithms.encodeText(reason));	
					}
					xmlWriter.endElement();
				}
				
				xmlWriter.endElement();
				xmlWriter.endElement();
			}
		}
		
		
		// The event block appears only when at least one of the three flags is set.
		if ((rejectCall)||(answerCall)||(voicemailEnabled)){
			xmlWriter.startElement("x");
			xmlWriter.writeAttribute("xmlns","jabber:x:event");
			xmlWriter.closeStartTag();
				if (answerCall){  
					xmlWriter.startElement("answer_call");				
					xmlWriter.endElement();
				}
				if (rejectCall){
					xmlWriter.startElement("reject_call");				
					xmlWriter.endElement();	
				}
				if (voicemailEnabled){
					if (voicemailType==1){							
						xmlWriter.startElement("to_voicemail type=\"http\"");
					}else if (voicemailType==0){
						// The email is escaped with flag 1, so double quotes become &quot; inside
						// the attribute.
						xmlWriter.startElement("to_voicemail type=\"email\" email=\""+ XmlEscaper.escapeXml(String.valueOf(Settings.getEmail()), 1) + "\"");	
					}
					xmlWriter.endElement();
				}
			xmlWriter.endElement();			
		}
		
		// subject starts as "", so a subject element is written unless it is set to null.
		if (subject != null) {
			xmlWriter.startElement("subject");
			if (!subject.equals("")){
				xmlWriter.closeStartTag();
				xmlWriter.writeText(Algorithms.encodeText(subject));	
			}
			xmlWriter.endElement();			
		}
				
		if (thread != null) {
			xmlWriter.startElement("thread");
			if (!thread.equals("")){
				xmlWriter.closeStartTag();
				xmlWriter.writeText(thread);	
			}
			xmlWriter.endElement();			
		}
			
		
	
		// Write the body
		if(body!=null){		
		
			// Overwrites the body field with its encoded form before writing it.
			body = Algorithms.encodeText(body);
			xmlWriter.startElement("body");
			if (!body.equals("")){
				xmlWriter.closeStartTag();
				xmlWriter.writeText(body);
			}
			xmlWriter.endElement();			
		}
	
		
		xmlWriter.endElement();
		// Decodes with the same charset that the writer used.
		xml = new String(os.toByteArray(), "UTF-8");
		os.close();
		} catch (IOException ex)	{
		}
		return xml;	
	}
}
