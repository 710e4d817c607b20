package com.evvarix.mp3.music.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app here, where Robolectric is the phone: the manifest's launcher activity, the query
 * given on the command line typed and searched, and the rows the screen shows printed. Not a test:
 * surefire's default includes leave it out. With the site stand-in running (README):
 * mvn test -Dtest=AppStart -Dquery="rock"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        RecyclerView.Adapter<RecyclerView.ViewHolder> results;
        try {
            results = MainScreenTest.search(screen, System.getProperty("query", ""));
        } catch (AssertionError noResults) {
            System.out.println("The screen says: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println(results.getItemCount() + " rows: title | second line | buttons shown");
        for (int i = 0; i < results.getItemCount(); i++) {
            View row = MainScreenTest.row(results, i);
            TextView second = row.findViewById(R.id.textViewDrc);
            System.out.println(MainScreenTest.text(row, R.id.txtviewTitle) + " | "
                    + (second.getVisibility() == View.VISIBLE ? second.getText() : "") + " | play"
                    + (row.findViewById(R.id.buttonMusic).getVisibility() == View.VISIBLE ? " music" : "")
                    + (row.findViewById(R.id.buttonVideo).getVisibility() == View.VISIBLE ? " video" : ""));
        }
    }
}
