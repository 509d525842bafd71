/*
 * Computes an MD5 or SHA-1 digest incrementally, chosen by an algorithm code of 0 or 1, unless
 * AppContext supplies a Digest for that code, in which case the hashing calls are forwarded to it.
 * Input arrives through writeByte, writeBytes or update and is packed into a 64-byte block: a byte
 * buffer read little-endian for MD5, or a 16-int word array filled big-endian for SHA-1. Each full
 * block runs the compression rounds that add into the chaining words. readBytes appends padding
 * and the message length, writes the chaining words into the caller's array, and calls close,
 * which reloads the starting words so the instance can hash a new message. The constructor calls
 * close before any input, because the chaining fields start at zero.
 */
package unnamed;

public final class Md5Sha1Digest implements Digest {

	/**
	 * 0 selects MD5 and 1 selects SHA-1; the constructor rejects any other value, and every
	 * hashing method branches on it.
	 */
	private final int algorithm;

	//Values shared by both
	private Digest delegate;

	//md5 fields
	private int md5a;
	/**
	 * Together with md5a, these are the four MD5 chaining words; each block adds its round results
	 * onto them, and readBytes writes them out little-endian.
	 */
	private int md5b;
	private int md5c;
	private int md5d;
	/**
	 * Total bytes fed so far; its low six bits give how full md5Block is, and readBytes turns it
	 * into a 64-bit bit count by shifting left 3.
	 */
	private long md5ByteCount;
	/**
	 * Holds a partial MD5 block; the next byte goes to index md5ByteCount & 63, and the block is
	 * compressed once slot 63 is written.
	 */
	private final byte[] md5Block = new byte[64];
	/**
	 * Eight-byte scratch for the little-endian bit-length trailer; allocated only for MD5 and null
	 * for SHA-1.
	 */
	private final byte[] md5LenBytes;

	//sha1 fields
	private int sha1a;
	/**
	 * Together with sha1a, these are the five SHA-1 chaining words, written out big-endian by
	 * readBytes.
	 */
	private int sha1b;
	private int sha1c;
	private int sha1d;
	private int sha1e;
	/**
	 * Message length in bits, grown by 8 per byte; readBytes stores it as words 14 and 15 of the
	 * last block.
	 */
	private long sha1BitCount;
	/**
	 * Entries 0 to 15 hold the current block as big-endian words, and processBlockSha1 fills 16 to
	 * 79 with the expanded schedule. A partial word keeps its bytes right-aligned, and old
	 * contents need no clearing, because four 8-bit shifts push them out.
	 */
	private final int[] sha1Words = new int[80];
	/**
	 * Byte position 0 to 63 in the current block; sha1Offset >> 2 is the word index, and
	 * sha1Offset & 3 is the number of bytes already in that word.
	 */
	private int sha1Offset;

	/**
	 * Rejects codes other than 0 and 1 with IllegalArgumentException, then asks AppContext for a
	 * Digest for the code. The final field md5LenBytes must be assigned on both branches.
	 */
	public Md5Sha1Digest(int algorithm) {
		this.algorithm = algorithm;
		if (algorithm != 0 && algorithm != 1) throw new IllegalArgumentException();
		if (algorithm == 0) {
			md5LenBytes = new byte[8];
		} else {
			md5LenBytes = null;
		}
		// Whatever this returns fixes the mode, since delegate is not reassigned elsewhere in this
		// class; a null result leaves hashing to the code here.
		delegate = AppContext.app.getStream(algorithm);
		// With no delegate, the chaining fields are still zero at this point, so without this
		// reset the first digest would start from the wrong words.
		close();
	}

	public final int getAlgorithm() {
		return algorithm;
	}

