/*
 * Backs a list of downloaded files, building one row per FileItem with a title, an icon and a
 * delete button. Names that still contain ".mp3" once "_ltgr" is removed get the music icon and an
 * audio delete path; all others get the video icon and a plain file delete. Each delete button
 * opens a confirmation dialog. Only a delete that succeeds calls the RefreshListener, which leaves
 * the owner to reload the list. The item list is the caller's own list, held by reference, so its
 * current contents drive getCount and getView.
 */
package com.evvarix.mp3.music.downloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evvarix.mp3.music.downloader.R;
import com.evvarix.mp3.music.downloader.core.listener.RefreshListener;
import com.evvarix.mp3.music.downloader.core.model.FileItem;

import java.io.File;
import java.util.ArrayList;

public class DownloadedFilesAdapter extends BaseAdapter {

    /**
     * The same list object the caller passed in; the adapter only reads it and never adds or
     * removes entries.
     */
    private ArrayList<FileItem> items;
    private LayoutInflater inflater;
    /**
     * Called after each successful delete in either branch; a failed, cancelled or throwing delete
     * never calls it.
     */
    RefreshListener callback;

    public DownloadedFilesAdapter(Activity context, ArrayList<FileItem> items, RefreshListener callback) {
        // The inflater comes from the Activity, so each inflated row's own context is the
        // Activity, which the dialogs and toasts below are built on.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts whenever entries before it
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and its delete button is wired below to this
        // position's item.
        View view = inflater.inflate(R.layout.crgx_layout_main_listrow, null);
        TextView title = view.findViewById(R.id.list_row_textview_title);
        ImageView image = view.findViewById(R.id.list_row_imageview);
        ImageView delete = view.findViewById(R.id.list_row_delete);
        Context context = view.getContext();
        FileItem item = items.get(position);
        image.setImageResource(item.getIconRes());
        View.OnClickListener listener;
        // Example: "song_ltgr.mp3" becomes "song.mp3", which contains ".mp3", so it takes the
        // audio branch; "clip_ltgr.mp4" or a name with no extension falls to the video branch.
        if (item.getName().replaceAll("_ltgr", "").contains(".mp3")) {
            // The shown title drops the "_ltgr.mp3" suffix, so "song_ltgr.mp3" reads "song", while
            // a plain "song.mp3" keeps its full name.
            title.setText(item.getName().replaceAll("_ltgr.mp3",""));
            image.setImageResource(R.drawable.music_icon);
            delete.setImageResource(R.drawable.delete_icon);
            listener  = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Built fresh on each tap from the row's context; the item used is the one
                    // captured when this row was bound, not one looked up at tap time.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("DELETED FILE");
                    builder.setMessage("Are you sure you want to deleted " + item.getName().replaceAll("_ltgr.mp3","") + " ?");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Any exception from the resolver or the file delete lands in the
                            // catch, which shows its text in a long toast and skips the refresh.
                            try{
                                // Audio goes through MediaStore, matching the DATA column against
                                // the file path. When that matches zero rows, the file itself is
                                // deleted, and only a delete that removed something is a success.
                                if (context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Audio.Media.DATA + "=?", new String[]{item.getPath()}) > 0
                                        || new File(item.getPath()).delete()) {
                                    Toast.makeText(context, "Deleted!\n" + item.getName().replaceAll("_ltgr.mp3", ""), Toast.LENGTH_SHORT).show();
                                    // The owner of the listener is expected to reload the items.
                                    DownloadedFilesAdapter.this.callback.onRefresh();
                                } else {
                                    Toast.makeText(context, "Not Deleted!\n" + item.getName().replaceAll("_ltgr.mp3", ""), Toast.LENGTH_SHORT).show();
                                }
                            }catch(Exception e){
                                Toast.makeText(context, "Not Deleted!\n" + item.getName().replaceAll("_ltgr.mp3", "") + "  \n" + e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // A null listener makes "no" only close the dialog.
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.show();
                }
            };
        }else{
            // Trims the "_ltgr.mp4" suffix the same way the audio branch trims "_ltgr.mp3".
            title.setText(item.getName().replaceAll("_ltgr.mp4",""));
            image.setImageResource(R.drawable.video_icon);
            delete.setImageResource(R.drawable.delete_icon);
            listener  = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("DELETED FILE");
                    builder.setMessage("Are you sure you want to deleted " + item.getName().replaceAll("_ltgr.mp4", "") + " ?");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Video rows skip MediaStore and delete only the file at the
                                // item's path.
                                File fdelete = new File(item.getPath());
                                // A path with no file behind it shows no toast and calls no
                                // refresh, so the dialog simply closes.
                                if (fdelete.exists()) {
                                    if (fdelete.delete()) {
                                        Toast.makeText(context, "Deleted!\n" + item.getName().replaceAll("_ltgr.mp4", ""), Toast.LENGTH_SHORT).show();
                                        DownloadedFilesAdapter.this.callback.onRefresh();
                                    }else{
                                        Toast.makeText(context, "Not Deleted!\n" + item.getName().replaceAll("_ltgr.mp4", ""), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                // Unlike the audio branch, this toast leaves out the exception
                                // text.
                                Toast.makeText(context, "Error! Not Deleted!\n" + item.getName().replaceAll("_ltgr.mp4", ""), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.show();
                }
            };
        }
        // Whichever branch ran, the delete icon gets its listener here.
        delete.setOnClickListener(listener);
        return view;
    }
}
