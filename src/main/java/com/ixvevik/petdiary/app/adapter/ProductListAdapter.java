/*
 * Binds a list of products to rows that show an image and a name. Rows are recycled through a
 * ViewHolder kept in the view's tag. Picasso loads each product's image URL with the shopping
 * background as placeholder, and a product with no URL gets an empty image instead.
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
import com.ixvevik.petdiary.app.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter{

	private Context mContext = null;
	/**
	 * Shared with the caller rather than copied, and it must not be null, since getCount reads its
	 * size.
	 */
	private ArrayList<Product> mProductLists = null;
	
	public ProductListAdapter(Context context, ArrayList<Product> item){
		mContext = context;
		mProductLists = item;
	}
	
	
	
	@Override
	public int getCount() {
		return mProductLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end skips binding and returns convertView as it was given.
		if (!mProductLists.isEmpty() && mProductLists.size()>position){
			Product currentItem = mProductLists.get(position);
			final ViewHolder holder;
			// The two child views are found once when a row is inflated; later binds read them
			// back from the tag.
			if (convertView == null){
				convertView = View.inflate(mContext, R.layout.product_list_item_layout, null);
				holder = new ViewHolder();
				holder.url_imageView = (ImageView)convertView.findViewById(R.id.url_imageView);
				holder.name_textView = (TextView)convertView.findViewById(R.id.name_textView);

				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if (!TextUtils.isEmpty(currentItem.getProduct_image_url())) {
				
				String pathM = currentItem.getProduct_image_url();
				if (!TextUtils.isEmpty(pathM)) {
					// The placeholder is passed as a resource id here, and Picasso resolves it
					// when the request runs.
					Picasso.with(mContext)
					.load(currentItem.getProduct_image_url())
					.placeholder(R.drawable.shopping_bg)
					.into(holder.url_imageView);					
				}
			}
			else{
				// Cancelling a pending load and clearing the bitmap keep a recycled row from showing
				// the previous product's image when this product has no URL.
				Picasso.with(mContext).cancelRequest(holder.url_imageView);
				holder.url_imageView.setImageBitmap(null);
			}
			// The name is set on every bind, so a recycled row always shows the current product's
			// name.
			holder.name_textView.setText(currentItem.getProduct_name());
		}
		return convertView;
	}

	private class ViewHolder{
		ImageView url_imageView;
		TextView name_textView;

	}
}
