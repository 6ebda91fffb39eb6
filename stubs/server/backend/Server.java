// A stand-in for the app's SOAP back end, for tests and the start: SOAP 1.1 over HTTP on 127.0.0.1,
// dispatching each call by method name to a registered handler, plus plain GET downloads.
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** Answers one SOAP call: value 0 is MethodResult, the rest are out parameters, in order. */
	public interface Handler {
		List<Object> handle(Map<String, String> params) throws Exception;
	}

	/** Answers a GET under a registered path prefix (given the path and ?query, if any); null means 404. */
	public interface GetHandler {
		byte[] get(String path) throws Exception;
	}

	/** A reply value with its own element name (by default out parameter i is named out{i}). */
	public static final class Out {
		final String name;
		final Object value;

		Out(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	public static Out out(String name, Object value) {
		return new Out(name, value);
	}

	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private final Map<String, GetHandler> getHandlers = new ConcurrentHashMap<String, GetHandler>();
	private HttpServer http;
	private ExecutorService executor;

	public void register(String method, Handler handler) {
		handlers.put(method, handler);
	}

	public void registerGet(String prefix, GetHandler handler) {
		getHandlers.put(prefix, handler);
	}

	/** Port 0 picks a free port; see getPort(). */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				serveGet(ex);
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String ns = "";
			String method = "";
			String reply;
			int status = 200;
			try {
				Map<String, String> params = new LinkedHashMap<String, String>();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser p = factory.newPullParser();
				p.setInput(new ByteArrayInputStream(body), null);
				p.nextTag();
				p.require(XmlPullParser.START_TAG, ENV, "Envelope");
				// Skips a soap:Header, if any, up to soap:Body.
				while (!(p.nextTag() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace())
						&& "Body".equals(p.getName())))
					for (int depth = 1; depth > 0;)
						depth += p.nextTag() == XmlPullParser.START_TAG ? 1 : -1;
				p.nextTag();
				ns = p.getNamespace();
				method = p.getName();
				while (p.nextTag() == XmlPullParser.START_TAG) {
					String name = p.getName();
					boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
					String text = p.nextText();
					params.put(name, nil ? null : text);
				}
				Handler handler = handlers.get(method);
				if (handler == null) {
					status = 500;
					reply = fault("soap:Client", "Unknown method " + method);
				} else {
					reply = response(ns, method, handler.handle(params));
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				reply = fault("soap:Server", method + ": " + e);
			}
			send(ex, status, "text/xml; charset=utf-8", reply.getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private void serveGet(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String best = null;
		for (String prefix : getHandlers.keySet())
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
				best = prefix;
		byte[] data = null;
		try {
			if (best != null)
				data = getHandlers.get(best).get(ex.getRequestURI().getRawQuery() == null ? path
						: path + "?" + ex.getRequestURI().getRawQuery());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null)
			send(ex, 404, "text/plain", ("Not found: " + path).getBytes("UTF-8"));
		else
			send(ex, 200, "application/octet-stream", data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static String response(String ns, String method, List<Object> values) {
		StringBuilder sb = new StringBuilder("<").append(method).append("Response xmlns=\"")
				.append(escape(ns)).append("\">");
		List<Object> list = values == null ? new ArrayList<Object>() : values;
		for (int i = 0; i < list.size(); i++) {
			Object value = list.get(i);
			String name = i == 0 ? method + "Result" : "out" + i;
			if (value instanceof Out) {
				name = ((Out) value).name;
				value = ((Out) value).value;
			}
			// null goes out as an empty element, which the app reads as "anyType{}".
			sb.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
					.append("</").append(name).append('>');
		}
		return envelope(sb.append("</").append(method).append("Response>").toString());
	}

	private static String fault(String code, String message) {
		return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
				+ "</faultstring><detail /></soap:Fault>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
