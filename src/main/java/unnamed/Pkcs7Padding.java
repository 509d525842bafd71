package unnamed;

public class Pkcs7Padding implements PaddingMode {
	/**
	 * Initialise the padder.
	 *
	 * @param random - not used.
	 */
	public void init(final RandomSource random) throws IllegalArgumentException {
		// nothing to do.
	}

	/**
	 * add the pad bytes to the passed in block, returning the
	 * number of bytes added.
	 */
	public int addPadding(final byte[] in, final int inOff) {
		// The pad length is also the pad byte; with a 16-byte block and inOff 13, three bytes of 3
		// are written. A full pad block is used when inOff is 0.
		int code = (byte) (in.length - inOff);
		int idx = inOff;
		while (idx < in.length) {
			in[idx] = (byte) code;
			idx++;
		}
		return code;
	}

	/**
	 * return the number of pad bytes present in the block.
	 * @param in
	 */
	public int removePadding(final byte[] in) throws InvalidCipherTextException {
		// The last byte gives the pad length; every byte it covers must match it.
		int bytecount = ((int) in[in.length - 1]) & 0xff;
		if (bytecount > in.length || bytecount == 0) {
			throw new InvalidCipherTextException("pad block corrupted");
		}
		for (int i = 1; i <= bytecount; i++) {
			if (in[in.length - i] != bytecount) {
				throw new InvalidCipherTextException("pad block corrupted");
			}
		}
		return bytecount;
	}
}
