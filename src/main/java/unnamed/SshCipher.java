/*
 * Contract for a cipher: reports block, IV and key sizes, then init and process.
 */
package unnamed;

public interface SshCipher {
	int getBlockSize();
	int getIvSize();
	int getKeySize();
	void init(int mode, byte[] key, byte[] iv);
	void process(byte[] in, int ptr, int len, byte[] out, int pos);
}
