/*
 * Shows the images a user has picked from the gallery as a list of square thumbnails. Each
 * MediaBean's original path is loaded from local storage by Picasso, and a missing path shows the
 * husky background instead. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.ixvevik.petdiary.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.ixvevik.petdiary.app.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReleaseDiaryListAdapter extends BaseAdapter{

	private String TAG = "ReleaseDiaryListAdapter";
	
	private Context mContext = null;
	
	/**
	 * Items come from the gallery picker library, and the list is kept by reference, not copied.
	 */
	private List<MediaBean> mLists = null;
	
	public ReleaseDiaryListAdapter(Context context, List<MediaBean> item){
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
		// A position past the end skips binding and returns convertView unchanged.
		if (!mLists.isEmpty()  && mLists.size()>position) {
			MediaBean currentItem = mLists.get(position);
			ViewHolder holder;
			if (convertView == null){
				convertView = View.inflate(mContext, R.layout.view_release_image, null);
				holder = new ViewHolder();
				holder.image_iv = (ImageView)convertView.findViewById(R.id.show_imageView);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			String path = currentItem.getOriginalPath();
			if (!TextUtils.isEmpty(path)) {
				// resize(300, 300) gives Picasso the target size that centerCrop needs. The image
				// is scaled to fill the square and the overflow is cropped.
				Picasso.with(mContext)
				.load("file://"+path)
				.placeholder(mContext.getResources().getDrawable(R.drawable.icon_hashiqi_app_bg))
				.resize(300, 300)
				.centerCrop()
				.into(holder.image_iv);
			}
			else{
				holder.image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hashiqi_app_bg));
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		ImageView image_iv;
	}

}
