/*
 * Tests the two list screens, crgxMsc over the public Music folder and crgxVid over Movies. saved
 * creates files with chosen modification times, so the expected order of rows is known. The
 * helpers render a row, answer the delete dialog and check the intent a tap starts. The delete
 * tests cover two cases: the shadow content resolver records the media-store delete, and
 * EmptyMediaStore makes the screen fall back to deleting the file itself.
 */
package com.evvarix.mp3.music.downloader;

import static android.os.Environment.DIRECTORY_MOVIES;
import static android.os.Environment.DIRECTORY_MUSIC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvarix.mp3.music.downloader.coregax_files.GeterSeter.crgxMsc;
import com.evvarix.mp3.music.downloader.coregax_files.GeterSeter.crgxVid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Creates an empty file and sets its modification time. A larger value is newer, so
     * 200_000_000 lists before 100_000_000.
     */
    static File saved(String folder, String name, long modified) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    static String title(ListView list, int row) {
        // Renders the row afresh from the adapter. Titles appear without the "_ltgr" suffix and
        // extension, so "old_ltgr.mp3" shows as "old".
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.list_row_textview_title)).getText().toString();
    }

    /**
     * Clicks the row's delete control, then the given button of the newest AlertDialog, then idles
     * the main looper so the toast and reload posted by the answer run.
     */
    static void answerDelete(ListView list, int row, int button) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.list_row_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap must open ACTION_VIEW for a content: URI ending in the file's name, with the MIME type
     * given and read permission granted.
     */
    static void assertOpens(Activity screen, File file, String type) {
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(type, opened.getType());
        assertEquals("content", opened.getData().getScheme());
        assertEquals(file.getName(), opened.getData().getLastPathSegment());
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A media store that gives no cursor and holds no row, so nothing is deleted through it. */
    public static class EmptyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returning null for every query means the screen finds no media-store row for any path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void myMusicsListsSavedSongsNewestFirstOpensATapAndCloses() throws IOException {
        saved(DIRECTORY_MUSIC, "old_ltgr.mp3", 100_000_000);
        File newest = saved(DIRECTORY_MUSIC, "new_ltgr.mp3", 200_000_000);
        saved(DIRECTORY_MUSIC, "notes.txt", 300_000_000);
        crgxMsc screen = Robolectric.buildActivity(crgxMsc.class).setup().get();
        ListView list = screen.findViewById(R.id.listView2);

        assertEquals("My Musics", ((TextView) screen.findViewById(R.id.textViewTitleDw)).getText().toString());
        // notes.txt is not counted, so of three files only the two .mp3 ones are listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("new", title(list, 0));
        assertEquals("old", title(list, 1));
        // Row 0 is the newest song, so the tap must open new_ltgr.mp3.
        list.performItemClick(null, 0, 0);
        assertOpens(screen, newest, "audio/*");
        screen.findViewById(R.id.buttonDwClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingASongSendsTheMediaStoreDeleteForItsPathAndReloads() throws IOException {
        File song = saved(DIRECTORY_MUSIC, "song_ltgr.mp3", 100_000_000);
        crgxMsc screen = Robolectric.buildActivity(crgxMsc.class).setup().get();
        ListView list = screen.findViewById(R.id.listView2);
        ListAdapter before = list.getAdapter();

        answerDelete(list, 0, DialogInterface.BUTTON_POSITIVE);
        // The default shadow resolver only records the delete. The first statement must target the
        // external audio table with the song's path as its only argument.
        ShadowContentResolver.DeleteStatement delete = shadowOf(screen.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, delete.getUri());
        assertArrayEquals(new String[]{song.getPath()}, delete.getSelectionArgs());
        assertEquals("Deleted!\nsong", ShadowToast.getTextOfLatestToast());
        // A different adapter instance shows that the screen reloaded after deleting.
        assertNotSame(before, list.getAdapter());

        // A song the media store holds no row for is deleted from its folder.
        Robolectric.setupContentProvider(EmptyMediaStore.class, MediaStore.AUTHORITY);
        // With this provider the media store has no row for the song, so the file itself must go
        // and the list ends empty.
        answerDelete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(song.exists());
        assertEquals("Deleted!\nsong", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void myVideosDeletesAVideoOnYesOnlyAndSaysWhenItCannot() throws IOException {
        File kept = saved(DIRECTORY_MOVIES, "kept_ltgr.mp4", 100_000_000);
        File gone = saved(DIRECTORY_MOVIES, "gone_ltgr.mp4", 200_000_000);
        crgxVid screen = Robolectric.buildActivity(crgxVid.class).setup().get();
        ListView list = screen.findViewById(R.id.listView2);
        assertEquals("gone", title(list, 0));
        list.performItemClick(null, 0, 0);
        assertOpens(screen, gone, "video/*");

        // No leaves the file and both rows in place.
        answerDelete(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gone.exists());
        assertEquals(2, list.getAdapter().getCount());
        // Yes removes the newest video, leaving only "kept".
        answerDelete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(gone.exists());
        assertEquals("Deleted!\ngone", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("kept", title(list, 0));

        // A non-empty folder under a video's name can't be deleted: it stays listed.
        File stuck = new File(kept.getParentFile(), "stuck_ltgr.mp4");
        // File.delete fails on a non-empty directory, which makes the delete fail on purpose.
        stuck.mkdir();
        new File(stuck, "part").createNewFile();
        // Reloads by hand so the new entry is listed. It was created now, so it is newer than kept
        // and becomes row 0.
        screen.loadFromMediaStore();
        answerDelete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not Deleted!\nstuck", ShadowToast.getTextOfLatestToast());
        // A failed delete keeps both rows.
        assertEquals(2, list.getAdapter().getCount());
    }
}
