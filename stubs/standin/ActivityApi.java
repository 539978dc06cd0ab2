// Part of the backend stand-in (see Backend): events (c=activity), each with a page at its url.
package standin;

import com.google.gson.JsonObject;

import static standin.UserApi.str;

public class ActivityApi {

    static void register(Backend b) {
        for (JsonObject e : ArticleApi.rows(b, "activities")) {
            e.addProperty("url", "/page/activity" + str(e, "id"));
            ArticleApi.pageOf(b, str(e, "url"), str(e, "title"), str(e, "addrstr") + " " + str(e, "starttime"));
        }
        b.register("activity", "plist", r -> r.page(ArticleApi.rows(r.b, "activities")));
    }
}
