/*
 * Binds recognition results to rows showing a name, a similarity percentage, a description, an
 * optional calorie line and an image. Rows are recycled through a ViewHolder stored in the view's
 * tag, so every field is rewritten on each bind. That includes the calorie layout's visibility and
 * the image.
 */
package com.ixvevik.petdiary.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.model.CommonResultModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecognResultAdapter extends BaseAdapter{

	private String TAG = "RecognResultAdapter";
	
	private Context mContext = null;
	
	/**
	 * Held by reference rather than copied, and it must not be null, because getCount reads its
	 * size.
	 */
	private ArrayList<CommonResultModel> resultModelsLists = null;
	
	public RecognResultAdapter(Context context, ArrayList<CommonResultModel> items){
		mContext = context;
		resultModelsLists = items;
	}
	
	@Override
	public int getCount() {
		return resultModelsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return resultModelsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no range check here, so the position must be below the list's size or get
		// throws.
		CommonResultModel currentItem = resultModelsLists.get(position);
		ViewHolder holder;
		if (convertView == null){
			convertView = View.inflate(mContext, R.layout.result_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.name_TextView);
			holder.similar = (TextView)convertView.findViewById(R.id.similar_TextView);
			holder.description = (TextView)convertView.findViewById(R.id.description_TextView);
			holder.calorie = (TextView)convertView.findViewById(R.id.calorie_TextView);
			holder.calorieLayout = (RelativeLayout)convertView.findViewById(R.id.calorie_layout);
			holder.imageImageView = (ImageView)convertView.findViewById(R.id.image_ImageView);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.name.setText(currentItem.getName());
		// The score string must be one Float.parseFloat accepts. It is treated as a fraction, so
		// "0.5" is shown as "50.0%".
		float temScore = Float.parseFloat(currentItem.getSimilar_score());
		Log.i(TAG, "score is "+temScore);
		holder.similar.setText(temScore*100+"%");
		holder.description.setText(currentItem.getDescription());
		// An empty calorie hides the whole calorie layout. Setting VISIBLE in the other branch
		// restores it on a recycled row that hid it earlier. A calorie of "52" is shown as
		// "52/100g".
		if (TextUtils.isEmpty(currentItem.getCalorie())){
			holder.calorieLayout.setVisibility(View.GONE);
		}
		else{
			holder.calorie.setText(currentItem.getCalorie()+"/100g");
			holder.calorieLayout.setVisibility(View.VISIBLE);
		}
		
		if (!TextUtils.isEmpty(currentItem.getImage_url())){
			// resize(350, 200) decodes the picture at a fixed pixel size whatever the ImageView's
			// dimensions are.
			Picasso.with(mContext)
			.load(currentItem.getImage_url())
			.placeholder(mContext.getResources().getDrawable(R.drawable.app_ad_background))
			.resize(350, 200)
			.into(holder.imageImageView);
		}
		else{
			// With no URL a pending load is cancelled and the placeholder is set directly, so a
			// recycled row drops the previous picture.
			Picasso.with(mContext).cancelRequest(holder.imageImageView);
			holder.imageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_ad_background));
		}
		
		return convertView;
	}
	
	/**
	 * The holder keeps the calorie container as well as its text, so the whole line can be hidden
	 * together.
	 */
	private class ViewHolder{
		TextView name;
		TextView similar;
		TextView description;
		TextView calorie;
		RelativeLayout calorieLayout;
		ImageView imageImageView;
	}

}
