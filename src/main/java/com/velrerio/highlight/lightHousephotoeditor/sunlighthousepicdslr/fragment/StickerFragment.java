/*
 * Shows sticker categories as tabs over a pager, one StickerCategoryFragment per category, and
 * puts a banner ad in a container. The constructor takes the selection listener and the categories
 * and builds image options shared by all tab icons. onViewCreated installs the custom tab views
 * before setupPager attaches the adapter, because the tab strip builds its tabs when the pager is
 * attached. Each tab loads its category icon asynchronously and shows the category name. onStart
 * clears the ad container and refills it, falling back to a second banner type when the first
 * reports an error.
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.StickerSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerFragment extends Fragment {
    private RelativeLayout adContainer;
    private StickerSelectListener listener;
    private FragmentActivity activity;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ArrayList<CategoryService.StickerCategory> stickers;
    /**
     * Tab icons show a loading image until ready and a no-image picture for an empty URI or a
     * failed load. They are cached in memory and on disk, follow EXIF orientation, and decode as
     * ARGB_8888.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Chooses the tab layout and is passed on to every category page.
     */
    private boolean landscape;

    @SuppressLint("ValidFragment")
    public StickerFragment(StickerSelectListener listener, ArrayList<CategoryService.StickerCategory> stickers, boolean isLandscape) {
        this.listener = listener;
        this.stickers = stickers;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        imageOptions = builder.build();
        landscape = isLandscape;
    }

    /**
     * The framework recreates the fragment through this constructor after the process was
     * killed; the listener and categories are not kept, so it shows no pages.
     */
    public StickerFragment() {
        this(null, new ArrayList<>(), false);
    }

    /**
     * Builds one page per category, in list order, all under the same title string; the visible
     * tab text comes from createTabView instead. An empty list gives a pager with no pages.
     */
    private void setupPager() {
        StickerPagerAdapter adapter = new StickerPagerAdapter(getChildFragmentManager());
        for (int pos = 0; pos < stickers.size(); pos++) {
            adapter.addFragment(createPageFragment(pos), "FragmentSticker");
        }
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    private Fragment createPageFragment(int position) {
        // Pages are created up front, each bound to its category and to the shared listener.
        return new StickerCategoryFragment(listener, stickers.get(position), false, landscape);
    }

    /**
     * Picks the landscape or portrait tab layout. The icon URL is the content server base followed
     * by the category's icon path.
     */
    private View createTabView(ViewGroup parent, int position) {
        View tabView;
        if (landscape){
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_icon_landscape, parent, false);
        }else{
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_icon, parent, false);
        }
        ImageView imageView = tabView.findViewById(R.id.imageView);
        TextView textView = tabView.findViewById(R.id.textView);
        String iconUrl = "http://content.example/" + stickers.get(position).getIcon();
        ImageLoader.getInstance().displayImage(iconUrl, imageView, imageOptions, new SimpleImageLoadingListener() {
        }, null);
        textView.setText(stickers.get(position).getName());
        return tabView;
    }

    /**
     * True tries the primary banner, and its onError calls this method again with false to add the
     * second banner type. Any exception hides the container.
     */
    private void loadAd(boolean isFacebookAdPriority) {
        try {
            if (isFacebookAdPriority) {
                adContainer.addView(AdManager.loadBannerAd(activity, new AdListener() {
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
                }));
            } else {
                adContainer.addView(AdManager.createStartAppBanner(activity));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // Must be set before the pager is attached so that the tab strip uses these custom views.
        tabLayout.setCustomTabView((container, position, adapter) -> createTabView(container, position));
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
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept here for loadAd, which runs from onStart after the view exists.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The banners of an earlier start are removed first.
            adContainer.removeAllViews();
            if (NetworkUtils.isNetworkAvailable()) {
                loadAd(true);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = view.findViewById(R.id.adView);
        tabLayout = view.findViewById(R.id.viewpager_tab);
        viewPager = view.findViewById(R.id.viewpager);
        setupTabs();
        setupPager();
        // Keeps this instance, with its listener and category list, across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Keeps fragments and titles in two lists with matching indexes; addFragment appends to both
     * together.
     */
    static class StickerPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        StickerPagerAdapter(FragmentManager manager) {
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
            // Returns the page that was built up front. FragmentPagerAdapter calls this only for a
            // position whose fragment is not yet in the fragment manager.
            return fragments.get(position);
        }

        void addFragment(Fragment frag, String title) {
            fragments.add(frag);
            titles.add(title);
        }
    }
}
