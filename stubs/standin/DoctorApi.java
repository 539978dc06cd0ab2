// Part of the backend stand-in (see Backend): doctors and dieticians (c=doctor). Doctors are operator
// data: db "doctors", each {id, username, profile, face, department} (department "1" 答疑解惑,
// "2" 心理疏导, "3" 身体咨询, "4" 营养师).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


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
        return r.page(out.asList());
    }

    /** The doctor with this id, or null. */
    static JsonObject doctor(Backend b, String id) {
        for (JsonElement e : b.db().getAsJsonArray("doctors")) {
            if (UserApi.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

}
