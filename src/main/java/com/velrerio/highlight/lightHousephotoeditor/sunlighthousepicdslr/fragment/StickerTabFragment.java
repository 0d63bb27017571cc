/*
 * Shows one tab per overlay group, each tab a custom view with the group's icon and name, above a
 * ViewPager whose pages are StickerGridFragment2 instances for those groups, plus a banner ad.
 * onViewCreated binds the views, installs the tab view provider, then builds the pager adapter and
 * attaches it to the tab layout; onStart fills the banner. The ImageSaveListener is passed
 * unchanged to every page.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageSaveListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerTabFragment extends Fragment {
    private RelativeLayout adContainer;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageSaveListener callback;
    private ArrayList<StickerResponse.OverlayGroup> items;
    private FragmentActivity activity;

    /**
     * Built once in the constructor and shared by every tab icon.
     */
    private DisplayImageOptions imageOptions;

    @SuppressLint("ValidFragment")
    public StickerTabFragment(ImageSaveListener callback, ArrayList<StickerResponse.OverlayGroup> items) {
        this.callback = callback;
        this.items = items;

        // Placeholder while loading, no_image for an empty or failed URL, memory and disk caching,
        // EXIF orientation, ARGB_8888 decoding.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);

        imageOptions = builder.build();
    }

    /**
     * The framework recreates the fragment through this constructor after the process was
     * killed; the listener and groups are not kept, so it shows no pages.
     */
    public StickerTabFragment() {
        this(null, new ArrayList<>());
    }


    /**
     * Creates every page up front, one per group in list order, so page i and tab i both describe
     * items[i]; an empty list gives a pager with no pages. The child fragment manager keeps the
     * pages inside this fragment.
     */
    private void setupViewPager() {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < items.size(); i++) {
            // Every page gets the same title; the visible tab labels come from createTabView
            // instead.
            adapter.addFragment(createFragment(i), "FragmentOverlay");
        }
        viewPager.setAdapter(adapter);
        // setViewPager builds the tab strip from the adapter, which is why setupTabs must run
        // first.
        tabLayout.setViewPager(viewPager);
    }

    private Fragment createFragment(int position) {
        // Every page gets the shared callback, its own group and useCache set to true.
        return new StickerGridFragment2(callback, items.get(position), true);
    }

    /**
     * Called by the tab layout once per page; position indexes items, and setupViewPager keeps the
     * page count equal to the group count.
     */
    private View createTabView(ViewGroup container, int position) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_icon, container, false);
        final ImageView iconView = tabView.findViewById(R.id.imageView);
        final TextView nameView = tabView.findViewById(R.id.textView);
        String url = "http://cdn.example/" + items.get(position).getIcon();
        // The listener subclass overrides nothing, so icon load events are ignored.
        ImageLoader.getInstance().displayImage(url, iconView, imageOptions, new SimpleImageLoadingListener() {
        }, null);
        nameView.setText(items.get(position).getName());
        return tabView;
    }

    /**
     * Facebook banner first; on its error the createStartAppBanner view is added beside the failed
     * one. Any exception hides the container.
     */
    private void loadAd(boolean isFacebookAdPriority) {
        try {
            if (isFacebookAdPriority) {
                AdListener listener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                adContainer.addView(AdManager.loadBannerAd(activity, listener));
            } else {
                adContainer.addView(AdManager.createStartAppBanner(activity));
            }
        } catch (Exception ex) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // The provider is only stored here and used later when setViewPager builds the tabs.
        tabLayout.setCustomTabView((container, position, adapter) -> createTabView(container, position));
        // All three callbacks are empty, so page changes trigger nothing here.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {
                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                              }
                                          }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onStart, so loadAd finds this set.
        activity = getActivity();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The banners of an earlier start are removed first.
            adContainer.removeAllViews();
            // adContainer comes from onViewCreated, which runs first; offline, the banner area is
            // hidden and no request is made.
            if (NetworkUtils.isNetworkAvailable())
                loadAd(true);
            else
                adContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = view.findViewById(R.id.adView);
        tabLayout = view.findViewById(R.id.viewpager_tab);
        viewPager = view.findViewById(R.id.viewpager);
        setupTabs();
        setupViewPager();
        // Asks the framework to keep this instance, with its callback and groups, across
        // configuration changes, unlike recreation through the no-argument constructor.
        setRetainInstance(true);
    }

    /**
     * Keeps two parallel lists; addFragment appends to both, so index i in each refers to the same
     * page.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than creating one; FragmentPagerAdapter calls
            // this only when its manager has no fragment for that page yet.
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
