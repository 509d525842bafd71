package unnamed;

/**
 * Conflict Handler defines the interface for handlers of file node conflicts.
 */

public interface ConflictHandler {

    /**
     * handles the conflict
     * @param nodeConflict FileNode
     * @param info LoginInfo
     * @throws CodedException2
     */
    public void handleConflict(FileNode nodeConflict, LoginInfo info) throws CodedException2;

    /**
     * whether the instance is responsible for processing the given node
     * @param nodeConflict FileNode
     * @param info LoginInfo
     * @return boolean
     */
    public boolean hasConflict(FileNode nodeConflict, LoginInfo info);
}
