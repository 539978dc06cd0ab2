// Part of the backend stand-in (see Backend): what users publish (album entries, questions, posts),
// kept per area in a db collection (an object keyed by pcode: "album", "advice", "bbs"), with the
// uploaded files served back as URLs.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Posts {

    /**
     * Stores a record in collection coll: uid, the text fields named, the files (pic* → pic_arr,
     * video, audio; url = the video or else the audio), regtime and its year/month/day.
     * Refused when the user is unknown or nothing at all is given.
     */
    static JsonObject add(Req r, String coll, String... fields) {
        UserApi.needUser(r);
        JsonObject p = new JsonObject();
        boolean empty = true;
        for (String f : fields) {
            p.addProperty(f, r.p(f));
            if (!r.p(f).trim().isEmpty() && !f.equals("doctorid") && !f.equals("cat_id")) empty = false;
        }
        JsonArray pics = new JsonArray();
        for (Map.Entry<String, String> f : r.files().entrySet()) {
            if (f.getKey().startsWith("pic")) pics.add(f.getValue());
        }
        String video = r.file("video"), audio = r.file("audio");
        if (empty && pics.isEmpty() && video.isEmpty() && audio.isEmpty()) throw new Refusal("内容不能为空");
        JsonObject all = coll(r.b, coll);
        String pcode = Backend.nextId(all);
        LocalDate today = LocalDate.now();
        p.addProperty("pcode", pcode);
        p.addProperty("id", pcode);
        p.addProperty("uid", r.uid());
        p.add("pic_arr", pics);
        p.addProperty("video", video);
        p.addProperty("audio", audio);
        p.addProperty("url", video.isEmpty() ? audio : video);
        p.addProperty("regtime", String.valueOf(System.currentTimeMillis() / 1000));
        p.addProperty("year", String.valueOf(today.getYear()));
        p.addProperty("month", String.valueOf(today.getMonthValue()));
        p.addProperty("day", String.valueOf(today.getDayOfMonth()));
        all.add(pcode, p);
        return p;
    }

    /** The collection, made empty when the data file has none. */
    static JsonObject coll(Backend b, String name) {
        if (!b.db().has(name)) b.db().add(name, new JsonObject());
        return b.db().getAsJsonObject(name);
    }

    /** One page (page from 1, num default 10) of the records that keep accepts, newest first, each with uinfo. */
    static List<JsonObject> list(Req r, String coll, Predicate<JsonObject> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (String k : coll(r.b, coll).keySet()) {
            JsonObject p = coll(r.b, coll).getAsJsonObject(k);
            if (keep.test(p)) rows.add(p);
        }
        rows.sort((a, b) -> Integer.compare(Integer.parseInt(UserApi.str(b, "pcode")), Integer.parseInt(UserApi.str(a, "pcode"))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : r.page(rows)) {
            JsonObject row = p.deepCopy();
            row.add("uinfo", BbsApi.uinfo(r.b, UserApi.str(p, "uid")));
            out.add(row);
        }
        return out;
    }
}
