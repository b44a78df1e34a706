package com.sytafen.android.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * multipart/form-data body: text parts and file parts, closed by the last file part
 */
public class SimpleMultipart {
    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String boundary;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean isSetFirst = false;
    private boolean isSetLast = false;

    public SimpleMultipart() {
        StringBuilder buf = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        this.boundary = buf.toString();
    }

    private void writeFirstBoundaryIfNeeds() throws IOException {
        if (!isSetFirst) {
            out.write(("--" + boundary + "\r\n").getBytes());
        }
        isSetFirst = true;
    }

    private void writeLastBoundaryIfNeeds() throws IOException {
        if (isSetLast) {
            return;
        }
        out.write(("\r\n--" + boundary + "--\r\n").getBytes());
        isSetLast = true;
    }

    public void addPart(String key, String value) throws IOException {
        writeFirstBoundaryIfNeeds();
        out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes());
        out.write(value.getBytes("UTF-8"));
        out.write(("\r\n--" + boundary + "\r\n").getBytes());
    }

    public void addFilePart(String key, String fileName, InputStream fin, boolean isLast) throws IOException {
        addFilePart(key, fileName, fin, "application/octet-stream", isLast);
    }

    public void addFilePart(String key, String fileName, InputStream fin, String type, boolean isLast) throws IOException {
        writeFirstBoundaryIfNeeds();
        try {
            out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
            out.write(("Content-Type: " + type + "\r\n\r\n").getBytes());
            byte[] tmp = new byte[4096];
            int l;
            while ((l = fin.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            if (!isLast) {
                out.write(("\r\n--" + boundary + "\r\n").getBytes());
            }
        } finally {
            fin.close();
        }
        if (isLast) {
            writeLastBoundaryIfNeeds();
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public long getContentLength() {
        writeLastBoundaryIfNeeds0();
        return out.size();
    }

    public InputStream getContent() {
        writeLastBoundaryIfNeeds0();
        return new ByteArrayInputStream(out.toByteArray());
    }

    private void writeLastBoundaryIfNeeds0() {
        try {
            writeLastBoundaryIfNeeds();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
