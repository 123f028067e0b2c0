/*
 * Sends a form-encoded HTTP POST and returns the response body as a string, with 15-second connect
 * and read timeouts. getPostData builds the body by joining URL-encoded key=value pairs with "&".
 * A 200 reply is read from the input stream; any other status is read from the error stream. Any
 * exception is logged, and the text read so far, often empty, is returned.
 */
package com.CysaTix.XpressMobile;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PostCall {
    private String logTag = "Post Call";

    /**
     * Never returns null; on any failure the result is whatever was read before it, often an empty
     * string.
     */
    public String performPostCall(String line, HashMap<String, String> postDataParams) {

        URL url;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            url = new URL(line);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String queryParams = getPostData(postDataParams);
            writer.write(queryParams);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = conn.getInputStream();
                // No charset is given, so the platform default is used, which on Android is UTF-8.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseStream));

                int ch;
                // Reads one character at a time until the end of the stream, keeping the body
                // exactly as received.
                while ((ch = streamReader.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
                streamReader.close();
            }
            else {
                // If the server sent no error body, getErrorStream returns null. The reader then
                // throws, and the catch returns what has been read so far.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

                int ch;
                while ((ch = streamReader.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
                streamReader.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Pairs follow HashMap iteration order, which is unspecified. For {a=1, b=x y} the result is
     * a=1&b=x+y or b=x+y&a=1, because URLEncoder turns a space into "+". An empty map gives an
     * empty string.
     */
    private String getPostData(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
