/*
 * Shows a lucky wheel. Each tap on the start button calls luckyStart(4) on the LuckyPanView and
 * posts luckyEnd to run five seconds later.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.view.LuckyPanView;

public class LuckyActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LuckyActivity";

    private LuckyPanView mLuckyPanView = null;
    private Button mStartBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_lucky);

        initView();
        initData();
    }

    private void initView() {
        mLuckyPanView = (LuckyPanView) findViewById(R.id.id_luckypan);
        mStartBtn = (Button) findViewById(R.id.start_button);
        mStartBtn.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_button:
                // The wheel keeps spinning until the posted luckyEnd runs; nothing else in this
                // activity stops it.
                mLuckyPanView.luckyStart(4);
                // Each tap creates its own Handler and posts its own stop, so two quick taps give
                // two luckyEnd calls, each five seconds after its tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLuckyPanView.luckyEnd();
                    }
                }, 5 * 1000);//设置5秒后停止转盘运动
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
