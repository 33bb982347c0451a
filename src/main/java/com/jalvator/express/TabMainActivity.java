/*
 * Hosts three tab pages in R.id.fl_container and switches among them with fragment show and hide
 * rather than replace. onCreate first fills the tabs array from restored or new fragments, then
 * builds the TabLayout and attaches the listener; the listener reads tabs and currentIndex, so
 * both must be ready before any tab event.
 */
package com.jalvator.express;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.jalvator.express.tab.DiscoverFragment;
import com.jalvator.express.tab.ITabClickListener;
import com.jalvator.express.tab.ProfileFragment;
import com.jalvator.express.tab.PsCarAccessFragment;

/**
 * Main screen with the bottom tabs 通行, 发现 and 我的. All three pages are added once and then
 * shown or hidden, so their views stay attached; reselecting a tab calls its onMenuItemClick.
 */
public class TabMainActivity extends AppCompatActivity {
    /**
     * Titles double as the fragment tags and fix the tab count; index i of TITLES, tabs and
     * createTab all name the same page.
     */
    private static final String[] TITLES = {"通行", "发现", "我的"};
    private final ITabClickListener[] tabs = new ITabClickListener[TITLES.length];
    /**
     * Index of the visible page; it is not saved, so a recreated screen starts on page 0 again.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);

        // After a recreation the fragment manager has already restored the pages; reuse them by
        // tag instead of adding a second set.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TITLES.length; i++) {
            Fragment restored = fm.findFragmentByTag(TITLES[i]);
            if (restored != null) {
                tabs[i] = (ITabClickListener) restored;
            } else {
                tabs[i] = createTab(i);
                ft.add(R.id.fl_container, tabs[i].getFragment(), TITLES[i]);
            }
            if (i == currentIndex) {
                ft.show(tabs[i].getFragment());
            } else {
                ft.hide(tabs[i].getFragment());
            }
        }
        // commit() runs later, but the fragments are already held in tabs, so the listener can use
        // them right away.
        ft.commit();

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The first added tab becomes selected automatically; because the listener is attached
        // after this loop, that selection fires no onTabSelected.
        for (String title : TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                getSupportFragmentManager().beginTransaction()
                        .hide(tabs[currentIndex].getFragment())
                        .show(tabs[position].getFragment())
                        .commit();
                // Example: switching from 0 to 2 hides page 0, shows page 2 and leaves
                // currentIndex at 2 for the next switch.
                currentIndex = position;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabs[tab.getPosition()].onMenuItemClick();
            }
        });
    }

    /**
     * Any index other than 0 or 1 yields ProfileFragment; every page created here implements
     * ITabClickListener, which the restore cast above relies on.
     */
    private ITabClickListener createTab(int index) {
        switch (index) {
            case 0:
                return new PsCarAccessFragment();
            case 1:
                return new DiscoverFragment();
            default:
                return new ProfileFragment();
        }
    }
}
