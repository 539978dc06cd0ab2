// Part of the backend stand-in (see Backend): the points shop (c=product) and its exchanges (c=order).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ProductApi {

    static void register(Backend b) {
        b.register("product", "filter", ProductApi::filter);
        b.register("product", "detail", ProductApi::detail);
        b.register("order", "exchange", ProductApi::exchange);
        b.register("order", "plist", ProductApi::orders);
    }

    static Object filter(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.b.db().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.remove("desc");
            out.add(p);
        }
        return r.page(out.asList());
    }

    static Object detail(Req r) {
        return product(r.b, r.p("pcode"));
    }

    /** Takes the product's points from the user's balance and records the exchange. */
    static Object exchange(Req r) {
        JsonObject u = UserApi.needUser(r);
        JsonObject p = product(r.b, r.p("pcode"));
        for (String f : new String[]{"shouhuoren", "mobile", "addr"}) {
            if (r.p(f).trim().isEmpty()) throw new Refusal("请填写收货地址");
        }
        int balance = Integer.parseInt(UserApi.str(u, "point").isEmpty() ? "0" : UserApi.str(u, "point"));
        int price = p.get("point").getAsInt();
        if (balance < price) throw new Refusal("积分不足");
        u.addProperty("point", String.valueOf(balance - price));
        JsonObject order = new JsonObject();
        order.addProperty("uid", r.uid());
        for (String f : new String[]{"name", "pic", "point"}) order.add(f, p.get(f));
        order.addProperty("pcode", r.p("pcode"));
        order.addProperty("regtime", String.valueOf(System.currentTimeMillis() / 1000));
        for (String f : new String[]{"shouhuoren", "mobile", "province", "city", "county", "addr"}) order.addProperty(f, r.p(f));
        list(r.b, "orders").add(order);
        return null;
    }

    static Object orders(Req r) {
        return r.page(mine(list(r.b, "orders"), r.uid()).asList());
    }

    static JsonObject product(Backend b, String code) {
        for (JsonElement e : b.db().getAsJsonArray("products")) {
            if (code.equals(UserApi.str(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
        }
        throw new Refusal("商品不存在");
    }

    // ---- helpers for the per-user lists of this and the other tool classes ----

    /** A list of records kept in the state under this key, made on first use. */
    static JsonArray list(Backend b, String key) {
        if (!b.db().has(key)) b.db().add(key, new JsonArray());
        return b.db().getAsJsonArray(key);
    }

    /** The records of one user, newest first. */
    static JsonArray mine(JsonArray all, String uid) {
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (uid.equals(UserApi.str(all.get(i).getAsJsonObject(), "uid"))) out.add(all.get(i));
        }
        return out;
    }

}
