/*
 * Builds a dialog from one inflated template with a head (title), body and foot (buttons) region,
 * which callers fill through chained calls. The constructors inflate the template and find the
 * regions at once, but the template becomes the window content only in onCreate, so content can be
 * added before show(). Buttons are queued by button() and attached to the foot only by
 * buildButtons(), which puts a 1-pixel divider between neighbours.
 */
package com.ixvevik.petdiary.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此基类仅用于显示各种对话框的view布局。
 */
public class BaseDialog extends Dialog {
	
	/**
	 * Used for every inflation and for loading resources in the builder methods.
	 */
	private final Context mContext;
	
	private View mRoot;
	private View mHead;
	private LinearLayout mFoot;
	private FrameLayout mBody;
	private TextView mTextView;
	
	/**
	 * Buttons queued by button(); none of them is in the foot until buildButtons() runs.
	 */
	private final List<Button> mButtons = new ArrayList<>();

	public BaseDialog(Context context) {
		super(context, R.style.MessageDialog);
		mContext = context;
		initView();
	}

	public BaseDialog(Context context,int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}

	private void initView(){
		// Inflated without a parent, so the root's own layout params are dropped; onCreate
		// supplies match-parent width and wrap-content height instead.
		mRoot = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);
		mHead = mRoot.findViewById(R.id.ll_dialog_head);
		mTextView = (TextView) mRoot.findViewById(R.id.dialog_title);
		mFoot = (LinearLayout) mRoot.findViewById(R.id.ll_dialog_foot);
		mBody = (FrameLayout) mRoot.findViewById(R.id.ll_dialog_body);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public BaseDialog title(int title){
		// A title id of 0 hides the whole head region rather than showing an empty title.
		if (title != 0){
			mTextView.setText(title);
			mHead.setVisibility(View.VISIBLE);
		}
		else{
			mHead.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 标题左边的图标
	 */
	public BaseDialog titleIcon(int left) {
		// An id of 0 clears any left icon set by an earlier call.
		if (left == 0) {
			mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		else {
			Drawable leftD = mContext.getResources().getDrawable(left);
			mTextView.setCompoundDrawablesWithIntrinsicBounds(leftD, null, null, null);
		}
		return this;
	}

	/**
	 * 标题右边的图标
	 */
	public BaseDialog titleRightIcon(int right, View.OnClickListener onclick) {
		return this;
	}

	public Button button(View.OnClickListener clickListener, int text, int layout){
		// Inflated against the foot only to read layout params (attach is false); the button joins
		// the foot later in buildButtons(), and is returned so callers can adjust it first.
		Button button = (Button) LayoutInflater.from(mContext).inflate(layout, mFoot, false);
		button.setText(text);
		button.setOnClickListener(clickListener);
		mButtons.add(button);
		return button;
	}

	public BaseDialog buildButtons(){
		// With three queued buttons this adds button, divider, button, divider, button: a divider
		// follows each button but the last. With none queued the foot keeps its template
		// visibility.
		if (mButtons != null && mButtons.size() > 0){
			mFoot.setVisibility(View.VISIBLE);
			for (int i = 0; i < mButtons.size(); i++) {
				Button button = mButtons.get(i);
				addButton(mFoot, button);
				if (i < mButtons.size() - 1){
					addBlankView(mFoot);
				}
			}
		}
		return this;
	}

	private void addButton(LinearLayout parent, Button button){
		// 未设置布局参数的按钮按权重平分宽度
		if (button.getLayoutParams() == null){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			parent.addView(button, lp);
		}
		else{
			// Keeps the params the button already carries, such as those read from its layout file
			// when button() inflated it against the foot.
			parent.addView(button);
		}
	}

	private void addBlankView(LinearLayout parent){
		// 添加空白分割线
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 0 keeps the divider at exactly 1 pixel while weighted buttons share the rest of
		// the width.
		lp.weight = 0;
		View v = new View(mContext);
		v.setBackgroundColor(0xFFD7D7D7);
		parent.addView(v, lp);
	}

	/**
	 * htmlMessage must not be null, since toString() is called on it; its text is parsed as HTML.
	 * Each call adds another message layout, so two calls stack two messages in the body.
	 */
	public void message(CharSequence htmlMessage){
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, mBody, false);
		TextView text = (TextView) layout.findViewById(R.id.message);
		text.setText(Html.fromHtml(htmlMessage.toString()));
		mBody.addView(layout);
	}

	public void view(View view){
		// Adds to the body without removing earlier content.
		mBody.addView(view);
	}

	public static LinearLayout.LayoutParams getButtonLayoutParams(int width, int height){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		return lp;
	}
}
