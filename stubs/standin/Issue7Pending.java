// TEMPORARY (issue 7): endpoints whose c= belongs to a class another issue writes; folded in after merging.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Issue7Pending {

    static void register(Backend b) {
        b.register("friend", "friend_album", Issue7Pending::friendAlbum);
        b.register("friend", "plist", Issue7Pending::friendList);
    }

    static List<String> follows(Backend b, String uid) {
        List<String> out = new ArrayList<>();
        JsonElement f = b.db().get("friends");
        if (f != null) for (JsonElement e : f.getAsJsonArray()) {
            if (UserApi.str(e.getAsJsonObject(), "uid").equals(uid)) out.add(UserApi.str(e.getAsJsonObject(), "fid"));
        }
        return out;
    }

    // ---- to fold in ----

    /** The people uid follows: uid, username, face. */
    static Object friendList(Req r) {
        UserApi.needUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (String fid : follows(r.b, r.uid())) {
            JsonObject u = r.b.user(fid);
            if (u != null) out.add(uinfo(u));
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
                JsonObject u = r.b.user(uid.getAsString());
                if (u == null) continue;
                JsonObject one = new JsonObject();
                one.add("cpraise", uinfo(u));
                praise.add(one);
            }
            row.add("praise", praise);
            row.add("comment", AlbumCommentApi.of(r.b, UserApi.str(row, "pcode")));
        }
        JsonObject data = new JsonObject();
        data.add("used", Backend.GSON.toJsonTree(rows));
        return data;
    }

    static JsonObject uinfo(JsonObject u) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"uid", "username", "face"}) out.addProperty(f, UserApi.str(u, f));
        return out;
    }
}
