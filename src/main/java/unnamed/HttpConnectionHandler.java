/*
 * Sends HTTP requests over one reusable channel, optionally through an HTTP proxy, and keeps state
 * between calls: the open channel, auth schemes learned from 401 and 407 challenges, and the body
 * stream of the last response. execute first drains or closes what the previous response left
 * unread and reopens the channel if needed. It then adds auth headers, writes the request, and
 * reads the status and headers. On a challenge it records the scheme and returns, so the caller
 * can send the request again. prepareResponseBody picks the body stream from the framing headers,
 * and openTunnel sends CONNECT to hand back a channel through a proxy.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * HttpConnectionHandler is the class to handle HTTP connections,
 * which still includes proper handling of https-tunnelling via proxy connection.
 *
 */
public class HttpConnectionHandler {
	private static final Logger log = Logger.getLogger(HttpConnectionHandler.class);

	private String host;
	private int port;
	private Adapter config;
	private BaseChannel connection;
	/**
	 * False means the next execute opens a new channel; it is cleared whenever the channel is
	 * closed or the server asks to close it.
	 */
	private boolean connectionOpen = false;
	private boolean tunneled = false;
	/**
	 * Charset used both to write the request head and to read the status line and headers.
	 */
	private String charset = "ISO8859_1";
	public static final byte[] crlf = {(byte) '\r', (byte) '\n'};

	/**
	 * Set true for the length of execute and reset in its finally block.
	 */
	private volatile boolean executing = false;

	private String userName = "";
	private String password = "";
	/**
	 * Once a challenge sets one of these schemes, every later execute on this handler adds its
	 * header.
	 */
	private DigestAuth digestAuth;
	private DigestAuth proxyDigestAuth;
	private BasicAuth basicAuth;
	private BasicAuth proxyBasicAuth;

	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;

	/**
	 * Collects the request line, headers and, for in-memory bodies, the body, so they go out in
	 * one write; it is cleared at the start of execute and after the flush.
	 */
	private ByteBuffer requestBuffer = new ByteBuffer(1024);
	/**
	 * Body of the last response; the next execute drains or closes it before it reuses the
	 * channel.
	 */
	private InputStream responseBody = null;
	/**
	 * True when the last response did not ask to close the connection, so its body may be read to
	 * the end and the channel kept.
	 */
	private boolean consumeBody = false;
	/**
	 * One bit per byte value; the static block sets ASCII letters, digits and the five marks / - _
	 * . *.
	 */
	protected static final LongBitSet safeChars = new LongBitSet(256);

	static {
		for (int ch = 'a'; ch <= 'z'; ch++) {
			safeChars.set(ch);
		}
		for (int ch = 'A'; ch <= 'Z'; ch++) {
			safeChars.set(ch);
		}
		for (int ch = '0'; ch <= '9'; ch++) {
			safeChars.set(ch);
		}
		safeChars.set('/');
		safeChars.set('-');
		safeChars.set('_');
		safeChars.set('.');
		safeChars.set('*');
	}

	public HttpConnectionHandler(String host, int port, Adapter config) {
		this.host = host;
		this.port = port;
		this.config = config;

		// If the adapter's parent is an HTTP proxy node, the handler switches to the parent's
		// config and takes the proxy host, port and credentials from it. Otherwise proxyHost stays
		// null and hasProxy returns false.
		Adapter proxyConfig = this.config.getParent();
		if (proxyConfig != null) {
			if (proxyConfig.getTarget().getType().byteValue() == ConfigNode.TYPE_HTTP_PROXY.byteValue()) {
				this.config = proxyConfig;
				this.proxyHost = this.config.getTarget().get(ConfigNode.HOST);
				// A missing or non-numeric port makes Integer.parseInt throw NumberFormatException
				// here.
				this.proxyPort = Integer.parseInt(this.config.getTarget().get(ConfigNode.PORT));
				this.proxyUser = this.config.getTarget().get(ConfigNode.USER);
				this.proxyPassword = this.config.getTarget().get(ConfigNode.PASSWORD);
			}
		}
		// An adapter without a TUNNEL property is not tunnelled.
		this.tunneled = "1".equals(this.config.getTarget().get(ConfigNode.TUNNEL));
	}

