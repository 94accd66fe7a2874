/*
 * Builds a BaseDialog that shows an HTML message with up to two buttons, a gray cancel button
 * placed before a bright confirm button, and shows it unless the Activity is finishing. The dialog
 * is returned either way, unshown in that case.
 */
package com.ixvevik.petdiary.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixvevik.petdiary.app.R;

public class MessageDialog {
	public static BaseDialog show(Activity activity, String message, View.OnClickListener cancel, View.OnClickListener ok){
		// Uses the default cancel and confirm string resources.
		return show(activity, message, cancel, R.string.button_cancel, ok, R.string.button_sure);
	}
	
	public static BaseDialog show(Context context, String message, final View.OnClickListener cancel, int cancelText, final View.OnClickListener ok, int oktext){
		BaseDialog dialog = new BaseDialog(context);
		// The context must be an Activity or this cast throws. Button clicks only forward to the
		// listeners; closing the dialog is up to them.
		Activity activity=(Activity) context;
		if(!activity.isFinishing()){
			if (cancel != null){
				dialog.button(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel.onClick(v);
					}
				}, cancelText, R.layout.dialog_btn_gray);
			}
			if (ok != null){
				dialog.button(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ok.onClick(v);
					}
				}, oktext, R.layout.dialog_btn_bright);
			}
			// With both listeners null no buttons are added and the foot stays as the template
			// leaves it.
			if (ok != null || cancel != null){
				dialog.buildButtons();
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.message(message);
			dialog.show();
		}
		return dialog;
	}
}
