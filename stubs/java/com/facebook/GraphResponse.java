package com.facebook;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK (plain, no network): the answer to a graph request. Its connection
 * only reports the status the stand-in graph answered with (200, or 400 for a refused request,
 * which has no JSON object).
 */
public class GraphResponse {
    private final HttpURLConnection connection;
    private final JSONObject jsonObject;

    GraphResponse(String graphPath, int status, JSONObject jsonObject) {
        this.connection = new AnsweredConnection(graphPath, status);
        this.jsonObject = jsonObject;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** A connection that was never opened; it holds the status of the answer. */
    private static final class AnsweredConnection extends HttpURLConnection {
        AnsweredConnection(String graphPath, int status) {
            super(graphUrl(graphPath));
            // Set by hand: getResponseMessage stays null and no headers exist, unlike an opened
            // connection.
            responseCode = status;
            connected = true;
        }

        private static URL graphUrl(String graphPath) {
            try {
                return new URL("https", "graph.facebook.com", "/" + graphPath);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public int getResponseCode() throws IOException {
            return responseCode;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
