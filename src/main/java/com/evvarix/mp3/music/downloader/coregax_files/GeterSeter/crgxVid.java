/*
 * Activity that lists downloaded videos whose paths contain _ltgr.mp4 and opens a tapped entry in
 * another app. onCreate sets up the reload listener, the ad, the list view and the string lists,
 * then calls loadFromMediaStore, which queries video in the MediaStore newest first. On any
 * exception it falls back to loadFromStorage, which scans the public Movies directory. Each loader
 * refills titles, paths and items and attaches a new DownloadedFilesAdapter carrying
 * reloadListener, so the adapter can request another load.
 */
package com.evvarix.mp3.music.downloader.coregax_files.GeterSeter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evvarix.mp3.music.downloader.R;
import com.evvarix.mp3.music.downloader.adapter.DownloadedFilesAdapter;
import com.evvarix.mp3.music.downloader.core.listener.RefreshListener;
import com.evvarix.mp3.music.downloader.core.model.FileItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class crgxVid extends Activity {
    ListView listView;

    /**
     * titles and paths stay parallel to items, and a tapped row's position is used to index paths.
     * Both lists are created in onCreate and must exist before a loader clears them.
     */
    ArrayList<String> titles;
    ArrayList<String> paths;

    ImageButton closeButton;
    /**
     * The adapter receives this list itself, so clearing it and notifying the adapter blanks the
     * visible rows before a reload.
     */
    ArrayList<FileItem> items = new ArrayList<FileItem>();
    DownloadedFilesAdapter adapter = null;
    /**
     * Given to every adapter. Its onRefresh reruns loadFromMediaStore.
     */
    private RefreshListener reloadListener;
    public void loadFromStorage(){
        titles.clear();
        paths.clear();
        // items is cleared even before an adapter exists, since a MediaStore load that failed
        // partway may have filled it.
        items.clear();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        File directory = new File(path);
        // A missing or unreadable Movies directory makes listFiles return null. No adapter is then
        // built, and the rows cleared above stay empty.
        File[] files = directory.listFiles();

        if(files!=null){
            try {
                // Newest files first.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        long modified2 = f2.lastModified();
                        long modified1 = f1.lastModified();
                        // Newer files sort earlier. If f1 was modified at 500 and f2 at 300,
                        // modified2 < modified1 returns -1 and f1 is placed first.
                        return modified2 < modified1 ? -1 : (modified2 == modified1 ? 0 : 1);
                    }
                });

                for (File file : files) {

                    // Matches the marker anywhere in the full path, including directory names.
                    if (file.getPath().contains("_ltgr.mp4")) {
                        titles.add(file.getName());
                        paths.add(file.getPath());

                        {
                            FileItem item = new FileItem(file.getName(), file.getPath(), R.mipmap.ic_launcher_round, listView);
                            items.add(item);
                        }
                    }
                }

                {
                    // Each load builds a new adapter instead of reusing the old one. An exception
                    // in this block is caught and ignored, so rows added before it get no new
                    // adapter.
                    adapter = new DownloadedFilesAdapter(crgxVid.this, items, reloadListener);
                    if (listView != null) {
                        listView.setAdapter(adapter);
                    }
                }

            }catch(Exception e){
            }
        }
    }

    public void loadFromMediaStore(){
        Cursor cursor = null;
        try {
            titles.clear();
            paths.clear();
            // items starts as an empty list, so before any adapter exists there is nothing to
            // clear.
            if(adapter!=null) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
            // Asks for all columns, with the newest rows first by date_added.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,null, null, "date_added DESC");

            while (cursor.moveToNext()) {
                // A null cursor, a null display name or a missing DATA column throws and switches
                // to the directory scan, discarding the rows read so far.
                if (cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)).contains("_ltgr.mp4")) {
                    titles.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    paths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    {
                        FileItem item = new FileItem(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)), R.mipmap.ic_launcher, listView);
                        items.add(item);
                    }
                }
            }
            cursor.close();

            {
                adapter = new DownloadedFilesAdapter(crgxVid.this, items, reloadListener);
                if (listView != null) {
                    listView.setAdapter(adapter);
                }
            }

        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            // loadFromStorage clears titles, paths and items before scanning, so rows from the
            // failed query are not kept.
            loadFromStorage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crgx_layout_mylist);
        ((TextView)findViewById(R.id.textViewTitleDw)).setText("My Videos");

        {
            // Set before the first load, so no adapter is given a null listener.
            reloadListener=new RefreshListener() {
                @Override
                public void onRefresh() {
                    loadFromMediaStore();
                }
            };
        }

        {
            try {
                AdView mAdView = findViewById(R.id.adViewlist);
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                adBuilder.addTestDevice("TEST_DEVICE_ID");
                AdRequest adRequest = adBuilder.build();
                mAdView.loadAd(adRequest);
            }catch(Exception e){

            }
        }

        // These must be assigned before the loadFromMediaStore call below, which fills the lists
        // and attaches the adapter to this view.
        listView = findViewById(R.id.listView2);
        titles = new ArrayList<String>();
        paths= new ArrayList<String>();

        paths.clear();
        titles.clear();
        loadFromMediaStore();
        closeButton = findViewById(R.id.buttonDwClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getUriForFile needs an authority of the package name plus .fileprovider that
                    // matches a declared FileProvider, and it throws for a path outside that
                    // provider's roots.
                    Uri uri = FileProvider.getUriForFile(crgxVid.this, getPackageName() + ".fileprovider", new File(paths.get(position)));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    // Grants the receiving app read access to the content URI for this intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        Uri uri = FileProvider.getUriForFile(crgxVid.this, getPackageName() + ".fileprovider", new File(paths.get(position)));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }catch(Exception e2){
                        Toast.makeText(crgxVid.this, "Eroor : "+e2.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
