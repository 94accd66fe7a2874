/*
 * Feeds a list widget with reply rows: each ReplyItemModel in the supplied list becomes one
 * inflated reply_item_layout row showing a user name, a message and a time. The adapter keeps a
 * reference to the caller's ArrayList and does not copy it, so after changing that list the caller
 * must call notifyDataSetChanged for the rows to refresh. Rows are recycled through a ViewHolder
 * stored in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.ixvevik.petdiary.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.model.ReplyItemModel;

import java.util.ArrayList;

public class ReplyListAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<ReplyItemModel> mLists = null;

    public ReplyListAdapter(Context context, ArrayList<ReplyItemModel> lists) {
        this.mContext = context;
        this.mLists = lists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever items are inserted or removed and are not
        // stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mLists.isEmpty() && mLists.size() > position){
            ReplyItemModel replyItemModel = mLists.get(position);
            ViewHolder holder = null;
            if (convertView == null){
                // A new row is inflated without a parent, and its three TextViews are looked up
                // once and cached on the view's tag for later reuse.
                convertView = View.inflate(mContext, R.layout.reply_item_layout,null);
                holder = new ViewHolder();
                holder.reply_username = convertView.findViewById(R.id.name_textView);
                holder.reply_message = convertView.findViewById(R.id.message_textView);
                holder.reply_time = convertView.findViewById(R.id.time_textView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // A null or empty user name falls back to the fixed anonymous label. Every branch sets
            // all three texts, so a recycled row never keeps the previous reply's values.
            if (TextUtils.isEmpty(replyItemModel.getReply_username())){
                holder.reply_username.setText("匿名用户");
            }else{
                holder.reply_username.setText(replyItemModel.getReply_username());
            }
            holder.reply_message.setText(replyItemModel.getReply_message());
            holder.reply_time.setText(replyItemModel.getReply_time());
        }
        return convertView;
    }

    private class ViewHolder{
        TextView reply_username;
        TextView reply_message;
        TextView reply_time;
    }
}
