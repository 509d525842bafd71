/*
 * Base for user authentication methods: init copies the connection, its transport and the user
 * name from the session context, keeps the config node for subclasses, and always returns true.
 */
package unnamed;

public abstract class UserAuth
{
    protected ChannelRequest connection;
    protected Transport transport;
    protected String user;
    protected ConfigNode node;
    
    public boolean init(final SessionContext ctx, final LoginInfo info, final ConfigNode node) throws Exception {
        this.connection = ctx.connection;
        this.transport = this.connection.getTransport();
        this.user = ctx.getUser();
        this.node = node;
        return true;
    }
}
