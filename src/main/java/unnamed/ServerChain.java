/*
 * Validates an ordered chain of server configurations in which every entry before the last is a
 * proxy and the last is a file server, throwing code 76 with a message for the first rule broken.
 */
package unnamed;

public class ServerChain
{

    public ServerChain(ConfigNode servers[])
    {
        this.servers = servers;
    }

    public void validateChain()
        throws CodedException2
    {
        checkChain(servers);
    }

    private static void checkChain(ConfigNode chain[])
        throws CodedException2
    {
        if(chain.length == 0)
            throw new CodedException2(76, "Invalid empty chain");
        if(log.isDebugEnabled())
            for(int x = 0; x < chain.length; x++)
                log.debug((new StringBuffer("chain: ")).append(x).append(" ").append(ConfigNode.typeName(chain[x].getType())).toString());

        // At most one plain HTTP proxy may appear anywhere in the prefix; the count is checked
        // inside the loop, so a second one fails at its own index. A one-entry chain skips this
        // loop.
        int proxies = 0;
        for(int x = 0; x < chain.length - 1; x++)
        {
            if(!isProxy(chain[x]))
                throw new CodedException2(76, (new StringBuffer("Invalid server at ")).append(x).append(" [0..").append(chain.length - 1).append("]").toString());
            if(chain[x].getType().byteValue() == ConfigNode.TYPE_HTTP_PROXY.byteValue())
                proxies++;
            if(proxies > 1)
                throw new CodedException2(76, "Only one pure HTTP proxy allowed directly before WEBDAV server.");
        }

        if(!isFileServer(chain[chain.length - 1]))
            throw new CodedException2(76, "Last server in chain has to be file server.");
        // With an HTTP proxy the target must be WebDAV with USE_SSL not set to "1"; for example
        // SOCKS5, HTTP proxy, WebDAV passes, while the same chain ending in SFTP fails.
        if(proxies == 1)
        {
            if(chain[chain.length - 1].getType().byteValue() != ConfigNode.TYPE_WEBDAV.byteValue())
                throw new CodedException2(76, "Pure HTTP proxy has to be placed directly before WebDAV file server.  Consider the use of a HTTPS proxy.");
            if("1".equals(chain[chain.length - 1].get(ConfigNode.USE_SSL)))
                throw new CodedException2(76, "The target host is configured to use SSL/TLS encryption, but that is not possible with a pure HTTP proxy.  Use HTTPS proxy instead.");
        }
    }

    /**
     * Five proxy types count: HTTP, HTTPS, TLS, SOCKS4 and SOCKS5.
     */
    private static boolean isProxy(ConfigNode svr)
    {
        byte type = svr.getType();
        return type == ConfigNode.TYPE_HTTP_PROXY.byteValue() || type == ConfigNode.TYPE_SOCKS4.byteValue() || type == ConfigNode.TYPE_HTTPS_PROXY.byteValue() || type == ConfigNode.TYPE_SOCKS5.byteValue() || type == ConfigNode.TYPE_TLS_PROXY.byteValue();
    }

    /**
     * FTP, SFTP, SSH, WebDAV and local servers may end a chain.
     */
    private static boolean isFileServer(ConfigNode svr)
    {
        byte type = svr.getType();
        return type == ConfigNode.TYPE_FTP.byteValue() || type == ConfigNode.TYPE_SFTP.byteValue() || type == ConfigNode.TYPE_SSH.byteValue() || type == ConfigNode.TYPE_WEBDAV.byteValue() || type == ConfigNode.TYPE_LOCAL.byteValue();
    }

    private final ConfigNode servers[];
    private static final Logger log;

    static 
    {
        log = Logger.getLogger(ServerChain.class);
    }
}
