package unnamed;

/**
 * Writes the log lines to logs.txt in the first local root and hands the file to the e-mail
 * application when the device has one.
 */
public class SendLogsTask extends AbstractTask {

    private final String[] lines;
    private AbstractFileSystem fs;
    private String result;

    public SendLogsTask(SyncApplication app, String[] lines) {
        super(app);
        this.lines = lines;
    }

    public void execute() throws CodedException2 {
        // Every line ends in CR LF; a null array gives an empty file.
        StringBuffer buf = new StringBuffer();
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                buf.append(lines[i]).append("\r\n");
            }
        }
        byte[] data;
        // Falls back to the platform default charset if UTF-8 is not available.
        try {
            data = buf.toString().getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            data = buf.toString().getBytes();
        }
        // A LOCAL node makes the application build the device's own file system.
        ConfigNode node = new ConfigNode(ConfigNode.LOCAL);
        fs = getApplication().buildHandle(node);
        FileNode root = fs.connect(this);
        // The entries under the connected root are taken as the local roots; the file goes into
        // the first one.
        FileNode[] roots = fs.list(root, false, this);
        if (roots == null || roots.length == 0) {
            throw new CodedException2(76, "No file system available.");
        }
        FileNode file = fs.resolve(roots[0], "logs.txt");
        setStatus("Saving logs ..");
        // The file is opened with the exact byte count it will receive.
        fs.openWrite(file, false, false, this, data.length, true);
        try {
            fs.writeBytes(data, data.length, this);
            fs.commitWrite(this);
        } catch (CodedException2 e) {
            fs.rollbackWrite(this);
            throw e;
        }
        result = "Logs saved to " + file.toString() + ".";
        // Mailing is optional: without a tray the file is only saved, and the result already names
        // it.
        Launchable mailer = getApplication().getTray();
        if (mailer != null) {
            mailer.sendFiles(new FileNode[] { file }, this);
        }
    }

    public String getResult() {
        return result;
    }

    public void release() {
        // fs is null if execute failed before building it; disconnect errors are swallowed so
        // release never throws.
        if (fs != null) {
            try {
                fs.disconnect();
            } catch (Throwable t) {
            }
        }
    }

    public AbstractFileSystem[] getFileSystems() {
        // Holds null until execute has built the file system.
        return new AbstractFileSystem[] { fs };
    }
}
