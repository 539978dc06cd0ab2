// Part of the backend stand-in (see Backend): search by keyword (c=search, no a=), by searchfor.
package standin;

public class SearchApi {

    static void register(Backend b) {
        b.register("search", "", SearchApi::search);
    }

    static Object search(Req r) {
        String kw = r.p("keyword").trim();
        if (kw.isEmpty()) throw new Refusal("请输入需要搜索的内容");
        switch (r.p("searchfor")) {
            case "bbs":
                // posts whose title or text holds the keyword, newest first, paged, as bbs/plist rows
                return Posts.list(r, "bbs", p -> UserApi.str(p, "title").contains(kw) || UserApi.str(p, "content").contains(kw));
            default:
                throw new Refusal("未知的搜索范围");
        }
    }
}
