/*
 * Sends form requests over HttpURLConnection and returns the reply body as a String. doGet and
 * doPost URL-encode parallel key/value arrays through encode(), while uploadFile builds a
 * multipart body by hand. All three open their connection through open(), which sets the connect
 * and read timeouts, and take the reply through read(), which rejects non-2xx statuses and always
 * disconnects. Each public method catches every exception and returns SyroVel.NETWORK_FAULT
 * instead, so callers compare against that value rather than catching.
 */
package net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import syrovel.SyroVel;

/**
 * The app's HTTP client. Each call blocks (worker threads only) and returns the reply body, or
 * SyroVel.NETWORK_FAULT on any failure; it never returns null. Null keys/values send no
 * parameters.
 */
public class YaoHttpClient {
    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled request fails
     * after about 10 s in either phase.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Separates the multipart parts. It must not appear inside any field value or file's bytes, or
     * the server would split the body at that point.
     */
    private static final String BOUNDARY = "----YaoFormBoundary7MA4YWxk";

    public String doGet(String[] keys, String[] values, String url) {
        try {
            String query = encode(keys, values);
            // The query is joined with '&', so url must already contain a '?'; with no pairs the
            // url is used as it is. For example, keys {"a"} and values {"1 2"} turn ...?m=y into
            // ...?m=y&a=1+2.
            return read(open(query.length() == 0 ? url : url + "&" + query, "GET"));
        } catch (Exception e) {
            return SyroVel.NETWORK_FAULT;
        }
    }

    public String doPost(String[] keys, String[] values, String url) {
        try {
            HttpURLConnection connection = open(url, "POST");
            // setDoOutput must be called before getOutputStream; it is what lets the connection
            // send a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The encoded pairs make up the whole body; with null arrays an empty body is sent.
            out.write(encode(keys, values).getBytes("UTF-8"));
            // Closing the stream finishes the body before read() asks for the response code.
            out.close();
            return read(connection);
        } catch (Exception e) {
            return SyroVel.NETWORK_FAULT;
        }
    }

    /**
     * Sends the fields and the files as multipart/form-data; note values come before keys here.
     */
    public String uploadFile(String url, String[] values, String[] keys, String[] filePaths, String[] fileKeys) {
        try {
            HttpURLConnection connection = open(url, "POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            // Fields are written only when both arrays are non-null, and keys sets the count. A
            // shorter values array throws, so the call returns NETWORK_FAULT.
            for (int i = 0; keys != null && values != null && i < keys.length; i++) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + keys[i]
                        + "\"\r\n\r\n" + values[i] + "\r\n").getBytes("UTF-8"));
            }
            // Each file becomes its own part, named by fileKeys[i] and carrying the file's base
            // name as filename. A missing file makes FileInputStream throw, so the whole upload
            // returns NETWORK_FAULT.
            for (int i = 0; filePaths != null && fileKeys != null && i < filePaths.length; i++) {
                File file = new File(filePaths[i]);
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKeys[i]
                        + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                // The CRLF ends the file data before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary ends in two extra dashes, which marks the end of the multipart
            // body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(connection);
        } catch (Exception e) {
            return SyroVel.NETWORK_FAULT;
        }
    }

    private HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /** key1=value1&key2=value2, URL-encoded in UTF-8; "" when there are no pairs. */
    private String encode(String[] keys, String[] values) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Pairs stop at keys.length, and a values array shorter than keys throws; the public
        // methods turn that into NETWORK_FAULT. URLEncoder writes a space as '+'.
        for (int i = 0; keys != null && values != null && i < keys.length; i++) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(values[i], "UTF-8"));
        }
        return builder.toString();
    }

    /** The body as UTF-8 text; a non-2xx status is a failure. */
    private String read(HttpURLConnection connection) throws Exception {
        try {
            // getResponseCode sends the request if it has not gone yet, then blocks until the
            // status line arrives or the read timeout passes.
            int code = connection.getResponseCode();
            // For example, 404 or 500 returns NETWORK_FAULT without reading the error body, while
            // any status from 200 to 299 has its body read.
            if (code < 200 || code > 299) {
                return SyroVel.NETWORK_FAULT;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            copy(in, body);
            in.close();
            // The whole body is buffered before it is decoded as UTF-8, so a multibyte character
            // is never split across reads.
            return body.toString("UTF-8");
        } finally {
            // Runs on success, on a non-2xx status and on an exception, so the connection is
            // released in every case.
            connection.disconnect();
        }
    }

    private void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 at end of stream. Writing only count bytes keeps stale bytes from an
        // earlier, fuller read out of the output.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
