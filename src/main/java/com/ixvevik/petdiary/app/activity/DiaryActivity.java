/*
 * Shows the logged-in user's own diary entries and starts a new one. Each onResume clears the list
 * and, when a user name is stored, queries PetDiaryLists records for that user with discovery_type
 * 0, copying each into a DiaryItemModel in mDiaryItemModelLists, the list the adapter shares. The
 * write button checks login and the birthday text, then opens the image picker through
 * gotoReleaseDiary, whose selection result launches ReleaseDiaryActivity. Tapping a row opens
 * MyDiaryDetailActivity with that record's object id.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.adapter.DiaryListAdapter;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.model.DiaryItemModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 日记 tab：当前用户自己的日记（类型 0，新的在前），以及写日记的入口。
 */
public class DiaryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DiaryActivity";

    private EditText mPetNameEditText = null;
    private EditText mPetBirthdayEditText = null;
    private Button mWriteDiaryButton = null;
    private ListView mListView = null;
    private DiaryListAdapter mDiaryListAdapter = null;
    /**
     * The adapter receives this list in initData; the code only changes it in place and calls
     * notifyDataSetChanged and never replaces it, so the adapter always sees the current rows.
     */
    private ArrayList<DiaryItemModel> mDiaryItemModelLists = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_diary);

        // initView must run first, because initData sets the adapter on the mListView that
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        mPetNameEditText = (EditText) findViewById(R.id.pet_name_editText);
        mPetBirthdayEditText = (EditText) findViewById(R.id.pet_birthday_editText);
        mWriteDiaryButton = (Button) findViewById(R.id.write_diary_button);
        mWriteDiaryButton.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.diary_listView);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        mDiaryItemModelLists = new ArrayList<DiaryItemModel>();
        mDiaryListAdapter = new DiaryListAdapter(this, mDiaryItemModelLists);
        mListView.setAdapter(mDiaryListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到本页都重新读取，发布或删除日记后列表随之更新
        getInitData();
    }

    private void getInitData() {
        // Clearing before the login check empties the list at once, so after logout, or while a
        // query is in flight, rows from an earlier load are not shown.
        mDiaryItemModelLists.clear();
        mDiaryListAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(GlobalInfo.getUserName(this))) {
            return;
        }
        BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
        // The leading minus sorts by createdAt in descending order.
        query.order("-createdAt");
        query.addWhereEqualTo("user_name", GlobalInfo.getUserName(this));
        // Only records with type 0 are listed; other discovery_type values from the same user are
        // left out.
        query.addWhereEqualTo("discovery_type", 0);
        // findObjects answers asynchronously through done, and the list is rebuilt only there.
        query.findObjects(new FindListener<PetDiaryLists>() {
            @Override
            public void done(List<PetDiaryLists> list, BmobException e) {
                if (e == null) {
                    // Clearing again matters when onResume fires twice before the first answer:
                    // each answer replaces the list instead of appending, so no record appears
                    // twice.
                    mDiaryItemModelLists.clear();
                    for (int i = 0; i < list.size(); i++) {
                        DiaryItemModel model = new DiaryItemModel();
                        model.setDiscovery_type(list.get(i).getDiscovery_type());
                        model.setUser_name(list.get(i).getUser_name());
                        model.setDetail_id(list.get(i).getObjectId());
                        model.setPet_name(list.get(i).getPet_name());
                        model.setPet_head_image_url(list.get(i).getPet_head_image_url());
                        model.setPet_birhtday(list.get(i).getPet_birhtday());
                        model.setRelease_title(list.get(i).getRelease_title());
                        model.setPet_image_urls(list.get(i).getPet_image_urls());
                        model.setPosition(list.get(i).getPosition());
                        // The record's createdAt becomes the model's release time.
                        model.setRelease_time(list.get(i).getCreatedAt());
                        model.setPublic(list.get(i).isPublic());
                        mDiaryItemModelLists.add(model);
                    }
                    mDiaryListAdapter.notifyDataSetChanged();
                } else {
                    // On error the list stays empty from the clear in getInitData, and only a log
                    // line is written.
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_diary_button:
                // Without a stored user name the user is sent to LoginActivity instead of writing.
                if (TextUtils.isEmpty(GlobalInfo.getUserName(this))) {
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentGoToLogin);
                    Toast.makeText(this, "请先登录或注册", Toast.LENGTH_SHORT).show();
                } else {
                    // 生日按 yyyy-MM-dd 输入，以毫秒数文本交给发日记页，列表和详情页用 Long.valueOf 读取
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Non-lenient parsing rejects impossible dates such as 2018-02-30 instead of
                    // rolling them into March; empty text also throws ParseException and shows the
                    // hint.
                    sdf.setLenient(false);
                    try {
                        // The date is read in the device's default time zone, so 2018-01-01
                        // becomes 1514736000000 on a UTC+8 device.
                        long birthday = sdf.parse(mPetBirthdayEditText.getText().toString()).getTime();
                        gotoReleaseDiary(mPetNameEditText.getText().toString(), String.valueOf(birthday));
                    } catch (ParseException e) {
                        Toast.makeText(this, "请输入宠物生日，如 2018-01-01", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选图（最多 9 张）后打开发日记页，带上选中的图片和宠物信息
     */
    private void gotoReleaseDiary(final String petName, final String petBirthday) {
        // The subscriber runs after the user confirms a selection of at most nine images; petName
        // and petBirthday are final so the anonymous subscriber can read them.
        RxGalleryFinal.with(this).image().multiple().maxSize(9)
                .imageLoader(ImageLoaderType.GLIDE).subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent baseResultEvent) throws Exception {
                        // The selected images, pet name, birthday millisecond text and an empty
                        // head image URL travel to ReleaseDiaryActivity as extras.
                        ArrayList<MediaBean> images = new ArrayList<MediaBean>(baseResultEvent.getResult());
                        Intent intent = new Intent(DiaryActivity.this, ReleaseDiaryActivity.class);
                        intent.putExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_IMAGES_URL", images);
                        intent.putExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_NAME", petName);
                        intent.putExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_BIRTHDAY", petBirthday);
                        intent.putExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_HEAD_IMAGE_URL", "");
                        startActivity(intent);
                    }
                }).openGallery();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check covers taps that arrive after getInitData has cleared the list but
        // before the query answer refills it.
        if (!mDiaryItemModelLists.isEmpty() && mDiaryItemModelLists.size() > position) {
            DiaryItemModel item = mDiaryItemModelLists.get(position);
            if (item != null) {
                Intent intent = new Intent(this, MyDiaryDetailActivity.class);
                // Only the record's object id is passed, under the REC_IMAGE_RESULT_ID key.
                intent.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", item.getDetail_id());
                startActivity(intent);
            }
        }
    }
}
