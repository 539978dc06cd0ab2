// Stand-in helper for the xUtils 2 replacement (not part of any library): sends http(s) URLs to the origin set in System property motherandbaby.server.
package com.lidroid.xutils.util;

public final class ServerUrl {

    private ServerUrl() {
    }

    /** With motherandbaby.server set (e.g. http://127.0.0.1:8080), returns that origin plus the path and query of url; else url. */
    public static String rewrite(String url) {
        String server = System.getProperty("motherandbaby.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int rest = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                rest = i;
                break;
            }
        }
        String origin = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        String tail = url.substring(rest);
        if (!tail.startsWith("/")) {
            tail = "/" + tail;
        }
        return origin + tail;
    }
}
