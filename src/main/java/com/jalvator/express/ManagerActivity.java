/*
 * Shows two tabs backed by a ViewPager: the adapter supplies FragmentCar at position 0 and
 * FragmentAdmin otherwise, and TabLayout builds its tabs from that adapter before their titles are
 * set.
 */
package com.jalvator.express;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class ManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_manager);

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        // 创建并设置ViewPager的适配器
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // 将TabLayout和ViewPager关联起来
        tabLayout.setupWithViewPager(viewPager);

        // 设置Tab的标题
        tabLayout.getTabAt(0).setText("添加车辆");
        // getTabAt(0) and getTabAt(1) return tabs only because setupWithViewPager ran first and
        // the adapter reports two pages.
        tabLayout.getTabAt(1).setText("添加管理员");

        // 设置返回按钮监听器
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every position other than 0 yields FragmentAdmin, so a count above 2 would repeat that
         * page.
         */
        @Override
        public Fragment getItem(int position) {
            // 根据位置返回不同的Fragment
            return position == 0 ? new FragmentCar() : new FragmentAdmin();
        }

        /**
         * Must match the two titles set in onCreate.
         */
        @Override
        public int getCount() {
            // Tab的数量
            return 2;
        }
    }
}
