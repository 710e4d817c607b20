/*
 * Tests MainActivity against a local site server. The first test starts it as a separate java
 * process on the port named in site_url, working from the catalog and a temporary media folder.
 * Only rk01.mp3 and rk01.mp4 exist there, with known text, so saves can be compared byte for byte,
 * and a row without files shows the failure path. search, row, text and waitFor drive the screen
 * and wait for background threads. AppStart and ListScreensTest reuse them.
 */
package com.evvarix.mp3.music.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvarix.mp3.music.downloader.coregax_files.GeterSeter.crgxMsc;
import com.evvarix.mp3.music.downloader.coregax_files.GeterSeter.crgxVid;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** The main screen against the video site stand-in (stubs/site), started here on a media folder made here. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static Process site;
    MainActivity screen;

    @Before
    public void startSiteAndScreen() throws Exception {
        if (site == null) {
            Path media = Files.createTempDirectory("media");
            Files.write(media.resolve("rk01.mp3"), "song rk01".getBytes());
            Files.write(media.resolve("rk01.mp4"), "video rk01".getBytes());
            // The port comes from the app's own site_url, so the app's requests reach this server;
            // site_url must name a port explicitly.
            String port = String.valueOf(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.site_url)).getPort());
            // The java launcher runs the single source file directly, and its error output goes to
            // the test's console.
            site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/site/VideoSite.java",
                    port, "stubs/site/catalog.tsv", media.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Reading the first line blocks until the server prints that it is listening.
            new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
        }
        // Each test gets a fresh activity, so adapters and toasts from earlier tests don't carry
        // over.
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @AfterClass
    public static void stopSite() {
        site.destroy();
    }

    /** Runs the main looper, for a few seconds at most, until background work has shown its result. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static RecyclerView.Adapter<RecyclerView.ViewHolder> search(Activity screen, String query) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recyclerViewResults);
        // Clearing the adapter first means the wait ends only when this search has set a new one.
        // A failed search leaves it null, so waitFor throws AssertionError, which AppStart
        // catches.
        list.setAdapter(null);
        ((TextView) screen.findViewById(R.id.editTextSearch)).setText(query);
        screen.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    static View row(RecyclerView.Adapter<RecyclerView.ViewHolder> results, int position) {
        // Creates a holder and binds it to the position, giving the row as the screen would show
        // it.
        RecyclerView.ViewHolder holder = results.createViewHolder(null, 0);
        results.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchingRowsWithCleanedTitlesAndTheButtonsTheirMarkersAllow() throws Exception {
        RecyclerView.Adapter<RecyclerView.ViewHolder> results = search(screen, "rock");
        // Four catalog titles hold the word "rock".
        assertEquals(4, results.getItemCount());
        View first = row(results, 0);
        assertEquals("Rock Roll Live", text(first, R.id.txtviewTitle));
        assertEquals("Concert 1999", text(first, R.id.textViewDrc));
        View second = row(results, 1);
        assertEquals("ACDC Rock Highway", text(second, R.id.txtviewTitle));
        assertEquals(View.GONE, second.findViewById(R.id.textViewDrc).getVisibility());

        // Format "no" hides video only; stream "US" with size "no" hides both.
        RecyclerView.ViewHolder holder = results.createViewHolder(null, 0);
        results.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.buttonMusic).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.buttonVideo).getVisibility());
        results.bindViewHolder(holder, 3);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.buttonMusic).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.buttonVideo).getVisibility());
        results.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.buttonMusic).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.buttonVideo).getVisibility());
    }

    @Test
    public void typingShowsTheSuggestionsTheSiteComputed() throws Exception {
        // setText fires the TextWatcher, which starts the suggestion task.
        screen.searchText.setText("talk");
        waitFor(() -> screen.searchText.getAdapter() != null);
        ListAdapter suggestions = screen.searchText.getAdapter();
        // Only one catalog title contains "talk", and the server returns it in lower case.
        assertEquals(1, suggestions.getCount());
        assertEquals("rock talk podcast", suggestions.getItem(0));
        assertTrue(screen.searchText.isPopupShowing());
    }

    @Test
    public void musicAndVideoSaveTheSitesFilesThatMyMusicsAndMyVideosThenList() throws Exception {
        View found = row(search(screen, "roll"), 0);
        found.findViewById(R.id.buttonMusic).performClick();
        // The toast carries the saved file's name, which shows that the copy finished.
        waitFor(() -> ShadowToast.showedToast("Saved Rock Roll Live_ltgr.mp3"));
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Rock Roll Live_ltgr.mp3");
        assertArrayEquals("song rk01".getBytes(), Files.readAllBytes(song.toPath()));
        // The media scanner must have received the saved song's path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath()));
        found.findViewById(R.id.buttonVideo).performClick();
        waitFor(() -> ShadowToast.showedToast("Saved Rock Roll Live_ltgr.mp4"));
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Rock Roll Live_ltgr.mp4");
        assertArrayEquals("video rk01".getBytes(), Files.readAllBytes(video.toPath()));

        screen.findViewById(R.id.buttonMusics).performClick();
        // Each list button opens its screen, and that screen must list the file just saved.
        assertOpensAndLists(crgxMsc.class, "Rock Roll Live");
        screen.findViewById(R.id.buttonVideos).performClick();
        assertOpensAndLists(crgxVid.class, "Rock Roll Live");

        // The site has no file for this row: nothing is left behind.
        row(search(screen, "highway"), 0).findViewById(R.id.buttonMusic).performClick();
        waitFor(() -> ShadowToast.showedToast("Not saved: ACDC Rock Highway"));
        // The failed copy's file is deleted, so nothing with that name remains.
        assertFalse(new File(song.getParentFile(), "ACDC Rock Highway_ltgr.mp3").exists());
    }

    void assertOpensAndLists(Class<? extends Activity> listScreen, String title) {
        // Takes the intent the button started and checks that it targets the expected list screen.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(listScreen.getName(), open.getComponent().getClassName());
        // Builds the list screen from that intent, as the system would, and checks its first row.
        ListView list = Robolectric.buildActivity(listScreen, open).setup().get().findViewById(R.id.listView2);
        assertEquals(title, ListScreensTest.title(list, 0));
    }

    @Test
    public void playOpensTheVideosStreamInAPlayer() throws Exception {
        row(search(screen, "roll"), 0).findViewById(R.id.buttonPlay).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play asks the player for the site's convert address of the row's id.
        assertEquals(screen.getString(R.string.site_url) + "convert/rk01.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void anEmptyQueryOrNoNetworkOnlyShowsAMessage() throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerViewResults);
        // The field is still empty, so the empty-query message comes before any network check.
        screen.findViewById(R.id.buttonSearch).performClick();
        assertEquals("Type something to search", ShadowToast.getTextOfLatestToast());
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.searchText.setText("rock");
        screen.findViewById(R.id.buttonSearch).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // Sleeping and idling give a search thread, had one started, time to post its results; the
        // adapter must still be null.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getAdapter());
    }
}
