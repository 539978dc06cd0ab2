// Part of the backend stand-in (see Backend): what users collect (c=user_collect), kept in db
// "collects" as {uid, job, collect, time}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CollectApi {

    static void register(Backend b) {
        b.register("user_collect", "pub", CollectApi::pub);
    }

    /** Collects item `collect` of kind `job` (bbs: a post id), or uncollects it when already collected. */
    static Object pub(Req r) {
        UserApi.needUser(r);
        if (r.p("job").equals("bbs")) BbsApi.post(r.b, r.p("collect"));
        JsonObject found = find(r.b, r.uid(), r.p("job"), r.p("collect"));
        JsonObject data = new JsonObject();
        if (found != null) {
            all(r.b).remove(found);
            data.addProperty("is_collect", "0");
        } else {
            JsonObject c = new JsonObject();
            for (String f : new String[]{"uid", "job", "collect"}) c.addProperty(f, r.p(f));
            c.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            all(r.b).add(c);
            data.addProperty("is_collect", "1");
        }
        return data;
    }

    static boolean has(Backend b, String uid, String job, String id) {
        return find(b, uid, job, id) != null;
    }

    static JsonArray all(Backend b) {
        return ProductApi.list(b, "collects");
    }

    private static JsonObject find(Backend b, String uid, String job, String id) {
        for (JsonElement e : all(b)) {
            JsonObject c = e.getAsJsonObject();
            if (UserApi.str(c, "uid").equals(uid) && UserApi.str(c, "job").equals(job) && UserApi.str(c, "collect").equals(id)) return c;
        }
        return null;
    }
}
