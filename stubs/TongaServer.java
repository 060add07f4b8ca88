/*
 * Stand-in for the game's web server, so the profile and localization jobs run without the real
 * one. Run it from the project root as java stubs/TongaServer.java [port]; it listens on localhost
 * (port 8080 when none is given) and answers three paths. /tonga/localization sends the key=value
 * lines of stubs/localization.txt, read afresh on each request. /tonga/loadprofile sends the scores
 * last saved, space-separated, and an empty body before any save. /tonga/saveprofile keeps the
 * comma-separated ss in memory and answers 200; the hash sh is not checked. Any other path is 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class TongaServer {

	private static final Path LOCALIZATION = Path.of("stubs", "localization.txt");

	private static String scores = "";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		// One context for all paths; the default executor handles one exchange at a time.
		server.createContext("/", TongaServer::handle);
		server.start();
		System.out.println("Tonga stand-in server on http://localhost:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/tonga/localization")) {
			body = Files.readAllBytes(LOCALIZATION);
		} else if (path.equals("/tonga/loadprofile")) {
			body = scores.getBytes();
		} else if (path.equals("/tonga/saveprofile")) {
			String query = exchange.getRequestURI().getQuery();
			for (String param : (query == null ? "" : query).split("&")) {
				if (param.startsWith("ss=")) {
					scores = param.substring(3).replace(',', ' ');
				}
			}
			body = new byte[0];
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// A length of -1 sends no body at all, which the game reads as an empty response.
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
