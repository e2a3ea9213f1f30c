/*
 * Stand-in for the wealth part of the radio's web API (part of RadioApiServer): coin balances,
 * recharge orders, tips, bills and gold-coin withdrawals of the signed-in user, from
 * wealth-data.json beside it and kept in memory. Orders are made for the pay SDKs, which answer
 * unpaid here, so no recharge is credited. Every call needs a known session (else 403).
 */
package com.zaltatro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

class WealthArea implements RadioApiServer.Area {
    private static final String[][] BILLS = {{"recharge", "rechargeEntity"}, {"consume", "consume"},
            {"earn", "earn"}, {"withdraw", "withDrawEntity"}};

    private final RadioApiServer server;
    private final JsonObject wealth;
    /** Who has tipped each DJ ("dj:id") or program ("program:key"), newest last. */
    private final Map<String, JsonArray> tippers = new HashMap<>();
    private int orders;

    public WealthArea(RadioApiServer server) throws IOException {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(
                WealthArea.class.getResourceAsStream("wealth-data.json"), StandardCharsets.UTF_8)) {
            wealth = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Override
    public synchronized Object serve(HttpExchange ex, String path, String[] p, Map<String, String> q, byte[] body)
            throws IOException {
        if (!path.startsWith("/v1/wealth/") && !path.startsWith("/v1/reward")) {
            return null;
        }
        JsonObject user = server.sessionUser(q);
        if (user == null) {
            RadioApiServer.send(ex, 403, RadioApiServer.error(403, "登录已过期，请重新登录"));
            return RadioApiServer.SENT;
        }
        long userId = user.get("user_id").getAsLong();
        JsonObject wallet = wallet(userId);
        JsonObject r = new JsonObject();
        if (path.equals("/v1/wealth/info")) {
            JsonObject info = new JsonObject();
            info.addProperty("dj_status", wallet.get("dj_status").getAsInt());
            info.addProperty("existing_gold_coin", wallet.get("gold_coin").getAsDouble());
            info.addProperty("existing_ku_coin", wallet.get("ku_coin").getAsDouble());
            info.addProperty("proportion_for_rmb_2_kucoin", wealth.get("rate").getAsDouble());
            info.add("rechargephonebill", wealth.get("recharge"));
            JsonArray list = new JsonArray();
            list.add(info);
            r.add("wealth", list);
            return r;
        }
        for (String[] bill : BILLS) {
            if (path.equals("/v1/wealth/bills/" + bill[0])) {
                JsonArray newestFirst = new JsonArray();
                JsonArray all = wallet.getAsJsonArray(bill[0]);
                for (int i = all.size() - 1; i >= 0; i--) {
                    newestFirst.add(all.get(i));
                }
                return server.page(newestFirst, Integer.parseInt(q.getOrDefault("page_index", "0")), bill[1],
                        server.url(path + "?page_index="));
            }
        }
        if (path.equals("/v1/wealth/order")) {
            JsonObject option = null;
            for (JsonElement e : wealth.getAsJsonArray("recharge")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("pay_rmb_config").getAsDouble() == Double.parseDouble(q.getOrDefault("pay_rmb", "-1"))
                        && o.get("pay_ku_coin_config").getAsString().equals(q.get("ku_coin"))
                        && o.get("pay_free_ku_icon_config").getAsString().equals(q.get("free_ku_coin"))) {
                    option = o;
                }
            }
            if (option == null) {
                return bad(ex, "没有这个充值方案");
            }
            String orderId = userId + "-" + (++orders);
            if ("weixin".equals(q.get("channel"))) {
                JsonObject req = new JsonObject();
                req.addProperty("appid", "YOUR_WECHAT_APP_ID");
                req.addProperty("partnerid", "standin");
                req.addProperty("prepayid", orderId);
                req.addProperty("noncestr", Integer.toHexString(orderId.hashCode()));
                req.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                req.addProperty("package", "Sign=WXPay");
                // The sign here is an MD5 of this object's JSON text. WeChat Pay's own app sign is
                // an uppercase MD5 of the fields sorted by name, joined as key=value with &, with
                // the merchant key appended, so a real WeChat SDK would reject this request.
                req.addProperty("sign", RadioApiServer.md5(req.toString()));
                r.add("pay_req", req);
            } else {
                // A real Alipay order string also carries the partner, a sign and a sign_type.
                // This one holds only the trade number, subject and fee, so Alipay's SDK cannot
                // start a payment from it.
                r.addProperty("order_info", "out_trade_no=\"" + orderId + "\"&subject=\""
                        + option.get("pay_ku_coin_config").getAsInt() + "酷币\"&total_fee=\""
                        + option.get("pay_rmb_config").getAsDouble() + "\"");
            }
            return r;
        }
        if (path.equals("/v1/reward/info")) {
            String target = target(q);
            if (target == null) {
                return bad(ex, "没有打赏对象");
            }
            JsonObject info = new JsonObject();
            info.addProperty("name", name(target));
            info.addProperty("image_url", server.url("/img/" + target.replace(':', '/') + ".png"));
            JsonArray gifts = new JsonArray();
            JsonArray who = tippers.getOrDefault(target, new JsonArray());
            java.util.Set<String> people = new java.util.HashSet<>();
            for (int i = who.size() - 1; i >= 0; i--) {
                gifts.add(who.get(i));
                people.add(RadioApiServer.str(who.get(i), "gift_name"));
            }
            JsonArray amounts = new JsonArray();
            amounts.addAll(wealth.getAsJsonArray("reward_amounts"));
            r.addProperty("existing_ku_coin", wallet.get("ku_coin").getAsDouble());
            r.add("ku_coin_config", amounts);
            r.add("dj_gift", gifts);
            r.add("info", info);
            r.addProperty("gift_num", people.size());
            return r;
        }
        if (path.equals("/v1/reward")) {
            JsonArray djs = JsonParser.parseString(q.getOrDefault("dj_ids", "[]")).getAsJsonArray();
            if (djs.size() > 0 && !djs.get(0).getAsString().isEmpty()) {
                q.put("dj_id", djs.get(0).getAsString());
            }
            String target = target(q);
            double amount = Double.parseDouble(q.getOrDefault("amount", "0"));
            if (target == null || amount <= 0) {
                return bad(ex, "没有打赏对象");
            }
            double balance = wallet.get("ku_coin").getAsDouble();
            if (balance < amount) {
                r.addProperty("remain", balance);
                return r;
            }
            wallet.addProperty("ku_coin", balance - amount);
            wallet.getAsJsonArray("consume").add(object("money", amount, "content", "打赏" + name(target),
                    "time", now(), "category", 1));
            if (target.startsWith("dj:")) {
                JsonObject dj = wallet(Long.parseLong(target.substring(3)));
                dj.addProperty("gold_coin", dj.get("gold_coin").getAsDouble() + amount);
                dj.getAsJsonArray("earn").add(object("user_id", userId, "user_name", RadioApiServer.str(user, "nickname"),
                        "content", "打赏了你", "money", amount, "time", now(), "category", 1));
            }
            tippers.computeIfAbsent(target, k -> new JsonArray()).add(object("gift_name",
                    RadioApiServer.str(user, "nickname"), "price", amount, "img_url",
                    server.url("/img/user/" + userId + ".png")));
            r.addProperty("remain", -1);
            return r;
        }
        if (path.equals("/v1/wealth/cash")) {
            JsonObject cash = wealth.getAsJsonObject("cash").deepCopy();
            cash.addProperty("existing_gold_coin", wallet.get("gold_coin").getAsDouble());
            return cash;
        }
        if (path.equals("/v1/wealth/withdraw")) {
            int coins = Integer.parseInt(q.getOrDefault("gold_coin", "0"));
            JsonArray options = wealth.getAsJsonObject("cash").getAsJsonArray("gold_coin_config");
            int index = -1;
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getAsInt() == coins) {
                    index = i;
                }
            }
            if (index < 0 || q.getOrDefault("account", "").isEmpty() || q.getOrDefault("name", "").isEmpty()) {
                return bad(ex, "提现信息不完整");
            }
            double balance = wallet.get("gold_coin").getAsDouble();
            if (balance < coins) {
                return bad(ex, "金币不足");
            }
            wallet.addProperty("gold_coin", balance - coins);
            wallet.getAsJsonArray("withdraw").add(object("moeny", wealth.getAsJsonObject("cash")
                    .getAsJsonArray("rmb_config").get(index).getAsInt(), "gold_coin", coins, "create_time", now(),
                    "audit_status", 0, "settlement_status", 0));
            r.addProperty("success", true);
            return r;
        }
        return null;
    }

    /** The wallet of a user or DJ, an empty one on first use. */
    private JsonObject wallet(long userId) {
        for (JsonElement e : wealth.getAsJsonArray("wallets")) {
            if (e.getAsJsonObject().get("user_id").getAsLong() == userId) {
                return e.getAsJsonObject();
            }
        }
        JsonObject wallet = object("user_id", userId, "ku_coin", 0, "gold_coin", 0, "dj_status", 0);
        for (String[] kind : BILLS) {
            wallet.add(kind[0], new JsonArray());
        }
        wealth.getAsJsonArray("wallets").add(wallet);
        return wallet;
    }

    /** "dj:id" for a known DJ, else "program:key" for the program of the record, else null. */
    private String target(Map<String, String> q) {
        String dj = q.getOrDefault("dj_id", "");
        for (JsonElement e : wealth.getAsJsonArray("djs")) {
            if (!dj.isEmpty() && e.getAsJsonObject().get("user_id").getAsString().equals(dj)) {
                return "dj:" + dj;
            }
        }
        String record = q.getOrDefault("record_key", "");
        for (JsonElement program : server.data.getAsJsonArray("programs")) {
            for (JsonElement r : program.getAsJsonObject().getAsJsonArray("records")) {
                if (dj.isEmpty() && String.valueOf(RadioApiServer.key(r)).equals(record)) {
                    return "program:" + RadioApiServer.key(program);
                }
            }
        }
        return null;
    }

    private String name(String target) {
        String id = target.substring(target.indexOf(':') + 1);
        JsonArray all = target.startsWith("dj:") ? wealth.getAsJsonArray("djs") : server.data.getAsJsonArray("programs");
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (target.startsWith("dj:") && o.get("user_id").getAsString().equals(id)) {
                return "主播" + RadioApiServer.str(o, "nickname");
            }
            if (!target.startsWith("dj:") && String.valueOf(RadioApiServer.key(o)).equals(id)) {
                return "节目《" + RadioApiServer.str(o, "name") + "》";
            }
        }
        return id;
    }

    private static JsonObject object(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) keysAndValues[i], (Number) v);
            } else {
                o.addProperty((String) keysAndValues[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static Object bad(HttpExchange ex, String message) throws IOException {
        RadioApiServer.send(ex, 400, RadioApiServer.error(400, message));
        return RadioApiServer.SENT;
    }
}
