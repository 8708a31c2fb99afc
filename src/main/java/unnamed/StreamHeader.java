/*
 * Reads the attributes of an incoming stream opening element and writes an outgoing one. The
 * parsing constructor keeps the URL-decoded from, id, the redirect flag, and the address and port.
 * toXml writes a stream:stream start tag with from, id, version "2.0" and a client string. The
 * client string is built whenever a StreamHeader is created and reads IMLoader's instance.
 */
package unnamed;

import core.IMLoader;

public final class StreamHeader implements XmlHandler {
	private String from;	
	public String id;		
	public boolean redirect = false;	
	public String address = "";
	public String port = "";
	private String clientInfo = "Java IM+ for Skype " + IMLoader.getInstance().getProperty("MIDlet-Version") + " "
			+ IMLoader.getInstance().platform;	
	
	/**
	 * Builds an empty header; the argument is unused.
	 */
	public StreamHeader(String to){
	}

	public StreamHeader(XmlReader xml) throws Exception	{
		final XmlEvent ev = xml.expectEvent(64, null, "stream");
		
		final Attribute to = ev.getAttribute("to");
		if (to != null) {
			// The decoded to value is not stored.
			TextCodec.urlDecode( to.value );
		}

		final Attribute from = ev.getAttribute("from");
		this.from = from == null ? null : TextCodec.urlDecode( from.value ) ;
		
		final Attribute id = ev.getAttribute("id");			
		this.id = id == null ? null : id.value;
		
		final Attribute redirect = ev.getAttribute("redirect");
		// True only when the attribute value is exactly "1".
		this.redirect = redirect != null && redirect.value.equals("1");

		final Attribute address = ev.getAttribute("address");
		// When the attribute is absent, address and port become null, replacing the "" defaults.
		this.address = address == null ? null : address.value;

		final Attribute port = ev.getAttribute("port");
		this.port = port == null ? null : port.value;		
	
		
	}	

	public final String toXml()	{
		String streamXmlString=null;
		// Write start
		final java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
		// Uses the platform default encoding, and os.toString decodes with the same default.
		final java.io.OutputStreamWriter streamWriter = new java.io.OutputStreamWriter(os);
		final XmlWriter2 xmlWriter = new XmlWriter2(streamWriter);
		final XmlNamespace streamNs=new XmlNamespace(null, "stream", "http://etherx.jabber.org/streams");
		try {
			xmlWriter.writeName(streamNs, "jabber:client", "stream:stream");

			if(from!=null){
				String login="";

				// As in Message, only the local part before the last '@' is URL-encoded.
				int pos=from.lastIndexOf('@');
				if (pos!=-1)
					login=TextCodec.urlEncode(from.substring(0,pos));
				xmlWriter.writeAttribute("from", login+from.substring(pos==-1 ? 0 : pos,from.length()));	

			}		

			if (id != null)	
				xmlWriter.writeAttribute("id", id);	
			
			xmlWriter.writeAttribute("version", "2.0");			
			xmlWriter.writeAttribute("client", clientInfo);			
			xmlWriter.closeStartTag();
			streamXmlString=os.toString();	
			os.close();
		} catch (java.io.IOException ex){
		}
		
		return streamXmlString;		
	}
	
}
