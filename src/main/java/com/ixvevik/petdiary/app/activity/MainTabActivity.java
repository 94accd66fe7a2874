/*
 * Hosts the app's four main screens as tabs and keeps each tab's icon and label colour in step
 * with the selected tab. initView builds each tab from an inflated indicator layout and an Intent,
 * and the local activity manager runs those activities inside this group. It then opens the second
 * tab and only afterwards registers itself as the change listener. On start, initData fetches one
 * ad configuration record in the background and saves its URL and material in GlobalInfo for other
 * screens to read.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.TuiAADUrl;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import java.util.List;

/**
 * Extends ActivityGroup so the tab contents, which are whole activities, can run inside this one
 * window through getLocalActivityManager().
 */
public class MainTabActivity extends ActivityGroup implements TabHost.OnTabChangeListener {
    private static final String TAG = "MainTabActivity";

    private TabHost mTabHost = null;

    /**
     * Each tab keeps its icon and label as a field pair so onTabChanged can restyle all four tabs
     * on every switch.
     */
    private ImageView mTabPetInteractImageView = null;
    private TextView mTabPetInteractTextView = null;

    private ImageView mTabDiscoveryImageView = null;
    private TextView mTabDiscoveryTextView = null;

    private ImageView mTabDiaryImageView = null;
    private TextView mTabDiaryTextView = null;

    private ImageView mTabPersonImageView = null;
    private TextView mTabPersonTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题

        setContentView(R.layout.activity_main_tab);

