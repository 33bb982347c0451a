/*
 * Profile tab built on a RecyclerView of setting rows, driven by login state kept in the "config"
 * SharedPreferences. onCreateView first loads the preferences and view references, then builds the
 * list. onResume then reads the login flag and stored phone each time to refresh the header and
 * rebuild the rows. Row clicks come back as an item type that handleItemClick turns into an
 * activity launch or the about dialog.
 */
package com.jalvator.express.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jalvator.express.CaSettingsActivity;
import com.jalvator.express.FeedbackActivity;
import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.LoginMainActivity;
import com.jalvator.express.PlotCodeManager;
import com.jalvator.express.R;
import com.jalvator.express.TabMainActivity;
import com.jalvator.express.adapter.SettingsAdapter;
import com.jalvator.express.enity.SettingItem;
import com.jalvator.express.util.SharedConst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeFragment extends BaseFragment {

    private SharedPreferences preferences;
    private SettingsAdapter adapter;
    private TextView tvUsername, tvPlotCode;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run before initRecyclerView, because getSettingsItems reads preferences, which is
        // assigned here.
        initViews(view);
        initRecyclerView(view);
        return view;
    }

    private void initViews(View view) {
        // Same preferences file name as ProfileFragment uses, so login state and phone written by
        // either are seen by both.
        preferences = requireActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        tvUsername = view.findViewById(R.id.tv_username);
        tvPlotCode = view.findViewById(R.id.tv_plot_code);
    }

    private void initRecyclerView(View view) {
        RecyclerView rvSettings = view.findViewById(R.id.rv_settings);
        rvSettings.setLayoutManager(new LinearLayoutManager(getContext()));

        // Clicks arrive as a SettingItem.ItemType, so routing depends on the type rather than on
        // the row position. Position would shift when the login row is present.
        adapter = new SettingsAdapter(getSettingsItems(), this::handleItemClick);
        rvSettings.setAdapter(adapter);

        // Gives every row except the last a bottom offset of -15 pixels, so each following row is
        // pulled up to overlap it. The last row is skipped so the list does not end with a
        // negative offset.
        rvSettings.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                if(parent.getChildAdapterPosition(view)!= parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = -15;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header and rows are recomputed on every resume, so a login or logout stored in
        // preferences elsewhere shows up when the user comes back to this tab.
        updateUI();
    }

    private void updateUI() {
        boolean isLoggedIn = SessionManager.isLogIn(preferences);
        // Falls back to an empty string when no phone is stored. mask then returns it unchanged,
        // since its length is not greater than 6.
        String phone = preferences.getString(SharedConst.loginPhone, "");

        // 更新用户名
        tvUsername.setText(isLoggedIn ? "用户：" + mask(phone) : "未登录");
        // When logged out the area code view is hidden but its text is not cleared, so old text
        // stays and is simply not shown.
        tvPlotCode.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        // 更新区域信息
        if(isLoggedIn) {
            String plotCode = PlotCodeManager.getCode(preferences);
            tvPlotCode.setText("区域编号：" + plotCode);
        }

        // 更新列表项
        adapter.updateItems(getSettingsItems());
    }

    /**
     * Keeps the first three characters and everything from index 7 on, and puts four stars in
     * between. For example, 13812345678 becomes 138****5678, and a 7-character input keeps three
     * characters and ends in stars. Inputs of 6 or fewer characters are returned as they are, and
     * the length check keeps substring(7) from going past the end.
     */
    private String mask(String phone) {
        return phone.length() > 6
                ? phone.substring(0, 3) + "****" + phone.substring(7)
                : phone;
    }

    /**
     * Logged out gives LOGIN followed by the four fixed rows; logged in gives only the four fixed
     * rows.
     */
    private List<SettingItem> getSettingsItems() {
        List<SettingItem> items = new ArrayList<>();
        if (!SessionManager.isLogIn(preferences)) {
            items.add(new SettingItem(SettingItem.ItemType.LOGIN, "立即登录"));
        }
        items.addAll(Arrays.asList(
                new SettingItem(SettingItem.ItemType.MEMBERSHIP, "我的会员"),
                new SettingItem(SettingItem.ItemType.FEEDBACK, "意见反馈"),
                new SettingItem(SettingItem.ItemType.ABOUT, "关于我们"),
                new SettingItem(SettingItem.ItemType.SETTING, "设置")
        ));
        return items;
    }

    /**
     * Only LOGIN, FEEDBACK, ABOUT and SETTING have cases; any other type leaves the switch without
     * doing anything.
     */
    private void handleItemClick(SettingItem.ItemType type) {
        switch (type) {
            case LOGIN:
                startActivity(new Intent(getContext(), LoginMainActivity.class));
                break;
            case FEEDBACK:
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case ABOUT:
                showAboutDialog();
                break;
            case SETTING:
               openSettings();
                break;
        }
    }

    private void openSettings() {
        startActivity(new Intent(getContext(), CaSettingsActivity.class));
    }

    /**
     * The positive button has a null listener, so pressing it only dismisses the dialog.
     */
    private void showAboutDialog() {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("关于我们")
                .setMessage("当前版本：" + getAppVersion())
                .setPositiveButton("确定", null)
                .show();
    }

    private void logout() {
        SessionManager.setLogin(preferences,false);
        Log.i("测试我的","退出");
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(SharedConst.loginPhone);
        edit.apply();
        startActivity(new Intent(getContext(), TabMainActivity.class));
    }

    private String getAppVersion() {
        // 实际项目中应该通过 PackageManager 获取
        return "1.0.0";
    }

    @Override
    public void fetchData() {
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }
}
