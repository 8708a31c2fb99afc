package unnamed;

public class SkypeAddress {
    private String user;
    private String service;
    private String host;
    private String resource;

    public SkypeAddress(String user, String service, String host, String resource) {
        this.user = user;
        this.service = service;
        this.host = host;
        this.resource = resource;
    }

    public SkypeAddress(String address) {
        //find the last occurence of @, the first . after it and the first / after that
        int atpos = address.lastIndexOf('@');
        int domainpos = address.indexOf('.', atpos);
        int slashpos = address.indexOf('/', domainpos);

        String uuser, uservice, uhost, uresource;
        uuser = address.substring(0, atpos);
        uservice = address.substring(atpos + 1, domainpos);
        if (slashpos != -1) {
            uhost = address.substring(domainpos + 1, slashpos);
            uresource = address.substring(slashpos + 1);
        } else {
            uhost = address.substring(domainpos + 1);
            uresource = "";
        }

        this.user = uuser;
        this.service = uservice;
        this.host = uhost;
        this.resource = uresource;
    }

    /**
     * An empty host becomes "localhost". The service and resource are fixed strings.
     */
    public static SkypeAddress forAccount(String user, String host) {
        String service="skype";
        String resolvedUser = user;
        String resolvedHost = host;

        if (host.equals("")) {
            resolvedHost = "localhost";
        }

        return new SkypeAddress(resolvedUser, service, resolvedHost, "IM+Skype");
    }

    public String getAddress() {
        return user + '@' + service + '.' + host;
    }

    public String getUser() {
        return user;
    }

}
