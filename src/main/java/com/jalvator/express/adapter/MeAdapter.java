/*
 * Fills an AdapterView such as a ListView with one text row per MeInfo name. Recycled row views
 * are reused, with their TextView kept in a ViewHolder stored as the view's tag.
 */
package com.jalvator.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvator.express.R;
import com.jalvator.express.enity.MeInfo;

import java.util.List;

public class MeAdapter extends BaseAdapter {

    private List<MeInfo> meInfoList;
    private LayoutInflater mInflater;

    public MeAdapter(Context context, List<MeInfo> meInfoList) {
        this.mInflater = LayoutInflater.from(context);
        this.meInfoList = meInfoList;
    }

    @Override
    public int getCount() {
        return meInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return meInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new view is inflated and its TextView looked up only once. Recycled views get their
        // holder back from the tag, which skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_me_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.meNameTv = convertView.findViewById(R.id.tv_meItemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MeInfo meInfo = meInfoList.get(position);
        viewHolder.meNameTv.setText(meInfo.getName());

        return convertView;
    }

    private class ViewHolder {
        TextView meNameTv;
    }
}
