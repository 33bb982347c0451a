/*
 * Feeds a list of AppleInfo entries to an AdapterView, showing each entry's name and both prices
 * with a 元 suffix. Rows are recycled through a ViewHolder stored as the view tag, so the row
 * layout is inflated and findViewById runs only when no recycled row is supplied.
 */
package com.jalvator.express.nouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalvator.express.R;
import com.jalvator.express.enity.AppleInfo;

import java.util.List;

public class AppleAdapter extends BaseAdapter {

    /**
     * Caches the three text views of one row so a recycled row needs no lookups.
     */
    private class ViewHolder{
        TextView appleNameTv;
        TextView oriPrizeTv;
        TextView nowPrizeTv;
    }
    private LayoutInflater mInflater;
    private List<AppleInfo> appleInfoList;
    public AppleAdapter(Context context,List<AppleInfo> appleList){
        mInflater = LayoutInflater.from(context);
        // The list is held by reference, not copied, so changes made to it appear only after the
        // adapter is told that the data changed.
        appleInfoList = appleList;
    }
    @Override
    public int getCount() {
        return appleInfoList.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return appleInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // 加载布局文件
            convertView = mInflater.inflate(R.layout.activity_apple_item, parent, false);

            // 创建ViewHolder并缓存视图引用
            viewHolder = new ViewHolder();
            viewHolder.appleNameTv = convertView.findViewById(R.id.tv_appleName);
            viewHolder.oriPrizeTv = convertView.findViewById(R.id.tv_oriPrize);
            viewHolder.nowPrizeTv =convertView.findViewById(R.id.tv_nowPrize);
            convertView.setTag(viewHolder);
        } else {
            // 复用旧的视图，并获取ViewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AppleInfo appleInfo = appleInfoList.get(position);
        viewHolder.appleNameTv.setText(appleInfo.getAppleName());
        viewHolder.oriPrizeTv.setText(appleInfo.getOriPrize()+"元");
        viewHolder.nowPrizeTv.setText(appleInfo.getNowPrize()+"元");
        return convertView;
    }


}
