// Part of the backend stand-in (see Backend): my album entries (c=album).
package standin;

import com.google.gson.JsonObject;

import java.util.List;

public class AlbumApi {

    static void register(Backend b) {
        b.register("album", "pub", AlbumApi::pub);
        b.register("album", "mylist", AlbumApi::mylist);
        b.register("album", "del", AlbumApi::del);
    }

    static Object pub(Req r) {
        Posts.add(r, "album", "content");
        return null;
    }

    /** The user's entries: pcode, content, regtime, month, day, pic_arr, video, audio, url. */
    static Object mylist(Req r) {
        return withCover(Posts.list(r, "album", p -> UserApi.str(p, "uid").equals(r.uid())));
    }

    /** A video or voice entry with an empty picture list gets a cover picture, the one the app shows and taps to play it. */
    static List<JsonObject> withCover(List<JsonObject> rows) {
        for (JsonObject p : rows) {
            if (p.has("pic_arr") && p.getAsJsonArray("pic_arr").isEmpty() && !UserApi.str(p, "url").isEmpty()) {
                p.getAsJsonArray("pic_arr").add(UserApi.str(p, "video").isEmpty() ? "/img/audio_cover.png" : "/img/video_cover.png");
            }
        }
        return rows;
    }

    /** Removes the entry pcode (the app sends no uid) with its comments. */
    static Object del(Req r) {
        if (Posts.coll(r.b, "album").remove(r.p("pcode")) == null) throw new Refusal("日志不存在");
        AlbumCommentApi.comments(r.b).entrySet().removeIf(e -> UserApi.str(e.getValue().getAsJsonObject(), "pcode").equals(r.p("pcode")));
        return null;
    }
}
