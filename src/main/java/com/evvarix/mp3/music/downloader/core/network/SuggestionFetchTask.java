/*
 * Fetches search-completion suggestions for a query over HTTP on a background thread and hands
 * them to a listener on the main thread. doInBackground URL-encodes the first argument, appends it
 * to suggestUrl, reads the response line by line and pulls the first string out of each nested
 * array. onPostExecute passes the resulting list, which may be empty, to the listener given to the
 * constructor.
 */
package com.evvarix.mp3.music.downloader.core.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.evvarix.mp3.music.downloader.core.listener.SuggestionsListener;

public class SuggestionFetchTask extends AsyncTask<String, Void, ArrayList<String>> {
    private SuggestionsListener listener = null;
    public SuggestionFetchTask(SuggestionsListener listener) {
        this.listener = listener;
    }

    /**
     * Public and mutable, so a caller can change it before execute. The encoded query is appended
     * directly after q=.
     */
    public String suggestUrl = "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&q=";

    // 2 for a JSON object, 1 for a JSON array, 0 for anything else.
    private int detectResponseType(String value){
        try {
            Object json = new JSONTokener(value).nextValue();
            if (json instanceof JSONObject) {
                return 2;
            } else if (json instanceof JSONArray) {
                return 1;
            } else {
                return 0;
            }
        }catch(JSONException e){
            // Invalid JSON also ends up as type 0, so the caller treats it like any other non-JSON
            // line.
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected ArrayList<String> doInBackground(String... strings) {
        // Stays empty if encoding fails, which sends a request with no query text. At least one
        // argument must be passed, or strings[0] throws.
        String query = "";
        try {
            query = URLEncoder.encode(strings[0], "UTF-8");
            // URLEncoder writes spaces as plus signs, and this turns them into percent-encoding,
            // so "new song" is sent as new%20song.
            query = query.replace("+", "%20");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        ArrayList<String> result = new ArrayList<String>();
        try{
            URL url = new URL(suggestUrl+query);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.connect();
            Charset charset = Charset.forName("ISO-8859-1");
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), charset));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                //Parsing
                int rtype = detectResponseType(inputLine);
                // Lines that are not plain JSON lose a 19-character prefix and their last character.
                if(rtype == 0 && inputLine.length()>19){
                    // For a 30-character line, substring(19, 29) keeps characters 19 through 28,
                    // ten in all. Lines of 19 or fewer characters are left whole.
                    inputLine = inputLine.substring(19, inputLine.length()-1);
                }
                try{
                    // The expected shape is an array holding arrays of arrays. For
                    // ["q",[["a",0],["b",0]]] the string "q" is skipped and "a" and "b" are added.
                    // A line that fails to parse is silently dropped, and objects at the top level
                    // add nothing.
                    JSONArray rootArr = new JSONArray(inputLine);
                    for(int i=0;i<rootArr.length();++i){
                        if(rootArr.get(i) instanceof JSONArray){
                            JSONArray arr = rootArr.getJSONArray(i);
                            for(int j=0;j<arr.length();++j){
                                if(arr.get(j) instanceof JSONArray){
                                    result.add(((JSONArray)arr.get(j)).getString(0));
                                }
                            }
                        }else if(rootArr.get(i) instanceof JSONObject){

                        }
                    }
                }catch(Exception e){}
            }
            in.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Network or read failures are printed and leave whatever suggestions were collected so
        // far, possibly none.
        return result;
    }

    @Override
    protected void onPostExecute(  ArrayList<String> suggestions) {
        // Runs on the main thread after doInBackground, so the listener may update views directly.
        listener.onSuggestionsReady(suggestions);
    }
}
