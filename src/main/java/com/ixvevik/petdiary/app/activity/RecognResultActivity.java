/*
 * Shows a pet recognition result in one of two ways, chosen in initData. When the intent carries a
 * result JSON string, showResult parses it into CommonResultModel items and lists them, hiding the
 * image view and the next button. Otherwise getData queries Bmob for PetImage and PetVoice rows of
 * the given type, shows one random image and loops one random sound. The next button repeats that
 * query. MyHandler shows and hides the progress dialog for the image query, and the MediaPlayer
 * field is released by the next button and by onDestroy. Each onResume may also offer a reward
 * dialog.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.adapter.RecognResultAdapter;
import com.ixvevik.petdiary.app.bmob.PetImage;
import com.ixvevik.petdiary.app.bmob.PetVoice;
import com.ixvevik.petdiary.app.dialog.BaseDialog;
import com.ixvevik.petdiary.app.dialog.MessageDialog;
import com.ixvevik.petdiary.app.model.CommonResultModel;
import com.ixvevik.petdiary.app.tools.AlipayUtil;
import com.ixvevik.petdiary.app.tools.LoadProgress;
import com.ixvevik.petdiary.app.tools.Tools;
import com.ixvevik.petdiary.app.view.PinchImageView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 宠物识别结果界面
 */
