/*
 * Menu screen whose six buttons each open another activity: the two pairing buttons open
 * RecognResultActivity with a pet type, the three recognition buttons open TakePictureActivity
 * with a recognition type, and the lucky button opens LuckyActivity. Each button has this activity
 * as its click listener, and onClick dispatches on the view id.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixvevik.petdiary.app.R;

/**
 * 宠物互动 tab：宠物配对（狗/猫）、识菜、识动物、识植物和幸运转盘的入口。
 */
public class PetInteractActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PetInteractActivity";

    private Button mMatchDogButton = null;
    private Button mMatchCatButton = null;
    private Button mRecognDishButton = null;
    private Button mRecognAnimalButton = null;
    private Button mRecognPlantButton = null;
    private Button mLuckyButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_pet_interact);

        initView();
    }

    /**
     * Every button shares this activity as listener, so a new button needs a registration here and
     * a case in onClick; without the case its taps reach the default branch and are ignored.
     */
    private void initView() {
        mMatchDogButton = (Button) findViewById(R.id.match_dog_button);
        mMatchDogButton.setOnClickListener(this);
        mMatchCatButton = (Button) findViewById(R.id.match_cat_button);
        mMatchCatButton.setOnClickListener(this);
        mRecognDishButton = (Button) findViewById(R.id.recogn_dish_button);
        mRecognDishButton.setOnClickListener(this);
        mRecognAnimalButton = (Button) findViewById(R.id.recogn_animal_button);
        mRecognAnimalButton.setOnClickListener(this);
        mRecognPlantButton = (Button) findViewById(R.id.recogn_plant_button);
        mRecognPlantButton.setOnClickListener(this);
        mLuckyButton = (Button) findViewById(R.id.lucky_button);
        mLuckyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 宠物配对：0 狗，1 猫，与 PetImage/PetVoice 的 Type 相同
            case R.id.match_dog_button:
                gotoMatch(0);
                break;
            case R.id.match_cat_button:
                gotoMatch(1);
                break;
            // 识别种类：1 菜品，2 动物，3 植物
            case R.id.recogn_dish_button:
                gotoTakePicture(1);
                break;
            case R.id.recogn_animal_button:
                gotoTakePicture(2);
                break;
            case R.id.recogn_plant_button:
                gotoTakePicture(3);
                break;
            case R.id.lucky_button:
                Intent intentLucky = new Intent(this, LuckyActivity.class);
                startActivity(intentLucky);
                break;
            default:
                break;
        }
    }

    /**
     * The pet type goes under the key PREFERENCES_GLOBAL_PET_TYE exactly as spelled, so the
     * receiving screen has to read that same key.
     */
    private void gotoMatch(int petType) {
        Intent intent = new Intent(this, RecognResultActivity.class);
        intent.putExtra("PREFERENCES_GLOBAL_PET_TYE", petType);
        startActivity(intent);
    }

    /**
     * The recognition type, 1 to 3 as chosen in onClick, is passed as an int extra to
     * TakePictureActivity.
     */
    private void gotoTakePicture(int type) {
        Intent intent = new Intent(this, TakePictureActivity.class);
        intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", type);
        startActivity(intent);
    }
}
