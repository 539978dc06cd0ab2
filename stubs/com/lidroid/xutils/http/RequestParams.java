// Stand-in for xUtils 2's RequestParams (not served by any registry): body parameters (text or file parts) of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** One parameter: value is a String, or a File for a file part. */
    public static final class Part {
        public final String name;
        public final Object value;

        Part(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final List<Part> bodyParams = new ArrayList<>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Part(name, value == null ? "" : value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Part(name, file));
    }

    public List<Part> getBodyParams() {
        return bodyParams;
    }

    public boolean hasFiles() {
        for (Part p : bodyParams) {
            if (p.value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
