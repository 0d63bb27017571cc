package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.AppsHubActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page of the apps hub lists the apps of its own tab, and a tap opens that app's store page. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {

    private static RecyclerView page(AppCompatActivity host, int position, String title, int fixedTabCount) {
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FragmentFactory.newInstance(position, title, fixedTabCount)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(R.id.recyclerApps);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtAppName)).getText().toString();
    }

    @Test
    public void eachPageListsTheAppsOfItsTab() {
        // No top apps, so the hub's tabs are Home, New, then the category Photo (2 fixed tabs).
        AppsHubActivity.adsData = new Gson().fromJson("{"
                + "\"homeApps\":[{\"appName\":\"Home A\",\"packageName\":\"com.example.a\",\"icon\":\"a.png\"}],"
                + "\"topApps\":[],"
                + "\"newApps\":[{\"appName\":\"New B\",\"packageName\":\"com.example.b\",\"icon\":\"b.png\"}],"
                + "\"categories\":[{\"name\":\"Photo\",\"apps\":[{\"appName\":\"Photo C\",\"packageName\":\"com.example.c\"},"
                + "{\"appName\":\"Photo D\",\"packageName\":\"com.example.d\"}]}]}", AdsResponse.class);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        RecyclerView newTab = page(host, 1, "New", 2);
        assertEquals(1, newTab.getAdapter().getItemCount());
        assertEquals("New B", name(newTab, 0));

        RecyclerView photoTab = page(host, 2, "Photo", 2);
        assertEquals(2, photoTab.getAdapter().getItemCount());
        assertEquals("Photo D", name(photoTab, 1));

        photoTab.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.d", store.getDataString());
    }
}
