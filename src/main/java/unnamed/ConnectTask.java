/*
 * Opens a connection for one configured server and shows it, either as a terminal or as a file
 * browser. execute builds or reuses a file system handle, saves a time-stamped copy of the server,
 * connects, lists the start directory and posts follow-up tasks. When it is the only connection it
 * can also open a local browser beside the remote one. shutdown later stops the view, closes the
 * session factory and removes the views.
 */
package unnamed;

import java.util.Date;

public class ConnectTask extends AbstractTask
{

    public ConnectTask(SyncApplication base, ConfigNode server, AuthDialog af)
    {
        super(base);
        connectionAsked = false;
        serverConfig = server;
        context = af;
    }

    /**
     * Picks a connection name not yet taken: the host, or the local type name for local servers,
     * then name(1), name(2) and so on. Each pass scans all connections for the current candidate
     * and stops at the first free one; with "srv" and "srv(1)" open, keys goes 0, 1, 2 and
     * "srv(2)" is returned. If only "srv(1)" exists, "srv" itself is free and returned.
     */
    private final String uniqueLocalName(ConfigNode svr)
    {
        String connName = svr.get(ConfigNode.HOST);
        if(svr.getType().byteValue() == ConfigNode.TYPE_LOCAL.byteValue())
            connName = ConfigNode.typeName(ConfigNode.TYPE_LOCAL);
        Connection cv[] = Application.getConnections();
        int keys = 0;
        boolean found = true;
        do
        {
            if(!found)
                break;
            found = false;
            for(int x = 0; x < cv.length; x++)
                if(keys == 0)
                {
                    if(!cv[x].getName().equals(connName))
                        continue;
                    keys++;
                    found = true;
                    break;
                }
                else
                if(cv[x].getName().equals((new StringBuffer(String.valueOf(connName))).append("(").append(keys).append(")").toString()))
                {
                    keys++;
                    found = true;
                    break;
                }

        } 
        while(true);
        if(keys == 0)
            return connName;
        else
            return (new StringBuffer(String.valueOf(connName))).append("(").append(keys).append(")").toString();
    }

    public void execute()
        throws CodedException2
    {
        // Only SSH servers on an application with terminal support get the choice between a
        // terminal and an SFTP browser.
        boolean sshterm = getApplication().hasTerminal() && serverConfig.getType().byteValue() == ConfigNode.TYPE_SSH.byteValue();
        if(sshterm && !connectionAsked)
        {
            String selection = askChoice("", "Select connection type.", new String[] {
                "Term", "SFTP", "Cancel"
            }, 2);
            if(selection.equals("Cancel"))
                return;
            // Term builds the handle early and switches its listing off before connect; any other
            // answer goes on as a plain browser.
            if(selection.equals("Term"))
            {
                if(fs == null)
                    fs = getApplication().buildHandle(serverConfig);
                ((ListControl)fs).setListEnabled(false);
            } else
            {
                sshterm = false;
            }
        }
        // The handle is created once and kept in fs, so a second execute reuses it and skips
        // connect while it is still connected.
        if(fs == null)
            fs = getApplication().buildHandle(serverConfig);
        setStatus((new StringBuffer("Connecting .. ")).append(fs.getServer().get(ConfigNode.LABEL)).toString());
        if(!fs.isConnected())
        {
            // The server copy is saved before the attempt, so it is recorded even if connect then
            // fails.
            recordConnection(serverConfig);
            currentDir = fs.connect(this);
            if(!sshterm && log.isDebugEnabled())
                log.debug((new StringBuffer("cwd: ")).append(currentDir == null ? "" : currentDir.toString()).toString());
        }
        String connectionName = uniqueLocalName(serverConfig);
        if(sshterm)
        {
            view = getApplication().createTerminalView(fs, this);
        } else
        {
            view = new FileBrowserPanel(getApplication(), fs, connectionName);
        }
        String connMsg = (new StringBuffer("Connected to ")).append(fs.getServer().get(ConfigNode.HOST)).append(":").append(fs.getServer().get(ConfigNode.PORT)).toString();
        if(log.isEnabled())
            log.info(connMsg);
        Application.show(view);
        if(!sshterm)
        {
            setStatus("Listing ..");
            // With no start directory nothing is listed; the fallbacks make sure later tasks see a
            // "/" node and an empty array instead of null.
            if(currentDir != null)
                files = fs.list(currentDir, false, this);
            if(currentDir == null)
                currentDir = new FileNode(fs, "/", "", 0);
            if(files == null)
                files = new FileNode[0];
            FileFilter currentFilter[] = FileFilter.getAll();
            String syncDirStr = serverConfig.get(ConfigNode.DEFAULT_DIR);
            if(view instanceof FileBrowserPanel)
                App.getInstance().invokeLater(new SelectionTask(this, syncDirStr, currentFilter));
            // The local browser opens only when the setting under "_31" is 1, this is the sole
            // connection and the dispatcher is idle. It overwrites currentDir and files with the
            // local listing, so the accessors return local values from then on.
            boolean fsIsFirst = ((Integer)AppContext.get("_31")).intValue() == 1;
            if(fsIsFirst && Application.getConnectionCount() == 1 && !Dispatcher.getInstance().isBusy())
            {
                ConfigNode config = ConfigNode.getInstance();
                AbstractFileSystem localfs = AppContext.app.buildHandle(config);
                try
                {
                    currentDir = localfs.connect(this);
                    files = localfs.list(currentDir, false, this);
                    String uniquelocalName = uniqueLocalName(config);
                    localView = new FileBrowserPanel(getApplication(), localfs, uniquelocalName);
                    App.getInstance().invokeLater(new ConnectionEngineTask(this));
                }
                catch(Throwable e)
                {
                    // A failure here is logged and only the local view is removed; the remote view
                    // already shown stays open.
                    if(log.isWarnEnabled())
                        log.warn("failed to open local view. ", e);
                    Application.removeConnection(localView);
                }
            }
        }
    }

