/*
 * Performs blocking HTTP GET requests and returns the whole response body as text. The three
 * public methods share one request flow, the same timeouts and the same error handling, and differ
 * only in the headers they send: a browser User-Agent alone, that plus an HTML content-type, or
 * AJAX-style headers asking for JSON. Each one hands the response stream to readStream. On failure
 * it logs the exception type and message under TAG and returns null instead of throwing. Because
 * the calls block, they must run off the main thread, where Android throws
 * NetworkOnMainThreadException.
 */
package com.evvarix.mp3.music.downloader.converter;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class WebFetcher {
    /**
     * Log tag for every error message written by the fetch methods.
     */
    private static final String TAG = "a";

    // Reads the whole stream line by line and closes the stream afterwards. A read that fails
    // partway gives null, not the part read so far.
    private String readStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // InputStreamReader uses the platform default charset, which on Android is UTF-8.
            br = new BufferedReader(new InputStreamReader(is));
            // Each line's own terminator, whether \n or \r\n, is replaced by a single '\n', and
            // one is added after the last line too, so "a\r\nb" comes back as "a\nb\n"; an empty
            // body gives an empty string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Close errors are only printed, so a body that was read in full is still
                // returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Sends only the User-Agent header, and the caller gets the body text or null.
     */
    public String fetchUrl(String url) {
        String malformedPrefix = "MalformedURLException: ";
        String protocolPrefix = "ProtocolException: ";
        String ioPrefix = "IOException: ";
        String otherPrefix = "Exception: ";
        try {
            // A URL whose scheme does not yield an HttpURLConnection, such as "file:", fails this
            // cast with a ClassCastException, which the last catch turns into null.
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_2_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.114 Safari/537.36");
            // Both waits are 11000 ms, or 11 seconds, one for connecting and one for data; a
            // timeout raises SocketTimeoutException, which is an IOException, so the call returns
            // null.
            urlConnection.setConnectTimeout(11000);
            urlConnection.setReadTimeout(11000);
            // getInputStream throws for an HTTP status of 400 or more, so an error page yields
            // null rather than its body.
            return readStream(new BufferedInputStream(urlConnection.getInputStream()));
        } catch (MalformedURLException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(malformedPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (ProtocolException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(protocolPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (IOException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(ioPrefix);
            sb.append(ex.getMessage());
            // A null message is appended as the text "null", which gives a log line such as
            // "IOException: null".
            Log.e(TAG, sb.toString());
            return null;
        } catch (Exception ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(otherPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        }
    }

    /**
     * Same as fetchUrl, plus a content-type header naming HTML with UTF-8.
     */
    public String fetchHtml(String url) {
        String malformedPrefix = "MalformedURLException: ";
        String protocolPrefix = "ProtocolException: ";
        String ioPrefix = "IOException: ";
        String otherPrefix = "Exception: ";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_2_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.114 Safari/537.36");
            urlConnection.setRequestProperty("content-type", "text/html; charset=utf-8");
            urlConnection.setConnectTimeout(11000);
            urlConnection.setReadTimeout(11000);
            return readStream(new BufferedInputStream(urlConnection.getInputStream()));
        } catch (MalformedURLException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(malformedPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (ProtocolException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(protocolPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (IOException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(ioPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (Exception ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(otherPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        }
    }

    /**
     * Same flow, but it sends AJAX-style headers and an Accept list that prefers JSON and script
     * responses.
     */
    public String fetchJson(String url) {
        String malformedPrefix = "MalformedURLException: ";
        String protocolPrefix = "ProtocolException: ";
        String ioPrefix = "IOException: ";
        String otherPrefix = "Exception: ";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            urlConnection.setRequestProperty("x-requested-with", "XMLHttpRequest");
            // The wildcard at q=0.01 still accepts any type, ranked below JSON and script.
            urlConnection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_2_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.114 Safari/537.36");
            urlConnection.setConnectTimeout(11000);
            urlConnection.setReadTimeout(11000);
            // As in the other methods, the body comes back as raw text, and any parsing is left to
            // the caller.
            return readStream(new BufferedInputStream(urlConnection.getInputStream()));
        } catch (MalformedURLException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(malformedPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (ProtocolException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(protocolPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (IOException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(ioPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        } catch (Exception ex) {
            StringBuilder sb = new StringBuilder();
            sb.append(otherPrefix);
            sb.append(ex.getMessage());
            Log.e(TAG, sb.toString());
            return null;
        }
    }
}
