package unnamed;

/**
 * Holds one ssh session over a forwarded channel; connect and disconnect toggle the connected
 * flag, which guards against double connect and double disconnect.
 */
public class Session {

   //-------------------------------------------------------------------------
   // types and static variables
   //-------------------------------------------------------------------------

   private static Logger log = Logger.getLogger(Session.class);





   //-------------------------------------------------------------------------
   // variables
   //-------------------------------------------------------------------------

   /**
    * configuration node
    */
   private ConfigNode config = null;

   /**
    * connected state
    */
   private volatile boolean connected = false;

   /**
    * ssh session
    */
   private volatile SessionContext session = null;

   /**
    * ssh connector
    */
   private SshConfig connector = null;

   /**
    * port forwarding
    */
   private BaseChannel portForwarding = null;

   /**
    * socketFactory
    */
   private Adapter sessionFactory = null;





   //-------------------------------------------------------------------------
   // private methods
   //-------------------------------------------------------------------------

   /**
    * called before a new connector is created; does nothing
    */
   private void prepare() {
  }

   /**
    * create the ssh connector if not yet present
    */
   private void ensureConnector(LoginInfo loginInfo) {

      // The connector is built once and reused until disconnect clears it, so a later connect
      // picks up changed config.
      if (this.connector == null) {
         if (log.isEnabled()) {
            prepare();
            if (log.isEnabled()) {
               log.debug("new connect");
            }
            if (log.isEnabled()) {
               log.debug("host: " + this.config.get(ConfigNode.HOST));
            }
            if (log.isEnabled()) {
               log.debug("port: " + this.config.get(ConfigNode.PORT));
            }
         }
         this.connector = new SshConfig(loginInfo, 
               this.config, 
               ((HostKeyRepository)AppContext
                  .app
                  .getKeyStore())
                  .getHostKeys());
      }
   }





   //-------------------------------------------------------------------------
   // public methods
   //-------------------------------------------------------------------------

   /**
    *
    * @param config respository for persisted settings
    * @param sessionFactory socket factory used to create new connections
    */
   public Session(ConfigNode config, Adapter sessionFactory) {

      this.config = config;
      this.sessionFactory = sessionFactory;
   }





   //-------------------------------------------------------------------------
   /**
    * @param loginInfo event sink to forward progess reports and errors
    * @throws CodedException2 on network error, authentication error
    */
   public void connect(LoginInfo loginInfo) throws CodedException2 {

      if (this.connected) {
         throw new CodedException2(76, "tunnel already connected");
      }
      // Set before any work, so a concurrent connect is rejected and a disconnect during setup can
      // clear it.
      this.connected = true;

      // initialize ssh connector
      ensureConnector(loginInfo);

      try {

         // create ssh session
         this.session = new SessionContext(this.connector);
         this.session.setUsername(this.config.get(ConfigNode.USER));
         this.session.setHost(this.config.get(ConfigNode.HOST));
         // A non-numeric PORT value throws NumberFormatException, which the generic catch below
         // wraps as code 61 after cleanup.
         this.session.setPort(Integer.parseInt(this.config.get(ConfigNode.PORT)));
         this.session.setConfig(this.config);

         // open port forwarding
         this.portForwarding = this.sessionFactory.openDefault(loginInfo);

         // check close call during open
         if (!this.connected) {
            // A disconnect ran while the forwarding was opening; it has already cleaned up all but
            // the channel just opened, so close that and return without error.
            this.portForwarding.close();
            this.portForwarding = null;
            return;
         }

         // establish connection
         this.session.connect(this.portForwarding.getInputStream(), 
                             this.portForwarding.getOutputStream(), 
                             loginInfo, 
                             ((Integer) AppContext.get("_65")).intValue());

         // check session status
         if (!this.session.isConnected()) {
            if (log.isEnabled()) {
               log.debug("connect failed, session not connected");
            }
            throw new CodedException2(61);
         }

      } catch (CodedException2 e) {
         // Every failure path tears down partial state first, so the object can connect again
         // afterwards.
         disconnect(); // abort ssh session
         throw e;
      } catch (Exception e) {
         disconnect(); // abort ssh session
         throw new CodedException2(61, e);
      }
   }
   
   //-------------------------------------------------------------------------
   /**
    * (non-API)
    */
   protected SessionContext getSession() {
      return this.session;
   }

   //-------------------------------------------------------------------------
   /**
    * disconnect ssh session and close tcp socket
    * ignore any error during disconnection
    */
   public void disconnect() {

      if (!this.connected) {
         if (log.isEnabled()) {
            log.debug("already disconnected");
         }
         return;
      }

      // first make sure we close the ssh
      // xchannels
      try {
         if (log.isEnabled()) {
            log.debug("disconnecting ssh session");
         }
         // If session is still null here, the resulting exception is caught, and cleanup in
         // finally still runs.
         this.session.disconnect();
      } catch (Exception e) {
         log.warn("problem closing socket", e);
      } finally {
         try {
            // let ssh finish the disconnect
            // protocol cleanly
            Thread.sleep(300);
         } catch (Exception e) {
            // noop
         }

         // second make sure we close the
         // port forwarding channel 
         if (this.portForwarding != null) {
            // Closed only after the ssh session, so that session can send its disconnect over the
            // channel first.
            this.portForwarding.close();
            this.portForwarding = null;
         }
         // update state
         this.connected = false;
         this.session = null;
         // reset connector
         this.connector = null;
      }
   }

   //-------------------------------------------------------------------------
   /**
    * open sftp channel
    * @return the channel
    * @throws CodedException2 on network error
    */
   public SftpChannel openSftpChannel() throws CodedException2 {

      try {
         // Unlike openDirectChannel there is no connected check; with no session, the null access
         // is wrapped as code 61.
         return (SftpChannel)this.session.openChannel("sftp");

      } catch (Exception e) {
         log.error("failed to open sftp channel");
         throw new CodedException2(61, e);
      }
   }

   //-------------------------------------------------------------------------
   /**
    * open direct-tcpip channel
    * @return the channel
    * @throws CodedException2 on network error
    */
   public SshTunnelChannel openDirectChannel() throws CodedException2 {

      // Fails fast with code 76 rather than dereferencing a null session.
      if (!this.connected) {
         throw new CodedException2(76, "tunnel not connected");
      }

      try {
         DirectTcpChannel channel = 
            (DirectTcpChannel)this.session.openChannel("direct-tcpip"); 
         return new SshTunnelChannel(channel, this, this.config);

      } catch (SshException e) {
         log.error("failed to open direct-tcpip channel");
         throw new CodedException2(61, e);
      } catch (Exception e) {
         log.error("failed to open direct-tcpip channel");
         throw new CodedException2(61, e);
      }
   }
}
