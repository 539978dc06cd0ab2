// Part of the backend stand-in (see Backend): praise (c=user_praise). One endpoint for every kind of
// thing that can be praised, chosen by "job"; each kind adds one case to target().
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class PraiseApi {

    static void register(Backend b) {
        b.register("user_praise", "pub", PraiseApi::pub);
    }

    /** The praised thing (holding a "praisenum"), or null. */
    static JsonObject target(Backend b, String job, String id) {
        switch (job) {
            case "advice_reply":
                return AdviceApi.reply(b, id);
            case "article_comment":
                for (JsonObject c : ArticleApi.rows(b, "article_comments")) {
                    if (UserApi.str(c, "id").equals(id)) return c;
                }
                return null;
            case "album":
                return Posts.coll(b, "album").getAsJsonObject(id);
            case "bbs":
            case "bbs_replay":
                JsonElement row = Posts.coll(b, job).get(id);
                return row == null ? null : row.getAsJsonObject();
            default:
                throw new Refusal("未知类型");
        }
    }

    /**
     * Toggles the user's praise of "praise" (an id) of kind "job": the first time it counts, the
     * second time it is taken back. Who praised what is kept in db "praises" under "job/id".
     */
    static Object pub(Req r) {
        if (r.b.user(r.uid()) == null) throw new Refusal("请先登录");
        JsonObject target = target(r.b, r.p("job"), r.p("praise"));
        if (target == null) throw new Refusal("内容不存在");
        if (!r.b.db().has("praises")) r.b.db().add("praises", new JsonObject());
        JsonObject praises = r.b.db().getAsJsonObject("praises");
        String key = r.p("job") + "/" + r.p("praise");
        if (!praises.has(key)) praises.add(key, new JsonArray());
        JsonArray uids = praises.getAsJsonArray(key);
        JsonPrimitive uid = new JsonPrimitive(r.uid());
        boolean praised = !uids.remove(uid);
        if (praised) uids.add(uid);
        int num = 0;
        JsonElement old = target.get("praisenum");
        if (old != null && !old.isJsonNull()) num = Integer.parseInt(old.getAsString());
        target.addProperty("praisenum", String.valueOf(num + (praised ? 1 : -1)));
        JsonObject data = new JsonObject();
        data.add("praisenum", target.get("praisenum"));
        data.addProperty("praised", praised ? "1" : "0");
        return data;
    }

    /** The uids that praise "id" of kind "job", in the order they praised. */
    static JsonArray praisers(Backend b, String job, String id) {
        JsonElement p = b.db().has("praises") ? b.db().getAsJsonObject("praises").get(job + "/" + id) : null;
        return p == null ? new JsonArray() : p.getAsJsonArray();
    }
}
