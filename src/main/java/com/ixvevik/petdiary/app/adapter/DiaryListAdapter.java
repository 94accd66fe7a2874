/*
 * Adapts a list of diary entries into list rows, one diary_item_layout per entry. The list is held
 * by reference, so changes the caller makes to it show up on the next getCount and getView.
 * getView reuses a recycled row through a ViewHolder stored as the view's tag, fills the text
 * fields and works out the pet's age in days. It then hands the first image URL to Picasso, or
 * shows the app background when there is none.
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

public class DiaryListAdapter extends BaseAdapter{

	private String TAG = "DiaryListAdapter";
	
	private Context mContext = null;
	
	/**
	 * Shared with the caller rather than copied; it must not be null, since getCount reads its
	 * size directly.
	 */
	private ArrayList<DiaryItemModel> mDiaryItemModelLists = null;
	
	public DiaryListAdapter(Context context, ArrayList<DiaryItemModel> item) {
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
		// The position doubles as the id, so an entry's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end skips binding, and convertView is returned as it was passed in.
		if (!mDiaryItemModelLists.isEmpty() && mDiaryItemModelLists.size()>position){
			DiaryItemModel currentItem = mDiaryItemModelLists.get(position);
			final ViewHolder holder;			
			// Child views are looked up once per inflated row and kept in the tag, so a recycled
			// row is rebound without further findViewById calls.
			if (convertView == null){
				convertView = View.inflate(mContext, R.layout.diary_item_layout, null);
				holder = new ViewHolder();
				holder.release_time_tv = (TextView)convertView.findViewById(R.id.release_time_TextView);
				holder.pet_name_tv = (TextView)convertView.findViewById(R.id.pet_name_TextView);
				holder.pet_age_tv = (TextView)convertView.findViewById(R.id.pet_age_TextView);
				holder.release_title_tv = (TextView)convertView.findViewById(R.id.title_TextView);
				holder.release_address_tv = (TextView)convertView.findViewById(R.id.position_TextView);
				holder.main_image_iv = (ImageView)convertView.findViewById(R.id.main_imageview);
				
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.release_time_tv.setText(currentItem.getRelease_time());
			holder.pet_name_tv.setText(currentItem.getPet_name());
			
			// The release time must be in year-month-day form, and the birthday is read as a
			// decimal count of milliseconds. The difference is floored to whole days: a gap of
			// 864,000,000 ms gives 864000000/1000/3600/24 = 10, shown as 10 with the day suffix.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				long current_time = sdf.parse(currentItem.getRelease_time()).getTime();
				long birthday_time = Long.valueOf(currentItem.getPet_birhtday());
				int pet_age = (int)((current_time - birthday_time) / 1000 / 3600 /24);
				holder.pet_age_tv.setText(pet_age+"天");
			} catch (ParseException | NumberFormatException e) {
				// A release time or birthday that cannot be read leaves the age empty, so a
				// recycled row does not keep the previous entry's age.
				holder.pet_age_tv.setText("");
				e.printStackTrace();
			}
			
			holder.release_title_tv.setText(currentItem.getRelease_title());
			holder.release_address_tv.setText(currentItem.getPosition());
			// The field holds semicolon-separated URLs and only the first is loaded, so
			// "a.jpg;b.jpg" loads a.jpg. fit() scales the image to the ImageView's measured size.
			String urlString = currentItem.getPet_image_urls();
			
			if (!TextUtils.isEmpty(urlString)) {
				List<String> fixedLenthList = Arrays.asList(urlString.split(";"));
				ArrayList<String> urlsImageList = new ArrayList<String>(fixedLenthList);
				// A string made only of separators, such as ";", splits into an empty array and
				// takes the else branch.
				if (urlsImageList.size()>0) {
					Picasso.with(mContext)
					.load(urlsImageList.get(0))
					.placeholder(mContext.getResources().getDrawable(R.drawable.icon_app_bg))
					.fit()
					.into(holder.main_image_iv);
				}
				else {
					// Cancelling before setting the placeholder keeps a load started for this
					// recycled ImageView from arriving later and covering it.
					Picasso.with(mContext).cancelRequest(holder.main_image_iv);
					holder.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
				}
			}
			else {
				Picasso.with(mContext).cancelRequest(holder.main_image_iv);
				holder.main_image_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app_bg));
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView release_time_tv;
		TextView pet_name_tv;
		TextView pet_age_tv;
		TextView release_title_tv;
		TextView release_address_tv;
		ImageView main_image_iv;	
	}

}
