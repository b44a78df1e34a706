/*
 * Collects form fields and file uploads for a request: HttpClient encodes the fields into a query
 * string or form body or, when files exist, asks for a multipart body built from fields and files
 * together. Both maps are concurrent hash maps, so iteration, and with it encoding order, does not
 * follow insertion order.
 */
package com.sytafen.android.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpParams implements Serializable {

    protected String encoding = "UTF-8";
    protected ConcurrentMap<String, String> params = new ConcurrentHashMap<String, String>();
    protected ConcurrentMap<String, FileWrapper> files = new ConcurrentHashMap<String, FileWrapper>();
    private SimpleMultipart multipart = null;

    private static class FileWrapper {
        public String fileName;
        public InputStream stream;
        public String contentType;

        public String getFileName() {
            return this.fileName != null ? this.fileName : "nofilename";
        }
    }

    /**
     * A null key or value is ignored; a repeated key replaces the earlier value.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * value must be non-null because toString is called on it; a String argument binds to the
     * overload above instead.
     */
    public void put(String key, Object value) {
        put(key, value.toString());
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        for (Map.Entry<String, FileWrapper> entry : files.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }

        return result.toString();
    }

    public ConcurrentMap<String, String> getParams() {
        return params;
    }

    protected List<BasicNameValuePair> toNameValuePairs() {
        List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();

        for (ConcurrentMap.Entry<String, String> entry : params.entrySet()) {
            lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        return lparams;
    }

    /**
     * URL-encodes the fields in the charset held by encoding, turning spaces into + as form
     * encoding does.
     */
    public String encode() {
        return URLEncodedUtils.format(toNameValuePairs(), this.encoding);
    }

    protected boolean hasFiles() {
        return !files.isEmpty();
    }

    /**
     * Returns null without files; otherwise builds once and caches, so HttpClient's two calls per
     * request get the same object.
     */
    protected SimpleMultipart buildMultipart() throws IOException {
        if (files.isEmpty()) return null;

        if (this.multipart != null) return this.multipart;

        SimpleMultipart multipart = new SimpleMultipart();
        for (Map.Entry<String, String> e : params.entrySet()) {
            multipart.addPart(e.getKey(), e.getValue());
        }

        // fileCount is the last index, so with three files the third iterated gets isLast; a file
        // with no stream is skipped but still advances count.
        final int fileCount = files.entrySet().size() - 1;
        int count = 0;
        for (Map.Entry<String, FileWrapper> e : files.entrySet()) {
            FileWrapper file = e.getValue();
            if (file.stream != null) {
                boolean isLast = (count == fileCount);

                if (file.contentType != null) {
                    multipart.addFilePart(e.getKey(), file.getFileName(), file.stream, file.contentType, isLast);
                } else {
                    multipart.addFilePart(e.getKey(), file.getFileName(), file.stream, isLast);
                }
            }
            count++;
        }

        this.multipart = multipart;
        return multipart;
    }

}
