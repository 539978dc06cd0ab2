// Part of the backend stand-in (see Backend): circles and their members (c=wodequanzi).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class QuanziApi {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());

    static void register(Backend b) {
        b.register("wodequanzi", "plist", QuanziApi::plist);
        // 全部 and 推荐 offer only the circles that uid is not in
        b.register("wodequanzi", "alllist", r -> circles(r, c -> member(c, r.uid()) == null));
        b.register("wodequanzi", "relist", r -> circles(r, c -> UserApi.str(c, "recommend").equals("1") && member(c, r.uid()) == null));
        b.register("wodequanzi", "allplist", r -> circles(r, c -> UserApi.str(c, "name").contains(r.p("searchfor[name]").trim())));
        b.register("wodequanzi", "pub", QuanziApi::pub);
        b.register("wodequanzi", "userlist", QuanziApi::userlist);
    }

    /** The circles of searchfor[uid], paged: pid, type, pinfo {id, pics, name, desc, address}. */
    static Object plist(Req r) {
        String uid = r.p("searchfor[uid]");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.page(all(r.b, c -> member(c, uid) != null))) {
            JsonObject row = new JsonObject();
            row.addProperty("pid", UserApi.str(c, "id"));
            row.addProperty("type", UserApi.str(c, "type"));
            row.add("pinfo", info(c));
            out.add(row);
        }
        return out;
    }

    /** The circles that keep accepts, paged: id, pics, name, desc, address, type, and is_add for uid. */
    static Object circles(Req r, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.page(all(r.b, keep))) {
            JsonObject row = info(c);
            row.addProperty("type", UserApi.str(c, "type"));
            row.addProperty("is_add", member(c, r.uid()) == null ? "0" : "1");
            out.add(row);
        }
        return out;
    }

    /** Joins circle pid, or quits it when already a member. */
    static Object pub(Req r) {
        if (r.b.user(r.uid()) == null) throw new Refusal("请先登录");
        JsonElement c = circles(r.b).get(r.p("pid"));
        if (c == null) throw new Refusal("圈子不存在");
        JsonArray members = c.getAsJsonObject().getAsJsonArray("members");
        JsonObject m = member(c.getAsJsonObject(), r.uid());
        JsonObject data = new JsonObject();
        if (m != null) {
            members.remove(m);
            data.addProperty("is_add", "0");
        } else {
            m = new JsonObject();
            m.addProperty("uid", r.uid());
            m.addProperty("regtime", String.valueOf(System.currentTimeMillis() / 1000));
            members.add(m);
            data.addProperty("is_add", "1");
        }
        return data;
    }

    /** The members of circle pid, newest first, paged: uid, username, face, regtime (the join day). */
    static Object userlist(Req r) {
        JsonElement c = circles(r.b).get(r.p("pid"));
        if (c == null) throw new Refusal("圈子不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : c.getAsJsonObject().getAsJsonArray("members")) rows.add(0, e.getAsJsonObject());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : r.page(rows)) {
            JsonObject u = r.b.user(UserApi.str(m, "uid"));
            JsonObject row = new JsonObject();
            row.addProperty("uid", UserApi.str(m, "uid"));
            row.addProperty("username", u == null ? "" : UserApi.str(u, "username"));
            row.addProperty("face", u == null ? "" : UserApi.str(u, "face"));
            row.addProperty("regtime", DAY.format(Instant.ofEpochSecond(Long.parseLong(UserApi.str(m, "regtime")))));
            out.add(row);
        }
        return out;
    }

    // ---- helpers ----

    static JsonObject circles(Backend b) {
        return b.db().getAsJsonObject("circles");
    }

    private static List<JsonObject> all(Backend b, Predicate<JsonObject> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : circles(b).keySet()) {
            JsonObject c = circles(b).getAsJsonObject(id);
            if (keep.test(c)) rows.add(c);
        }
        return rows;
    }

    /** Page `page` (from 1) of num rows (default 10). */
    private static JsonObject member(JsonObject c, String uid) {
        for (JsonElement e : c.getAsJsonArray("members")) {
            if (!uid.isEmpty() && UserApi.str(e.getAsJsonObject(), "uid").equals(uid)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject info(JsonObject c) {
        JsonObject i = new JsonObject();
        for (String f : new String[]{"id", "pics", "name", "desc", "address"}) i.addProperty(f, UserApi.str(c, f));
        return i;
    }
}
