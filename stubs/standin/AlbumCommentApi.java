// Part of the backend stand-in (see Backend): comments on album entries in the friend group (c=album_comment).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class AlbumCommentApi {

    static void register(Backend b) {
        b.register("album_comment", "pub", AlbumCommentApi::pub);
    }

    /** Keeps a comment of uid on album entry pcode: db "album_comment" keyed by id, {id, pcode, uid, content, regtime}. */
    static Object pub(Req r) {
        UserApi.needUser(r);
        if (!Posts.coll(r.b, "album").has(r.p("pcode"))) throw new Refusal("日志不存在");
        if (r.p("content").trim().isEmpty()) throw new Refusal("请输入评论内容");
        JsonObject all = comments(r.b);
        String id = Backend.nextId(all);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("pcode", r.p("pcode"));
        c.addProperty("uid", r.uid());
        c.addProperty("content", r.p("content").trim());
        c.addProperty("regtime", String.valueOf(System.currentTimeMillis() / 1000));
        all.add(id, c);
        return null;
    }

    static JsonObject comments(Backend b) {
        return Posts.coll(b, "album_comment");
    }

    /** The comments on an album entry, oldest first, as the app's ReplyBean reads them: rUser (name), rCotent. */
    static JsonArray of(Backend b, String pcode) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : comments(b).entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            if (!UserApi.str(c, "pcode").equals(pcode)) continue;
            JsonObject u = b.user(UserApi.str(c, "uid"));
            JsonObject row = new JsonObject();
            row.addProperty("rUser", u == null ? "" : UserApi.str(u, "username"));
            row.addProperty("rCotent", UserApi.str(c, "content"));
            out.add(row);
        }
        return out;
    }
}
