package unnamed;

/**
 * The SSH key store as the screens see it: the names of the stored private keys, key import
 * and removal, and the known hosts.
 */
public interface KeyStore
{
    /** names of the stored private keys, sorted */
    public String[] listKeys();

    public String importKey(FileNode file, LoginInfo loginInfo) throws CodedException2;

    public String deleteKey(String keyName, LoginInfo info) throws CodedException2;

    /**
     * Loads the stored private key of that name.
     */
    public SshKey loadKey(String keyName) throws CodedException2;

    /** host names of the known hosts */
    public String[] listHostNames() throws CodedException2;

    /**
     * i indexes the array of listHostNames; the dialog passes the selected row.
     */
    public String describeHostKey(int i);

    /** asks, then removes known host i */
    public String removeHostKey(int elementIndex, LoginInfo info) throws CodedException2;
}
