// Part of the backend stand-in (see Backend): reports of posts, questions and articles (c=report).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ReportApi {

    static void register(Backend b) {
        b.register("report", "pub", ReportApi::pub);
    }

    /** Keeps one report in db "reports": uid, type (bbs / advice / article), pid, content, time. */
    static Object pub(Req r) {
        if (r.b.user(r.uid()) == null) throw new Refusal("请先登录");
        String type = r.p("type");
        if (!type.equals("bbs") && !type.equals("advice") && !type.equals("article")) throw new Refusal("举报类型错误");
        if (r.p("pid").isEmpty()) throw new Refusal("举报对象不存在");
        if (r.p("content").trim().isEmpty()) throw new Refusal("请填写举报原因");
        if (!r.b.db().has("reports")) r.b.db().add("reports", new JsonArray());
        JsonArray reports = r.b.db().getAsJsonArray("reports");
        JsonObject report = new JsonObject();
        report.addProperty("id", Backend.nextId(reports));
        for (String f : new String[]{"uid", "type", "pid", "content"}) report.addProperty(f, r.p(f));
        report.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        reports.add(report);
        return null;
    }
}
