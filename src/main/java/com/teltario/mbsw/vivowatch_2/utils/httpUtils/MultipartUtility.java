package com.teltario.mbsw.vivowatch_2.utils.httpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: header fields, form fields and file parts, then finish() sends it
 * and returns the reply's lines; status holds the HTTP code.
 */
public class MultipartUtility {
    private static final String LINE = "\r\n";
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection httpConn;
    public int status;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    private OutputStream out;
    private PrintWriter w;

    private PrintWriter writer() throws IOException {
        if (w == null) {
            out = httpConn.getOutputStream();
            w = new PrintWriter(new OutputStreamWriter(out, charset), true);
        }
        return w;
    }

    public void addHeaderField(String name, String value) {
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        writer().append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE).append(LINE)
                .append(value).append(LINE).flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        writer().append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE)
                .append("Content-Type: application/octet-stream").append(LINE).append(LINE).flush();
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
        out.flush();
        w.append(LINE).flush();
    }

    public List<String> finish() throws IOException {
        writer().append("--").append(boundary).append("--").append(LINE).close();
        List<String> response = new ArrayList<>();
        try {
            status = httpConn.getResponseCode();
            InputStream in = status < 400 ? httpConn.getInputStream() : httpConn.getErrorStream();
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.add(line);
                    }
                }
            }
        } finally {
            httpConn.disconnect();
        }
        return response;
    }
}
