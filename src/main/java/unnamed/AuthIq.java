package unnamed;

import core.IMLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.microedition.lcdui.AlertType;

public final class AuthIq
extends IqQuery {
    public String username;
    public String password;
    public String phoneNumber;
    private String resource;
    private String loginName;
    private String imPort;
    private String imTransport;
    public String authentication;
    private String proxyName;
    private String proxyPort;
    private boolean callForwarding = false;
    public String accountType;
    public String license;
    public String imei;
    public String product;
    public String version;
    public String device;
    public String addon;
    public String clientVersion;
    public String instanceCode;
    public String checksum;
    public String key;
    public String seed;
    private boolean sendCallStatuses = true;

    public AuthIq() {
    }

    public AuthIq(XmlReader xmlReader) throws Exception {
        xmlReader.expectEvent(64, "jabber:iq:auth", "query");
        while (!xmlReader.matchesEvent(16, "jabber:iq:auth", "query")) {
            XmlEvent xmlEvent;
            if ((xmlEvent = xmlReader.nextEvent()).type != 64) continue;
            if (xmlEvent.getName().equals("username")) {
                if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                    this.username = xmlEvent.text;
                    continue;
                }
                this.username = "";
                continue;
            }
            if (xmlEvent.getName().equals("password")) {
                if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                    this.password = xmlEvent.text;
                    continue;
                }
                this.password = "";
                continue;
            }
            if (xmlEvent.getName().equals("number")) {
                if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                    this.phoneNumber = xmlEvent.text;
                    continue;
                }
                this.phoneNumber = "";
                continue;
            }
            if (xmlEvent.getName().equals("resource")) {
                if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                    this.resource = xmlEvent.text;
                    continue;
                }
                this.resource = "";
                continue;
            }
            if (xmlEvent.getName().equals("login_name")) {
                if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                    this.loginName = xmlEvent.text;
                    continue;
                }
                this.loginName = "";
                continue;
            }
            if (xmlEvent.getName().equals("im_port")) {
                if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                    this.imPort = xmlEvent.text;
                    continue;
                }
                this.imPort = "";
                continue;
            }
            if (xmlEvent.getName().equals("im_transport")) {
                if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                    this.imTransport = xmlEvent.text;
                    continue;
                }
                this.imTransport = "";
                continue;
            }
            if (!xmlEvent.getName().equals("authentication")) continue;
            if ((xmlEvent = xmlReader.nextEvent()).type == 128) {
                this.authentication = xmlEvent.text;
                continue;
            }
            this.authentication = "";
        }
        xmlReader.expectEvent(16, "jabber:iq:auth", "query");
    }

    public final void disableCallStatuses() {
        this.sendCallStatuses = false;
    }

    private static byte[] xorBlocks(byte[] block, byte[] mask) {
        byte[] result = new byte[8];
        for (int i = 0; i < block.length; ++i) {
            result[i] = (byte)(block[i] ^ mask[i]);
        }
        return result;
    }

    private byte[] encrypt(byte[] rawKey, byte[] plain) throws IOException {
        int i;
        String string = new String(plain, "ISO-8859-1");
        if ((i = string.length() % 8) != 0) {
            for (int j = 0; j < 8 - i; ++j) {
                string = new StringBuffer().append(string).append('\u0000').toString();
            }
        }
        BlockCipher blockCipher = new BlockCipher(rawKey);
        byte[] block = new byte[8];
        byte[] previous = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        byte[] result = new byte[string.length()];
        i = 0;
        // every block is XORed with the previous cipher block before encryption
        for (int k = 0; k < string.length() / 8; ++k) {
            String chunk = string.substring(k * 8, (k + 1) * 8);
            blockCipher.encryptBlock(AuthIq.xorBlocks(chunk.getBytes("ISO-8859-1"), previous), 0, block, 0);
            previous = block;
            for (int j = 0; j < block.length; ++j) {
                result[i++] = block[j];
            }
        }
        return result;
    }

    private String getEncodedPassword() {
        String string = "";
        try {
            int i;
            int j;
            if ((j = this.password.getBytes("UTF-8").length % 8) != 0) {
                for (i = 0; i < 8 - j; ++i) {
                    this.password = new StringBuffer().append(this.password).append('\u0000').toString();
                }
            }
            if (this.username.length() < 6) {
                IMLoader.getMainScreen().disconnect();
                IMLoader.showAlert("", ResourceStrings.getString(180), null, AlertType.INFO, IMLoader.unsetTimeout, new AccountForm(IMLoader.getMainScreen(), 'K'));
            } else {
                byte[] encrypted = this.encrypt(new StringBuffer().append(this.seed.substring(0, 4)).append(this.username.substring(0, 4)).toString().getBytes("UTF-8"), this.password.getBytes("UTF-8"));
                string = Encoder.encode(encrypted);
            }
        }
        catch (IOException iOException) {
            // an empty password is sent
        }
        return string;
    }

    public final String toXml() {
        String string = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(byteArrayOutputStream);
        XmlWriter2 xmlWriter2 = new XmlWriter2(outputStreamWriter);
        try {
            xmlWriter2.writeNamespacedName("jabber:iq:auth", "query");
            xmlWriter2.closeStartTag();
            if (this.license != null) {
                xmlWriter2.writeLocalName("license");
                if (!this.license.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.license);
                }
                xmlWriter2.endElement();
            }
            if (this.imei != null) {
                xmlWriter2.writeLocalName("imei");
                if (!this.imei.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.imei);
                }
                xmlWriter2.endElement();
            }
            if (this.product != null) {
                xmlWriter2.writeLocalName("product");
                if (!this.product.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.product);
                }
                xmlWriter2.endElement();
            }
            if (this.version != null) {
                xmlWriter2.writeLocalName("version");
                if (!this.version.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.version);
                }
                xmlWriter2.endElement();
            }
            if (this.device != null) {
                xmlWriter2.writeLocalName("device");
                if (!this.device.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.device);
                }
                xmlWriter2.endElement();
            }
            if (this.addon != null) {
                xmlWriter2.writeLocalName("addon");
                if (!this.addon.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.addon);
                }
                xmlWriter2.endElement();
            }
            if (this.clientVersion != null) {
                xmlWriter2.writeLocalName("cversion");
                if (!this.clientVersion.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.clientVersion);
                }
                xmlWriter2.endElement();
            }
            if (this.instanceCode != null) {
                xmlWriter2.writeLocalName("instcode");
                if (!this.instanceCode.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.instanceCode);
                }
                xmlWriter2.endElement();
            }
            if (this.checksum != null) {
                xmlWriter2.writeLocalName("checksum");
                if (!this.checksum.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.checksum);
                }
                xmlWriter2.endElement();
            }
            if (this.key != null) {
                xmlWriter2.writeLocalName("key");
                if (!this.key.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.key);
                }
                xmlWriter2.endElement();
            }
            if (this.username != null) {
                xmlWriter2.writeLocalName("username");
                if (!this.username.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.username);
                }
                xmlWriter2.endElement();
            }
            if (this.password != null) {
                xmlWriter2.writeLocalName("password");
                if (!this.password.equals("")) {
                    xmlWriter2.writeAttribute("ver", "2");
                    xmlWriter2.closeStartTag();
                    String encodedPassword = this.getEncodedPassword();
                    xmlWriter2.write(encodedPassword);
                }
                xmlWriter2.endElement();
            }
            if (this.phoneNumber != null) {
                xmlWriter2.writeLocalName("number");
                if (!this.phoneNumber.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.phoneNumber);
                }
                xmlWriter2.endElement();
            }
            if (this.accountType != null) {
                xmlWriter2.writeLocalName("account_type");
                if (!this.accountType.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.accountType);
                }
                xmlWriter2.endElement();
            }
            if (this.resource != null) {
                xmlWriter2.writeLocalName("resource");
                if (!this.resource.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.resource);
                }
                xmlWriter2.endElement();
            }
            if (this.loginName != null) {
                xmlWriter2.writeLocalName("login_name");
                if (!this.loginName.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.loginName);
                }
                xmlWriter2.endElement();
            }
            if (this.imPort != null && !this.imPort.equals("0")) {
                xmlWriter2.writeLocalName("im_port");
                if (!this.imPort.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.imPort);
                }
                xmlWriter2.endElement();
            }
            if (this.imTransport != null) {
                xmlWriter2.writeLocalName("im_transport");
                if (!this.imTransport.equals("")) {
                    xmlWriter2.closeStartTag();
                    xmlWriter2.write(this.imTransport);
                }
                xmlWriter2.endElement();
                if (this.imTransport.equals("http") || this.imTransport.equals("https")) {
                    if (this.proxyName != null && !this.proxyName.equals("")) {
                        xmlWriter2.writeLocalName("proxy_name");
                        if (!this.proxyName.equals("")) {
                            xmlWriter2.closeStartTag();
                            xmlWriter2.write(this.proxyName);
                        }
                        xmlWriter2.endElement();
                    }
                    if (this.proxyPort != null && !this.proxyPort.equals("")) {
                        xmlWriter2.writeLocalName("proxy_port");
                        if (!this.proxyPort.equals("")) {
                            xmlWriter2.closeStartTag();
                            xmlWriter2.write(this.proxyPort);
                        }
                        xmlWriter2.endElement();
                    }
                }
            }
            if (this.callForwarding) {
                xmlWriter2.writeLocalName("call_forwarding");
                xmlWriter2.endElement();
            }
            if (!this.sendCallStatuses) {
                xmlWriter2.writeLocalName("send_call_statuses");
                xmlWriter2.closeStartTag();
                xmlWriter2.write("false");
                xmlWriter2.endElement();
            }
            xmlWriter2.endElement();
            string = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();
        }
        catch (IOException iOException) {
            // the query is returned as null
        }
        return string;
    }

    public final int getCode() {
        return 1;
    }
}
