/*
 * Creates a Connection from an application, file system and login details.
 */
package unnamed;

public interface ConnectionFactory {
	Connection createConnection(SyncApplication app, AbstractFileSystem fs, LoginInfo info) throws CodedException2;
}
