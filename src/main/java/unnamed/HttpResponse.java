package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Status line, headers and body stream of one HTTP response.
 */
public class HttpResponse {
    /**
     * The request this response answers and the handler of its connection, both kept as given.
     */
    private HttpRequest request;
    private HttpConnectionHandler handler;
    private String version = "";
    /**
     * -1 until a status line has been read.
     */
    private int statusCode = -1;
    private String statusText = "";
    private MultiValueMap headers = new MultiValueMap();
    private InputStream body = null;

    public HttpResponse(HttpRequest request, HttpConnectionHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    /**
     * Reads "HTTP/1.x code text"; end of stream or any other line is an IOException.
     */
    public void readStatusLine(InputStream in, String charset) throws IOException {
        String line = HttpHeaderReader.readLine(in, charset);
        if (line == null) {
            throw new IOException("connection closed before the status line");
        }
        // Trimmed so trailing whitespace, such as a CR, never reaches the status text.
        line = line.trim();
        int first = line.indexOf(' ');
        if (!line.startsWith("HTTP/") || first < 0) {
            throw new ProtocolException("bad status line: " + line);
        }
        version = line.substring(0, first);
        int second = line.indexOf(' ', first + 1);
        // With no second space the code runs to the end of the line: "HTTP/1.1 204" gives code 204
        // and empty text.
        String code = second < 0 ? line.substring(first + 1) : line.substring(first + 1, second);
        try {
            statusCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            throw new ProtocolException("bad status code: " + line);
        }
        statusText = second < 0 ? "" : line.substring(second + 1);
        // A fresh map per status line, so headers of a response read earlier do not carry over.
        headers = new MultiValueMap();
    }

    public void readHeaders(InputStream in, String charset) throws IOException {
        LabelEntry[] entries = HttpHeaderReader.readHeaders(in, charset);
        for (int i = 0; i < entries.length; i++) {
            headers.add(entries[i].getKey(), entries[i].getValue());
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public MultiValueMap getHeaders() {
        return headers;
    }

    /**
     * True for "Connection: close", and for HTTP/1.0 without keep-alive.
     */
    public boolean isConnectionClose() {
        String connection = headers.get("Connection");
        // A case-insensitive substring match, so "Close" counts; it is checked before the version
        // and wins on every version.
        if (connection != null && connection.toLowerCase().indexOf("close") >= 0) {
            return true;
        }
        // HTTP/1.0 closes by default and stays open only with a keep-alive token; other versions
        // stay open unless close is sent.
        if ("HTTP/1.0".equals(version)) {
            return connection == null || connection.toLowerCase().indexOf("keep-alive") < 0;
        }
        return false;
    }

    public void setBody(InputStream body) {
        this.body = body;
    }

    public InputStream getBody() {
        return body;
    }
}
