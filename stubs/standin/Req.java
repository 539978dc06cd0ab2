// Part of the backend stand-in (see Backend): one request's parameters (query, form body, multipart).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Req {
    public final Backend b;
    private final Map<String, String> params;
    private final Map<String, String> files;

    Req(Backend b, Map<String, String> params, Map<String, String> files) {
        this.b = b;
        this.params = params;
        this.files = files;
    }

    /** The parameter, "" when absent. A file parameter gives the served URL of the file. */
    public String p(String name) {
        return params.getOrDefault(name, "");
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int pi(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One page of rows by this request's page (from 1) and num (10 when absent). */
    public <T> List<T> page(List<T> rows) {
        int num = Math.max(1, pi("num", 10)), from = (Math.max(1, pi("page", 1)) - 1) * num;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + num, rows.size())));
    }

    public String uid() {
        return p("uid");
    }

    /** Served URL of an uploaded file parameter, "" when absent. */
    public String file(String name) {
        return files.getOrDefault(name, "");
    }

    /** Parameter name → served URL, for every uploaded file. */
    public Map<String, String> files() {
        return files;
    }
}
