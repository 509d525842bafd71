/*
 * Encodes bytes into four-symbol groups taken from a 64-entry alphabet and decodes them back, from
 * a byte array or a String, writing each result byte straight to an OutputStream. The decode table
 * is the inverse of the alphabet and is filled by the constructor, so both directions depend on
 * it. Encoding pads a short last group with the pad byte. Decoding walks the input twice: first
 * backwards to locate the last group, then forwards. It hands that last group to a separate method
 * that reads the padding to decide how many bytes it yields.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec implements StreamProcessor {
    /**
     * The position in this array is the 6-bit value a symbol stands for; decodeTable holds the
     * reverse mapping.
     */
    protected final byte[] alphabet = {
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
        81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102,
        103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118,
        119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47
    };
    protected byte padByte = 61;
    protected final byte[] decodeTable = new byte[128];

    /**
     * Maps each alphabet symbol back to its index; other entries keep their default of zero.
     */
    protected void buildDecodeTable() {
        for(int i = 0; i < this.alphabet.length; ++i) {
            this.decodeTable[this.alphabet[i]] = (byte)i;
        }

    }

    public Base64Codec() {
        this.buildDecodeTable();
    }

    /**
     * Returns the number of symbols written, always a multiple of four. For length 5, ninput is 2
     * and unfinishedLength is 3, so one full group writes 4 symbols and the two left-over bytes
     * write 4 more, giving 8.
     */
    public int processToStream(byte[] src, int offset, int length, OutputStream out) throws IOException {
        int ninput = length % 3;
        int unfinishedLength = length - ninput;
        int end = unfinishedLength + offset;

        for(int i = offset; i < end; i += 3) {
            // Each group of three bytes gives four 6-bit indices: for 0x4D 0x61 0x6E the bits
            // 010011 010110 000101 101110 give 19, 22, 5 and 46. The & 255 stops negative bytes
            // from sign-extending into the shifted bits.
            int linePos = src[i] & 255;
            int b0 = src[i + 1] & 255;
            int b1 = src[i + 2] & 255;
            out.write(this.alphabet[linePos >>> 2 & 63]);
            out.write(this.alphabet[(linePos << 4 | b0 >>> 4) & 63]);
            out.write(this.alphabet[(b0 << 2 | b1 >>> 6) & 63]);
            out.write(this.alphabet[b1 & 63]);
        }

        switch(ninput) {
        case 1:
            int single = src[offset + unfinishedLength] & 255;
            // A lone byte fills the first index with its top six bits and the second with its low
            // two bits shifted up, so 0xFF gives 63 and 48; two pad bytes follow.
            int lo = single << 4 & 63;
            int hi = single >>> 2 & 63;
            out.write(this.alphabet[hi]);
            out.write(this.alphabet[lo]);
            out.write(this.padByte);
            out.write(this.padByte);
            break;
        case 2:
            int first = src[offset + unfinishedLength] & 255;
            int b2 = src[offset + unfinishedLength + 1] & 255;
            int idx1 = (first << 4 | b2 >>> 4) & 63;
            int idx0 = first >>> 2 & 63;
            // With two bytes left, the third index takes the low four bits of the second byte
            // shifted up by two, and one pad byte completes the group.
            int idx2 = b2 << 2 & 63;
            out.write(this.alphabet[idx0]);
            out.write(this.alphabet[idx1]);
            out.write(this.alphabet[idx2]);
            out.write(this.padByte);
        }

        return unfinishedLength / 3 * 4 + (ninput == 0 ? 0 : 4);
    }

    private boolean isWhitespace(char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    /**
     * Returns the number of bytes written. The last four non-whitespace characters are always
     * treated as the final quantum, so input must hold at least four of them.
     */
    public int decode(byte[] src, int offset, int length, OutputStream out) throws IOException {
        int outCount = 0;
        int endOffset = offset + length;

        // Trailing whitespace is trimmed first so that the final quantum ends at endOffset.
        while(endOffset > offset && this.isWhitespace((char)src[endOffset - 1])) {
            --endOffset;
        }

        int source = offset;
        // The main loop stops at the fourth non-whitespace character from the end; the last group
        // goes through decodeFinalQuantum so that padding is handled there.
        int destination = endOffset;
        for(int n = 0; n < 4; ) {
            if(!this.isWhitespace((char)src[--destination])) ++n;
        }

        // Whitespace may appear between any two symbols of a group, so it is skipped before each
        // one. out.write keeps only the low eight bits, which drops the bits shifted past a byte.
        for(source = this.skipWhitespace(src, source, destination); source < destination; source = this.skipWhitespace(src, source, destination)) {
            int b0 = this.decodeTable[src[source++]];
            source = this.skipWhitespace(src, source, destination);
            int b1 = this.decodeTable[src[source++]];
            source = this.skipWhitespace(src, source, destination);
            int b2 = this.decodeTable[src[source++]];
            source = this.skipWhitespace(src, source, destination);
            int b3 = this.decodeTable[src[source++]];
            out.write(b0 << 2 | b1 >> 4);
            out.write(b1 << 4 | b2 >> 2);
            out.write(b2 << 6 | b3);
            outCount += 3;
        }

        // destination points at the first symbol of the last group. e1 and e2 find its second and
        // third symbols past any whitespace, and endOffset - 1 is its fourth.
        int e1 = this.skipWhitespace(src, destination + 1, endOffset);
        int e2 = this.skipWhitespace(src, e1 + 1, endOffset);
        outCount += this.decodeFinalQuantum(out, (char)src[destination], (char)src[e1], (char)src[e2], (char)src[endOffset - 1]);
        return outCount;
    }

    private int skipWhitespace(byte[] src, int p, int end) {
        while(p < end && this.isWhitespace((char)src[p])) {
            ++p;
        }

        return p;
    }

    /**
     * Same steps as decode, reading the chars of a String instead of bytes; the same four-symbol
     * minimum applies.
     */
    public int decodeString(String input, OutputStream out) throws IOException {
        int outCount = 0;
        int endOffset = input.length();

        while(endOffset > 0 && this.isWhitespace(input.charAt(endOffset - 1))) {
            --endOffset;
        }

        int source = 0;
        int decodeTablep = endOffset;
        for(int n = 0; n < 4; ) {
            if(!this.isWhitespace(input.charAt(--decodeTablep))) ++n;
        }

        for(source = this.skipWhitespaceInString(input, source, decodeTablep); source < decodeTablep; source = this.skipWhitespaceInString(input, source, decodeTablep)) {
            int b0 = this.decodeTable[input.charAt(source++)];
            source = this.skipWhitespaceInString(input, source, decodeTablep);
            int b1 = this.decodeTable[input.charAt(source++)];
            source = this.skipWhitespaceInString(input, source, decodeTablep);
            int b2 = this.decodeTable[input.charAt(source++)];
            source = this.skipWhitespaceInString(input, source, decodeTablep);
            int b3 = this.decodeTable[input.charAt(source++)];
            out.write(b0 << 2 | b1 >> 4);
            out.write(b1 << 4 | b2 >> 2);
            out.write(b2 << 6 | b3);
            outCount += 3;
        }

        int e1 = this.skipWhitespaceInString(input, decodeTablep + 1, endOffset);
        int e2 = this.skipWhitespaceInString(input, e1 + 1, endOffset);
        outCount += this.decodeFinalQuantum(out, input.charAt(decodeTablep), input.charAt(e1), input.charAt(e2), input.charAt(endOffset - 1));
        return outCount;
    }

    /**
     * A pad in the third position means the group carries one byte, a pad only in the fourth means
     * two, and no pad means three. The return value is that count.
     */
    private int decodeFinalQuantum(OutputStream out, char c0, char c1, char c2, char c3) throws IOException {
        byte b0;
        byte b1;
        byte mid;
        byte last;
        if(c2 == this.padByte) {
            b0 = this.decodeTable[c0];
            mid = this.decodeTable[c1];
            out.write(b0 << 2 | mid >> 4);
            return 1;
        } else if(c3 == this.padByte) {
            b0 = this.decodeTable[c0];
            mid = this.decodeTable[c1];
            b1 = this.decodeTable[c2];
            out.write(b0 << 2 | mid >> 4);
            out.write(mid << 4 | b1 >> 2);
            return 2;
        } else {
            b0 = this.decodeTable[c0];
            mid = this.decodeTable[c1];
            b1 = this.decodeTable[c2];
            last = this.decodeTable[c3];
            out.write(b0 << 2 | mid >> 4);
            out.write(mid << 4 | b1 >> 2);
            out.write(b1 << 6 | last);
            return 3;
        }
    }

    private int skipWhitespaceInString(String src, int p, int end) {
        while(p < end && this.isWhitespace(src.charAt(p))) {
            ++p;
        }

        return p;
    }
}
