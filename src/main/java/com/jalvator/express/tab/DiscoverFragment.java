/*
 * Tab fragment that inflates the discover layout and keeps references to its three text views. It
 * also implements ITabClickListener, so the same object serves as both the listener and the
 * fragment it stands for.
 */
package com.jalvator.express.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvator.express.R;

public class DiscoverFragment extends  BaseFragment implements ITabClickListener{

    private TextView et_apple_name;
    private TextView et_ori_prize;
    private TextView et_now_prize;
    /**
     * Returning this lets code that holds only the ITabClickListener reach the fragment itself.
     */
    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.discvover_layout, container, false);
        et_apple_name = view.findViewById(R.id.et_apple_name);
        et_ori_prize = view.findViewById(R.id.et_ori_prize);
        et_now_prize = view.findViewById(R.id.et_now_prize);
       initListView(view);
        return view;
    }

    private void initListView(View view) {
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onMenuItemClick() {

    }
}
