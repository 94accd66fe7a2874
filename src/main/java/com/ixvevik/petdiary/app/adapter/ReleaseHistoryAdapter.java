/*
 * Lists a user's past releases, each row showing the release time with its image cleared. Rows are
 * recycled through a ViewHolder kept in the view's tag, and the model list is held by reference,
 * so edits the caller makes appear on the next redraw.
 */
package com.ixvevik.petdiary.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.model.ReleaseItemModel;

import java.util.ArrayList;

public class ReleaseHistoryAdapter extends BaseAdapter{

	private Context mContext = null;
	
	/**
	 * Must not be null, because getCount reads its size directly.
	 */
	private ArrayList<ReleaseItemModel> mLists = null;
	
	public ReleaseHistoryAdapter(Context context, ArrayList<ReleaseItemModel> item) {
		mContext = context;
		mLists = item;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end skips binding and returns convertView as it was passed in.
		if (!mLists.isEmpty() && mLists.size() > position){
			ReleaseItemModel currentItem = mLists.get(position);
			
			final ViewHolder holder;
			
			if (convertView == null){
				//第一次建立View的时候
				convertView = View.inflate(mContext, R.layout.release_history_item_layout, null);
				holder = new ViewHolder();
				holder.release_time = (TextView)convertView.findViewById(R.id.release_time_textView);
				holder.image_view = (ImageView)convertView.findViewById(R.id.face_image_view);
				convertView.setTag(holder);
			}
			else{
				// A recycled row brings its holder back through the tag, so the views need not be
				// searched again.
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.release_time.setText(currentItem.getRelease_time());
			// The image is cleared on every bind and nothing loads a picture here, so a recycled
			// row never keeps an earlier entry's image.
			holder.image_view.setImageBitmap(null);
		}
		
		return convertView;
	}

	private class ViewHolder{
		TextView release_time;
		ImageView image_view;
	}
}
