// Part of the backend stand-in (see Backend): comments on posts (c=bbs_replay).
package standin;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class BbsReplayApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

    static void register(Backend b) {
        b.register("bbs_replay", "plist", BbsReplayApi::plist);
        b.register("bbs_replay", "pub", BbsReplayApi::pub);
        b.register("bbs_replay", "del", BbsReplayApi::del);
        b.register("bbs_replay", "mylist", BbsReplayApi::mylist);
    }

    /** The comments of post searchfor[pcode], newest first, paged: id, code, uid, username, face, comment, time, praisenum. */
    static Object plist(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject all = Posts.coll(r.b, "bbs_replay");
        for (String id : all.keySet()) {
            JsonObject c = all.getAsJsonObject(id);
            if (UserApi.str(c, "pcode").equals(r.p("searchfor[pcode]"))) rows.add(0, c);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.page(rows)) {
            JsonObject row = c.deepCopy();
            JsonObject u = BbsApi.uinfo(r.b, UserApi.str(c, "uid"));
            row.add("username", u.get("username"));
            row.add("face", u.get("face"));
            row.addProperty("time", TIME.format(Instant.ofEpochSecond(Long.parseLong(UserApi.str(c, "time")))));
            out.add(row);
        }
        return out;
    }

    /** The comments of uid, newest first, paged: id, code, regtime, and their post's pcode, title and circle (quanzi). */
    static Object mylist(Req r) {
        UserApi.needUser(r);
        List<JsonObject> rows = new ArrayList<>();
        JsonObject all = Posts.coll(r.b, "bbs_replay");
        for (String id : all.keySet()) {
            JsonObject c = all.getAsJsonObject(id);
            JsonObject post = Posts.coll(r.b, "bbs").getAsJsonObject(UserApi.str(c, "pcode"));
            if (!UserApi.str(c, "uid").equals(r.uid()) || post == null) continue;
            JsonObject row = new JsonObject();
            for (String f : new String[]{"id", "code", "pcode"}) row.add(f, c.get(f));
            row.add("regtime", c.get("time"));
            row.add("title", post.get("title"));
            row.add("cat_id", post.get("cat_id"));
            rows.add(0, row);
        }
        return BbsApi.withCircle(r.b, r.page(rows));
    }

    static Object pub(Req r) {
        UserApi.needUser(r);
        BbsApi.post(r.b, r.p("pcode"));
        if (r.p("content").trim().isEmpty()) throw new Refusal("请输入评论内容");
        JsonObject all = Posts.coll(r.b, "bbs_replay");
        String id = Backend.nextId(all);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("code", "c" + id);
        c.addProperty("pcode", r.p("pcode"));
        c.addProperty("uid", r.uid());
        c.addProperty("comment", r.p("content").trim());
        c.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        c.addProperty("praisenum", "0");
        all.add(id, c);
        return null;
    }

    /** Deletes the comment whose code is given. */
    static Object del(Req r) {
        JsonObject all = Posts.coll(r.b, "bbs_replay");
        for (String id : all.keySet()) {
            if (UserApi.str(all.getAsJsonObject(id), "code").equals(r.p("code"))) {
                all.remove(id);
                return null;
            }
        }
        throw new Refusal("评论不存在");
    }
}
