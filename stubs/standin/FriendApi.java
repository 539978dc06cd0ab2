// Part of the backend stand-in (see Backend): following other users (c=friend), kept in db
// "friends" as {uid, fid, time}: uid follows fid; the people followed and the friend group's album feed.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FriendApi {

    static void register(Backend b) {
        b.register("friend", "add", FriendApi::add);
        b.register("friend", "cancel", FriendApi::cancel);
        b.register("friend", "plist", FriendApi::plist);
        b.register("friend", "friend_album", FriendApi::friendAlbum);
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
        return ProductApi.list(b, "friends");
    }

    private static JsonObject find(Backend b, String uid, String fid) {
        for (JsonElement e : all(b)) {
            JsonObject f = e.getAsJsonObject();
            if (UserApi.str(f, "uid").equals(uid) && UserApi.str(f, "fid").equals(fid)) return f;
        }
        return null;
    }

    /** The people uid follows: uid, username, face. */
    static Object plist(Req r) {
        UserApi.needUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (String fid : follows(r.b, r.uid())) {
            if (r.b.user(fid) != null) out.add(BbsApi.uinfo(r.b, fid));
        }
        return out;
    }

    /** {used: one page (num, page) of the album entries of uid and of those uid follows, newest first, each with praise [{cpraise}] and comment [{rUser, rCotent}]}. */
    static Object friendAlbum(Req r) {
        UserApi.needUser(r);
        List<String> who = follows(r.b, r.uid());
        who.add(r.uid());
        List<JsonObject> rows = AlbumApi.withCover(Posts.list(r, "album", p -> who.contains(UserApi.str(p, "uid"))));
        for (JsonObject row : rows) {
            JsonArray praise = new JsonArray();
            for (JsonElement uid : PraiseApi.praisers(r.b, "album", UserApi.str(row, "pcode"))) {
                JsonObject one = new JsonObject();
                one.add("cpraise", BbsApi.uinfo(r.b, uid.getAsString()));
                praise.add(one);
            }
            row.add("praise", praise);
            row.add("comment", AlbumCommentApi.of(r.b, UserApi.str(row, "pcode")));
        }
        JsonObject data = new JsonObject();
        data.add("used", Backend.GSON.toJsonTree(rows));
        return data;
    }

    /** The uids that uid follows. */
    static List<String> follows(Backend b, String uid) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : all(b)) {
            if (UserApi.str(e.getAsJsonObject(), "uid").equals(uid)) out.add(UserApi.str(e.getAsJsonObject(), "fid"));
        }
        return out;
    }
}
