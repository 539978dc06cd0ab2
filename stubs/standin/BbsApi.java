// Part of the backend stand-in (see Backend): posts in circles (c=bbs).
package standin;

import com.google.gson.JsonObject;

public class BbsApi {

    static void register(Backend b) {
        b.register("bbs", "pub", BbsApi::pub);
        b.register("bbs", "plist", BbsApi::plist);
    }

    static Object pub(Req r) {
        if (r.p("cat_id").isEmpty()) throw new Refusal("请选择圈子");
        Posts.add(r, "bbs", "title", "content", "cat_id").addProperty("praisenum", "0");
        return null;
    }

    /** Posts filtered by searchfor[cat_id] / searchfor[uid]: pcode, title, content, regtime, pic_arr, video, praisenum, uinfo. */
    static Object plist(Req r) {
        return Posts.list(r, "bbs", p -> matches(r, p, "cat_id") && matches(r, p, "uid"));
    }

    private static boolean matches(Req r, JsonObject p, String field) {
        String want = r.p("searchfor[" + field + "]");
        return want.isEmpty() || want.equals(UserApi.str(p, field));
    }
}
