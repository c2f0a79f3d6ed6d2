// Stand-in for the payment server, a billing service that can't be had here: a small HTTP server
// on loopback, started in-process with one client id and its channel list. Orders stay UNPAID
// until a test calls markPaid.
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentServer {

    private final String clientId;
    private final JSONArray channels;
    /** Order id to status. */
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private HttpServer server;

    /** channelsJson: a JSON array of {"type", "text", "tag", "folded"}. */
    public PaymentServer(String clientId, String channelsJson) throws Exception {
        this.clientId = clientId;
        this.channels = new JSONArray(channelsJson);
    }

    /** Starts on a free loopback port and returns the server's base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                JSONObject answer;
                try {
                    answer = answer(exchange);
                } catch (Exception e) {
                    // An unknown order or call is not found; a refused request is forbidden.
                    status = e instanceof IllegalStateException ? 404 : 403;
                    answer = new JSONObject(Map.of("error", String.valueOf(e.getMessage())));
                }
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String orderId) {
        orders.replace(orderId, "PAID");
    }

    private JSONObject answer(HttpExchange exchange) throws Exception {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (call.equals("GET /channels")) {
            checkClient(("&" + exchange.getRequestURI().getQuery() + "&").contains("&client_id=" + clientId + "&"));
            return new JSONObject().put("channel", channels);
        }
        if (call.equals("POST /orders")) {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            checkClient(clientId.equals(request.optString("client_id")));
            return createOrder(request.getString("channel"));
        }
        String orderId = call.replaceFirst("^GET /orders/", "");
        if (!orders.containsKey(orderId)) {
            throw new IllegalStateException("no such order or call: " + call);
        }
        return new JSONObject().put("orderId", orderId).put("status", orders.get(orderId));
    }

    private static void checkClient(boolean known) {
        if (!known) throw new SecurityException("unknown client");
    }

    private JSONObject createOrder(String channel) throws Exception {
        if (!channels.toString().contains("\"type\":\"" + channel + "\"")) {
            throw new IllegalArgumentException("channel not offered: " + channel);
        }
        String orderId = UUID.randomUUID().toString().replace("-", "");
        JSONObject payParams = new JSONObject();
        if (channel.equals("ALI_APP_PAY")) {
            payParams.put("orderInfo", "app_id=" + clientId + "&out_trade_no=" + orderId);
        } else if (channel.equals("WX_APP_PAY")) {
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            payParams.put("appId", clientId).put("partnerId", clientId).put("prepayId", orderId).put("package", "Sign=WXPay")
                    .put("nonceStr", orderId.substring(0, 16)).put("timeStamp", timeStamp)
                    .put("sign", Integer.toHexString((orderId + timeStamp).hashCode()));
        } else if (channel.equals("WX_NATIVE_PAY")) {
            payParams.put("codeUrl", "weixin://wxpay/bizpayurl?pr=" + orderId);
        }
        orders.put(orderId, "UNPAID");
        return new JSONObject().put("orderId", orderId).put("orderChannel", channel).put("payParams", payParams);
    }
}