    public void shutdown()
    {
        // Local servers only close their view after setting the shared handler to context; remote
        // ones also stop the view and close the session's factory. A factory error is logged
        // rather than thrown, so both views are still removed.
        if(isLocalOnly())
        {
            FileBrowserPanel.setSharedHandler(context);
            view.close();
        } else
        {
            try
            {
                view.stop();
                if(view.getSession() != null)
                {
                    Adapter psa = view.getSession().getFactory();
                    if(psa != null)
                        psa.close();
                }
            }
            catch(CodedException2 cause)
            {
                if(log.isWarnEnabled())
                    log.warn("problem shutting down factory.", cause);
            }
            Application.removeConnection(view);
            Application.removeConnection(localView);
        }
    }

    public AbstractFileSystem[] getFileSystems()
    {
        // Holds only the remote handle; the local file system opened in execute is not included.
        return (new AbstractFileSystem[] {
            fs
        });
    }

    /**
     * Local servers are never recorded. For a disabled server the first enabled node of the same
     * type from loadAll(2) is activated instead. A copy stamped with the current time is saved,
     * its label being Date.toString cut at the last colon, which keeps weekday, month, day, hour
     * and minute and drops seconds, zone and year, followed by the type name in brackets.
     */
    public static void recordConnection(ConfigNode svr)
    {
        if(svr.getType().byteValue() != ConfigNode.TYPE_LOCAL.byteValue())
        {
            if(!svr.isEnabled())
            {
                ConfigNode grp[] = ConfigNode.loadAll(2);
                for(int x = 0; x < grp.length; x++)
                {
                    if(!grp[x].isEnabled() || grp[x].getType().byteValue() != svr.getType().byteValue())
                        continue;
                    ConfigNode.activate(grp[x]);
                    break;
                }

            } else
            {
                ConfigNode.activate(svr);
            }
            long ts = System.currentTimeMillis();
            ConfigNode hsvr = svr.copy();
            hsvr.setLastUsed(ts);
            Date date = new Date(ts);
            String datestr = date.toString();
            datestr = datestr.substring(0, datestr.lastIndexOf(':'));
            datestr = (new StringBuffer(String.valueOf(datestr))).append("[").append(ConfigNode.typeName(hsvr.getType())).append("]").toString();
            hsvr.set(ConfigNode.LABEL, datestr);
            ConfigNode.save(hsvr);
        }
    }

    /**
     * Returns the first stored node of the named type or a new one; local names always get a new
     * node, and an unknown name returns null.
     */
    public static ConfigNode serverForName(String name)
    {
        ConfigNode server = null;
        if(name.equals(ConfigNode.typeName(ConfigNode.TYPE_FTP)))
        {
            server = ConfigNode.findByType(ConfigNode.TYPE_FTP);
            if(server == null)
                server = new ConfigNode(ConfigNode.TYPE_FTP);
        } else
        if(name.equals(ConfigNode.typeName(ConfigNode.TYPE_SFTP)))
        {
            server = ConfigNode.findByType(ConfigNode.TYPE_SFTP);
            if(server == null)
                server = new ConfigNode(ConfigNode.TYPE_SFTP);
        } else
        if(name.equals(ConfigNode.typeName(ConfigNode.TYPE_SSH)))
        {
            server = ConfigNode.findByType(ConfigNode.TYPE_SSH);
            if(server == null)
                server = new ConfigNode(ConfigNode.TYPE_SSH);
        } else
        if(name.equals(ConfigNode.typeName(ConfigNode.TYPE_WEBDAV)))
        {
            server = ConfigNode.findByType(ConfigNode.TYPE_WEBDAV);
            if(server == null)
                server = new ConfigNode(ConfigNode.TYPE_WEBDAV);
        } else
        if(name.equals(ConfigNode.typeName(ConfigNode.TYPE_LOCAL)))
            server = new ConfigNode(ConfigNode.TYPE_LOCAL);
        return server;
    }

    /**
     * A local file system has no session to shut down.
     */
    private boolean isLocalOnly()
    {
        return serverConfig.getType().byteValue() == ConfigNode.TYPE_LOCAL.byteValue();
    }

    // Accessors used by the tasks posted from connect()
    static FileNode currentDirOf(ConnectTask task)
    {
        return task.currentDir;
    }

    static FileNode[] filesOf(ConnectTask task)
    {
        return task.files;
    }

    static Connection viewOf(ConnectTask task)
    {
        return task.view;
    }

    static FileBrowserPanel localViewOf(ConnectTask task)
    {
        return task.localView;
    }

    private ConfigNode serverConfig;
    /**
     * Created on first use and kept, so repeated executes share one handle.
     */
    private AbstractFileSystem fs;
    private Connection view;
    private FileBrowserPanel localView;
    private FileNode files[];
    private FileNode currentDir;
    private static final Logger log;
    private AuthDialog context;
    private boolean connectionAsked;

    static 
    {
        log = Logger.getLogger(ConnectTask.class);
    }
}
