/*
 * Lets the banner widget load its slides through Picasso. Each path is converted to a string and,
 * when that string is not empty, loaded with the app background as placeholder. An empty path
 * leaves the ImageView unchanged.
 */
package com.ixvevik.petdiary.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvevik.petdiary.app.R;
import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class PicassoImageLoader extends ImageLoader{

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
        //Picasso 加载图片简单用法
		if (!TextUtils.isEmpty(path.toString()))
			Picasso.with(context).load(path.toString()).placeholder(context.getResources().getDrawable(R.drawable.icon_app_bg)).into(imageView);
	}
}
