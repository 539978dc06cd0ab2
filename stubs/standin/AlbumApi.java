// Part of the backend stand-in (see Backend): my album entries (c=album).
package standin;

public class AlbumApi {

    static void register(Backend b) {
        b.register("album", "pub", AlbumApi::pub);
        b.register("album", "mylist", AlbumApi::mylist);
    }

    static Object pub(Req r) {
        Posts.add(r, "album", "content");
        return null;
    }

    /** The user's entries: pcode, content, regtime, month, day, pic_arr, video, audio, url. */
    static Object mylist(Req r) {
        return Posts.list(r, "album", p -> UserApi.str(p, "uid").equals(r.uid()));
    }
}
