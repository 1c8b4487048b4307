/*
 * Each request is parsed once and its page is rendered by walking the jdc-marked elements; a null
 * render becomes the error page with 404, a redirect set by any processor wins with a bodiless
 * 302, and an exception gives a plain 500.
 */
package net.aionstudios.jdc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.aionstudios.jdc.JDC;
import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.content.ResponseCode;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.Processor;
import net.aionstudios.jdc.processor.ProcessorManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Stand-in for the JDC host. Loads the JDC subclass named on the command line, calls its
 * initialize() and serves the .jdc pages under web/ on the port of the setting jdc.port (8080).
 * Each element with jdc="set:name" is handed to that processor in document order.
 */
public class JDCServer implements HttpHandler {

	private static final String ERROR_PAGE = "/errors/404.jdc";

	private final ProcessorManager manager;

	public JDCServer(ProcessorManager manager) {
		this.manager = manager;
	}

	public static void main(String[] args) throws Exception {
		start(args[0], Integer.parseInt(System.getProperty("jdc.port", "8080")));
	}

	public static HttpServer start(String jdcClass, int port) throws Exception {
		JDC jdc = (JDC) Class.forName(jdcClass).getDeclaredConstructor().newInstance();
		jdc.initialize();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new JDCServer(jdc.getProcessorManager()));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange he) throws IOException {
		try {
			RequestVariables vars = new RequestVariables(he);
			String html = render(vars.getPage().equals("/") ? "/index.jdc" : vars.getPage(), he, vars);
			if (html == null) {
				vars.setResponseCode(ResponseCode.NOT_FOUND);
				html = render(ERROR_PAGE, he, vars);
			}
			if (vars.getRedirect() != null) {
				he.getResponseHeaders().set("Location", vars.getRedirect());
				he.sendResponseHeaders(302, -1);
			} else {
				send(he, vars.getResponseCode().getCode(), html);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(he, 500, "Internal Server Error");
		} finally {
			he.close();
		}
	}

	private static void send(HttpExchange he, int code, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		he.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		he.sendResponseHeaders(code, body.length);
		try (OutputStream os = he.getResponseBody()) {
			os.write(body);
		}
	}

	/**
	 * Renders a page, or returns null when it does not exist or a processor answers NOT_FOUND on
	 * a page other than the error page.
	 */
	private String render(String page, HttpExchange he, RequestVariables vars) throws IOException {
		File file = new File("web", page);
		if (!page.endsWith(".jdc") || !file.isFile()) {
			return null;
		}
		Document doc = Jsoup.parse(file, "UTF-8");
		doc.outputSettings().prettyPrint(false);
		Map<String, Object> pageVariables = new HashMap<>();
		for (Element el : doc.select("[jdc]")) {
			Processor p = manager.getProcessor(el.attr("jdc"));
			if (p instanceof ElementProcessor) {
				el.removeAttr("jdc");
				Map<String, String> attributes = new HashMap<>();
				for (Attribute a : el.attributes()) {
					attributes.put(a.getKey(), a.getValue());
				}
				JDCHeadElement head = new JDCHeadElement(el.tagName(), attributes);
				((ElementProcessor) p).generateContent(head, he, vars, pageVariables);
				head.getAttributes().forEach((k, v) -> el.attr(k, v == null ? "" : v));
				String inner = head.getInnerHtml();
				if (!inner.isEmpty()) {
					el.appendChild(new DataNode(inner));
				}
			} else if (p != null) {
				p.compute(he, vars, pageVariables);
				el.remove();
			}
			// Checked after each element, so once a processor sets NOT_FOUND, the elements after
			// it never run on that page.
			if (vars.getResponseCode() == ResponseCode.NOT_FOUND && !page.equals(ERROR_PAGE)) {
				return null;
			}
		}
		return doc.outerHtml();
	}

}
