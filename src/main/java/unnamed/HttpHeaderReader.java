/*
 * Reads HTTP-style header blocks from a raw input stream. Lines are read one byte at a time up to
 * and including '\n', decoded without their terminator, and passed to a trace logger when it is
 * enabled. readHeaders collects "name: value" pairs until a blank line or the end of the stream,
 * folding continuation lines into the previous value.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpHeaderReader {
    private static final Logger log = Logger.getLogger(HttpHeaderReader.class);

    private HttpHeaderReader() {
    }

    public static byte[] readLine(InputStream in) throws IOException {
        if (log.isTraceEnabled()) {
            log.trace("88");
        }

        int c;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Reads one byte at a time so that nothing after the newline is consumed, which leaves the
        // body bytes in the stream.
        while ((c = in.read()) >= 0) {
            out.write(c);

            if (c == '\n') {
                break;
            }
        }
        // Null only when the stream ends before any byte is read; a final line with no newline is
        // returned as it is.
        if (out.size() == 0) {
            return null;
        } else {
            return out.toByteArray();
        }
    }

    public static String readLine(InputStream in, String encoding)
            throws IOException {
        if (log.isTraceEnabled()) {
            log.trace("89");
        }
        byte[] line = readLine(in);
        if (line == null) {
            return null;
        } else {
            String result;
            int sublen = line.length;
            int save = 0;

            // For "Host: x\r\n" both terminator bytes are cut and save becomes 2; a '\r' is
            // removed only when it comes right before '\n'.
            if (sublen > 0 && line[sublen - 1] == '\n') {
                sublen--;
                save++;

                if (sublen > 0 && line[sublen - 1] == '\r') {
                    sublen--;
                    save++;
                }
            }
            result = StringCodec.decode(line, 0, sublen, encoding);
            if (TraceLogger.logger.isEnabled()) {
                // the traced text keeps the line terminator, the result does not
                String traced = result;
                if (save == 2) {
                    traced += "\r\n";
                } else if (save == 1) {
                    traced += "\n";
                }
                TraceLogger.logger.logString(traced);
            }
            return result;
        }
    }

    public static LabelEntry[] readHeaders(InputStream in, String encoding)
            throws IOException, ProtocolException {
        if (log.isTraceEnabled()) {
            log.trace("90");
        }

        ObjectList headers = new ObjectList();
        String header = null;
        StringBuffer value = null;

        for (String lastLine = readLine(in, encoding);; lastLine = readLine(in, encoding)) {

            if (lastLine == null) {
                break;
            }
            // A line that is empty or holds only whitespace ends the header block.
            if (lastLine.trim().length() < 1) {
                break;
            }
            // multi-line header
            if (lastLine.charAt(0) == ' ' || lastLine.charAt(0) == '\t') {
                if (value != null) {
                    value.append(' ');
                    value.append(lastLine.trim());
                } else {
                    continue;
                }
            } else {
                // A header is added only once the next header line or the end of the block shows
                // that its value is complete.
                if (header != null) {
                    headers.add(new LabelEntry(header,
                            value.toString()));
                }
                int idx;
                if ((idx = lastLine.indexOf(":")) < 0) {
                    throw new ConfigException("Unable to parse header: "
                            + lastLine);
                }
                // "Content-Length: 12" gives the name "Content-Length" and the value "12"; only
                // the first colon splits, so later colons stay in the value.
                header = lastLine.substring(0, idx).trim();
                value = new StringBuffer(lastLine.substring(idx + 1).trim());
            }
        }

        // Adds the last header, which no following header line added.
        if (header != null) {
            headers.add(new LabelEntry(header,
                    value.toString()));
        }
        LabelEntry[] strings = new LabelEntry[headers.size()];
        headers.toArray(strings);
        return strings;
    }
}
