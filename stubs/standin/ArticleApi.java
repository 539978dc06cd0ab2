// Part of the backend stand-in (see Backend): articles (c=article, c=search for articles through
// SearchApi), their comments (c=article_comment); praise of comments goes through PraiseApi.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static standin.UserApi.str;

public class ArticleApi {

    static void register(Backend b) {
        // every article's show_url is a plain page of its title and text
        for (JsonObject a : rows(b, "articles")) {
            a.addProperty("show_url", "/page/article" + str(a, "id"));
            pageOf(b, str(a, "show_url"), str(a, "title"), str(a, "content"));
        }
        // so has every knowledge or B-scan category (a patch row: name, picture, label, page)
        for (Map.Entry<String, JsonElement> e : b.db().getAsJsonObject("patch").entrySet()) {
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                JsonArray x = row.getAsJsonArray();
                if (x.get(3).getAsString().startsWith("/page/")) pageOf(b, x.get(3).getAsString(), x.get(0).getAsString(), "");
            }
        }
        b.register("article", "detail", ArticleApi::detail);
        b.register("article", "collect", ArticleApi::collect);
        b.register("article", "collectlist", ArticleApi::collectlist);
        b.register("article", "plist", r -> r.page(articles(r.b, a -> str(a, "cat_id").equals(r.p("searchfor[cat_id]")))));
        b.register("article_comment", "pub", ArticleApi::commentPub);
        b.register("article_comment", "plist", r -> r.page(comments(r, c -> true)));
        b.register("article_comment", "mylist", r -> r.page(comments(r, c -> str(c, "uid").equals(r.uid()))));
        b.register("article_comment", "del", ArticleApi::commentDel);
    }

    static Object detail(Req r) {
        JsonObject a = article(r.b, r.p("id"));
        a.addProperty("readnum", String.valueOf(Integer.parseInt(str(a, "readnum")) + 1));
        JsonObject out = pick(a, "id", "title", "mdesc", "content", "pic", "show_url", "readnum");
        out.addProperty("commentnum", commentnum(r.b, a));
        out.addProperty("is_collect", collects(r.b, r.uid()).contains(new JsonPrimitive(str(a, "id"))) ? "1" : "0");
        return out;
    }

    static Object collect(Req r) {
        UserApi.needUser(r);
        JsonArray mine = collects(r.b, r.uid());
        JsonPrimitive id = new JsonPrimitive(str(article(r.b, r.p("pid")), "id"));
        if (!mine.remove(id)) mine.add(id);
        JsonObject out = new JsonObject();
        out.addProperty("is_collect", mine.contains(id) ? "1" : "0");
        return out;
    }

    /** The user's collected articles, the latest collected first, as the app's Collect_List rows. */
    static Object collectlist(Req r) {
        UserApi.needUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : collects(r.b, r.uid())) {
            JsonObject a = article(r.b, id.getAsString());
            JsonObject row = pick(a, "id", "cat_id", "title", "mdesc", "pic_arr");
            row.addProperty("commentnum", commentnum(r.b, a));
            out.add(0, row);
        }
        return r.page(out);
    }

    static Object search(Req r) {
        if (!r.p("searchfor").equals("article")) throw new Refusal("不支持的搜索");
        String k = r.p("keyword").trim();
        return r.page(articles(r.b, a -> str(a, "title").contains(k) || str(a, "content").contains(k)));
    }

    static Object commentPub(Req r) {
        JsonObject u = UserApi.needUser(r);
        String text = r.p("comment").trim();
        if (text.isEmpty()) throw new Refusal("评论内容不能为空");
        JsonObject a = article(r.b, r.p("article_id"));
        String id = Backend.nextId(r.b.db().getAsJsonArray("article_comments"));
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("code", "AC" + id);
        c.addProperty("article_id", str(a, "id"));
        c.addProperty("uid", str(u, "uid"));
        c.addProperty("comment", text);
        c.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        c.addProperty("praisenum", "0");
        r.b.db().getAsJsonArray("article_comments").add(c);
        return null;
    }

    static Object commentDel(Req r) {
        JsonArray all = r.b.db().getAsJsonArray("article_comments");
        for (int i = 0; i < all.size(); i++) {
            if (str(all.get(i).getAsJsonObject(), "code").equals(r.p("code"))) {
                all.remove(i);
                return null;
            }
        }
        throw new Refusal("评论不存在");
    }

    // ---- helpers ----

    /** The article's comments passing the filter, newest first, with their authors' name and face. */
    static List<JsonObject> comments(Req r, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : rows(r.b, "article_comments")) {
            if (!str(c, "article_id").equals(r.p("id")) || !filter.test(c)) continue;
            JsonObject row = pick(c, "id", "code", "uid", "comment", "time", "praisenum");
            JsonObject u = r.b.user(str(c, "uid"));
            row.addProperty("username", u == null ? "" : str(u, "username"));
            row.addProperty("face", u == null ? "" : str(u, "face"));
            out.add(row);
        }
        Collections.reverse(out);
        return out;
    }

    /** Articles passing the filter as list rows (the app's HeadLine). */
    static List<JsonObject> articles(Backend b, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows(b, "articles")) {
            if (!filter.test(a)) continue;
            JsonObject row = pick(a, "id", "title", "mdesc", "content", "pic_arr");
            row.addProperty("commentnum", commentnum(b, a));
            out.add(row);
        }
        return out;
    }

    static JsonObject article(Backend b, String id) {
        for (JsonObject a : rows(b, "articles")) {
            if (str(a, "id").equals(id)) return a;
        }
        throw new Refusal("文章不存在");
    }

    static String commentnum(Backend b, JsonObject a) {
        int n = 0;
        for (JsonObject c : rows(b, "article_comments")) {
            if (str(c, "article_id").equals(str(a, "id"))) n++;
        }
        return String.valueOf(n);
    }

    /** The ids of the articles this user has collected (kept per user under article_collects). */
    static JsonArray collects(Backend b, String uid) {
        if (!b.db().has("article_collects")) b.db().add("article_collects", new JsonObject());
        JsonObject all = b.db().getAsJsonObject("article_collects");
        if (!all.has(uid)) all.add(uid, new JsonArray());
        return all.getAsJsonArray(uid);
    }

    static List<JsonObject> rows(Backend b, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.db().getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject pick(JsonObject from, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (from.has(f)) out.add(f, from.get(f));
        }
        return out;
    }

    /** Serves a plain page at url (/page/name) made of a title and a text, unless the data holds one. */
    static void pageOf(Backend b, String url, String title, String text) {
        JsonObject pages = b.db().getAsJsonObject("pages");
        String name = url.substring("/page/".length());
        if (!pages.has(name)) {
            pages.addProperty(name, "<html><head><meta charset=\"utf-8\"></head><body><h1>" + title
                    + "</h1><p>" + text + "</p></body></html>");
        }
    }
}
