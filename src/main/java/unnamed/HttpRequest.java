package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request object used to make HTTP/1.1 connections through a HttpConnectionHandler.
 */
public class HttpRequest
{
    private static final Logger logger =
        Logger.getLogger(HttpRequest.class);
    private HttpConnectionHandler connection;
    private String method;
    private String path;
    private Object body;
    private String query;
    /**
     * Set only through setConnectHost. Together with the CONNECT method it makes isConnectProxied
     * true, and the host then replaces the path and query in the request line.
     */
    private String connectHost = null;
    private MultiValueMap headers = new MultiValueMap();

    public HttpRequest(String method, HttpConnectionHandler connection)
    {
        this.method = method;
        this.connection = connection;
    }

    public void setConnectHost(String host)
    {
        connectHost = host;
    }

    public boolean expects100Continue()
    {
        // Looks up the key "expect" and requires the value "100-continue" exactly; the null check
        // avoids calling equals on a missing header.
        return ((headers.get("expect") != null)
                && headers.get("expect").equals("100-continue"));
    }

    public Object getBody()
    {
        return body;
    }

    public String getQuery()
    {
        return query;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getMethod()
    {
        return method;
    }

    public void addHeader(String key, String value)
    {
        headers.put(key, value);
    }

    /**
     * A null body writes nothing, and any body that is not an InputStream is cast to byte[].
     */
    protected void writeBody(OutputStream os, LoginInfo auth)
        throws IOException, CodedException2
    {
        if (body == null)
        {
            return;
        }
        else if (body instanceof InputStream)
        {
            InputStream is = (InputStream)body;
            byte[] b = new byte[512];
            int len = is.read(b);

            // Before each chunk of up to 512 bytes is written, auth is checked for a stop request
            // and then updated. The stream is closed once read returns a negative count.
            while (len >= 0)
            {
                auth.checkStopRequested();
                auth.update();

                os.write(b, 0, len);

                len = is.read(b);
            }

            is.close();
        }
        else
        {
            os.write((byte[])body);
        }
    }

    public MultiValueMap getHeaders()
    {
        return headers;
    }

    protected void writeHeaders(OutputStream os, String encoding)
        throws IOException
    {
        String[] keys = headers.getKeys();

        for (int i = 0; i < keys.length; i++)
        {
            String key = keys[i];
            String val = headers.get(key);

            // Through a proxy, a "Connection: keep-alive" header is left out; other Connection
            // values are still written.
            if (connection.hasProxy()
                && key.equalsIgnoreCase("connection")
                && val.equalsIgnoreCase("keep-alive"))
            {
                continue;
            }

            os.write(StringCodec.getBytes(key, encoding));
            os.write(':');
            os.write(' ');
            os.write(StringCodec.getBytes(val, encoding));
            os.write('\r');
            os.write('\n');

            // Authorization and Proxy-Authorization values, matched case-insensitively, are masked
            // as **** in the debug log only; the bytes sent are unchanged.
            if (logger.isDebugEnabled())
            {
                if (key.equalsIgnoreCase("authorization")
                    || key.equalsIgnoreCase("proxy-authorization"))
                {
                    logger.debug("> " + key + ": ****");
                }
                else
                {
                    logger.debug("> " + key + ": " + val);
                }
            }
        }

        // The extra CRLF after the last header ends the header block.
        os.write(HttpConnectionHandler.crlf);
    }

    protected boolean isConnectProxied()
    {
        return (method.equals("CONNECT") && (connectHost != null));
    }

    protected void writeRequestLine(OutputStream os)
        throws IOException
    {
        StringBuffer mark = new StringBuffer();

        mark.append(method).append(" ");

        if (connection.hasProxy())
        {
            String protocol = (connection.isTunneled())
                                ? "https" : "http";

            mark.append(protocol).append("://");
            mark.append(connection.getHost());

            boolean hasPort = false;

            if (protocol.equals("http")
                && (connection.getPort() != 80))
            {
                hasPort = true;
            }
            else if (protocol.equals("https")
                        && (connection.getPort() != 443))
            {
                hasPort = true;
            }

            // The port is left out when it is the scheme default (80 for http, 443 for https) or
            // -1.
            if ((connection.getPort() != -1) && hasPort)
            {
                mark.append(":").append(connection.getPort());
            }
        }
        else if (isConnectProxied())
        {
            mark.append(connectHost);
        }

        // A proxied CONNECT carries no path or query. Every other request gets a path that starts
        // with "/", which is used alone when path is null.
        if (!isConnectProxied())
        {
            if (path == null)
            {
                mark.append("/");
            }
            else
            {
                if (!path.startsWith("/"))
                {
                    mark.append("/");
                }

                mark.append(path);
            }

            if (query != null)
            {
                // A "?" is added unless the query already begins with one.
                if (query.indexOf("?") != 0)
                {
                    mark.append("?");
                }

                mark.append(query);
            }
        }

        mark.append(" HTTP/1.1");

        String requestLine = mark.toString();

        // Request lines that contain one fixed marker string are kept out of the debug log.
        if (logger.isDebugEnabled()
            && (requestLine.indexOf("abc321dasfpp") < 0))
        {
            logger.debug("> " + requestLine);
        }

        // The line is encoded as ISO8859_1 and ended with CRLF.
        os.write(StringCodec.getBytes(requestLine + "\r\n", "ISO8859_1"));
    }
}