public class RecognResultActivity extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener{
    private final static String TAG = "RecognResultActivity";
    private ImageView mBackImageView = null;
    /**
     * Read from the intent in initData, defaulting to 0. It is used as the Type filter of both
     * Bmob queries.
     */
    private int mPetType = 0;//宠物类型
    private TextView mNextImageTextView = null;
    private PinchImageView mMatchPetPinchImageView = null;
    /**
     * Holds at most one player at a time. It is created in the voice query callback, started in
     * onPrepared, and stopped and released by the next button or onDestroy.
     */
    private MediaPlayer mMediaPlayer = null;
    private Dialog mLoadProgressDialog = null;
    /**
     * Receives arg1 1000 to show the progress dialog and 1001 to dismiss it.
     */
    private MyHandler mMyHandler = null;
    private BaseDialog mAwardDialog =null;
    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recogn_result);
        initView();
        initData();
        if(Tools.isShowAd()){
            addAd();
        }
    }

    private void initView() {
        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mNextImageTextView = (TextView)findViewById(R.id.next_image_tv);
        mNextImageTextView.setOnClickListener(this);
        mMatchPetPinchImageView = (PinchImageView) findViewById(R.id.match_pet_iv);
    }

    private void initData() {
        String result = null;
        int resultType = 0;
        // Without extras, the type stays 0 and result stays null, so the screen falls back to
        // getData.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            mPetType = getIntent().getExtras().getInt("PREFERENCES_GLOBAL_PET_TYE", 0);
            //拍照识别的结果
            result = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT");
            resultType = getIntent().getExtras().getInt("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 0);
        }
        // The dialog and handler are created before either branch, since getData posts to the
        // handler at once.
        mLoadProgressDialog = LoadProgress.createDialog(this,getString(R.string.matching));
        mMyHandler = new MyHandler();
        if(result != null){
            showResult(result, resultType);
        }else {
            getData();
        }
    }

    /**
     * 显示识别结果：菜品的相似度在probability中，动物和植物的在score中
     */
    private void showResult(String result, int resultType) {
        ArrayList<CommonResultModel> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(result).optJSONArray("result");
            // A missing result array gives null, so the loop runs zero times and the list is
            // empty. A parse error stops the loop, and the items already read are still shown.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CommonResultModel model = new CommonResultModel();
                model.setName(item.optString("name"));
                // resultType picks the key. For example, with resultType 1 and an item holding
                // name a and probability 0.8, the similarity is 0.8. Any other type reads score,
                // and a missing key gives 0.
                model.setSimilar_score(item.optString(resultType == 1 ? "probability" : "score", "0"));
                model.setCalorie(item.optString("calorie"));
                // Description and image URL stay unset when an item has no baike_info object.
                JSONObject baike = item.optJSONObject("baike_info");
                if (baike != null) {
                    model.setDescription(baike.optString("description"));
                    model.setImage_url(baike.optString("image_url"));
                }
                items.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list takes the place of the single image, so the image view and the next button,
        // which only reloads that image, are hidden.
        mMatchPetPinchImageView.setVisibility(View.GONE);
        mNextImageTextView.setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.recogn_result_listView);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new RecognResultAdapter(this, items));
    }

    private void getData() {
        // arg1 1000 shows the progress dialog before the image query. The image callback sends
        // 1001 to close it, whether or not the query failed. The sound query runs alongside and
        // does not touch the dialog.
        Message msg = new Message();
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);
        BmobQuery<PetImage> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("Type", mPetType);//取出相应宠物的图片
        bmobQuery.findObjects(new FindListener<PetImage>() {
            @Override
            public void done(List<PetImage> list, BmobException e) {
                Message msg = new Message();
                msg.arg1 = 1001;
                mMyHandler.sendMessage(msg);
                if(e==null){
                    // An empty or null list, or a screen already destroyed, leaves the image unchanged.
                    if(list!=null && list.size()>0 && !isDestroyed()){
                        //随机显示结果
                        Random random = new Random();
                        // nextInt(size) gives 0 to size minus 1, so with 3 rows the index is 0, 1
                        // or 2. It is picked separately from the sound's index.
                        int number = random.nextInt(list.size());
                        // A row with an empty image URL leaves the current image in place.
                        if(!TextUtils.isEmpty(list.get(number).getPet_image_url())){
                            Glide.with(RecognResultActivity.this)
                                    .load(list.get(number).getPet_image_url())
                                    .asGif()
                                    .placeholder(R.drawable.icon_app_bg)
                                    .fitCenter()
                                    .into(mMatchPetPinchImageView);
                        }
                    }
                }else {
                    // The toast shows the Bmob error message followed by its error code.
                    Toast.makeText(RecognResultActivity.this,e.getMessage()+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                }
            }
        });
        BmobQuery<PetVoice> voiceQuery = new BmobQuery<>();
        voiceQuery.addWhereEqualTo("Type", mPetType);//取出相应宠物的声音
        voiceQuery.findObjects(new FindListener<PetVoice>() {
            @Override
            public void done(List<PetVoice> list, BmobException e) {
                if(e==null){
                    // A screen already destroyed gets no player: onDestroy, which releases it, has run.
                    if(list!=null && list.size()>0 && !isDestroyed()){
                        //随机选取声音
                        Random random = new Random();
                        int number = random.nextInt(list.size());
                        if(!TextUtils.isEmpty(list.get(number).getPet_voice_url())){
                            try {
                                // prepareAsync returns at once, and onPrepared starts playback
                                // when the source is ready.
                                mMediaPlayer = new MediaPlayer();
                                mMediaPlayer.setOnPreparedListener(RecognResultActivity.this);
                                mMediaPlayer.setLooping(true);//循环播放
                                mMediaPlayer.setDataSource(list.get(number).getPet_voice_url());
                                mMediaPlayer.prepareAsync();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }else {
                    Toast.makeText(RecognResultActivity.this,e.getMessage()+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.next_image_tv:
                // The current player is stopped and released, whether it is playing or still
                // preparing. getData then fetches a new image and sound.
                if(mMediaPlayer !=null){
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                getData();
                break;
            default:break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only the current player is started: the field may have been replaced, or released and
        // nulled, before preparation finishes.
        if(mMediaPlayer==mp){
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int number = 0;
        Random random = new Random();
        // nextInt(5) yields 0 to 4, and only 2 opens the dialog. So about one resume in five
        // offers it, including the first one after onCreate.
        number = random.nextInt(5);
        if(number==2){
            // The first listener pairs with button_no_award and only closes the dialog. The second
            // pairs with button_award: it closes the dialog and then calls gotoAReward.
            mAwardDialog = MessageDialog.show(this,"感谢您的使用，为了帮助我们更好的开发APP，可以给程序员哥哥点打赏吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mAwardDialog!=null){
                                mAwardDialog.dismiss();
                            }
                        }
                    },R.string.button_no_award, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mAwardDialog!=null){
                                mAwardDialog.dismiss();
                            }
                            gotoAReward();
                        }
                    }, R.string.button_award);
        }

    }

    private void addAd(){
        // The banner goes into the adcontent layout. Each onNoAD below starts another loadAD, so
        // attempts repeat until an ad arrives.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adcontent);
        mBannerView = new BannerView(this,ADSize.BANNER,"YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");

        // 注意：如果开发者的banner不是始终展示在屏幕中的话，请关闭自动刷新，否则将导致site统计不准确
        mBannerView.setRefresh(30);

        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "onNoAD，eCode=" + adError.getErrorCode());
                mBannerView.loadAD();//重新获取广告
            }

            @Override
            public void onADReceiv() {
                Log.i(TAG, "onADReceiv");

            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                Log.i(TAG, "onADClicked");
            }
        });
        layout.addView(mBannerView);
        mBannerView.loadAD();
    }

    private void gotoAReward(){
        // Without the Alipay client installed, only a toast is shown.
        if(AlipayUtil.hasInstalledAlipayClient(this)){
            AlipayUtil.startAlipayClient(this,"YOUR_ALIPAY_PAY_CODE");
        }else {
            Toast.makeText(this,"未检测到支付宝，无法实现打赏功能",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBannerView != null){
            mBannerView.destroy();
        }
        // Stops and releases the player and nulls the field, so no looping sound or native player
        // outlives the screen.
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private class MyHandler extends Handler{

        /**
         * The handler is created with no arguments in initData on the main thread, so the messages
         * posted from the Bmob callbacks update the dialog on that thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1000:
                    if(mLoadProgressDialog !=null)
                        mLoadProgressDialog.show();
                    break;
                case 1001:
                    // The isShowing check means a 1001 that arrives while the dialog is closed
                    // does nothing.
                    if(mLoadProgressDialog !=null && mLoadProgressDialog.isShowing())
                        mLoadProgressDialog.dismiss();
                    break;
                default:break;
            }
        }
    }
}
