// Part of the backend stand-in (see Backend): search (c=search, no a=). One endpoint for every kind of
// thing that can be searched, chosen by "searchfor"; each kind adds one case.
package standin;

public class SearchApi {

    static void register(Backend b) {
        b.register("search", "", SearchApi::search);
    }

    static Object search(Req r) {
        switch (r.p("searchfor")) {
            case "advice":
                return AdviceApi.search(r);
            case "article":
                return ArticleApi.search(r);
            case "bbs":
                return BbsApi.search(r);
            default:
                throw new Refusal("未知类型");
        }
    }
}
