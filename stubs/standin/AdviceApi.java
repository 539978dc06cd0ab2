// Part of the backend stand-in (see Backend): questions to doctors (c=advice) and the doctors' replies
// (c=advice_reply). Replies come from doctors, who have no screen here: operator data, db
// "advice_reply" keyed by id, each {id, pcode, doctorid, content, praisenum}. A question with at least
// one reply counts as replied: a&a=mylist1 lists the user's replied questions, mylist2 those not yet
// replied to.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class AdviceApi {

    static void register(Backend b) {
        b.register("advice", "pub", AdviceApi::pub);
        b.register("advice", "plist", AdviceApi::plist);
        b.register("advice", "mylist1", r -> mine(r, true));
        b.register("advice", "mylist2", r -> mine(r, false));
        b.register("advice", "del", AdviceApi::del);
        b.register("advice", "pinfo", AdviceApi::pinfo);
        b.register("advice_reply", "plist", AdviceApi::replies);
    }

    static Object pub(Req r) {
        if (r.p("doctorid").isEmpty()) throw new Refusal("请选择医生");
        Posts.add(r, "advice", "title", "content", "doctorid");
        return null;
    }

    /**
     * Questions (of the doctors of department searchfor[department] when given): pcode, title, content,
     * pic_arr, video, audio, url, regtime, year, month, day, doctorid, uid, uinfo, doctorinfo.
     */
    static Object plist(Req r) {
        String department = r.p("searchfor[department]");
        return list(r, q -> department.isEmpty() || department.equals(department(r.b, q)));
    }

    /** mylist1: the user's questions a doctor has replied to; mylist2: those not yet replied to. */
    static Object mine(Req r, boolean replied) {
        UserApi.needUser(r);
        return list(r, q -> UserApi.str(q, "uid").equals(r.uid()) && !replies(r.b, q).isEmpty() == replied);
    }

    /** Questions whose title or content holds "keyword" (c=search with searchfor=advice). */
    static Object search(Req r) {
        String k = r.p("keyword").trim();
        if (k.isEmpty()) throw new Refusal("请输入搜索内容");
        return list(r, q -> UserApi.str(q, "title").contains(k) || UserApi.str(q, "content").contains(k));
    }

    /** Deletes the question "pcode" and its replies (the app sends no uid). */
    static Object del(Req r) {
        JsonObject q = Posts.coll(r.b, "advice").getAsJsonObject(r.p("pcode"));
        if (q == null) throw new Refusal("咨询不存在");
        for (String id : replies(r.b, q)) Posts.coll(r.b, "advice_reply").remove(id);
        Posts.coll(r.b, "advice").remove(r.p("pcode"));
        return null;
    }

    /** The question searchfor[pcode]: content, url, pic_arr and its asker's uinfo. */
    static Object pinfo(Req r) {
        JsonObject q = Posts.coll(r.b, "advice").getAsJsonObject(r.p("searchfor[pcode]"));
        if (q == null) throw new Refusal("咨询不存在");
        JsonObject out = new JsonObject();
        for (String f : new String[]{"content", "url", "pic_arr"}) out.add(f, q.get(f));
        out.add("uinfo", person(r.b.user(UserApi.str(q, "uid"))));
        return out;
    }

    /** The replies to question searchfor[pcode], oldest first, paged: id, content, praisenum, doctorinfo. */
    static Object replies(Req r) {
        JsonObject q = Posts.coll(r.b, "advice").getAsJsonObject(r.p("searchfor[pcode]"));
        List<JsonElement> rows = new ArrayList<>();
        for (String id : q == null ? new ArrayList<String>() : replies(r.b, q)) {
            JsonObject x = reply(r.b, id), row = new JsonObject();
            for (String f : new String[]{"id", "content", "praisenum"}) row.add(f, x.get(f));
            row.add("doctorinfo", person(DoctorApi.doctor(r.b, UserApi.str(x, "doctorid"))));
            rows.add(row);
        }
        return r.page(rows);
    }

    /** The reply with this id, or null. */
    static JsonObject reply(Backend b, String id) {
        return Posts.coll(b, "advice_reply").getAsJsonObject(id);
    }

    // ---- helpers ----

    /** Posts.list of the questions, each with doctorinfo.department of its doctor. */
    private static List<JsonObject> list(Req r, Predicate<JsonObject> keep) {
        List<JsonObject> rows = Posts.list(r, "advice", keep);
        for (JsonObject row : rows) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("department", department(r.b, row));
            row.add("doctorinfo", doctor);
        }
        return rows;
    }

    /** The ids of the question's replies, in order. */
    private static List<String> replies(Backend b, JsonObject q) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : Posts.coll(b, "advice_reply").entrySet()) {
            if (UserApi.str(e.getValue().getAsJsonObject(), "pcode").equals(UserApi.str(q, "pcode"))) ids.add(e.getKey());
        }
        return ids;
    }

    private static String department(Backend b, JsonObject q) {
        JsonObject d = DoctorApi.doctor(b, UserApi.str(q, "doctorid"));
        return d == null ? "" : UserApi.str(d, "department");
    }

    /** A user's or doctor's name and face. */
    private static JsonObject person(JsonObject who) {
        JsonObject out = new JsonObject();
        out.addProperty("username", who == null ? "" : UserApi.str(who, "username"));
        out.addProperty("face", who == null ? "" : UserApi.str(who, "face"));
        return out;
    }
}
