/*
 * Shows ranking pages in a swipeable pager with a tab strip, and closes when the close frame is
 * tapped. In onCreate, inicializarViewPager fills a ViewPagerAdapter with a national page and a
 * city page. It then binds the TabLayout to the pager, so the tabs take their labels from the
 * adapter's page titles. Each time the activity resumes, it sends a screen-view hit to the
 * analytics tracker that the application object provides.
 */
package com.aldator.odontosmart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class RankingNacional extends AppCompatActivity implements TabLayout.OnTabSelectedListener{
    TabHost tabHost;
    ViewPager viewPagerRanking;
    private TabLayout tabLayout;
    FrameLayout cerrar;
    private Tracker mTracker;

    private int[] tabIcons = {
            R.drawable.icon_nacional,
            R.drawable.icon_ciudad,
            R.drawable.icon_universidad
    };
    /**
     * Screen name that onResume reports to analytics each time the activity comes to the
     * foreground.
     */
    String name= "Genius: Ranking Nacional";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranking_nacional);

        // The cast requires the app's Application class to be AnalyticsApplication, otherwise a
        // ClassCastException is thrown here; the tracker must be set before onResume uses it.
        mTracker= ((AnalyticsApplication)getApplication()).getDefaultTracker();

        cerrar=findViewById(R.id.FrameCerrarRanking);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must run after setContentView, because it looks up the pager and the tab layout by id.
        inicializarViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is set on the shared tracker before the hit is built, so this screen view is
        // tagged with it.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void inicializatTabLayout(){

        tabLayout = findViewById(R.id.tabs);

        LinearLayout tabOneLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView tabOne = tabOneLayout.findViewById(R.id.title);
        tabOne.setText("NACIONAL");
        tabOne.setTextColor(Color.parseColor("#6e009f"));
        TabLayout.Tab tabNacional=tabLayout.newTab();
        tabNacional.setCustomView(tabOneLayout);
        tabLayout.addTab(tabNacional);

        LinearLayout tabCiudadLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView tabCiudad = tabCiudadLayout.findViewById(R.id.title);
        tabCiudad.setText("CIUDAD");
        TabLayout.Tab tabCiudads=tabLayout.newTab();
        tabCiudads.setCustomView(tabCiudadLayout);
        tabLayout.addTab(tabCiudads);

        LinearLayout tabUniversidadLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView tabUniversidad = tabUniversidadLayout.findViewById(R.id.title);
        tabUniversidad.setText("UNIVERSIDAD");
        TabLayout.Tab tabUniversidads=tabLayout.newTab();
        tabUniversidads.setCustomView(tabUniversidadLayout);
        tabLayout.addTab(tabUniversidads);

        tabLayout.setSelectedTabIndicatorHeight(dpToPixels(4f));
        tabLayout.setOnTabSelectedListener(this);

    }

    /**
     * Converts density-independent pixels to physical pixels and rounds to the nearest whole
     * number: for 4dp at density 2.0, 4*2.0+0.5 = 8.5, which truncates to 8; at density 1.5 it
     * gives 6.5, so 6.
     */
    public int dpToPixels(float dp) {

        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp*scale + 0.5f);

    }

    /**
     * Both fragments are added before setAdapter, so the pager reads a count of two when it first
     * lays out its pages.
     */
    private void inicializarViewPager(){
        viewPagerRanking=findViewById(R.id.viewPagerRanking);
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentRankingNacional(), "NACIONAL");
        adapter.addFragment(new FragmentRankingCiudad(), "CIUDAD");

        viewPagerRanking.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorHeight(dpToPixels(4f));
        // setupWithViewPager builds the tabs from the adapter's getPageTitle values and keeps tab
        // selection and page swipes in sync, so the tab count follows the adapter's fragment
        // count.
        tabLayout.setupWithViewPager(viewPagerRanking);

    }

    /**
     * Expects the tab's custom view to be a LinearLayout holding a TextView with id title; it
     * highlights that label and moves the pager to the same index.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        LinearLayout vistaTab = (LinearLayout) tab.getCustomView();
        TextView textTab = vistaTab.findViewById(R.id.title);
        textTab.setTextColor(Color.parseColor("#6e009f"));

        int tabSelectPosition = tab.getPosition();

        viewPagerRanking.setCurrentItem(tabSelectPosition);

    }

    /**
     * Resets the label to the unselected colour, with the same custom-view layout expected as in
     * onTabSelected.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        LinearLayout vistaTab = (LinearLayout) tab.getCustomView();
        TextView textTab = vistaTab.findViewById(R.id.title);
        textTab.setTextColor(Color.parseColor("#474752"));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Keeps two parallel lists, so that the fragment and the title at one index describe the same
     * page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the fragment instance built in inicializarViewPager; a position outside the list
         * throws IndexOutOfBoundsException.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so their indices stay aligned for getItem and getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
