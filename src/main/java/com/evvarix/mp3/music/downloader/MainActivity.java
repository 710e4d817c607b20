/*
 * Runs the search screen. Typing starts a SuggestionFetchTask, whose titles come back through
 * onSuggestionsReady. The search button runs search, which fetches the site's JSON on a new thread
 * and passes it back to the UI thread, where showResults turns it into StreamInfo rows in a
 * SearchResultAdapter. The adapter calls back onPlayClicked, onMusicClicked or onVideoClicked with
 * a video id and title. Play hands the site's convert URL to a player app; the other two go
 * through save, which copies the converted file into a public media folder on a background thread.
 * Every request URL is built from siteUrl, so onCreate must set it before any typing or clicks.
 */
package com.evvarix.mp3.music.downloader;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvarix.mp3.music.downloader.adapter.SearchResultAdapter;
import com.evvarix.mp3.music.downloader.converter.WebFetcher;
import com.evvarix.mp3.music.downloader.core.listener.ItemChangeListener;
import com.evvarix.mp3.music.downloader.core.listener.SuggestionsListener;
import com.evvarix.mp3.music.downloader.core.model.StreamInfo;
import com.evvarix.mp3.music.downloader.core.network.NetworkChecker;
import com.evvarix.mp3.music.downloader.core.network.SuggestionFetchTask;
import com.evvarix.mp3.music.downloader.coregax_files.GeterSeter.crgxMsc;
import com.evvarix.mp3.music.downloader.coregax_files.GeterSeter.crgxVid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The main screen: searches the video site, shows suggestions while typing, plays a result and
 * saves its audio to Music or its video to Movies, and opens My Musics and My Videos.
 */
public class MainActivity extends Activity implements ItemChangeListener, SuggestionsListener {
    /**
     * Holds the query and also serves as the drop-down for suggestions, whose adapter
     * onSuggestionsReady replaces.
     */
    AutoCompleteTextView searchText;
    RecyclerView resultList;
    /**
     * Paths such as "suggest?q=" and "convert/" are appended straight to it, so it must end with a
     * slash.
     */
    String siteUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crgx_layout_main);
        siteUrl = getString(R.string.site_url);
        searchText = findViewById(R.id.editTextSearch);
        resultList = findViewById(R.id.recyclerViewResults);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // Each change to the text starts a fresh task, including text set from code, as the tests
        // do with setText.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SuggestionFetchTask task = new SuggestionFetchTask(MainActivity.this);
                // Assigned before execute, so the task has the address when it runs.
                task.suggestUrl = siteUrl + "suggest?q=";
                task.execute(s.toString());
            }
        });
        findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a query of only spaces empty, so search refuses it.
                search(searchText.getText().toString().trim());
            }
        });
        findViewById(R.id.buttonMusics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, crgxMsc.class));
            }
        });
        findViewById(R.id.buttonVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, crgxVid.class));
            }
        });
    }

    /**
     * The empty and network checks return after a toast without starting a thread, so the list
     * keeps whatever adapter it had.
     */
    void search(final String query) {
        if (query.isEmpty()) {
            Toast.makeText(this, "Type something to search", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new NetworkChecker(this).isNetworkAvailable()) {
            Toast.makeText(this, "No network connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // The fetch runs off the main thread because Android refuses network access on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uri.encode percent-encodes the query, so "rock talk" is sent as "rock%20talk".
                // fetchJson returns null on a bad status, a broken body or a bad address.
                final String reply = new WebFetcher().fetchJson(siteUrl + "search?q=" + Uri.encode(query));
                // Views may only be touched on the UI thread, so the reply is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResults(reply);
                    }
                });
            }
        }).start();
    }

    // Each row of the site's reply becomes a StreamInfo; its title is the raw text the adapter cleans.
    void showResults(String reply) {
        // A null reply means the fetch failed; the old results stay on screen.
        if (reply == null) {
            Toast.makeText(this, "Search failed, try again", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<StreamInfo> results = new ArrayList<StreamInfo>();
        try {
            // getString throws on any missing key, so one malformed row discards the whole reply
            // and the previous adapter stays.
            JSONArray rows = new JSONArray(reply);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String id = row.getString("id");
                // The thumbnail address is derived from the id: id rk01 gives siteUrl +
                // "thumb/rk01.jpg".
                results.add(new StreamInfo(row.getString("title"), id, siteUrl + "thumb/" + id + ".jpg",
                        row.getString("line2"), row.getString("duration"), row.getString("size"),
                        row.getString("format"), row.getString("extension"), row.getString("stream")));
            }
        } catch (JSONException e) {
            Toast.makeText(this, "Search failed, try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new adapter replaces the old one on every parsed reply, so an empty JSON array leaves
        // an empty list.
        resultList.setAdapter(new SearchResultAdapter(this, results, this));
    }

    @Override
    public void onSuggestionsReady(ArrayList<String> suggestions) {
        // The adapter is replaced even for an empty list, which clears the old suggestions; the
        // drop-down opens only when there is something to show.
        searchText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, suggestions));
        if (!suggestions.isEmpty()) {
            searchText.showDropDown();
        }
    }

    // Play: the video's stream on the site, in a player app.
    @Override
    public void onPlayClicked(String videoId, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Play always asks for the .mp4 form: id rk01 gives siteUrl + "convert/rk01.mp4".
        intent.setDataAndType(Uri.parse(siteUrl + "convert/" + videoId + ".mp4"), "video/*");
        try {
            // startActivity throws when no installed app handles the intent; the catch turns that
            // into a toast.
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No player for " + title, Toast.LENGTH_SHORT).show();
        }
    }

    // Music: saves the audio as <title>_ltgr.mp3 in the public Music folder.
    @Override
    public void onMusicClicked(String videoId, String title) {
        save(videoId, title, "mp3", Environment.DIRECTORY_MUSIC);
    }

    // Video: saves it as <title>_ltgr.mp4 in the public Movies folder.
    @Override
    public void onVideoClicked(String videoId, String title) {
        save(videoId, title, "mp4", Environment.DIRECTORY_MOVIES);
    }

    void save(final String videoId, final String title, final String extension, final String folder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The mkdirs result is ignored. If the folder can't be made, FileOutputStream
                // throws and the save reports "Not saved".
                File directory = Environment.getExternalStoragePublicDirectory(folder);
                directory.mkdirs();
                // The title is used as given, so "Rock Roll Live" saved as mp3 becomes "Rock Roll
                // Live_ltgr.mp3".
                final File file = new File(directory, title + "_ltgr." + extension);
                String message = "Saved " + file.getName();
                // try-with-resources closes both streams on every path. A 404 from the site
                // surfaces as an IOException from openStream, after the output file has been
                // opened.
                try (InputStream in = new URL(siteUrl + "convert/" + videoId + "." + extension).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // The partial or empty file is removed, so file.exists() is false below and
                    // the scanner is skipped.
                    file.delete();
                    message = "Not saved: " + title;
                }
                // message is reassigned in the catch, so an effectively final copy is needed for
                // the inner Runnable.
                final String shown = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file.exists()) {
                            // Scanning makes the new file known to the media store; it runs only
                            // when the copy left a file.
                            MediaScannerConnection.scanFile(MainActivity.this, new String[]{file.getPath()}, null, null);
                        }
                        Toast.makeText(MainActivity.this, shown, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
