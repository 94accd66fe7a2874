/*
 * Builds the discovery feed's rows and chooses one of four layouts for each entry from its
 * discovery type. Each of the four typed cases inflates a fresh layout and fills it through a
 * holder used only for that call, so a view from one type's layout is never rebound as another
 * type. Diary rows compute the pet's age in days the same way DiaryListAdapter does. Find-pet and
 * walk-dog rows add labelled fields. Every type except experience loads the first of the
 * semicolon-separated image URLs with Picasso.
 */
package com.ixvevik.petdiary.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.model.DiaryItemModel;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoveryListAdapter extends BaseAdapter{

	private String TAG = "DiscoveryListAdapter";
	
	private Context mContext = null;
	
	/**
	 * Held by reference rather than copied, and it must not be null, because getCount reads its
	 * size directly.
	 */
	private ArrayList<DiaryItemModel> mDiaryItemModelLists = null;
	
	public DiscoveryListAdapter(Context context, ArrayList<DiaryItemModel> item) {
		mContext  = context;
		mDiaryItemModelLists = item;
	}
	
	@Override
	public int getCount() {
		return mDiaryItemModelLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mDiaryItemModelLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end skips binding and returns convertView unchanged, which may be
		// null.
		if (!mDiaryItemModelLists.isEmpty() && mDiaryItemModelLists.size()>position){
			DiaryItemModel currentItem = mDiaryItemModelLists.get(position);
			// A type outside 0 to 3 matches no case and leaves convertView as it was passed in.
			int type = currentItem.getDiscovery_type();
			// 0: diary, 1: experience, 2: find pet, 3: walk dog
			switch (type) {
			case 0:
				// Inflating on every call, even when convertView is not null, drops the old row
				// instead of adapting it to a possibly different layout.
				convertView = View.inflate(mContext, R.layout.discovery_type_diary_layout, null);
				
				// The holder only gathers views for this call. It is never set as a tag, so
				// nothing reads it later.
				ViewHolderType0 holder0 = new ViewHolderType0();
				holder0.release_user_tv = (TextView)convertView.findViewById(R.id.release_name_textView);
				holder0.release_time_tv = (TextView)convertView.findViewById(R.id.release_time_TextView);
				holder0.pet_name_tv = (TextView)convertView.findViewById(R.id.pet_name_TextView);
				holder0.pet_age_tv = (TextView)convertView.findViewById(R.id.pet_age_TextView);
				holder0.release_title_tv = (TextView)convertView.findViewById(R.id.title_TextView);
				holder0.release_address_tv = (TextView)convertView.findViewById(R.id.position_TextView);
				holder0.main_image_iv = (ImageView)convertView.findViewById(R.id.main_imageview);

				// Diary rows show the publisher's user name above the same fields that
				// DiaryListAdapter shows.
				holder0.release_user_tv.setText(currentItem.getUser_name());
				holder0.release_time_tv.setText(currentItem.getRelease_time());
				holder0.pet_name_tv.setText(currentItem.getPet_name());
				// The release date is parsed as year-month-day and the birthday is taken as
				// milliseconds. The difference is divided down to whole days, so a 2,592,000,000
				// ms gap shows 30.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					long current_time = sdf.parse(currentItem.getRelease_time()).getTime();
					long birthday_time = Long.valueOf(currentItem.getPet_birhtday());
					int pet_age = (int)((current_time - birthday_time) / 1000 / 3600 /24);
					holder0.pet_age_tv.setText(pet_age+"天");
				} catch (ParseException | NumberFormatException e) {
					// When the date or birthday cannot be read the age field keeps the layout's
					// default text.
					e.printStackTrace();
				}
				
				holder0.release_title_tv.setText(currentItem.getRelease_title());
				holder0.release_address_tv.setText(currentItem.getPosition());
				// Only the first URL is used. A null or empty string, or one made only of
				// semicolons, falls through to the placeholder.
				String urlString = currentItem.getPet_image_urls();
				
				if (!TextUtils.isEmpty(urlString)) {
					List<String> fixedLenthList = Arrays.asList(urlString.split(";"));
					ArrayList<String> urlsImageList = new ArrayList<String>(fixedLenthList);
					if (urlsImageList.size()>0) {
						Picasso.with(mContext)
						.load(urlsImageList.get(0))
						.placeholder(mContext.getResources().getDrawable(R.drawable.icon_app_bg))
						.fit()
						.into(holder0.main_image_iv);
					}
					else {
						// No cancelRequest is needed because the ImageView comes from a fresh
						// inflate with no load pending on it.
						holder0.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
					}
				}
				else {
					holder0.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
				}
				break;
			// Experience rows carry text only: user, release time, title and the experience body,
			// with no image.
			case 1:  
				convertView = View.inflate(mContext, R.layout.discovery_type_experience_layout, null);
				
				ViewHolderType1 holder1 = new ViewHolderType1();
				holder1.release_user_tv = (TextView)convertView.findViewById(R.id.release_name_textView);
				holder1.release_time_tv = (TextView)convertView.findViewById(R.id.release_time_TextView);
				holder1.release_title_tv = (TextView)convertView.findViewById(R.id.title_TextView);
				holder1.experience_tv = (TextView)convertView.findViewById(R.id.experience_TextView);
				
				holder1.release_user_tv.setText(currentItem.getUser_name());
				holder1.release_time_tv.setText(currentItem.getRelease_time());
				holder1.release_title_tv.setText(currentItem.getRelease_title());
				holder1.experience_tv.setText(currentItem.getRelease_experience_content());
				
				break;
			case 2:
				// Find-pet rows put a fixed label before each value. The age field shows the
				// stored birthday string as it is, with no day calculation.
				convertView = View.inflate(mContext, R.layout.discovery_type_find_pet_layout, null);
				
				ViewHolderType2 holder2 = new ViewHolderType2();
				holder2.release_user_tv = (TextView)convertView.findViewById(R.id.release_name_textView);
				holder2.miss_describe_tv = (TextView)convertView.findViewById(R.id.miss_describe_TextView);
				holder2.miss_time_tv = (TextView)convertView.findViewById(R.id.miss_time_TextView);
				holder2.pet_name_tv = (TextView)convertView.findViewById(R.id.pet_name_TextView);
				holder2.pet_age_tv = (TextView)convertView.findViewById(R.id.pet_age_TextView);
				holder2.miss_address_tv = (TextView)convertView.findViewById(R.id.miss_address_TextView);
				holder2.release_time_tv = (TextView)convertView.findViewById(R.id.release_time_TextView);
				holder2.main_image_iv = (ImageView)convertView.findViewById(R.id.main_imageview);
				
				holder2.release_user_tv.setText(currentItem.getUser_name());
				holder2.miss_describe_tv.setText(currentItem.getMiss_pet_describe());
				holder2.miss_time_tv.setText("丢失时间："+currentItem.getMiss_pet_time());
				holder2.pet_name_tv.setText("名字："+currentItem.getPet_name());
				holder2.pet_age_tv.setText("年龄："+currentItem.getPet_birhtday());
				holder2.miss_address_tv.setText("丢失地点："+currentItem.getMiss_pet_address());
				holder2.release_time_tv.setText(currentItem.getRelease_time());
				
				// The image uses the same first-URL rule and placeholder fallback as the diary
				// case.
				String urlString2 = currentItem.getPet_image_urls();
				
				if (!TextUtils.isEmpty(urlString2)) {
					List<String> fixedLenthList = Arrays.asList(urlString2.split(";"));
					ArrayList<String> urlsImageList = new ArrayList<String>(fixedLenthList);
					if (urlsImageList.size()>0) {
						Picasso.with(mContext)
						.load(urlsImageList.get(0))
						.placeholder(mContext.getResources().getDrawable(R.drawable.icon_app_bg))
						.fit()
						.into(holder2.main_image_iv);
					}
					else {
						holder2.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
					}
				}
				else {
					holder2.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
				}
				break;
			// Walk-dog rows show a time period and a place, each after a fixed label, together
			// with the title, user and release time.
			case 3:
				convertView = View.inflate(mContext, R.layout.discovery_type_walk_dog_layout, null);
				
				ViewHolderType3 holder3 = new ViewHolderType3();
				holder3.release_user_tv = (TextView)convertView.findViewById(R.id.release_name_textView);
				holder3.release_title_tv = (TextView)convertView.findViewById(R.id.release_title_TextView);
				holder3.walk_time_tv = (TextView)convertView.findViewById(R.id.walk_time_TextView);
				holder3.walk_address_tv = (TextView)convertView.findViewById(R.id.walk_address_TextView);
				holder3.release_time_tv = (TextView)convertView.findViewById(R.id.release_time_TextView);
				holder3.main_image_iv = (ImageView)convertView.findViewById(R.id.main_imageview);
				
				holder3.release_user_tv.setText(currentItem.getUser_name());
				holder3.release_title_tv.setText(currentItem.getRelease_title());
				holder3.walk_time_tv.setText("遛狗时间段："+currentItem.getWalk_dog_time());
				holder3.walk_address_tv.setText("遛狗地点："+currentItem.getWalk_dog_address());
				holder3.release_time_tv.setText(currentItem.getRelease_time());
				
				// The image again uses the first URL only and falls back to the app background.
				String urlString3 = currentItem.getPet_image_urls();
				
				if (!TextUtils.isEmpty(urlString3)) {
					List<String> fixedLenthList = Arrays.asList(urlString3.split(";"));
					ArrayList<String> urlsImageList = new ArrayList<String>(fixedLenthList);
					if (urlsImageList.size()>0) {
						Picasso.with(mContext)
						.load(urlsImageList.get(0))
						.placeholder(mContext.getResources().getDrawable(R.drawable.icon_app_bg))
						.fit()
						.into(holder3.main_image_iv);
					}
					else {
						holder3.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
					}
				}
				else {
					holder3.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
				}
				break;
				
			}
		}
		return convertView;
	}
	
	/**
	 * These fields match the views that case 0 looks up in the diary layout.
	 */
	private class ViewHolderType0{
		TextView release_user_tv;
		TextView release_time_tv;
		TextView pet_name_tv;
		TextView pet_age_tv;
		TextView release_title_tv;
		TextView release_address_tv;
		ImageView main_image_iv;	
	}
	
	/**
	 * The experience layout has no image view, so this holder has no ImageView field.
	 */
	private class ViewHolderType1{
		TextView release_user_tv;
		TextView release_time_tv;
		TextView release_title_tv;
		TextView experience_tv;
	}
	
	/**
	 * These fields match the views that case 2 looks up in the find-pet layout.
	 */
	private class ViewHolderType2{

		TextView release_user_tv;
		TextView miss_describe_tv;
		TextView miss_time_tv;
		TextView pet_name_tv;
		TextView pet_age_tv;
		TextView miss_address_tv;
		TextView release_time_tv;
		ImageView main_image_iv;
	}
	
	/**
	 * These fields match the views that case 3 looks up in the walk-dog layout.
	 */
	private class ViewHolderType3{

		TextView release_user_tv;
		TextView release_title_tv;
		TextView walk_time_tv;
		TextView walk_address_tv;
		TextView release_time_tv;
		ImageView main_image_iv;
	}


}
