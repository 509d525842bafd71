/*
 * Runs in one of two modes. In check mode it reschedules itself on the application timer every
 * keep-alive interval. When the session's packet stream has gone longer than that interval without
 * a read or a write, it starts a separate thread running send mode. Send mode sends one keep-alive
 * and holds the session's keepAliveActive flag while doing so.
 */
package unnamed;

class KeepAliveTask implements Runnable {
    boolean checkMode = false;
    private final SessionContext session;

    KeepAliveTask(SessionContext sessionContext, boolean isCheck)
    {
        this.session = sessionContext;
        this.checkMode = isCheck;
    }

    public void run()
    {
        if (checkMode) {
            if (!SessionContext.isConnected(session)) {
                if(SessionContext.getLogger().isDebugEnabled())
                    SessionContext.getLogger().debug("not connected.  stopping keepalive.");
                return;
            }

            long now = System.currentTimeMillis();
            // The interval is in seconds; for example, 30 becomes 30000 ms so it can be compared
            // with the millisecond timestamps.
            long duration = SessionContext.getKeepAliveInterval(session)*1000;
            Packet io = SessionContext.getPacket(session);
            if(SessionContext.getLogger().isEnabled()){
                SessionContext.getLogger().info("duration: "+duration);
                SessionContext.getLogger().info("sincelastread: "+(now - io.getLastReadTime()));
                SessionContext.getLogger().info("sincelastwrite: "+(now - io.getLastWriteTime()));
            }
            // keepAliveActive prevents a second sender thread from starting while one is still
            // sending.
            if (!session.keepAliveActive && io != null &&
                ((now - io.getLastReadTime() > duration) ||
                 (now - io.getLastWriteTime() > duration))) {
                if(SessionContext.getLogger().isDebugEnabled())
                    SessionContext.getLogger().debug("keepalive started.");
                new Thread(new KeepAliveTask(session, false)).start();
            }
            // An interval of zero or less ends the checking chain, because no further check is
            // scheduled.
            if (SessionContext.getKeepAliveInterval(session)>0)
                AppContext.app.getTimer().schedule(new RunnableTimerTask(new KeepAliveTask(session,true)),
                                        SessionContext.getKeepAliveInterval(session)*1000);
        } else {
            if (!SessionContext.isConnected(session)) {
                if(SessionContext.getLogger().isDebugEnabled())
                    SessionContext.getLogger().debug("no keepalive, not connected");
                return;
            }

            if(SessionContext.getLogger().isEnabled())
                SessionContext.getLogger().info("sending keepalive.");
            // The flag is cleared in finally, so a failed send does not block later keep-alives.
            session.keepAliveActive = true;
            try {
                session.sendKeepAlive();
            } catch (Throwable tr) { 
                if (SessionContext.getLogger().isWarnEnabled())
                    SessionContext.getLogger().warn("problem sending keepalive.", tr);
            }
            finally {
                session.keepAliveActive = false;
            }
        }
    }
}
