// Part of the backend stand-in (see Backend): praise (c=user_praise), a toggle per user and item,
// kept in db "praises" as {uid, job, praise}; the item's praisenum follows.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PraiseApi {

    static void register(Backend b) {
        b.register("user_praise", "pub", PraiseApi::pub);
    }

    static Object pub(Req r) {
        UserApi.needUser(r);
        switch (r.p("job")) {
            case "bbs":
                return toggle(r, BbsApi.post(r.b, r.p("praise")));
            case "bbs_replay":
                JsonElement c = Posts.coll(r.b, "bbs_replay").get(r.p("praise"));
                if (c == null) throw new Refusal("评论不存在");
                return toggle(r, c.getAsJsonObject());
            default:
                throw new Refusal("未知的点赞类型");
        }
    }

    /** Praises item for the caller, or takes the praise back; answers praisenum and is_praise. */
    static Object toggle(Req r, JsonObject item) {
        if (!r.b.db().has("praises")) r.b.db().add("praises", new JsonArray());
        JsonArray all = r.b.db().getAsJsonArray("praises");
        JsonObject found = null;
        for (JsonElement e : all) {
            JsonObject p = e.getAsJsonObject();
            if (UserApi.str(p, "uid").equals(r.uid()) && UserApi.str(p, "job").equals(r.p("job"))
                    && UserApi.str(p, "praise").equals(r.p("praise"))) found = p;
        }
        if (found != null) {
            all.remove(found);
        } else {
            found = new JsonObject();
            for (String f : new String[]{"uid", "job", "praise"}) found.addProperty(f, r.p(f));
            all.add(found);
        }
        int n = Math.max(0, BbsApi.num(item, "praisenum") + (all.contains(found) ? 1 : -1));
        item.addProperty("praisenum", String.valueOf(n));
        JsonObject data = new JsonObject();
        data.addProperty("praisenum", String.valueOf(n));
        data.addProperty("is_praise", all.contains(found) ? "1" : "0");
        return data;
    }
}
