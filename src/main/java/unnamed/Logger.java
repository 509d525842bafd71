package unnamed;

import java.util.Vector;

/**
 * Named logger with one global level (0 TRACE .. 4 ERROR, 5 no log). Lines go to a bounded
 * in-memory buffer that the log view reads, and to the console when that is switched on.
 */
public class Logger {
    public static final int TRACE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int NONE = 5;

    private static final String[] LEVEL_NAMES = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR"};

    /**
     * NONE by default: nothing is logged until setLevel lowers it.
     */
    private static int level = NONE;
    private static int limit = 100;
    private static boolean console = false;
    private static final Vector lines = new Vector();

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(Class c) {
        String n = c.getName();
        // Only the simple class name: "a.b.KnownHosts" becomes "KnownHosts".
        return new Logger(n.substring(n.lastIndexOf('.') + 1));
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static int getLogLevel() {
        return level;
    }

    /**
     * Sets how many lines the buffer keeps; the oldest are dropped first.
     */
    public static void setOutput(int maxLines) {
        synchronized (lines) {
            limit = maxLines;
            // Lowering the limit drops the oldest lines at once.
            trim();
        }
    }

    public static int getLogLimit() {
        return limit;
    }

    public static void setConsole(boolean on) {
        console = on;
    }

    public static void flush() {
        if (console) {
            System.out.flush();
        }
    }

    public static String[] getLines() {
        synchronized (lines) {
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        }
    }

    private static void trim() {
        // The size check ends the loop on an empty buffer, so a limit of 0 or below keeps no
        // lines.
        while (lines.size() > 0 && lines.size() > limit) {
            lines.removeElementAt(0);
        }
    }

    public boolean isTraceEnabled() {
        return level <= TRACE;
    }

    public boolean isDebugEnabled() {
        return level <= DEBUG;
    }

    /**
     * Checks the INFO level.
     */
    public boolean isEnabled() {
        return level <= INFO;
    }

    public boolean isWarnEnabled() {
        return level <= WARN;
    }

    public boolean isErrorEnabled() {
        return level <= ERROR;
    }

    private void log(int at, String msg, Throwable t) {
        // Logged only at or above the global level; NONE (5) passes nothing. at must be 0..4 to
        // index LEVEL_NAMES.
        if (level > at) {
            return;
        }
        String line = LEVEL_NAMES[at] + " " + name + ": " + msg + (t == null ? "" : " " + t.toString());
        synchronized (lines) {
            lines.addElement(line);
            trim();
        }
        if (console) {
            System.out.println(line);
        }
    }

    public void trace(String msg) {
        log(TRACE, msg, null);
    }

    public void debug(String msg) {
        log(DEBUG, msg, null);
    }

    public void debug(String msg, Throwable t) {
        log(DEBUG, msg, t);
    }

    public void info(String msg) {
        log(INFO, msg, null);
    }

    public void info(String msg, Throwable t) {
        log(INFO, msg, t);
    }

    public void warn(String msg) {
        log(WARN, msg, null);
    }

    public void warn(String msg, Throwable t) {
        log(WARN, msg, t);
    }

    public void error(String msg) {
        log(ERROR, msg, null);
    }

    public void error(String msg, Throwable t) {
        log(ERROR, msg, t);
    }
}
