/*
 * Each page reads its position, title and fixed-tab count from its arguments, picks the matching
 * list out of the static AppsHubActivity.adsData, and hands that list to a three-column
 * RecyclerView adapter. The data is read in onCreateView, so the hub must have filled adsData
 * before any page is created, including when pages are recreated by the framework. Store links go
 * through AppLinks.openAppPage with the app's package name.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.AppsHubActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdsResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;

import java.util.ArrayList;

/**
 * One page of the apps hub: a grid of the apps of its tab, from AppsHubActivity.adsData. The hub
 * puts the Home, Top and New tabs first (only those with apps; fixedTabCount of them), then one
 * tab per category. Tapping an app opens its store page.
 */
public class FragmentFactory extends Fragment {
    /**
     * Argument keys: newInstance writes them and appsOfTab reads them back, so the two must stay
     * in step.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_TITLE = "title";
    private static final String ARG_FIXED_TAB_COUNT = "fixedTabCount";

    /**
     * The values go into a Bundle so that the framework can recreate the page with the same tab.
     */
    public static Fragment newInstance(int position, String title, int fixedTabCount) {
        FragmentFactory fragment = new FragmentFactory();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_FIXED_TAB_COUNT, fixedTabCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A fixed tab is known by its title, since the positions shift when a list is empty; a
     * category tab by its place after the fixed ones.
     */
    private ArrayList<AdResponse.BannerItem> appsOfTab() {
        AdsResponse data = AppsHubActivity.adsData;
        int position = getArguments().getInt(ARG_POSITION);
        int fixedTabCount = getArguments().getInt(ARG_FIXED_TAB_COUNT);
        // Example: with Home and New shown (fixedTabCount 2), position 3 maps to category 1.
        if (position >= fixedTabCount) {
            return data.getCategories().get(position - fixedTabCount).getApps();
        }
        // Any title other than Top or New, Home included, falls through to the home list.
        switch (getArguments().getString(ARG_TITLE)) {
            case "Top":
                return data.getTopApps();
            case "New":
                return data.getNewApps();
            default:
                return data.getHomeApps();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_apps_page, container, false);
        RecyclerView recyclerApps = layout.findViewById(R.id.recyclerApps);
        recyclerApps.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerApps.setAdapter(new AppsAdapter(appsOfTab()));
        return layout;
    }

    private class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppHolder> {
        private final ArrayList<AdResponse.BannerItem> apps;

        AppsAdapter(ArrayList<AdResponse.BannerItem> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid rather than failing.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_page_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            final AdResponse.BannerItem app = apps.get(position);
            holder.name.setText(app.getAppName());
            // The load goes through Glide tied to this fragment, so it follows the fragment's
            // lifecycle.
            Glide.with(FragmentFactory.this).load("http://cdn.example/" + app.getIcon()).into(holder.icon);
            // Each bind sets a new listener that holds this row's app, so a recycled holder never
            // opens a stale package.
            holder.itemView.setOnClickListener(v -> AppLinks.openAppPage(getActivity(), app.getPackageName()));
        }

        class AppHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView name;

            AppHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imgAppIcon);
                name = itemView.findViewById(R.id.txtAppName);
            }
        }
    }
}
