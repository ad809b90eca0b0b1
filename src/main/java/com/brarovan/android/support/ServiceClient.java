/*
 * POSTs a JSON body as UTF-8 to url + "/" + operation, treats any status outside 200 to 299 as an
 * error, and parses the whole reply as one JSON object. Each I/O or JSON failure, the status check
 * included, is stored on the returned ServiceResponse instead of being thrown, and the connection
 * is disconnected in finally whether the call worked or not.
 */
package com.brarovan.android.support;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request to the banking service: POSTs a JSON body to {@code url/operation} and returns
 * the JSON reply, or the exception (I/O, bad JSON, non-2xx status) that stopped the call.
 */
public class ServiceClient {

    /**
     * Thirty seconds to connect, and sixty seconds for each wait on reply data.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    public ServiceResponse call(String url, String operation, JSONObject body) {
        ServiceResponse serviceResponse = new ServiceResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + "/" + operation).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");

            byte[] payload = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode needs the byte count, not the character count: a body holding "é"
            // has one more byte than characters in UTF-8.
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }

            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                // Throwing an IOException sends a bad status to the same catch, so a 404 on
                // operation "x" is stored as "HTTP 404 from x"; the error body is not read.
                throw new IOException("HTTP " + status + " from " + operation);
            }
            String reply;
            try (InputStream in = connection.getInputStream()) {
                reply = readAll(in);
            }
            // A reply that is empty or not a JSON object fails here with a JSONException, which is
            // stored like any other failure.
            serviceResponse.setResponse(new JSONObject(reply));
        } catch (IOException | JSONException e) {
            serviceResponse.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return serviceResponse;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        // Decoding only after all bytes are in keeps a multi-byte UTF-8 character intact when it
        // spans two 8192-byte chunks.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
