/*
 * Shows the title and alert text of a push notification, both taken from the extras of the
 * launching intent. The back icon closes the screen; the button opens a fixed web address in
 * whatever app handles a view intent, then closes this screen.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixvevik.petdiary.app.R;

public class JPushMsgDetailActivity extends Activity implements View.OnClickListener{
    
    private static final String TAG = "JPushMsgDetailActivity";
    private ImageView mBackImageView = null;
    private TextView mMessageTitleTextView = null;
    private TextView mMessageContentTextView = null;
    private Button mGoToKnowItButton = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jpush_detail);
        initView();
        initData();
    }
    
    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mMessageTitleTextView = (TextView) findViewById(R.id.message_title_textView);
        mMessageContentTextView = (TextView) findViewById(R.id.message_content_textView);
        mGoToKnowItButton = (Button) findViewById(R.id.know_it_button);
        mGoToKnowItButton.setOnClickListener(this);
    }
    
    private void initData() {
        if (getIntent() != null) {
            // With no extras, both text views keep their layout defaults.
            Bundle mMessgeBundle = getIntent().getExtras();
            if (mMessgeBundle != null) {
                // Each field is read by its push library key; a key absent from the bundle yields
                // null.
                String title = mMessgeBundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                Log.i(TAG, "PUSH GET title is " + title);
                mMessageTitleTextView.setText(title);
                String message = mMessgeBundle.getString(JPushInterface.EXTRA_ALERT);
                Log.i(TAG, "PUSH GET message is " + message);
                mMessageContentTextView.setText(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                this.finish();
                break;
            case R.id.know_it_button:
                // This is an implicit view intent, so the system chooses the receiving app;
                // finish() right after it removes this screen from the back stack.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("http://shouji.baidu.com/software/22979916.html");
                intent.setData(uri);
                startActivity(intent);
                this.finish();
                break;
            default:
                break;
        }
        
    }

}
