// Part of the backend stand-in (see Backend): the app version (c=appversion) and the notices to each user (c=user_information).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyinfoApi {

    static void register(Backend b) {
        b.register("appversion", "check", MyinfoApi::check);
        b.register("user_information", "plist", MyinfoApi::plist);
        b.register("user_information", "read", MyinfoApi::read);
    }

    /** The newest Android version, its name and where to get it (db "appversion"). */
    static Object check(Req r) {
        return r.b.db().get("appversion");
    }

    /** The user's notices, newest first, paged by page/num; state "0" unread, "1" read. */
    static Object plist(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : notices(r.b)) {
            if (r.uid().equals(UserApi.str(e.getAsJsonObject(), "uid"))) mine.add(e.getAsJsonObject());
        }
        mine.sort((x, y) -> Long.compare(Long.parseLong(UserApi.str(y, "regtime")), Long.parseLong(UserApi.str(x, "regtime"))));
        return r.page(mine);
    }

    static Object read(Req r) {
        for (JsonElement e : notices(r.b)) {
            if (r.p("id").equals(UserApi.str(e.getAsJsonObject(), "id"))) {
                e.getAsJsonObject().addProperty("state", "1");
                return null;
            }
        }
        throw new Refusal("消息不存在");
    }

    static JsonArray notices(Backend b) {
        return b.db().getAsJsonArray("notices");
    }
}
