/*
 * Holds one listed file's display name, path and icon resource. The list view passed in is stored,
 * but no getter returns it.
 */
package com.evvarix.mp3.music.downloader.core.model;

import android.widget.ListView;

public class FileItem {
    private String name;
    private int iconRes;
    private ListView listView;
    private String path;

    public FileItem(String name, String path, int iconRes, ListView listView) {
        this.name = name;
        this.path= path;
        this.iconRes = iconRes;
        this.listView = listView;
    }

    public String getPath() {
        return path;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }
}
