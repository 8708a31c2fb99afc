package unnamed;

public final class ContactAddress {

    public String account;
    private String service;
    private String host;

    private ContactAddress(String account, String service, String host, String display) {
        this.account = account;
        this.service = service;
        this.host = host;
    }

    public ContactAddress(String contactId) {
        int accountInd = contactId.lastIndexOf('@');
        int serviceInd = contactId.indexOf('.', accountInd);
        int hostInd = contactId.indexOf('/', serviceInd);

        String _account = contactId.substring(0, accountInd);
        String _service = contactId.substring(accountInd + 1,
                serviceInd);
        String _host = "";
        String _display = "";
        if (hostInd != -1) {
            _host = contactId.substring(serviceInd + 1, hostInd);
            _display = contactId.substring(hostInd + 1);
        } else {
            _host = contactId.substring(serviceInd + 1);
        }
        this.account = _account;
        this.service = _service;
        this.host = _host;
    }

    public final static ContactAddress create(String account, String display) {
        String service = "skype";
        String host = display;
        if (display.equals("")) {
            host = "localhost";
        }
        return new ContactAddress(account, service, host, "IM+Skype");
    }

    public final String address() {
        return (new StringBuffer()).append(account).append(
                '@').append(service).append('.').append(host).
                toString();
    }
}
