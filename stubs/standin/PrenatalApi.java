// Part of the backend stand-in (see Backend): prenatal checks and their bookings (c=prenatal_examination,
// c=user&a=checktime) and the nutrition-advice pages (c=yingyangjianyi).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static standin.UserApi.str;

public class PrenatalApi {

    static void register(Backend b) {
        for (JsonObject c : ArticleApi.rows(b, "prenatal_checks")) {
            c.addProperty("show_url", "/page/chanjian" + str(c, "id"));
            ArticleApi.pageOf(b, str(c, "show_url"), str(c, "title"), str(c, "zhongdian"));
        }
        for (JsonObject y : ArticleApi.rows(b, "yingyang")) {
            y.addProperty("show_url", "/page/yingyang" + str(y, "id"));
            ArticleApi.pageOf(b, str(y, "show_url"), str(y, "title"), str(y, "text"));
        }
        b.register("prenatal_examination", "elist", r -> r.page(checks(r)));
        b.register("prenatal_examination", "book", PrenatalApi::book);
        b.register("user", "checktime", PrenatalApi::checktime);
        b.register("yingyangjianyi", "plist", r -> r.page(ArticleApi.rows(r.b, "yingyang")));
    }

    /** Every check with its date from the user's due date, "valid" while that date is to come, and the booking. */
    static List<JsonObject> checks(Req r) {
        JsonObject u = UserApi.needUser(r);
        LocalDate due = null;
        try {
            due = LocalDate.parse(str(u, "due_date"));
        } catch (DateTimeParseException ignored) {
            // no due date yet: checks have no date and none has passed
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : ArticleApi.rows(r.b, "prenatal_checks")) {
            JsonObject row = ArticleApi.pick(c, "id", "title", "huaiyunzhou", "zhongdian", "show_url");
            LocalDate day = due == null ? null : due.minusDays(280).plusWeeks(Integer.parseInt(str(c, "huaiyunzhou")));
            row.addProperty("checktime", day == null ? "" : day.toString());
            row.addProperty("valid", day == null || !day.isBefore(LocalDate.now()) ? "1" : "0");
            row.addProperty("is_book", booked(u).contains(new JsonPrimitive(str(c, "id"))) ? "1" : "0");
            out.add(row);
        }
        return out;
    }

    static Object book(Req r) {
        JsonArray mine = booked(UserApi.needUser(r));
        for (JsonObject c : checks(r)) {
            if (!str(c, "id").equals(r.p("book"))) continue;
            JsonPrimitive id = new JsonPrimitive(str(c, "id"));
            if (!mine.remove(id)) {
                if (str(c, "valid").equals("0")) throw new Refusal("该产检已过期");
                mine.add(id);
            }
            return null;
        }
        throw new Refusal("产检不存在");
    }

    /** The date of the user's next booked check still to come. */
    static Object checktime(Req r) {
        String next = "暂无预约";
        for (JsonObject c : checks(r)) {
            if (str(c, "is_book").equals("1") && str(c, "valid").equals("1")) {
                next = str(c, "checktime").isEmpty() ? str(c, "title") : str(c, "checktime");
                break;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("checktime", next);
        return out;
    }

    static JsonArray booked(JsonObject u) {
        if (!u.has("prenatal_book")) u.add("prenatal_book", new JsonArray());
        return u.getAsJsonArray("prenatal_book");
    }
}
