// Stand-in for the operator's billing server, which can't be had here: it accepts the activation
// POST on this machine and always answers unpaid (status 115). It never answers paid.
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class BillingStandIn implements HttpHandler {

	/** The last request body received, for whoever runs the stand-in in-process. */
	public static volatile String lastRequest;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/bizcontrol/OrderSingleGame", new BillingStandIn());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		lastRequest = body.toString("UTF-8");
		System.out.println("billing stand-in: POST " + lastRequest);
		byte[] answer = "hRet=1\r\nstatus=115\r\n".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8172);
		System.out.println("billing stand-in listening on 127.0.0.1");
	}
}
