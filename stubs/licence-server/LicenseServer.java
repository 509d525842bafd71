/*
 * Stand-in for the licence key server, for tries and tests only. It is NOT the real server and it
 * ALWAYS REFUSES: every request, whatever its path or key code, is answered with 404 (the
 * client's "Invalid key code!"). It never hands out a licence.
 * <p>
 * Run: java stubs/licence-server/LicenseServer.java [port] (default 1480, on 127.0.0.1). The
 * client's fixed host name is pointed at 127.0.0.1 by the JVM hosts file stubs/hosts
 * (-Djdk.net.hosts.file).
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LicenseServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1480;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				byte[] b = new byte[1024];
				while (in.read(b) > 0) {
				}
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
				byte[] body = "no such key code\n".getBytes("US-ASCII");
				ex.sendResponseHeaders(404, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		System.out.println("licence server stand-in (always refuses) on 127.0.0.1:" + port);
	}
}
