/*
 * Profile tab built on a ListView of MeInfo entries, using the same "config" SharedPreferences.
 * onCreateView stores the preferences and builds the list from the current login state. On each
 * resume while logged in, it writes the phone and area code into views found through the activity
 * and rebuilds the list. Clicks are routed by each entry's numeric id, and id 5 clears the login
 * flag and phone before opening the main tab activity.
 */
package com.jalvator.express.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jalvator.express.FeedbackActivity;
import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.LoginMainActivity;
import com.jalvator.express.PlotCodeManager;
import com.jalvator.express.R;
import com.jalvator.express.SubscriptionActivity;
import com.jalvator.express.TabMainActivity;
import com.jalvator.express.adapter.MeAdapter;
import com.jalvator.express.enity.MeInfo;
import com.jalvator.express.util.SharedConst;
import com.jalvator.express.util.SharedViewModel;
import com.jalvator.express.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 ProfileFragment 中点击【我的会员】后将调用 到具体页面代码
 */
public class ProfileFragment extends BaseFragment implements ITabClickListener {
    private SharedPreferences preferences;

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
     public void onResume() {
         super.onResume();
        // Only the logged-in case refreshes; when logged out, the name and area code views keep
        // whatever text they already had.
        if ( SessionManager.isLogIn(preferences)){
            { // 显示当前用户已经登录
               String phone = preferences.getString(SharedConst.loginPhone, "");
                Log.i("phone","186.");
                // These lookups go through the activity rather than this fragment's view, so the
                // ids must be reachable in the activity's hierarchy at resume time, or the set
                // calls fail on null.
                TextView tvLoginName = getActivity().findViewById(R.id.tv_Login_Name);
                tvLoginName.setText("用户:" + phone);

                TextView tvPlotCode = getActivity().findViewById(R.id.tv_plot_code);
                tvPlotCode.setText("->区域编号:"+ PlotCodeManager.getCode(preferences));

                // The ListView itself is passed in, and initMeListView searches within it for
                // meListView again. This relies on findViewById also matching the view it is
                // called on.
                View view = getActivity().findViewById(R.id.meListView);
                 initMeListView(view);
            }
        }

}


    private void setPhone(){
        SharedViewModel model = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        model.getData().observe(getViewLifecycleOwner(),phone -> {
            TextView tvLoginName = getActivity().findViewById(R.id.tv_Login_Name);
            tvLoginName.setText("用户测试:"+ phone);
        });
    }

    private String mask (String phone) {
        if (!StringUtils.isEmpty(phone)) {
            int len = phone.length();
            return phone.substring(0, 3) + "****" + phone.substring(len - 4);
        } else {
            return "";
        }
    }

    /**
     * Hides the android.R.id.text1 view inside the given view if it exists, and does nothing when
     * either the view or that child is null.
     */
    public void updateListView(View view) {
        if (view!= null) {
            TextView textNullTip = view.findViewById(android.R.id.text1);
            if (textNullTip!= null) {
                textNullTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before initMeListView because getMeList reads it. onResume also depends on it,
        // which works because onCreateView runs before onResume.
        preferences = this.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.me_layout, container, false);
        initMeListView(view);
        return  view ;
    }

    private void initMeListView(View view){
        ListView meListView = view.findViewById(R.id.meListView);
        List<MeInfo> meList = getMeList();
        MeAdapter meAdapter = new MeAdapter(view.getContext(), meList);
        meListView.setAdapter(meAdapter);
        meListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Entries are matched by id rather than position because the login row moves
                // everything. Logged out, position 0 is id 1; logged in, position 0 is id 2. Id 4
                // has no branch, so tapping it does nothing.
                MeInfo meInfo = meList.get(position);
                if (meInfo.getId() == 1) {
                    Log.i("测试我的","登录");
                    startActivity(new Intent(getContext(), LoginMainActivity.class));
                }
                if (meInfo.getId() == 2) {
                    Log.i("测试我的","会员");
                    startActivity(new Intent(getContext(), SubscriptionActivity.class));
                }
                if (meInfo.getId() == 3) {
                    Log.i("测试我的","意见反馈");
                    startActivity(new Intent(getContext(), FeedbackActivity.class));
                }
                // Logout clears the login flag and removes the stored phone. apply updates the
                // in-memory preferences at once and writes to disk in the background, so
                // TabMainActivity already sees the logged-out state.
                if (meInfo.getId() == 5) {
                    SessionManager.setLogin(preferences,false);
                    Log.i("测试我的","退出");
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.remove(SharedConst.loginPhone);
                    edit.apply();
                    startActivity(new Intent(getContext(), TabMainActivity.class));
                }
            }
        });
    }

    /**
     * Logged out gives ids 1, 2, 3, 4; logged in gives ids 2, 3, 4, 5. The login and logout
     * entries never appear together.
     */
    private List<MeInfo> getMeList() {
        List<MeInfo> meList = new ArrayList<>();
        boolean isLoggedIn = SessionManager.isLogIn(preferences);
        System.out.println("islogin:"+isLoggedIn);
        if (!isLoggedIn){
            MeInfo userLogin = new MeInfo(1, "立即登录");
            meList.add(userLogin);
        }
        MeInfo member = new MeInfo(2, "我的会员");
        MeInfo feedback = new MeInfo(3, "意见反馈");
        MeInfo aboutUs= new MeInfo(4, "关于我们");
        meList.add(member);
        meList.add(feedback);
        meList.add(aboutUs);
        if (isLoggedIn){
            meList.add(new MeInfo(5, "退出登录"));
        }
        return meList;
    }
    @Override
    public void fetchData() {

    }

    @Override
    public void onMenuItemClick() {
    }
}
