// Part of the backend stand-in (see Backend): fetal-movement counts per hour (c=fetal_movement).
package standin;

import com.google.gson.JsonObject;

public class FetalApi {

    static void register(Backend b) {
        b.register("fetal_movement", "pub", FetalApi::pub);
        b.register("fetal_movement", "mylist", FetalApi::mylist);
    }

    static Object pub(Req r) {
        UserApi.needUser(r);
        int number = r.pi("number", -1);
        if (number < 0) throw new Refusal("胎动次数错误");
        JsonObject rec = new JsonObject();
        rec.addProperty("uid", r.uid());
        rec.addProperty("number", String.valueOf(number));
        rec.addProperty("regtime", String.valueOf(System.currentTimeMillis() / 1000));
        ProductApi.list(r.b, "fetal_movement").add(rec);
        return null;
    }

    static Object mylist(Req r) {
        return r.page(ProductApi.mine(ProductApi.list(r.b, "fetal_movement"), r.uid()).asList());
    }
}
