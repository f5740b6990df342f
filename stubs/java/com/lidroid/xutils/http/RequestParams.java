// Replacement for xUtils 2's RequestParams: the body parameters of a request, text fields
// and files, kept in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** One body parameter: exactly one of text and file is set (text may be null). */
    static final class Entry {
        final String name;
        final String text;
        final File file;

        Entry(String name, String text, File file) {
            this.name = name;
            this.text = text;
            this.file = file;
        }
    }

    private final List<Entry> bodyParams = new ArrayList<Entry>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Entry(name, value, null));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Entry(name, null, file));
    }

    List<Entry> entries() {
        return bodyParams;
    }

    boolean hasFiles() {
        for (Entry e : bodyParams) {
            if (e.file != null) {
                return true;
            }
        }
        return false;
    }
}
