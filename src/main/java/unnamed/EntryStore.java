/*
 * Stores SSH public-key entries and finds or writes them by path.
 */
package unnamed;

public interface EntryStore
{
    int find(String path, byte[] entryName);

    void add(SshPublicKey entry);

    void put(String path, String suffix, byte[] contents);

    SshPublicKey[] getEntries();
}