	public boolean hasProxy() {
		return this.proxyHost != null;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	/**
	 * Release the current open connection
	 * used by this instance.
	 */
	public void releaseConnection() {
		// Marks the channel closed so that the next execute opens a fresh one; the field keeps the
		// closed channel.
		if (connection != null) {
			connectionOpen = false;
			connection.close();
		}
	}

	public boolean isTunneled() {
		return tunneled;
	}

	private void clearRequestBuffer() {
		requestBuffer.reset();
	}

	/**
	 * Closes any existing channel first, then opens one through the adapter; a tunneled handler
	 * starts TLS toward the target host on top of it.
	 */
	private void openConnection(LoginInfo caller) throws CodedException2, IOException {
		if (connection != null) {
			connection.close();
		}
		connection = config.openDefault(caller);
		if (tunneled) {
			connection.startTls(caller, host);
		}
		connectionOpen = true;
	}

	public HttpResponse execute(HttpRequest request, LoginInfo caller) throws CodedException2 {
		clearRequestBuffer();
		executing = true;
		HttpResponse response = new HttpResponse(request, this);
		// success is set only on paths that must drop the channel afterwards (every failure, and a
		// challenge that comes with a close header); the finally block then closes it.
		boolean success = false;

		try {

			try {
				// The previous response's unread body decides reuse. A chunked stream is closed, a
				// length-limited stream is read to its end, and a stream ended only by connection
				// close forces the channel shut.
				if (this.responseBody != null) {
					if (log.isDebugEnabled()) {
						log.debug("previous response body found.");
					}
					if (consumeBody) {
						if (log.isDebugEnabled()) {
							log.debug("trying to consume.");
						}
						if (responseBody instanceof HttpChunkedInputStream) {
							if (log.isDebugEnabled()) {
								log.debug("chunked.");
							}
							responseBody.close();
						} else if (responseBody instanceof ContentLengthInputStream) {
							if (log.isDebugEnabled()) {
								log.debug(new StringBuffer().append("limited length, consuming: ").append(
										((ContentLengthInputStream) responseBody).getRemaining()).toString());
							}
							// Reads 1 KB at a time until read returns -1, leaving the channel
							// positioned at the next response.
							byte[] buf = new byte[1024];
							int len = responseBody.read(buf);
							while (len >= 0) {
								len = responseBody.read(buf);
							}
						} else {
							if (log.isDebugEnabled()) {
								log.debug("normal stream, closing.");
							}
							if (connection != null) {
								connection.close();
								this.connectionOpen = false;
							}
						}
					} else {
						if (log.isDebugEnabled()) {
							log.debug("not trying to consume.");
						}
						if (connection != null) {
							connection.close();
							this.connectionOpen = false;
						}
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug("no previous response body");
					}
				}
			} catch (IOException ex) {
				// something wrong with the previous response.
				// assume that the connection is broken.
				if (log.isWarnEnabled()) {
					log.warn("problem reading previous response.", ex);
				}
				if (connection != null) {
					connection.close();
					connectionOpen = false;
				}
			}

			// Reopens a channel that was closed above, marked for closing by the last response, or
			// never opened.
			if (!connectionOpen) {
				openConnection(caller);
			}

			// step 1 - set the authorization headers
			if (hasProxy()) {
				// With a tunnel and a proxy user set, a Basic proxy scheme is created up front
				// instead of waiting for a 407.
				if (proxyBasicAuth == null && isTunneled() && proxyUser.length() > 0) {
					proxyBasicAuth = new BasicAuth();
				}
			} else {
				if (basicAuth == null && isTunneled() && userName.length() > 0) {
					basicAuth = new BasicAuth();
				}
			}

			// Digest takes precedence over Basic; the digest header is computed from the method,
			// path and body.
			if (digestAuth != null) {
				String header = digestAuth.digestAuthHeader(userName, password, request.getMethod(), request.getPath(),
						request.getBody());
				request.getHeaders().put("Authorization", header);
			} else {
				if (basicAuth != null) {
					String header = basicAuth.basicAuthHeader(userName, password);
					request.getHeaders().put("Authorization", header);
				}
			}
			if (proxyDigestAuth != null) {
				String header = proxyDigestAuth.digestAuthHeader(proxyUser, proxyPassword, request.getMethod(), request.getPath(),
						request.getBody());
				request.getHeaders().put("Proxy-Authorization", header);
			} else {
				if (proxyBasicAuth != null) {
					String header = proxyBasicAuth.basicAuthHeader(proxyUser, proxyPassword);
					request.getHeaders().put("Proxy-Authorization", header);
				}
			}

			// step 2 - write the request head
			request.writeRequestLine(this.requestBuffer);
			request.writeHeaders(this.requestBuffer, this.charset);

			if (!request.expects100Continue()) {
				if ((request.getBody() instanceof byte[])
						|| (request.getBody() instanceof ByteBufferInputStream)
						|| (request.getBody() instanceof ByteArrayInputStream)) {

					// copy the body to fill up the request buffer
					// and write all in one piece ...
					request.writeBody(this.requestBuffer, caller);

					// One retry: if the first write fails, the channel is reopened and the whole
					// buffer written again. A second failure reaches the outer IOException
					// handler.
					try {
						connection.getOutputStream().write(requestBuffer.getBytes(), 0,
								requestBuffer.size());
					} catch (IOException ex) {
						// assume the connection is broken ...
						if (log.isDebugEnabled()) {
							log.debug("first write failed(0)", ex);
						}
						openConnection(caller);
						connection.getOutputStream().write(requestBuffer.getBytes(), 0, requestBuffer.size());
					}
				} else {
					// only write the head
					try {
						connection.getOutputStream().write(requestBuffer.getBytes(), 0, requestBuffer.size());
					} catch (IOException ex) {
						// assume the connection is broken ...
						if (log.isDebugEnabled()) {
							log.debug("first write failed(1)", ex);
						}
						openConnection(caller);
						connection.getOutputStream().write(requestBuffer.getBytes(), 0, requestBuffer.size());
					}

					// and follow with the body ...
					request.writeBody(connection.getOutputStream(), caller);
				}
			} else {
				// method: expect/continue
				try {
					connection.getOutputStream().write(requestBuffer.getBytes(), 0, requestBuffer.size());
				} catch (IOException ex) {
					// assume the connection is broken ...
					if (log.isDebugEnabled()) {
						log.debug("first write failed(2)", ex);
					}
					openConnection(caller);
					connection.getOutputStream().write(requestBuffer.getBytes(), 0, requestBuffer.size());
				}
			}
			// Nothing is read until the request is flushed. The buffer is reset so the next call
			// starts empty.
			connection.getOutputStream().flush();
			requestBuffer.reset();

			// step 3 - read the status line
			response.readStatusLine(connection.getInputStream(), charset);

			// step 4 - read the response headers
			response.readHeaders(connection.getInputStream(), charset);

			// 401 - unauthorized
			if (response.getStatusCode() == 401) {
				if (userName == null || password == null
						|| (userName.length() == 0)) {
					throw new CodedException2(76,
							"Auth required, but no credentials given!");
				}
				String basic = "Basic";
				String digest = "Digest";
				String wwwDigest = null;
				String wwwBasic = null;

				// Scans up to 50 WWW-Authenticate values and stops at the first missing index. A
				// later Digest or Basic value replaces an earlier one of the same kind, and Digest
				// wins over Basic below.
				for (int i = 0; i < 50; i++) {
					String field = response.getHeaders().getAt("www-authenticate", i);
					if (field == null) {
						break;
					}
					if (field.startsWith(digest)) {
						wwwDigest = field;
					} else {
						if (field.startsWith(basic)) {
							wwwBasic = field;
						}
					}
				}
				// The chosen scheme is stored in a field and used when the caller sends the
				// request again; this call returns the 401 response itself.
				if ((wwwDigest != null)) {
					digestAuth = new DigestAuth();
					digestAuth.parseChallenge(wwwDigest);
				} else {
					if ((wwwBasic != null)) {
						basicAuth = new BasicAuth();
					} else {
						// no scheme found ..
						throw new CodedException2(76, "No supported authentication method found!");
					}
				}
				// With a close header, success makes the finally block close the channel;
				// otherwise the body is prepared so the next call can drain it.
				if (response.isConnectionClose()) {
					success = true;
					return response;
				}
				prepareResponseBody(response);
				return response;
			}

			// 407 - proxy unauthorized
			if (response.getStatusCode() == 407) {
				if (proxyUser == null || proxyPassword == null
						|| (proxyUser.length() == 0)) {
					throw new CodedException2(76, "Proxy auth required, but no credentials given!");
				}
				String basic = "Basic";
				String digest = "Digest";
				String proxyDigest = null;
				String proxyBasic = null;

				// Same scan as for 401, over Proxy-Authenticate, filling the proxy schemes.
				for (int i = 0; i < 50; i++) {
					String field = response.getHeaders().getAt("proxy-authenticate", i);
					if (field == null) {
						break;
					}
					if (field.startsWith(digest)) {
						proxyDigest = field;
					} else {
						if (field.startsWith(basic)) {
							proxyBasic = field;
						}
					}
				}
				if ((proxyDigest != null)) {
					proxyDigestAuth = new DigestAuth();
					proxyDigestAuth.parseChallenge(proxyDigest);
				} else {
					if ((proxyBasic != null)) {
						proxyBasicAuth = new BasicAuth();
					} else {
						// no scheme found ..
						throw new CodedException2(76, "No supported authentication method found!");
					}
				}
				if (response.isConnectionClose()) {
					success = true;
					return response;
				}
				prepareResponseBody(response);
				return response;
			}
			// for expect/continue
			if (request.expects100Continue()) {
				// With expect/continue, the body is sent only after a 100 status; the final status
				// line and headers are then read into the same response object. Any other status
				// fails the request.
				if (response.getStatusCode() == 100) {
					request.writeBody(connection.getOutputStream(), caller);
					connection.getOutputStream().flush();

					// read again ...
					response.readStatusLine(connection.getInputStream(), charset);
					response.readHeaders(connection.getInputStream(), charset);
				} else {
					throw new CodedException2(76, "Expect/Continue failed: " + request.getMethod());
				}
			}

			prepareResponseBody(response);
		} catch (IOException ex) {
			log.warn("method err: " + request.getMethod(), ex);
			// Every failure is rethrown with code 76, and success makes the finally block close
			// the channel.
			success = true;
			throw new CodedException2(76, "Method failed: " + request.getMethod(), ex);
		} catch (CodedException2 e) {
			log.warn("method err: " + request.getMethod(), e);
			success = true;
			throw new CodedException2(76, "Method failed: " + request.getMethod(), e);
		} catch (Exception e) {
			log.warn("method err: " + request.getMethod(), e);
			success = true;
			throw new CodedException2(76, "Method failed: " + request.getMethod(), e);
		} finally {
			executing = false;
			if (success) {
				// The previous body is dropped together with the channel, so the next call does
				// not try to drain a stream whose channel is closed.
				if (connection != null) {
					connection.close();
					responseBody = null;
				}
				this.connectionOpen = false;
			}
		}
		// A normal return leaves the channel open for the next request.
		return response;
	}

	/**
	 * Chooses the body stream by framing: chunked when Transfer-Encoding is exactly "chunked",
	 * length-limited for a Content-Length, otherwise the raw input ended by connection close. A
	 * gzip body is wrapped afterwards.
	 */
	private void prepareResponseBody(HttpResponse response) throws IOException, CodedException2 {
		// the body stream is remembered so that the next request
		// can consume or close whatever the caller left unread.

		boolean chunked = response.getHeaders().containsKey("Transfer-Encoding")
				&& response.getHeaders().get("Transfer-Encoding").equals("chunked");
		boolean mustCloseAfter = response.isConnectionClose();
		if (chunked) {
			response.setBody(new HttpChunkedInputStream(connection.getInputStream(), null));
		} else {
			// Content-Length 0 still gives a length-limited stream; a non-numeric value throws
			// NumberFormatException, which execute wraps.
			int len = -1;
			if (response.getHeaders().containsKey("content-length")) {
				len = Integer.parseInt(response.getHeaders().get("content-length"));
			}
			if (len >= 0) {
				response.setBody(new ContentLengthInputStream(connection.getInputStream(), len, true,
						mustCloseAfter));
			} else {
				// connection terminates body
				response.setBody(connection.getInputStream());
			}
			// A close header marks the channel for reopening on the next call; the chunked branch
			// does not change connectionOpen.
			if (mustCloseAfter) {
				connectionOpen = false;
			}
		}

		// Matches gzip anywhere in the value, ignoring case, so "x-gzip" also counts.
		if (response.getHeaders().containsKey("Content-Encoding")
				&& response.getHeaders().get("Content-Encoding").toLowerCase().indexOf("gzip") != -1) {
			if (log.isDebugEnabled()) {
				log.debug("gzip response");
			}
			response.setBody(AppContext.app.wrapStream(response.getBody()));
		}
		// A true value lets the next execute drain this body and reuse the channel.
		this.consumeBody = !mustCloseAfter;
		this.responseBody = response.getBody();
	}

	/**
	 * Builds a handler aimed at the adapter's own host and port, sends CONNECT host:port, and on a
	 * 2xx status returns the handler's still-open channel for the caller's traffic.
	 */
	public static BaseChannel openTunnel(Adapter networkConfig, String host, int port, LoginInfo caller) throws CodedException2 {
		ConfigNode props = networkConfig.getTarget();
		HttpConnectionHandler handler = new HttpConnectionHandler(props.get(ConfigNode.HOST),
				Integer.parseInt(props.get(ConfigNode.PORT)), networkConfig);
		handler.proxyUser = props.get(ConfigNode.USER);
		handler.proxyPassword = props.get(ConfigNode.PASSWORD);
		HttpRequest request = new HttpRequest("CONNECT", handler);
		// The target host is lower-cased, so "Example.org" and 443 give "example.org:443".
		String hostPort = host.toLowerCase() + ":";
		hostPort = hostPort + port;
		request.getHeaders().add("Host", hostPort);
		request.setConnectHost(hostPort);
		HttpResponse response;
		int code;

		// A failed first attempt is retried once; a second failure propagates.
		try {
			response = handler.execute(request, caller);
		} catch (CodedException2 ex) {
			// try again ..
			response = handler.execute(request, caller);
		}
		code = response.getStatusCode();
		// One more attempt follows a challenge, which execute has already stored as a scheme; e.g.
		// a 407 naming Basic is followed by a retry that carries Proxy-Authorization.
		if (code == 401
				|| code == 407) {
			response = handler.execute(request, caller);
			code = response.getStatusCode();
		}
		// Any status outside 200 to 299 fails, e.g. a second 407.
		if (code < 200 || code >= 300) {
			throw new CodedException2(76, "Failed to open HTTPS proxy tunnel. " + response.getStatusText());
		}
		return handler.connection;
	}
}
