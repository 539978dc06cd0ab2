// Part of the backend stand-in (see Backend): the hospital bag, its items (c=daichanbao) and each user's own bag (c=wodedaichanbao).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BagApi {

    /** Item type "0" (mom) / "1" (baby) as the user's bag names it. */
    static String bagType(String type) {
        return "1".equals(type) ? "baobao" : "mama";
    }

    static void register(Backend b) {
        b.register("daichanbao", "plist", BagApi::items);
        b.register("wodedaichanbao", "plist", BagApi::bag);
        b.register("wodedaichanbao", "pub", BagApi::add);
        b.register("wodedaichanbao", "del", BagApi::remove);
    }

    /** The items of one type that are not yet in the user's bag. */
    static Object items(Req r) {
        JsonArray mine = ProductApi.mine(ProductApi.list(r.b, "wodedaichanbao"), r.uid());
        JsonArray out = new JsonArray();
        for (JsonElement e : r.b.db().getAsJsonArray("daichanbao")) {
            JsonObject item = e.getAsJsonObject();
            if (r.p("searchfor[type]").equals(UserApi.str(item, "type")) && held(mine, UserApi.str(item, "id")) == null) out.add(item);
        }
        return out;
    }

    static Object bag(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ProductApi.mine(ProductApi.list(r.b, "wodedaichanbao"), r.p("searchfor[uid]"))) {
            if (r.p("searchfor[type]").equals(UserApi.str(e.getAsJsonObject(), "type"))) out.add(e);
        }
        return out;
    }

    static Object add(Req r) {
        UserApi.needUser(r);
        JsonArray all = ProductApi.list(r.b, "wodedaichanbao");
        JsonObject item = null;
        for (JsonElement e : r.b.db().getAsJsonArray("daichanbao")) {
            if (r.p("did").equals(UserApi.str(e.getAsJsonObject(), "id"))) item = e.getAsJsonObject();
        }
        if (item == null) throw new Refusal("物品不存在");
        if (held(ProductApi.mine(all, r.uid()), r.p("did")) != null) throw new Refusal("已在待产包中");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", Backend.nextId(all));
        rec.addProperty("uid", r.uid());
        rec.addProperty("did", r.p("did"));
        rec.addProperty("type", bagType(UserApi.str(item, "type")));
        for (String f : new String[]{"name", "num", "content"}) rec.add(f, item.get(f));
        all.add(rec);
        return null;
    }

    static Object remove(Req r) {
        JsonArray all = ProductApi.list(r.b, "wodedaichanbao");
        for (int i = 0; i < all.size(); i++) {
            JsonObject rec = all.get(i).getAsJsonObject();
            if (r.p("id").equals(UserApi.str(rec, "id")) && r.uid().equals(UserApi.str(rec, "uid"))) {
                all.remove(i);
                return null;
            }
        }
        throw new Refusal("待产包中没有该物品");
    }

    /** The user's bag record of this item, or null. */
    static JsonObject held(JsonArray mine, String did) {
        for (JsonElement e : mine) {
            if (did.equals(UserApi.str(e.getAsJsonObject(), "did"))) return e.getAsJsonObject();
        }
        return null;
    }
}
