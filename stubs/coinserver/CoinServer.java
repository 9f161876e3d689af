/*
 * Stand-in for the add-on's coin server (http://api.service.example/api/), which can't be had: a
 * loopback HTTP server with in-memory state seeded from coin_server.json. It keeps each user's
 * balance and history, the queue of registered channels, joins, leaves, reports and pushes, and
 * answers the add-on's calls from that state. Purchases (coins, gold, charge cards) are refused
 * unless a test allows them with setPurchasesAllowed.
 */
package coinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinServer {

    private static final int OK = 0;
    private static final int NOT_ENOUGH_COINS = 2;
    private static final int REFUSED = 3;
    private static final int INVALID = 4;

    private static class Channel {
        int id;
        String username;
        String hash;
        String title;
        String description;
        int type;
        int owner;
        int members;
        boolean iranOnly;
        HashSet<Integer> joined = new HashSet<>();
        HashSet<Integer> reported = new HashSet<>();
    }

    private final HttpServer server;
    private final JSONObject seed;
    private final HashMap<Integer, Integer> balances = new HashMap<>();
    private final HashMap<Integer, JSONArray> history = new HashMap<>();
    private final ArrayList<Channel> channels = new ArrayList<>();
    private boolean purchasesAllowed;

    private CoinServer() throws IOException, JSONException {
        InputStream in = CoinServer.class.getResourceAsStream("/coinserver/coin_server.json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        seed = new JSONObject(bytes.toString("UTF-8"));
        JSONObject users = seed.getJSONObject("Users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String id = it.next();
            balances.put(Integer.parseInt(id), users.getInt(id));
        }
        JSONObject seedHistory = seed.getJSONObject("History");
        for (Iterator<String> it = seedHistory.keys(); it.hasNext(); ) {
            String id = it.next();
            history.put(Integer.parseInt(id), new JSONArray(seedHistory.getJSONArray(id).toString()));
        }
        JSONArray list = seed.getJSONArray("Channels");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            Channel channel = new Channel();
            channel.id = c.getInt("Id");
            channel.username = c.getString("Username");
            channel.title = c.getString("Title");
            channel.description = c.getString("Description");
            channel.type = c.getInt("Type");
            channel.owner = c.getInt("Owner");
            channel.members = c.getInt("Members");
            channels.add(channel);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static CoinServer start() throws IOException, JSONException {
        CoinServer coinServer = new CoinServer();
        coinServer.server.start();
        return coinServer;
    }

    /** The base address the app's API_URL setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Purchases are refused unless a test's own call allows them. */
    public synchronized void setPurchasesAllowed(boolean allowed) {
        purchasesAllowed = allowed;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        HashMap<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body;
        int code = 200;
        try {
            synchronized (this) {
                String phone = exchange.getRequestHeaders().getFirst("phone");
                body = answer(path, query, phone == null ? "" : phone).toString();
            }
        } catch (Exception e) {
            code = 400;
            body = "bad request: " + e.getMessage();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object answer(String path, Map<String, String> q, String phone) throws JSONException {
        int user = Integer.parseInt(q.get("userid"));
        if (path.startsWith("Push")) {
            return seed.getJSONObject("Push");
        }
        if (path.startsWith("data")) {
            return "OK";
        }
        if (!balances.containsKey(user)) {
            balances.put(user, 0);
            credit(user, seed.getInt("NewUserCoins"), "هدیه شروع");
        }
        switch (path) {
            case "MemberPlus/Register":
                return reply(user, OK, "").put("Settings", seed.getJSONObject("Settings"));
            case "MemberPlus/Next":
                return next(user, phone, Integer.parseInt(q.get("channelid")), "1".equals(q.get("back")));
            case "MemberPlus/Join":
                return join(user, phone, Integer.parseInt(q.get("channelid")));
            case "MemberPlus/Leave":
                return leave(user, Integer.parseInt(q.get("channelid")));
            case "MemberPlus/Report": {
                Channel channel = find(Integer.parseInt(q.get("channelid")));
                if (channel != null) {
                    channel.reported.add(user);
                }
                return reply(user, channel == null ? INVALID : OK, "");
            }
            case "MemberPlus/RegisterChannel":
                return register(user, q);
            case "MemberPlus/Channels": {
                JSONArray list = new JSONArray();
                for (Channel channel : channels) {
                    if (channel.members > 0) {
                        list.put(describe(channel).put("Members", channel.members).put("Type", channel.type).put("Hash", channel.hash));
                    }
                }
                return reply(user, OK, "").put("Channels", list);
            }
            case "MemberPlus/History":
                return reply(user, OK, "").put("History", history.containsKey(user) ? history.get(user) : new JSONArray());
            case "MemberPlus/Packages":
                return reply(user, OK, "").put("Packages", seed.getJSONArray("Packages"));
            case "MemberPlus/BuyCoins": {
                JSONObject pack = null;
                JSONArray packages = seed.getJSONArray("Packages");
                for (int i = 0; i < packages.length(); i++) {
                    if (packages.getJSONObject(i).getString("Sku").equals(q.get("sku"))) {
                        pack = packages.getJSONObject(i);
                    }
                }
                if (!purchasesAllowed || pack == null || q.get("token") == null) {
                    return reply(user, REFUSED, "خرید تایید نشد.");
                }
                credit(user, pack.getInt("Coins"), "خرید " + pack.getString("Sku"));
                return reply(user, OK, "سکه ها اضافه شد.");
            }
            case "MemberPlus/BuyGold": {
                int price = seed.getInt("GoldPrice");
                if (!purchasesAllowed) {
                    return reply(user, REFUSED, "خرید تایید نشد.");
                }
                if (balances.get(user) < price) {
                    return reply(user, NOT_ENOUGH_COINS, "تعداد سکه ها کافی نیست.");
                }
                credit(user, -price, "نسخه طلایی");
                return reply(user, OK, "نسخه طلایی فعال شد.").put("Settings", new JSONObject().put("UnknownForward2", "true"));
            }
            case "MemberPlus/BuyCharge": {
                String type = q.get("type");
                JSONObject charges = seed.getJSONObject("Charges");
                if (!purchasesAllowed || !charges.has(type)) {
                    return reply(user, REFUSED, "خرید تایید نشد.");
                }
                if (balances.get(user) < charges.getInt(type)) {
                    return reply(user, NOT_ENOUGH_COINS, "تعداد سکه ها کافی نیست.");
                }
                credit(user, -charges.getInt(type), "کارت شارژ " + type);
                return reply(user, OK, "کد شارژ: " + Math.abs((user + "-" + type + "-" + System.nanoTime()).hashCode()));
            }
        }
        return reply(user, INVALID, "unknown call " + path);
    }

    private JSONObject reply(int user, int status, String comment) throws JSONException {
        return new JSONObject().put("Coin", balances.get(user)).put("Status", status).put("Comment", comment);
    }

    private void credit(int user, int coins, String comment) throws JSONException {
        balances.put(user, balances.get(user) + coins);
        if (!history.containsKey(user)) {
            history.put(user, new JSONArray());
        }
        history.get(user).put(new JSONObject().put("Time", System.currentTimeMillis() / 1000).put("Coin", coins).put("Comment", comment));
    }

    private Channel find(int id) {
        for (Channel channel : channels) {
            if (channel.id == id) {
                return channel;
            }
        }
        return null;
    }

    private JSONObject describe(Channel channel) throws JSONException {
        return new JSONObject().put("Id", channel.id).put("Username", channel.username)
                .put("Title", channel.title).put("Description", channel.description);
    }

    /**
     * The user's queue: channels of others with members still wanted, not joined nor reported by
     * the user; a channel registered for Iranian numbers only is offered to phones starting with 98.
     */
    private boolean queued(Channel channel, int user, String phone) {
        return channel.owner != user && channel.members > 0 && !channel.joined.contains(user) && !channel.reported.contains(user)
                && (!channel.iranOnly || phone.startsWith("98"));
    }

    /** The first queued channel after the given one (0: from the start), or the last one before it. */
    private JSONObject next(int user, String phone, int from, boolean back) throws JSONException {
        Channel found = null;
        int at = channels.indexOf(find(from));
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (queued(channel, user, phone) && (back ? at >= 0 && i < at : i > at)) {
                found = channel;
                if (!back) {
                    break;
                }
            }
        }
        JSONObject reply = reply(user, OK, found == null ? "کانال ها تمام شدند لطفا بعدا مجددا چک کنید." : "");
        return found == null ? reply : reply.put("Channel", describe(found));
    }

    private JSONObject join(int user, String phone, int id) throws JSONException {
        Channel channel = find(id);
        if (channel == null || !queued(channel, user, phone)) {
            return reply(user, INVALID, "این کانال در لیست نیست.");
        }
        channel.joined.add(user);
        channel.members--;
        credit(user, seed.getJSONObject("Settings").getInt("COINS_PER_JOIN"), "عضویت در " + channel.username);
        return reply(user, OK, "");
    }

    private JSONObject leave(int user, int id) throws JSONException {
        Channel channel = find(id);
        if (channel == null || !channel.joined.remove(user)) {
            return reply(user, INVALID, "");
        }
        channel.members++;
        credit(user, -seed.getJSONObject("Settings").getInt("COINS_PER_LEAVE"), "خروج از " + channel.username);
        return reply(user, OK, "");
    }

    private JSONObject register(int user, Map<String, String> q) throws JSONException {
        int type = Integer.parseInt(q.get("type"));
        int count = Integer.parseInt(q.get("count"));
        int cost = count * seed.getJSONObject("Settings").getInt(type == 0 ? "COINS_PER_USER_REQUEST" : "COINS_PER_USER_REQUEST_IN_GROUP");
        if (balances.get(user) < cost) {
            return reply(user, NOT_ENOUGH_COINS, "تعداد سکه ها کافی نیست.");
        }
        int id = Integer.parseInt(q.get("channelid"));
        Channel channel = find(id);
        if (channel == null) {
            channel = new Channel();
            channel.id = id;
            channels.add(channel);
        }
        channel.owner = user;
        channel.type = type;
        channel.username = q.get("username");
        channel.hash = q.get("hash");
        channel.title = q.get("title");
        channel.description = q.get("description");
        channel.members += count;
        channel.iranOnly = "1".equals(q.get("iranonly"));
        credit(user, -cost, "ثبت " + channel.title);
        return reply(user, OK, "کانال با موفقیت ثبت شد.");
    }
}