        initView();
        initData();
    }

    private void initView() {
        mTabHost = (TabHost) findViewById(R.id.tabHost);
        mTabHost.setup();
        // The tab host is set up with the local activity manager, which it needs because each
        // tab's content is an Intent rather than a view.
        mTabHost.setup(this.getLocalActivityManager());
        //宠物互动
        Intent intentPetInteract = new Intent(MainTabActivity.this, PetInteractActivity.class);
        // Each tab indicator is inflated without a parent. It is shown only after addTab attaches
        // it to the tab widget.
        View viewPetInteract = LayoutInflater.from(this).inflate(R.layout.menu_tab_pet_interact_layout,null);
        mTabPetInteractImageView = (ImageView) viewPetInteract.findViewById(R.id.tab_pet_interact_imageView);
        mTabPetInteractImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_pet_interact_no_pressed));
        mTabPetInteractTextView = (TextView) viewPetInteract.findViewById(R.id.tab_pet_interact_textView);
        mTabPetInteractTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));
        // Tab ids such as "PETINTERACT" must match the strings compared in onTabChanged; a changed
        // id here would leave that tab's styling never updated.
        mTabHost.addTab(mTabHost.newTabSpec("PETINTERACT").setIndicator(viewPetInteract).setContent(intentPetInteract));
        //发现
        Intent intentDiscovery = new Intent(MainTabActivity.this, DiscoveryActivity.class);
        View viewDiscovery = LayoutInflater.from(this).inflate(R.layout.menu_tab_discovery_layout,null);
        mTabDiscoveryImageView = (ImageView) viewDiscovery.findViewById(R.id.tab_discovery_imageView);
        // Discovery starts in the pressed style and the others start unpressed, matching
        // setCurrentTab(1) below, which makes discovery the open tab.
        mTabDiscoveryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_discovery_pressed));
        mTabDiscoveryTextView = (TextView) viewDiscovery.findViewById(R.id.tab_discovery_textView);
        mTabDiscoveryTextView.setTextColor(getResources().getColor(R.color.color_tab_select));
        mTabHost.addTab(mTabHost.newTabSpec("DISCOVERY").setIndicator(viewDiscovery).setContent(intentDiscovery));
        //日记
        Intent intentDiary = new Intent(MainTabActivity.this, DiaryActivity.class);
        View viewDiary = LayoutInflater.from(this).inflate(R.layout.menu_tab_diary_layout,null);
        mTabDiaryImageView = (ImageView) viewDiary.findViewById(R.id.tab_diary_imageView);
        mTabDiaryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_diary_no_pressed));
        mTabDiaryTextView = (TextView) viewDiary.findViewById(R.id.tab_diary_textView);
        mTabDiaryTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));
        mTabHost.addTab(mTabHost.newTabSpec("DIARY").setIndicator(viewDiary).setContent(intentDiary));
        // 我的
        Intent intentMine = new Intent(MainTabActivity.this, PersonalCenterActivity.class);
        View viewPerson = LayoutInflater.from(this).inflate(R.layout.menu_tab_person_center_layout,null);
        mTabPersonImageView = (ImageView) viewPerson.findViewById(R.id.tab_person_center_imageView);
        mTabPersonImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_person_no_pressed));
        mTabPersonTextView = (TextView) viewPerson.findViewById(R.id.tab_person_center_textView);
        mTabPersonTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));
        mTabHost.addTab(mTabHost.newTabSpec("MINE").setIndicator(viewPerson).setContent(intentMine));

        /**设置默认选中的TAB**/
        mTabHost.setCurrentTab(1);

        /**设置TAB选中改变监听**/
        mTabHost.setOnTabChangedListener(this);
    }

    private void initData() {
        // 读取第一条推啊广告配置，保存广告页网址和素材，供发现、我的发布和个人中心使用
        BmobQuery<TuiAADUrl> query = new BmobQuery<TuiAADUrl>();
        // Only one record is requested. The callback reads list.get(0), so the first record the
        // backend returns is the one that counts.
        query.setLimit(1);
        query.findObjects(new FindListener<TuiAADUrl>() {
            @Override
            public void done(List<TuiAADUrl> list, BmobException e) {
                if (e == null) {
                    // An empty result stores nothing, leaving whatever values GlobalInfo already
                    // held.
                    if (list.size() > 0) {
                        GlobalInfo.setTuiAADurl(MainTabActivity.this, list.get(0).getADUrl());
                        GlobalInfo.setTuiAADSucai(MainTabActivity.this, list.get(0).getSucai());
                    }
                } else {
                    // A failed query is only logged with its message and error code; the tabs work
                    // without the ad data.
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.i(TAG, tabId);
        // Ids are compared with equals against the strings given to newTabSpec in initView, so
        // both places must change together.
        if (tabId.equals("PETINTERACT")) {
            mTabPetInteractImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_pet_interact_pressed));
            mTabPetInteractTextView.setTextColor(getResources().getColor(R.color.color_tab_select));

            mTabDiscoveryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_discovery_no_pressed));
            mTabDiscoveryTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabDiaryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_diary_no_pressed));
            mTabDiaryTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabPersonImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_person_no_pressed));
            mTabPersonTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

        } else if (tabId.equals("DISCOVERY")) {
            mTabPetInteractImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_pet_interact_no_pressed));
            mTabPetInteractTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabDiscoveryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_discovery_pressed));
            mTabDiscoveryTextView.setTextColor(getResources().getColor(R.color.color_tab_select));

            mTabDiaryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_diary_no_pressed));
            mTabDiaryTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabPersonImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_person_no_pressed));
            mTabPersonTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

        } else if (tabId.equals("DIARY")) {
            mTabPetInteractImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_pet_interact_no_pressed));
            mTabPetInteractTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabDiscoveryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_discovery_no_pressed));
            mTabDiscoveryTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabDiaryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_diary_pressed));
            mTabDiaryTextView.setTextColor(getResources().getColor(R.color.color_tab_select));

            mTabPersonImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_person_no_pressed));
            mTabPersonTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

        } else if (tabId.equals("MINE")) {
            mTabPetInteractImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_pet_interact_no_pressed));
            mTabPetInteractTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabDiscoveryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_discovery_no_pressed));
            mTabDiscoveryTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabDiaryImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_diary_no_pressed));
            mTabDiaryTextView.setTextColor(getResources().getColor(R.color.color_tab_no_select));

            mTabPersonImageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_tab_person_pressed));
            mTabPersonTextView.setTextColor(getResources().getColor(R.color.color_tab_select));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
