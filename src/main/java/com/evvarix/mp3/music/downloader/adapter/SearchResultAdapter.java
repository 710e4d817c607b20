/*
 * Binds search results to RecyclerView rows, each showing a cleaned title, the video id, an
 * optional description line and a thumbnail loaded by Glide. Marker values in each StreamInfo
 * decide which download buttons appear. The buttons read the id and title back from the row's
 * TextViews when tapped and hand them to the ItemChangeListener.
 */
package com.evvarix.mp3.music.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvarix.mp3.music.downloader.R;
import com.evvarix.mp3.music.downloader.core.listener.ItemChangeListener;
import com.evvarix.mp3.music.downloader.core.model.StreamInfo;

import java.util.List;

/**
 * Search results list. Play, music and video send the row's video id and shown title to
 * onPlayClicked, onMusicClicked and onVideoClicked.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    /**
     * Used both for Glide requests and for inflating rows.
     */
    private Context context;
    /**
     * Held by reference; the adapter reads it but never changes it.
     */
    private List<StreamInfo> items;
    /**
     * Scratch value shared by all rows: each bind overwrites it and reads it straight back, so it
     * only ever holds the last bound title.
     */
    String cleanedTitle = "";
    ItemChangeListener listener;

    public SearchResultAdapter(Context context, List<StreamInfo> list, ItemChangeListener itemChangeListener) {
        this.context = context;
        this.items = list;
        this.listener = itemChangeListener;
    }


    /**
     * Looks up the row's views once, so rebinding a recycled row needs no further findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        ImageButton musicButton;
        ImageButton playButton;
        ImageView thumbnail;
        TextView titleText;
        RelativeLayout itemLayout;
        TextView vidText;
        ImageButton videoButton;
        public ViewHolder(View view) {
            super(view);
            this.descriptionText = view.findViewById(R.id.textViewDrc);
            this.titleText = view.findViewById(R.id.txtviewTitle);
            this.vidText = view.findViewById(R.id.textViewVID);
            this.thumbnail = view.findViewById(R.id.imgviewItem);
            this.itemLayout = view.findViewById(R.id.rltitem);
            this.playButton = view.findViewById(R.id.buttonPlay);
            this.musicButton = view.findViewById(R.id.buttonMusic);
            this.videoButton = view.findViewById(R.id.buttonVideo);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        StreamInfo item = this.items.get(i);
        viewHolder.titleText.setText(item.getCleanTitle());
        viewHolder.vidText.setText(item.getVideoId());
        // A description of exactly "0" means there is no second line, so its TextView is removed
        // from layout.
        if (item.getDescription().equals("0")) {
            viewHolder.descriptionText.setVisibility(View.GONE);
        } else {
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setText(item.getDescription());
        }
        // The regex removes the literal text of a backslash followed by u0026, and then each pair
        // of spaces becomes one, so a title with that sequence between two single spaces ends up
        // with one space there.
        String stripped = item.getCleanTitle().replaceAll("\\\\u0026", "");
        this.cleanedTitle = stripped.replaceAll("  ", " ");
        // This replaces the title set above, so the click handlers, which read this TextView, pass
        // the cleaned title.
        viewHolder.titleText.setText(this.cleanedTitle);
        viewHolder.vidText.setText(item.getVideoId());
        // Glide loads the thumbnail URL asynchronously into the row's ImageView, replacing the
        // image a recycled row was showing.
        Glide.with(this.context).load(item.getThumbnailUrl()).into(viewHolder.thumbnail);
        // The "no" and "US" markers set which download buttons show. Both show first, since a
        // recycled row may have hidden them. Duration "no" hides music and video. Format "no" hides
        // video. With stream URL "US", size "no" hides both, and extension "no" hides only video.
        viewHolder.musicButton.setVisibility(View.VISIBLE);
        viewHolder.videoButton.setVisibility(View.VISIBLE);
        if (item.getDuration().equals("no")) {
            // INVISIBLE keeps the hidden buttons' space, so the row layout does not shift between
            // rows.
            viewHolder.musicButton.setVisibility(View.INVISIBLE);
            viewHolder.videoButton.setVisibility(View.INVISIBLE);
        } else if (item.getFormat().equals("no")) {
            viewHolder.videoButton.setVisibility(View.INVISIBLE);
        } else if (item.getStreamUrl().equals("US")) {
            if (!item.getSize().equals("no")) {
                // Example: stream URL "US", size "4 MB" and extension "no" keep music and hide
                // video; the same row with size "no" hides both.
                if (item.getExtension().equals("no")) {
                    viewHolder.videoButton.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.musicButton.setVisibility(View.INVISIBLE);
                viewHolder.videoButton.setVisibility(View.INVISIBLE);
            }
        }
        // The handlers read the holder's TextViews when tapped, so they send whatever the row
        // shows at that moment; each bind replaces them with new ones.
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SearchResultAdapter.this.listener.onPlayClicked(viewHolder.vidText.getText().toString(), viewHolder.titleText.getText().toString());
            }
        });
        viewHolder.musicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SearchResultAdapter.this.listener.onMusicClicked(viewHolder.vidText.getText().toString(), viewHolder.titleText.getText().toString());
            }
        });
        viewHolder.videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SearchResultAdapter.this.listener.onVideoClicked(viewHolder.vidText.getText().toString(), viewHolder.titleText.getText().toString());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each holder gets its own freshly inflated item layout.
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.crgx_layout_item, null));
    }
}