	/**
	 * Finishes the digest into out at offset and returns its length, 16 for MD5 or 20 for SHA-1;
	 * out needs that many bytes from offset, or an ArrayIndexOutOfBoundsException follows. close
	 * runs afterwards, so a second call with no new input gives the digest of an empty message,
	 * not a repeat.
	 */
	@Override
	public int readBytes(byte[] out, int offset) {
		if (delegate != null) return delegate.readBytes(out, offset);
		if (algorithm == 0) {
			// Low and high 32 bits of the bit count. They are captured before padding, because the
			// writeBytes calls below also advance md5ByteCount. Example: 3 bytes gives 24 in the
			// low word and 0 in the high word.
			writeIntLittleEndian(md5LenBytes, 0, (int) (md5ByteCount << 3));
			writeIntLittleEndian(md5LenBytes, 4, (int) (md5ByteCount >> 29));
			// Padding runs up to byte 55 of a block so the 8 length bytes end it exactly, and a
			// whole extra block is used when fewer than 9 bytes remain. Example: remainder 3 gives
			// 53 (3+53+8=64), and remainder 60 gives 60 (60+60+8=128), so paddingSize always lies
			// from 1 to 64.
			final int remainder = ((int) md5ByteCount) & 63;
			final int paddingSize = remainder < 56 ? (56 - remainder) : (120 - remainder);
			writeBytes(padding, 0, paddingSize);
			writeBytes(md5LenBytes, 0, 8);

			// The length bytes complete a block inside writeBytes, so the chaining words already
			// hold the final result here.
			writeIntLittleEndian(out, offset, md5a);
			writeIntLittleEndian(out, offset +  4, md5b);
			writeIntLittleEndian(out, offset +  8, md5c);
			writeIntLittleEndian(out, offset + 12, md5d);
			close();
			return 16;
		} else if (algorithm == 1) {
			// Appends the 0x80 marker after the bytes held in the partial word, then shifts left
			// to align the word, leaving zeros in the empty slots. Example: with sha1Offset & 3 ==
			// 1 the word holds byte B, and (B<<8|0x80)<<16 gives B,0x80,0,0. With & 3 == 0 the
			// shifts total 32 bits, so old content vanishes and the word becomes 0x80000000.
			final int word = (sha1Offset) >> 2;
			sha1Words[word] = ((sha1Words[word] << 8) | 0x80) << ((3 - ((sha1Offset) & 3)) << 3);
			// Rounds sha1Offset up to the word boundary just after the marker word.
			sha1Offset = (sha1Offset & ~3) + 4;
			// The length needs words 14 and 15 free. At 64 the block is full and is compressed
			// first; at 60 only word 15 remains, so it is zeroed and the block compressed, and the
			// length goes into a fresh block.
			if (sha1Offset == 64) {
				sha1Offset = 0;
				processBlockSha1();
			} else if (sha1Offset == 60) {
				sha1Offset = 0;
				sha1Words[15] = 0;
				processBlockSha1();
			}
			// Zero-fills the gap through word 13; after a block was just compressed, this starts
			// at word 0.
			for (int i = sha1Offset >> 2; i < 14; i++) {
				sha1Words[i] = 0;
			}
			// High 32 bits of the bit count, then low, so the count reads big-endian across the
			// two words.
			sha1Words[14] = (int) (sha1BitCount >> 32);
			sha1Words[15] = (int) sha1BitCount;
			processBlockSha1();
			writeIntBigEndian(out, offset, sha1a);
			writeIntBigEndian(out, offset +  4, sha1b);
			writeIntBigEndian(out, offset +  8, sha1c);
			writeIntBigEndian(out, offset + 12, sha1d);
			writeIntBigEndian(out, offset + 16, sha1e);
			close();
			return 20;
		}
		return -1;
	}

	@Override
	public String getName() {
		if (algorithm == 0) return "MD5";
		else if (algorithm == 1) return "SHA-1";
		else return "";
	}

	@Override
	public int size() {
		// Digest lengths in bytes, matching what readBytes writes for each code.
		if (algorithm == 0) return 16;
		else if (algorithm == 1) return 20;
		else return -1;
	}

	//---Reset---//

	@Override
	public void close() {
		// Prepares for a new message: with a delegate the reset is forwarded; otherwise the count
		// goes back to zero and the chaining words to their fixed starting values.
		if (delegate != null) {
			delegate.close();
		} else if (algorithm == 0) {
			// md5Block is not cleared: with the count at zero, each slot is overwritten before a
			// full block is read.
			md5ByteCount = 0;
			md5a = 0x67452301;
			md5b = 0xefcdab89;
			md5c = 0x98badcfe;
			md5d = 0x10325476;
		} else if (algorithm == 1) {
			sha1a = 0x67452301;
			sha1b = 0xefcdab89;
			sha1c = 0x98badcfe;
			sha1d = 0x10325476;
			sha1e = 0xc3d2e1f0;
			// sha1Words is left as is, because new bytes shift old word contents out, and
			// readBytes zero-fills any gap before the length.
			sha1Offset = 0;
			sha1BitCount = 0;
		}
	}

	//---Update---//

	@Override
	public void writeByte(byte data) {
		if (delegate != null) {
			delegate.writeByte(data);
		} else if (algorithm == 0) {
			// remaining is taken before the count grows, so 64 - remaining is this byte's slot,
			// and remaining == 1 means slot 63 was just filled. Example: count 63 gives remaining
			// 1, the byte lands at 63, and processBlockMd5 runs.
			final int remaining = 64 - ((int) (md5ByteCount & 63));
			++md5ByteCount;
			md5Block[64 - remaining] = data;
			if (remaining == 1) {
				processBlockMd5(md5Block, 0);
			}
		} else if (algorithm == 1) {
			// Shifts the byte into the low end of the current word, so after four bytes the word
			// is complete in big-endian order; at 64 bytes the block is compressed and the
			// position wraps to 0.
			final int word = (sha1Offset) >> 2;
			sha1Words[word] = (sha1Words[word] << 8) | (0xff & data);
			sha1BitCount += 8;
			++sha1Offset;
			if (sha1Offset == 64) {
				processBlockSha1();
				sha1Offset = 0;
			}
		}
	}

	/**
	 * Hashes the whole array; a null array throws NullPointerException at data.length.
	 */
	public final void update(byte[] data) {
		if (delegate != null) {
			delegate.writeBytes(data, 0, data.length);
		} else {
			this.writeBytes(data, 0, data.length);
		}
	}

