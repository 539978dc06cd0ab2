// Part of the backend stand-in (see Backend): questions to doctors (c=advice).
package standin;

public class AdviceApi {

    static void register(Backend b) {
        b.register("advice", "pub", AdviceApi::pub);
        b.register("advice", "plist", AdviceApi::plist);
    }

    static Object pub(Req r) {
        if (r.p("doctorid").isEmpty()) throw new Refusal("请选择医生");
        Posts.add(r, "advice", "title", "content", "doctorid");
        return null;
    }

    /** All questions: pcode, title, content, pic_arr, video, audio, url, regtime, year, month, day, doctorid, uid, uinfo. */
    static Object plist(Req r) {
        return Posts.list(r, "advice", p -> true);
    }
}
