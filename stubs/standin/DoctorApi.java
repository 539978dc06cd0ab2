// Part of the backend stand-in (see Backend): doctors and dieticians (c=doctor). Doctors are operator
// data: db "doctors", each {id, username, profile, face, department} (department "1" 答疑解惑,
// "2" 心理疏导, "3" 身体咨询, "4" 营养师).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class DoctorApi {

    static void register(Backend b) {
        b.register("doctor", "plist", DoctorApi::plist);
    }

    /** The doctors of one department, paged (page from 1, num rows, 10 when absent). */
    static Object plist(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.b.db().getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            if (!UserApi.str(d, "department").equals(r.p("department"))) continue;
            JsonObject row = new JsonObject();
            for (String f : new String[]{"id", "username", "profile", "face"}) row.add(f, d.get(f));
            out.add(row);
        }
        return page(out.asList(), r);
    }

    /** The doctor with this id, or null. */
    static JsonObject doctor(Backend b, String id) {
        for (JsonElement e : b.db().getAsJsonArray("doctors")) {
            if (UserApi.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Rows of page "page" (from 1) of "num" rows each (10 when absent). */
    static JsonArray page(List<JsonElement> rows, Req r) {
        int num = Math.max(1, r.pi("num", 10));
        int from = (Math.max(1, r.pi("page", 1)) - 1) * num;
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + num; i++) out.add(rows.get(i));
        return out;
    }
}
