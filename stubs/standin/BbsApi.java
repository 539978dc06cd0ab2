// Part of the backend stand-in (see Backend): posts in circles (c=bbs).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class BbsApi {

    static void register(Backend b) {
        b.register("bbs", "pub", BbsApi::pub);
        b.register("bbs", "plist", BbsApi::plist);
        b.register("bbs", "pinfo", BbsApi::pinfo);
        b.register("bbs", "del", BbsApi::del);
        b.register("bbs", "collectlist", r -> {
            UserApi.needUser(r);
            return withCircle(r.b, Posts.list(r, "bbs", p -> CollectApi.has(r.b, r.uid(), "bbs", UserApi.str(p, "id"))));
        });
    }

    static Object pub(Req r) {
        if (r.p("cat_id").isEmpty()) throw new Refusal("请选择圈子");
        Posts.add(r, "bbs", "title", "content", "cat_id").addProperty("praisenum", "0");
        return null;
    }

    /**
     * Posts filtered by searchfor[cat_id] / searchfor[uid], and to the sticky or elite ones by
     * searchfor[stay] / searchfor[elite] = 1, newest first (which is also sortby=regtime_desc):
     * pcode, title, content, regtime, pic_arr, video, praisenum, uinfo.
     */
    static Object plist(Req r) {
        return withCircle(r.b, Posts.list(r, "bbs", p -> matches(r, p, "cat_id") && matches(r, p, "uid")
                && flag(r, p, "stay") && flag(r, p, "elite")));
    }

    /** Deletes post pcode (the app sends no uid). */
    static Object del(Req r) {
        if (Posts.coll(r.b, "bbs").remove(r.p("pcode")) == null) throw new Refusal("帖子不存在");
        return null;
    }

    /** Each post row gets quanzi, the name of its circle. */
    static List<JsonObject> withCircle(Backend b, List<JsonObject> rows) {
        for (JsonObject p : rows) {
            JsonElement c = QuanziApi.circles(b).get(UserApi.str(p, "cat_id"));
            p.addProperty("quanzi", c == null ? "" : UserApi.str(c.getAsJsonObject(), "name"));
        }
        return rows;
    }

    /**
     * One post (searchfor[pcode]), counted as read: its fields with uinfo, readnum, mdesc, pic, a
     * show_url page, and for the caller is_collect and is_guanzhu (follows the author).
     */
    static Object pinfo(Req r) {
        JsonObject p = post(r.b, r.p("searchfor[pcode]"));
        p.addProperty("readnum", String.valueOf(num(p, "readnum") + 1));
        JsonObject d = p.deepCopy();
        String pcode = UserApi.str(p, "pcode"), author = UserApi.str(p, "uid");
        d.add("uinfo", uinfo(r.b, author));
        JsonArray pics = p.getAsJsonArray("pic_arr");
        d.addProperty("pic", pics == null || pics.isEmpty() ? "" : pics.get(0).getAsString());
        d.addProperty("mdesc", UserApi.str(p, "content"));
        d.addProperty("is_collect", CollectApi.has(r.b, r.uid(), "bbs", UserApi.str(p, "id")) ? "1" : "0");
        d.addProperty("is_guanzhu", FriendApi.follows(r.b, r.uid(), author) ? "1" : "0");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>")
                .append(esc(UserApi.str(p, "title"))).append("</h2><p>").append(esc(UserApi.str(p, "content"))).append("</p>");
        if (pics != null) for (JsonElement pic : pics) html.append("<img src=\"").append(r.b.abs(pic.getAsString())).append("\"/>");
        Posts.coll(r.b, "pages").addProperty("bbs_" + pcode + ".html", html.append("</body></html>").toString());
        d.addProperty("show_url", "/page/bbs_" + pcode + ".html");
        return d;
    }

    /** c=search with searchfor=bbs: the posts whose title or text holds the keyword, as plist rows. */
    static Object search(Req r) {
        String kw = r.p("keyword").trim();
        if (kw.isEmpty()) throw new Refusal("请输入需要搜索的内容");
        return Posts.list(r, "bbs", p -> UserApi.str(p, "title").contains(kw) || UserApi.str(p, "content").contains(kw));
    }

    static JsonObject post(Backend b, String pcode) {
        JsonElement e = Posts.coll(b, "bbs").get(pcode);
        if (e == null) throw new Refusal("帖子不存在");
        return e.getAsJsonObject();
    }

    static JsonObject uinfo(Backend b, String uid) {
        JsonObject u = b.user(uid), out = new JsonObject();
        out.addProperty("uid", uid);
        out.addProperty("username", u == null ? "" : UserApi.str(u, "username"));
        out.addProperty("face", u == null ? "" : UserApi.str(u, "face"));
        return out;
    }

    static int num(JsonObject o, String f) {
        try {
            return Integer.parseInt(UserApi.str(o, f));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean flag(Req r, JsonObject p, String field) {
        return !r.p("searchfor[" + field + "]").equals("1") || UserApi.str(p, field).equals("1");
    }

    private static boolean matches(Req r, JsonObject p, String field) {
        String want = r.p("searchfor[" + field + "]");
        return want.isEmpty() || want.equals(UserApi.str(p, field));
    }
}
