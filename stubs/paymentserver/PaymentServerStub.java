/*
 * Stand-in for the SDK's payment and top-up server, a billing service that cannot be had here.
 * It answers the wallet payment (CMD-2001), payment (CMD-3001) and web top-up (REQUESTWEBTOPUP)
 * requests with a token made from the request and the URL of a gateway or top-up page. It never
 * reports a payment as made: only the gateway page's callback does.
 *
 * Start: java stubs/paymentserver/PaymentServerStub.java PORT, then point the SDK at it with
 * PlayparkSDKInternal.INSTANCE.setSandboxServer("http://127.0.0.1:PORT").
 */
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PaymentServerStub {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Starts the server on the port, 0 for a free one, on the loopback address. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ewallet_agent_mobile/api/", PaymentServerStub::payment);
        server.createContext("/play/mobile/", PaymentServerStub::webTopUp);
        server.start();
        return server;
    }

    private static void payment(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String command = form.getOrDefault("command", "");
        String transactionId = form.getOrDefault("merchant_transaction_id", "");
        String error = !command.equals("CMD-2001") && !command.equals("CMD-3001") ? "unknown command"
                : form.getOrDefault("merchant_code", "").isEmpty() ? "merchant_code is required"
                : transactionId.isEmpty() ? "merchant_transaction_id is required" : null;
        String token = token(command + ":" + transactionId);
        answer(exchange, error, token, "pgw_url", page(exchange, "/pgw/", token), "");
    }

    private static void webTopUp(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String command = query.getOrDefault("command", "");
        String partnerCode = query.getOrDefault("partner_code", "");
        String error = !command.equals("REQUESTWEBTOPUP") ? "unknown command"
                : partnerCode.isEmpty() ? "partner_code is required" : null;
        String token = token(command + ":" + partnerCode);
        answer(exchange, error, token, "url", page(exchange, "/topup/", token),
                ",\"web_topup_mode\":\"" + ("YES".equals(query.get("web_topup_mode")) ? "YES" : "NO") + "\"");
    }

    private static String token(String request) {
        return UUID.nameUUIDFromBytes(request.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String page(HttpExchange exchange, String path, String token) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + path + "?token=" + token;
    }

    private static void answer(HttpExchange exchange, String error, String token, String urlField, String url,
                               String more) throws IOException {
        String json = "{\"error_code\":" + (error == null ? 0 : 1)
                + ",\"error_description\":\"" + (error == null ? "Success" : error) + "\""
                + ",\"token\":\"" + (error == null ? token : "") + "\""
                + ",\"" + urlField + "\":\"" + (error == null ? URLEncoder.encode(url, StandardCharsets.UTF_8) : "") + "\""
                + more + "}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
