// Part of the backend stand-in (see Backend): baby names (c=qiming) built from the data file's name characters.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NameApi {

    static void register(Backend b) {
        b.register("qiming", "plist", NameApi::names);
    }

    /**
     * Given names of "length" characters (1 or 2) from the characters for "sex" (男/女), each after
     * the surname; for "fetus" 2 two names make one suggestion. Paged by page/num.
     */
    static Object names(Req r) {
        String surname = r.p("surname").trim();
        if (surname.isEmpty()) throw new Refusal("请输入姓氏");
        JsonElement chars = r.b.db().getAsJsonObject("qiming").get(r.p("sex"));
        if (chars == null) throw new Refusal("请选择性别");
        JsonArray cs = chars.getAsJsonArray();
        List<String[]> given = new ArrayList<>();
        for (int i = 0; i < cs.size(); i++) {
            if (r.pi("length", 2) == 1) {
                given.add(new String[]{ch(cs, i, 0), ch(cs, i, 1)});
                continue;
            }
            for (int j = 0; j < cs.size(); j++) {
                if (i != j) given.add(new String[]{ch(cs, i, 0) + ch(cs, j, 0), ch(cs, i, 1) + "，" + ch(cs, j, 1)});
            }
        }
        int step = r.pi("fetus", 1) == 2 ? 2 : 1;
        JsonArray out = new JsonArray();
        for (int k = 0; k + step <= given.size(); k += step) {
            StringBuilder name = new StringBuilder(), mean = new StringBuilder();
            for (int t = 0; t < step; t++) {
                name.append(t > 0 ? "、" : "").append(surname).append(given.get(k + t)[0]);
                mean.append(t > 0 ? "；" : "").append(given.get(k + t)[1]);
            }
            JsonObject n = new JsonObject();
            n.addProperty("name", name.toString());
            n.addProperty("mean", mean.toString());
            out.add(n);
        }
        return r.page(out.asList());
    }

    /** Character i of the list: part 0 the character, part 1 its meaning. */
    private static String ch(JsonArray cs, int i, int part) {
        return cs.get(i).getAsJsonArray().get(part).getAsString();
    }
}
