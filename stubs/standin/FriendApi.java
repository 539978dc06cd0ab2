// Part of the backend stand-in (see Backend): following other users (c=friend), kept in db
// "friends" as {uid, fid, time}: uid follows fid.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FriendApi {

    static void register(Backend b) {
        b.register("friend", "add", FriendApi::add);
        b.register("friend", "cancel", FriendApi::cancel);
    }

    static Object add(Req r) {
        UserApi.needUser(r);
        if (r.b.user(r.p("fid")) == null) throw new Refusal("用户不存在");
        if (r.p("fid").equals(r.uid())) throw new Refusal("不能关注自己");
        if (find(r.b, r.uid(), r.p("fid")) == null) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", r.uid());
            f.addProperty("fid", r.p("fid"));
            f.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            all(r.b).add(f);
        }
        return null;
    }

    static Object cancel(Req r) {
        UserApi.needUser(r);
        JsonObject f = find(r.b, r.uid(), r.p("fid"));
        if (f != null) all(r.b).remove(f);
        return null;
    }

    static boolean follows(Backend b, String uid, String fid) {
        return find(b, uid, fid) != null;
    }

    static JsonArray all(Backend b) {
        if (!b.db().has("friends")) b.db().add("friends", new JsonArray());
        return b.db().getAsJsonArray("friends");
    }

    private static JsonObject find(Backend b, String uid, String fid) {
        for (JsonElement e : all(b)) {
            JsonObject f = e.getAsJsonObject();
            if (UserApi.str(f, "uid").equals(uid) && UserApi.str(f, "fid").equals(fid)) return f;
        }
        return null;
    }
}
