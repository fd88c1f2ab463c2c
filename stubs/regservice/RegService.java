// Stand-in for the registration web service (a licence server that can't be had here). It always
// refuses: every getRegCode2 call gets a getRegCode2Response whose result names the order number
// it read and says no code is given, never "ok:".
// Run: java stubs/regservice/RegService.java <port>   (listens on 127.0.0.1; port 0 picks one)
// The app reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegService {
	private static final Pattern ORDER = Pattern
			.compile("<(?:\\w+:)?orderid[^>]*>([^<]*)</");

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8);
			Matcher m = ORDER.matcher(request);
			String order = m.find() ? m.group(1) : "";
			byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<getRegCode2Response xmlns=\"http://tempuri.org/\"><getRegCode2Result>"
					+ "订单 " + order + " 未通过验证，不能注册。"
					+ "</getRegCode2Result></getRegCode2Response></s:Body></s:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("RegService listening on 127.0.0.1:"
				+ server.getAddress().getPort());
	}
}
