// Part of the backend stand-in (see Backend): accounts and profile endpoints (c=user, c=user_baby, c=patch).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Map;

public class UserApi {

    /** The fields of the app's PersonalInfo bean, as user/info answers them. */
    static final String[] INFO = {"uid", "username", "face", "point", "pregnant", "regtime",
            "address", "hospital", "doctor", "due_date", "mobile"};

    static void register(Backend b) {
        b.register("patch", "get", UserApi::patch);
        b.register("user", "login", UserApi::login);
        b.register("user", "th_login", UserApi::thLogin);
        b.register("user", "info", UserApi::info);
        b.register("user", "pregnant", UserApi::pregnant);
        b.register("user_baby", "pub", UserApi::babyPub);
        b.register("user", "computer_due", UserApi::computerDue);
        b.register("user", "upinfo", UserApi::upinfo);
        b.register("user", "bindmobile", UserApi::bindmobile);
        b.register("user", "reg", UserApi::reg);
        b.register("user", "findpwd", UserApi::findpwd);
        b.register("user", "uppwd", UserApi::uppwd);
        b.register("user", "brief", UserApi::brief);
    }

    static Object patch(Req r) {
        JsonElement rows = r.b.db().getAsJsonObject("patch").get(r.p("code"));
        if (rows == null) throw new Refusal("没有该配置");
        JsonObject data = new JsonObject();
        data.add("desc_arr", rows);
        return data;
    }

    static Object login(Req r) {
        JsonObject u = byField(r.b, "mobile", r.p("acc"));
        if (r.p("acc").isEmpty() || u == null) throw new Refusal("该手机号未注册");
        if (!str(u, "pwd").equals(r.p("pwd"))) throw new Refusal("用户名或密码错误");
        return idName(u);
    }

    static Object thLogin(Req r) {
        String way = r.p("way"), token = r.p("token");
        if (token.isEmpty()) throw new Refusal("授权失败");
        JsonObject u = null;
        for (Map.Entry<String, JsonElement> e : users(r.b).entrySet()) {
            JsonObject x = e.getValue().getAsJsonObject();
            if (way.equals(str(x, "way")) && token.equals(str(x, "token"))) u = x;
        }
        if (u == null) {
            u = newUser(r.b, "", "");
            u.addProperty("way", way);
            u.addProperty("token", token);
            u.addProperty("username", r.p("username").isEmpty() ? way + "用户" : r.p("username"));
            u.addProperty("face", r.p("face"));
        }
        return idName(u);
    }

    static Object info(Req r) {
        JsonObject u = needUser(r);
        JsonObject out = new JsonObject();
        for (String f : INFO) out.addProperty(f, str(u, f));
        return out;
    }

    static Object pregnant(Req r) {
        JsonObject u = needUser(r);
        String p = r.p("pregnant");
        if (!p.equals("1") && !p.equals("2") && !p.equals("3")) throw new Refusal("状态错误");
        u.addProperty("pregnant", p);
        return null;
    }

    static Object babyPub(Req r) {
        JsonObject u = needUser(r);
        JsonObject baby = new JsonObject();
        for (String f : new String[]{"babyname", "birthday", "sex", "weight", "height"}) baby.addProperty(f, r.p(f));
        if (!u.has("babies")) u.add("babies", new JsonArray());
        u.getAsJsonArray("babies").add(baby);
        return null;
    }

    static Object computerDue(Req r) {
        LocalDate last;
        try {
            last = LocalDate.parse(r.p("monthday").trim());
        } catch (DateTimeParseException e) {
            throw new Refusal("日期格式错误");
        }
        JsonObject out = new JsonObject();
        out.addProperty("due_date", last.plusDays(280 + r.pi("zhouqi", 28) - 28).toString());
        return out;
    }

    static Object upinfo(Req r) {
        JsonObject u = needUser(r);
        for (String f : new String[]{"address", "hospital", "doctor", "due_date", "username"}) {
            if (r.has(f)) u.addProperty(f, r.p(f));
        }
        return null;
    }

    static Object bindmobile(Req r) {
        JsonObject u = needUser(r);
        String mobile = r.p("mobile").trim();
        if (!mobile.matches("1[3-9]\\d{9}")) throw new Refusal("手机号格式错误");
        JsonObject other = byField(r.b, "mobile", mobile);
        if (other != null && other != u) throw new Refusal("该手机号已被绑定");
        u.addProperty("mobile", mobile);
        return null;
    }

    static Object reg(Req r) {
        String mobile = r.p("mobile"), pwd = r.p("pwd");
        if (mobile.isEmpty() || pwd.isEmpty()) throw new Refusal("手机号和密码不能为空");
        if (byField(r.b, "mobile", mobile) != null) throw new Refusal("该手机号已注册");
        JsonObject u = newUser(r.b, mobile, pwd);
        JsonObject out = new JsonObject();
        out.addProperty("uid", str(u, "uid"));
        return out;
    }

    static Object findpwd(Req r) {
        String mobile = r.p("mobile"), pwd = r.p("pwd");
        JsonObject u = mobile.isEmpty() ? null : byField(r.b, "mobile", mobile);
        if (u == null) throw new Refusal("该手机号未注册");
        if (pwd.isEmpty()) throw new Refusal("密码不能为空");
        u.addProperty("pwd", pwd);
        return null;
    }

    /** Changes the password when the old one matches. */
    static Object uppwd(Req r) {
        JsonObject u = needUser(r);
        if (!str(u, "pwd").equals(r.p("oldpwd"))) throw new Refusal("原密码错误");
        if (r.p("pwd").isEmpty()) throw new Refusal("新密码不能为空");
        u.addProperty("pwd", r.p("pwd"));
        return null;
    }

    /** The addresses of the feedback, about and partner pages (db "brief"). */
    static Object brief(Req r) {
        return r.b.db().get("brief");
    }

    // ---- helpers ----

    static JsonObject users(Backend b) {
        return b.db().getAsJsonObject("users");
    }

    static JsonObject needUser(Req r) {
        JsonObject u = r.b.user(r.uid());
        if (u == null) throw new Refusal("用户不存在");
        return u;
    }

    static JsonObject byField(Backend b, String field, String value) {
        for (Map.Entry<String, JsonElement> e : users(b).entrySet()) {
            if (value.equals(str(e.getValue().getAsJsonObject(), field))) return e.getValue().getAsJsonObject();
        }
        return null;
    }

    static JsonObject newUser(Backend b, String mobile, String pwd) {
        String uid = Backend.nextId(users(b));
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("mobile", mobile);
        u.addProperty("pwd", pwd);
        u.addProperty("username", mobile);
        u.addProperty("face", "");
        u.addProperty("point", "0");
        u.addProperty("pregnant", "");
        u.addProperty("regtime", String.valueOf(System.currentTimeMillis() / 1000));
        users(b).add(uid, u);
        return u;
    }

    static JsonObject idName(JsonObject u) {
        JsonObject out = new JsonObject();
        out.addProperty("uid", str(u, "uid"));
        out.addProperty("userName", str(u, "username"));
        return out;
    }

    /** A field as a string, "" when absent. */
    static String str(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