	/**
	 * Feeds len bytes from offset; len 0 changes nothing. MD5 works through whole blocks with an
	 * inline copy of processBlockMd5's rounds, and the two copies must stay identical so the
	 * digest does not depend on how input is split across calls. SHA-1 first completes the current
	 * word, then packs 8 bytes per loop pass, and feeds any tail one byte at a time.
	 */
	@Override
	public void writeBytes(byte[] data, int offset, int len) {
		if (delegate != null) {
			delegate.writeBytes(data, offset, len);
		} else if (algorithm == 0) {
			// Free space in md5Block before this call. The count is advanced by all len bytes up
			// front, so an early return still leaves it correct.
			int remaining = 64 - ((int) (md5ByteCount & 63));
			md5ByteCount += len;

			int a = this.md5a;
			int b = this.md5b;
			int c = this.md5c;
			int d = this.md5d;

			byte[] arr;
			int idx;

			while (len > 0) {
				//decide if we are handling the byte[] or the local block buffer
				if (len < remaining) {
					// Too few bytes to finish a block, so they are buffered after the bytes
					// already held and the call ends. Example: with 10 bytes held (remaining 54)
					// and len 100, the first pass copies 54 and compresses the buffer. The second
					// pass has len 46 < 64, copies it to slot 0 and returns, and 110 & 63 = 46
					// matches.
					System.arraycopy(data, offset, md5Block, 64 - remaining, len);
					return;
				} else {
					// An empty buffer with a full block available is read straight from the
					// caller's array without copying; otherwise the buffer is topped up to 64
					// bytes and compressed.
					if (remaining == 64) {
						arr = data;
						idx = offset;
					} else {
						System.arraycopy(data, offset, md5Block, 64 - remaining, remaining);
						arr = md5Block;
						idx = 0;
					}
				}
				// Reloaded for each block, because the previous pass added its results into the
				// fields.
				a = this.md5a;
				b = this.md5b;
				c = this.md5c;
				d = this.md5d;
				// Sixteen little-endian message words; idx advances by 64 across these lines.
				final int x0 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x1 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x2 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x3 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x4 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x5 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x6 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x7 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x8 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x9 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x10 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x11 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x12 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x13 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x14 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);
				final int x15 = ((arr[idx++] & 0xff)) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 24);

				// Each step adds a round function of three words, one message word and a step
				// constant, rotates, then adds a neighbour word, with the updated word cycling a,
				// d, c, b. Round 1 takes words in order, using (b & c) | (~b & d) to pick c or d
				// bits by b.
				int t;

				//round 1

				t = RotateLeft(a + ((b & c) | (~b & d)) + x0 + -680876936, 7);
				a = t + b;

				t = RotateLeft(d + ((a & b) | (~a & c)) + x1 + -389564586, 12);
				d = t + a;

				t = RotateLeft(c + ((d & a) | (~d & b)) + x2 + 606105819, 17);
				c = t + d;

				t = RotateLeft(b + ((c & d) | (~c & a)) + x3 + -1044525330, 22);
				b = t + c;

				t = RotateLeft(a + ((b & c) | (~b & d)) + x4 + -176418897, 7);
				a = t + b;

				t = RotateLeft(d + ((a & b) | (~a & c)) + x5 + 1200080426, 12);
				d = t + a;

				t = RotateLeft(c + ((d & a) | (~d & b)) + x6 + -1473231341, 17);
				c = t + d;

				t = RotateLeft(b + ((c & d) | (~c & a)) + x7 + -45705983, 22);
				b = t + c;

				t = RotateLeft(a + ((b & c) | (~b & d)) + x8 + 1770035416, 7);
				a = t + b;

				t = RotateLeft(d + ((a & b) | (~a & c)) + x9 + -1958414417, 12);
				d = t + a;

				t = RotateLeft(c + ((d & a) | (~d & b)) + x10 + -42063, 17);
				c = t + d;

				t = RotateLeft(b + ((c & d) | (~c & a)) + x11 + -1990404162, 22);
				b = t + c;

				t = RotateLeft(a + ((b & c) | (~b & d)) + x12 + 1804603682, 7);
				a = t + b;

				t = RotateLeft(d + ((a & b) | (~a & c)) + x13 + -40341101, 12);
				d = t + a;

				t = RotateLeft(c + ((d & a) | (~d & b)) + x14 + -1502002290, 17);
				c = t + d;

				t = RotateLeft(b + ((c & d) | (~c & a)) + x15 + 1236535329, 22);
				b = t + c;

				///round 2

				t = RotateLeft(a + ((b & d) | (c & ~d)) + x1 + -165796510, 5);
				// Round 2 uses (x & z) | (y & ~z) and takes words in steps of 5 mod 16, starting
				// at word 1.
				a = t + b;

				t = RotateLeft(d + ((a & c) | (b & ~c)) + x6 + -1069501632, 9);
				d = t + a;

				t = RotateLeft(c + ((d & b) | (a & ~b)) + x11 + 643717713, 14);
				c = t + d;

				t = RotateLeft(b + ((c & a) | (d & ~a)) + x0 + -373897302, 20);
				b = t + c;

				t = RotateLeft(a + ((b & d) | (c & ~d)) + x5 + -701558691 , 5);
				a = t + b;

				t = RotateLeft(d + ((a & c) | (b & ~c)) + x10 + 38016083, 9);
				d = t + a;

				t = RotateLeft(c + ((d & b) | (a & ~b)) + x15 + -660478335, 14);
				c = t + d;

				t = RotateLeft(b + ((c & a) | (d & ~a)) + x4 + -405537848, 20);
				b = t + c;

				t = RotateLeft(a + ((b & d) | (c & ~d)) + x9 + 568446438, 5);
				a = t + b;

				t = RotateLeft(d + ((a & c) | (b & ~c)) + x14 + -1019803690, 9);
				d = t + a;

				t = RotateLeft(c + ((d & b) | (a & ~b)) + x3 + -187363961, 14);
				c = t + d;

				t = RotateLeft(b + ((c & a) | (d & ~a)) + x8 + 1163531501, 20);
				b = t + c;

				t = RotateLeft(a + ((b & d) | (c & ~d)) + x13 + -1444681467, 5);
				a = t + b;

				t = RotateLeft(d + ((a & c) | (b & ~c)) + x2 + -51403784, 9);
				d = t + a;

				t = RotateLeft(c + ((d & b) | (a & ~b)) + x7 + 1735328473, 14);
				c = t + d;

				t = RotateLeft(b + ((c & a) | (d & ~a)) + x12 + -1926607734, 20);
				b = t + c;

				//round 3

				t = RotateLeft(a + (b ^ c ^ d) + x5 + -378558, 4);
				// Round 3 uses a three-way xor and takes words in steps of 3 mod 16, starting at
				// word 5.
				a = t + b;

				t = RotateLeft(d + (a ^ b ^ c) + x8 + -2022574463, 11);
				d = t + a;

				t = RotateLeft(c + (d ^ a ^ b) + x11 + 1839030562, 16);
				c = t + d;

				t = RotateLeft(b + (c ^ d ^ a) + x14 + -35309556, 23);
				b = t + c;

				t = RotateLeft(a + (b ^ c ^ d) + x1 + -1530992060, 4);
				a = t + b;

				t = RotateLeft(d + (a ^ b ^ c) + x4 + 1272893353, 11);
				d = t + a;

				t = RotateLeft(c + (d ^ a ^ b) + x7 + -155497632, 16);
				c = t + d;

				t = RotateLeft(b + (c ^ d ^ a) + x10 + -1094730640, 23);
				b = t + c;

				t = RotateLeft(a + (b ^ c ^ d) + x13 + 681279174, 4);
				a = t + b;

				t = RotateLeft(d + (a ^ b ^ c) + x0 + -358537222, 11);
				d = t + a;

				t = RotateLeft(c + (d ^ a ^ b) + x3 + -722521979, 16);
				c = t + d;

				t = RotateLeft(b + (c ^ d ^ a) + x6 + 76029189, 23);
				b = t + c;

				t = RotateLeft(a + (b ^ c ^ d) + x9 + -640364487, 4);
				a = t + b;

				t = RotateLeft(d + (a ^ b ^ c) + x12 + -421815835, 11);
				d = t + a;

				t = RotateLeft(c + (d ^ a ^ b) + x15 + 530742520, 16);
				c = t + d;

				t = RotateLeft(b + (c ^ d ^ a) + x2 + -995338651, 23);
				b = t + c;

				//round 4

				t = RotateLeft(a + (c ^ (b | ~d)) + x0 + -198630844, 6);
				// Round 4 uses y ^ (x | ~z) and takes words in steps of 7 mod 16, starting at word
				// 0.
				a = t + b;

				t = RotateLeft(d + (b ^ (a | ~c)) + x7 + 1126891415, 10);
				d = t + a;

				t = RotateLeft(c + (a ^ (d | ~b)) + x14 + -1416354905, 15);
				c = t + d;

				t = RotateLeft(b + (d ^ (c | ~a)) + x5 + -57434055, 21);
				b = t + c;

				t = RotateLeft(a + (c ^ (b | ~d)) + x12 + 1700485571, 6);
				a = t + b;

				t = RotateLeft(d + (b ^ (a | ~c)) + x3 + -1894986606, 10);
				d = t + a;

				t = RotateLeft(c + (a ^ (d | ~b)) + x10 + -1051523, 15);
				c = t + d;

				t = RotateLeft(b + (d ^ (c | ~a)) + x1 + -2054922799, 21);
				b = t + c;

				t = RotateLeft(a + (c ^ (b | ~d)) + x8 + 1873313359, 6);
				a = t + b;

				t = RotateLeft(d + (b ^ (a | ~c)) + x15 + -30611744, 10);
				d = t + a;

				t = RotateLeft(c + (a ^ (d | ~b)) + x6 + -1560198380, 15);
				c = t + d;

				t = RotateLeft(b + (d ^ (c | ~a)) + x13 + 1309151649, 21);
				b = t + c;

				t = RotateLeft(a + (c ^ (b | ~d)) + x4 + -145523070, 6);
				a = t + b;

				t = RotateLeft(d + (b ^ (a | ~c)) + x11 + -1120210379, 10);
				d = t + a;

				t = RotateLeft(c + (a ^ (d | ~b)) + x2 + 718787259, 15);
				c = t + d;

				t = RotateLeft(b + (d ^ (c | ~a)) + x9 + -343485551, 21);
				b = t + c;

				// The block's result is added onto the chaining words, not stored over them.
				this.md5a += a;
				this.md5b += b;
				this.md5c += c;
				this.md5d += d;

				// In both branches remaining is the number of bytes just taken from data, so
				// offset and len stay in step, and every later block starts with an empty buffer.
				offset += remaining;
				len -= remaining;
				remaining = 64;
			}
		} else if (algorithm == 1) {
			// This path needs at least 4 bytes, so that the alignment step below can always
			// complete the current word.
			if (len >= 4) {
				final int word = (sha1Offset) >> 2;
				int idx;
				byte[] arr = data;
				// Completes the current word with 4 - (sha1Offset & 3) new bytes. Example: in case
				// 1 one byte is already held, so it is shifted up 24 and three new bytes fill the
				// low 24 bits.
				switch (sha1Offset & 3) {
					case 0:
						idx = offset;
						// Word-aligned case: four new bytes replace the whole word, so old content
						// does not matter.
						sha1Words[word] = ((arr[idx++] & 0xff) << 24) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff));
						offset = idx;
						sha1Offset += 4;
						sha1BitCount += 32;
						len -= 4;
						if (sha1Offset == 64) {
							processBlockSha1();
							sha1Offset = 0;
						}
						break;
					case 1:
						idx = offset;
						sha1Words[word] = (sha1Words[word] << 24) | ((arr[idx++] & 0xff) << 16) | ((arr[idx++] & 0xff) << 8) | ((arr[idx++] & 0xff));
						offset = idx;
						sha1Offset += 3;
						sha1BitCount += 24;
						len -= 3;
						if (sha1Offset == 64) {
							processBlockSha1();
							sha1Offset = 0;
						}
						break;
					case 2:
						idx = offset;
						sha1Words[word] = (sha1Words[word] << 16) | ((arr[idx++] & 0xff) << 8) | (arr[idx++] & 0xff);
						offset = idx;
						sha1Offset += 2;
						sha1BitCount += 16;
						len -= 2;
						if (sha1Offset == 64) {
							processBlockSha1();
							sha1Offset = 0;
						}
						break;
					case 3:
						idx = offset;
						sha1Words[word] = (sha1Words[word] << 8) | (arr[idx++] & 0xff);
						offset = idx;
						sha1Offset += 1;
						sha1BitCount += 8;
						len -= 1;
						if (sha1Offset == 64) {
							processBlockSha1();
							sha1Offset = 0;
						}
						break;
				}
				int a;
				// With sha1Offset now a multiple of 4, each pass packs two whole big-endian words
				// and checks for a full block after each, since a block can end after either word.
				int b = 8;
				while (len >= b) {
					a = sha1Offset >> 2;
					sha1Words[a] = ((arr[offset++] & 0xff) << 24) | ((arr[offset++] & 0xff) << 16) | ((arr[offset++] & 0xff) << 8) | ((arr[offset++] & 0xff));
					sha1Offset += 4;
					if (sha1Offset == 64) {
						processBlockSha1();
						sha1Offset = 0;
					}
					sha1Words[sha1Offset >> 2] = ((arr[offset++] & 0xff) << 24) | ((arr[offset++] & 0xff) << 16) | ((arr[offset++] & 0xff) << 8) | ((arr[offset++] & 0xff));
					sha1Offset += 4;
					if (sha1Offset == 64) {
						processBlockSha1();
						sha1Offset = 0;
					}
					// The bit count is added once per 8-byte pass instead of once per word.
					sha1BitCount += 64;
					len -= 8;

				}
				while (len < 0) {
					a = sha1Offset >> 2;
					sha1Words[a] = ((arr[offset++] & 0xff) << 24) | ((arr[offset++] & 0xff) << 16) | ((arr[offset++] & 0xff) << 8) | ((arr[offset++] & 0xff));
					len -= 4;
					sha1Offset += 4;
					sha1BitCount += 32;
					if (sha1Offset == 64) {
						processBlockSha1();
						sha1Offset = 0;
					}
				}
			}
			// The tail, or the whole input when len < 4, goes one byte at a time, as in writeByte.
			while (len > 0) {
				final int word = (sha1Offset) >> 2;
				sha1Words[word] = (sha1Words[word] << 8) | (0xff & data[offset++]);
				sha1BitCount += 8;
				--len;
				++sha1Offset;
				if (sha1Offset == 64) {
					processBlockSha1();
					sha1Offset = 0;
				}
			}
		}
	}

	//md5

	//padding for md5
	private static final byte[] padding = new byte[64];
	static {
		// One 0x80 byte (-128 as a signed byte) followed by zeros; readBytes writes a prefix of 1
		// to 64 bytes from this array.
		padding[0]= -128;
	}

	/**
	 * Rotates left by offset bits. Example: RotateLeft(0x80000000, 1) is 1. Offset 0 also returns
	 * value, because Java reduces the shift count 32 to 0.
	 */
	private static final int RotateLeft(final int value, final int offset) {
		return (value >>> (32 - offset)) | (value << offset);
	}

	/**
	 * Writes the least significant byte first into the four bytes from out_o; each cast keeps the
	 * low 8 bits of its shift.
	 */
	private static final void writeIntLittleEndian(byte[] out, int out_o, int val) {
		out[out_o]  = (byte)  val;
		out[out_o + 1] = (byte) (val >> 8);
		out[out_o + 2] = (byte) (val >> 16);
		out[out_o + 3] = (byte) (val >> 24);
	}

	/**
	 * Compresses one 64-byte block from data at offset into the MD5 chaining words. writeByte
	 * calls it when md5Block fills, and its steps match the inline rounds in writeBytes one for
	 * one.
	 */
	private final void processBlockMd5(byte[] data, int offset) {

		//init
		final int X00, X01, X02, X03, X04, X05, X06, X07, X08, X09, X10, X11, X12, X13, X14, X15;
		X00 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X01 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X02 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X03 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X04 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X05 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X06 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X07 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X08 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X09 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X10 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X11 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X12 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X13 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X14 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);
		X15 = ((data[offset++] & 0xff)) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | ((data[offset++] & 0xff) << 24);

		// Working copies; the fields change only at the end, so the additions use the block's
		// starting values.
		int a = this.md5a;
		int b = this.md5b;
		int c = this.md5c;
		int d = this.md5d;

		int t;

		//round 1

		t = RotateLeft(a + ((b & c) | (~b & d)) + X00 + -680876936, 7);
		a = t + b;

		t = RotateLeft(d + ((a & b) | (~a & c)) + X01 + -389564586, 12);
		d = t + a;

		t = RotateLeft(c + ((d & a) | (~d & b)) + X02 + 606105819, 17);
		c = t + d;

		t = RotateLeft(b + ((c & d) | (~c & a)) + X03 + -1044525330, 22);
		b = t + c;

		t = RotateLeft(a + ((b & c) | (~b & d)) + X04 + -176418897, 7);
		a = t + b;

		t = RotateLeft(d + ((a & b) | (~a & c)) + X05 + 1200080426, 12);
		d = t + a;

		t = RotateLeft(c + ((d & a) | (~d & b)) + X06 + -1473231341, 17);
		c = t + d;

		t = RotateLeft(b + ((c & d) | (~c & a)) + X07 + -45705983, 22);
		b = t + c;

		t = RotateLeft(a + ((b & c) | (~b & d)) + X08 + 1770035416, 7);
		a = t + b;

		t = RotateLeft(d + ((a & b) | (~a & c)) + X09 + -1958414417, 12);
		d = t + a;

		t = RotateLeft(c + ((d & a) | (~d & b)) + X10 + -42063, 17);
		c = t + d;

		t = RotateLeft(b + ((c & d) | (~c & a)) + X11 + -1990404162, 22);
		b = t + c;

		t = RotateLeft(a + ((b & c) | (~b & d)) + X12 + 1804603682, 7);
		a = t + b;

		t = RotateLeft(d + ((a & b) | (~a & c)) + X13 + -40341101, 12);
		d = t + a;

		t = RotateLeft(c + ((d & a) | (~d & b)) + X14 + -1502002290, 17);
		c = t + d;

		t = RotateLeft(b + ((c & d) | (~c & a)) + X15 + 1236535329, 22);
		b = t + c;

		///round 2

		t = RotateLeft(a + ((b & d) | (c & ~d)) + X01 + -165796510, 5);
		a = t + b;

		t = RotateLeft(d + ((a & c) | (b & ~c)) + X06 + -1069501632, 9);
		d = t + a;

		t = RotateLeft(c + ((d & b) | (a & ~b)) + X11 + 643717713, 14);
		c = t + d;

		t = RotateLeft(b + ((c & a) | (d & ~a)) + X00 + -373897302, 20);
		b = t + c;

		t = RotateLeft(a + ((b & d) | (c & ~d)) + X05 + -701558691, 5);
		a = t + b;

		t = RotateLeft(d + ((a & c) | (b & ~c)) + X10 + 38016083, 9);
		d = t + a;

		t = RotateLeft(c + ((d & b) | (a & ~b)) + X15 + -660478335, 14);
		c = t + d;

		t = RotateLeft(b + ((c & a) | (d & ~a)) + X04 + -405537848, 20);
		b = t + c;

		t = RotateLeft(a + ((b & d) | (c & ~d)) + X09 + 568446438, 5);
		a = t + b;

		t = RotateLeft(d + ((a & c) | (b & ~c)) + X14 + -1019803690, 9);
		d = t + a;

		t = RotateLeft(c + ((d & b) | (a & ~b)) + X03 + -187363961, 14);
		c = t + d;

		t = RotateLeft(b + ((c & a) | (d & ~a)) + X08 + 1163531501, 20);
		b = t + c;

		t = RotateLeft(a + ((b & d) | (c & ~d)) + X13 + -1444681467, 5);
		a = t + b;

		t = RotateLeft(d + ((a & c) | (b & ~c)) + X02 + -51403784, 9);
		d = t + a;

		t = RotateLeft(c + ((d & b) | (a & ~b)) + X07 + 1735328473, 14);
		c = t + d;

		t = RotateLeft(b + ((c & a) | (d & ~a)) + X12 + -1926607734, 20);
		b = t + c;

		//round 3

		t = RotateLeft(a + (b ^ c ^ d) + X05 + -378558, 4);
		a = t + b;

		t = RotateLeft(d + (a ^ b ^ c) + X08 + -2022574463, 11);
		d = t + a;

		t = RotateLeft(c + (d ^ a ^ b) + X11 + 1839030562, 16);
		c = t + d;

		t = RotateLeft(b + (c ^ d ^ a) + X14 + -35309556, 23);
		b = t + c;

		t = RotateLeft(a + (b ^ c ^ d) + X01 + -1530992060, 4);
		a = t + b;

		t = RotateLeft(d + (a ^ b ^ c) + X04 + 1272893353, 11);
		d = t + a;

		t = RotateLeft(c + (d ^ a ^ b) + X07 + -155497632, 16);
		c = t + d;

		t = RotateLeft(b + (c ^ d ^ a) + X10 + -1094730640, 23);
		b = t + c;

		t = RotateLeft(a + (b ^ c ^ d) + X13 + 681279174, 4);
		a = t + b;

		t = RotateLeft(d + (a ^ b ^ c) + X00 + -358537222, 11);
		d = t + a;

		t = RotateLeft(c + (d ^ a ^ b) + X03 + -722521979, 16);
		c = t + d;

		t = RotateLeft(b + (c ^ d ^ a) + X06 + 76029189, 23);
		b = t + c;

		t = RotateLeft(a + (b ^ c ^ d) + X09 + -640364487, 4);
		a = t + b;

		t = RotateLeft(d + (a ^ b ^ c) + X12 + -421815835, 11);
		d = t + a;

		t = RotateLeft(c + (d ^ a ^ b) + X15 + 530742520, 16);
		c = t + d;

		t = RotateLeft(b + (c ^ d ^ a) + X02 + -995338651, 23);
		b = t + c;

		//round 4

		t = RotateLeft(a + (c ^ (b | ~d)) + X00 + -198630844, 6);
		a = t + b;

		t = RotateLeft(d + (b ^ (a | ~c)) + X07 + 1126891415, 10);
		d = t + a;

		t = RotateLeft(c + (a ^ (d | ~b)) + X14 + -1416354905, 15);
		c = t + d;

		t = RotateLeft(b + (d ^ (c | ~a)) + X05 + -57434055, 21);
		b = t + c;

		t = RotateLeft(a + (c ^ (b | ~d)) + X12 + 1700485571, 6);
		a = t + b;

		t = RotateLeft(d + (b ^ (a | ~c)) + X03 + -1894986606, 10);
		d = t + a;

		t = RotateLeft(c + (a ^ (d | ~b)) + X10 + -1051523, 15);
		c = t + d;

		t = RotateLeft(b + (d ^ (c | ~a)) + X01 + -2054922799, 21);
		b = t + c;

		t = RotateLeft(a + (c ^ (b | ~d)) + X08 + 1873313359, 6);
		a = t + b;

		t = RotateLeft(d + (b ^ (a | ~c)) + X15 + -30611744, 10);
		d = t + a;

		t = RotateLeft(c + (a ^ (d | ~b)) + X06 + -1560198380, 15);
		c = t + d;

		t = RotateLeft(b + (d ^ (c | ~a)) + X13 + 1309151649, 21);
		b = t + c;

		t = RotateLeft(a + (c ^ (b | ~d)) + X04 + -145523070, 6);
		a = t + b;

		t = RotateLeft(d + (b ^ (a | ~c)) + X11 + -1120210379, 10);
		d = t + a;

		t = RotateLeft(c + (a ^ (d | ~b)) + X02 + 718787259, 15);
		c = t + d;

		t = RotateLeft(b + (d ^ (c | ~a)) + X09 + -343485551, 21);
		b = t + c;

		this.md5a = a + this.md5a;
		this.md5b = b + this.md5b;
		this.md5c = c + this.md5c;
		this.md5d = d + this.md5d;
	}

	//sha1

	private static final void writeIntBigEndian(byte[] out, int x, int v) {
		// Most significant byte first, the order in which SHA-1 chaining words are output.
		out[x] = (byte) (v >> 24);
		out[x + 1] = (byte) (v >> 16);
		out[x + 2] = (byte) (v >> 8);
		out[x + 3] = (byte) v;
	}

	/**
	 * Compresses words 0 to 15 of sha1Words into the SHA-1 chaining words; callers must fill those
	 * sixteen words first, and entries 16 to 79 are overwritten.
	 */
	private final void processBlockSha1() {
		//fill in words
		final int[] words = this.sha1Words;
		// Each new word is the xor of the words 3, 8, 14 and 16 places back, rotated left by 1.
		for (int i = 16; i < 80; ++i) {
			int v = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
			words[i] = (v << 1) | (v >>> 31);
		}

		// These locals shadow the fields with the block's starting values; the fields are touched
		// again only in the final additions.
		final int sha1a = this.sha1a;
		final int sha1b = this.sha1b;
		final int sha1c = this.sha1c;
		final int sha1d = this.sha1d;
		final int sha1e = this.sha1e;

		// The 80 steps are unrolled without moving five variables per step: each step writes its
		// sum into the variable that holds the oldest word and rotates another word left by 30 in
		// place, so the role of each variable moves one place per step.
		int e;

		// Steps 0 to 19 use the choice function (b & c) | (~b & d) with the first step constant.
		e = sha1e + ((sha1a << 5) | (sha1a >>> 27)) + (( sha1b & sha1c) | ((~sha1b) & sha1d)) + words[0] + 0x5a827999;
		int b = (sha1b << 30) | (sha1b >>> 2);

		int d = sha1d + ((e << 5) | (e >>> 27)) + (( sha1a & b) | ((~sha1a) & sha1c)) + words[1] + 0x5a827999;
		int a = (sha1a << 30) | (sha1a >>> 2);

		int c = sha1c + ((d << 5) | (d >>> 27)) + (( e & a) | ((~e) & b)) + words[2] + 0x5a827999;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ((~d) & a)) + words[3] + 0x5a827999;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ((~c) & e)) + words[4] + 0x5a827999;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + (( b & c) | ((~b) & d)) + words[5] + 0x5a827999;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + (( a & b) | ((~a) & c)) + words[6] + 0x5a827999;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + (( e & a) | ((~e) & b)) + words[7] + 0x5a827999;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ((~d) & a)) + words[8] + 0x5a827999;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ((~c) & e)) + words[9] + 0x5a827999;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + (( b & c) | ((~b) & d)) + words[10] + 0x5a827999;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + (( a & b) | ((~a) & c)) + words[11] + 0x5a827999;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + (( e & a) | ((~e) & b)) + words[12] + 0x5a827999;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ((~d) & a)) + words[13] + 0x5a827999;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ((~c) & e)) + words[14] + 0x5a827999;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + (( b & c) | ((~b) & d)) + words[15] + 0x5a827999;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + (( a & b) | ((~a) & c)) + words[16] + 0x5a827999;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + (( e & a) | ((~e) & b)) + words[17] + 0x5a827999;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ((~d) & a)) + words[18] + 0x5a827999;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ((~c) & e)) + words[19] + 0x5a827999;
		c = (c << 30) | (c >>> 2);

		// Steps 20 to 39 use a three-way xor with a second constant.
		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[20] + 0x6ed9eba1;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[21] + 0x6ed9eba1;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[22] + 0x6ed9eba1;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[23] + 0x6ed9eba1;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[24] + 0x6ed9eba1;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[25] + 0x6ed9eba1;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[26] + 0x6ed9eba1;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[27] + 0x6ed9eba1;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[28] + 0x6ed9eba1;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[29] + 0x6ed9eba1;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[30] + 0x6ed9eba1;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[31] + 0x6ed9eba1;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[32] + 0x6ed9eba1;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[33] + 0x6ed9eba1;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[34] + 0x6ed9eba1;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[35] + 0x6ed9eba1;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[36] + 0x6ed9eba1;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[37] + 0x6ed9eba1;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[38] + 0x6ed9eba1;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[39] + 0x6ed9eba1;
		c = (c << 30) | (c >>> 2);

		// Steps 40 to 59 use the majority function, where each bit is set when at least two of the
		// three inputs have it.
		e = e + ((a << 5) | (a >>> 27)) + (( b & c) | ( b & d) | ( c & d)) + words[40] + 0x8f1bbcdc;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + (( a & b) | ( a & c) | ( b & c)) + words[41] + 0x8f1bbcdc;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + (( e & a) | ( e & b) | ( a & b)) + words[42] + 0x8f1bbcdc;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ( d & a) | ( e & a)) + words[43] + 0x8f1bbcdc;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ( c & e) | ( d & e)) + words[44] + 0x8f1bbcdc;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + (( b & c) | ( b & d) | ( c & d)) + words[45] + 0x8f1bbcdc;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + (( a & b) | ( a & c) | ( b & c)) + words[46] + 0x8f1bbcdc;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + (( e & a) | ( e & b) | ( a & b)) + words[47] + 0x8f1bbcdc;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ( d & a) | ( e & a)) + words[48] + 0x8f1bbcdc;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ( c & e) | ( d & e)) + words[49] + 0x8f1bbcdc;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + (( b & c) | ( b & d) | ( c & d)) + words[50] + 0x8f1bbcdc;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + (( a & b) | ( a & c) | ( b & c)) + words[51] + 0x8f1bbcdc;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + (( e & a) | ( e & b) | ( a & b)) + words[52] + 0x8f1bbcdc;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ( d & a) | ( e & a)) + words[53] + 0x8f1bbcdc;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ( c & e) | ( d & e)) + words[54] + 0x8f1bbcdc;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + (( b & c) | ( b & d) | ( c & d)) + words[55] + 0x8f1bbcdc;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + (( a & b) | ( a & c) | ( b & c)) + words[56] + 0x8f1bbcdc;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + (( e & a) | ( e & b) | ( a & b)) + words[57] + 0x8f1bbcdc;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + (( d & e) | ( d & a) | ( e & a)) + words[58] + 0x8f1bbcdc;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + (( c & d) | ( c & e) | ( d & e)) + words[59] + 0x8f1bbcdc;
		c = (c << 30) | (c >>> 2);

		// Steps 60 to 79 return to the three-way xor with a fourth constant.
		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[60] + 0xca62c1d6;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[61] + 0xca62c1d6;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[62] + 0xca62c1d6;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[63] + 0xca62c1d6;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[64] + 0xca62c1d6;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[65] + 0xca62c1d6;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[66] + 0xca62c1d6;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[67] + 0xca62c1d6;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[68] + 0xca62c1d6;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[69] + 0xca62c1d6;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[70] + 0xca62c1d6;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[71] + 0xca62c1d6;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[72] + 0xca62c1d6;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[73] + 0xca62c1d6;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[74] + 0xca62c1d6;
		c = (c << 30) | (c >>> 2);

		e = e + ((a << 5) | (a >>> 27)) + ( b ^ c ^ d) + words[75] + 0xca62c1d6;
		b = (b << 30) | (b >>> 2);

		d = d + ((e << 5) | (e >>> 27)) + ( a ^ b ^ c) + words[76] + 0xca62c1d6;
		a = (a << 30) | (a >>> 2);

		c = c + ((d << 5) | (d >>> 27)) + ( e ^ a ^ b) + words[77] + 0xca62c1d6;
		e = (e << 30) | (e >>> 2);

		b = b + ((c << 5) | (c >>> 27)) + ( d ^ e ^ a) + words[78] + 0xca62c1d6;
		d = (d << 30) | (d >>> 2);

		a = a + ((b << 5) | (b >>> 27)) + ( c ^ d ^ e) + words[79] + 0xca62c1d6;
		c = (c << 30) | (c >>> 2);

		// After 80 steps the roles have cycled a multiple of 5 times, so a to e line up with the
		// fields again and can be added onto them directly.
		this.sha1a += a;
		this.sha1b += b;
		this.sha1c += c;
		this.sha1d += d;
		this.sha1e += e;
	}

}
