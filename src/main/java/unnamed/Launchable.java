package unnamed;

/**
 * Sends files to another program of the device (e-mail attachments).
 */
public interface Launchable {

    /**
     * hands the given local files to the device's mail program.
     * @param files the files to send.
     * @param info the running task.
     * @throws CodedException2 if no program takes them.
     */
    void sendFiles(FileNode[] files, LoginInfo info) throws CodedException2;
}
