package unnamed;

/**
 * Conflict Handler defines the interface for handlers of file node conflicts.
 */

public interface ConflictHandler {

    /**
     * handles the conflict
     * @param nodeConflict FileNode
     * @param callBuffer LoginInfo
     * @throws CodedException2
     */
    public void handleConflict(FileNode nodeConflict, LoginInfo callBuffer) throws CodedException2;

    /**
     * whether the instance is responsible for processing the given node
     * @param nodeConflict FileNode
     * @param callBuffer LoginInfo
     * @return boolean
     */
    public boolean hasConflict(FileNode nodeConflict, LoginInfo callBuffer);
}
