/*
 * Holds app-wide constants: SDK app ids, ad slot ids, a download URL, two list-size numbers, and
 * the SharedPreferences file name together with every key that GlobalInfo reads and writes. As
 * interface fields they are implicitly public static final. Because each is a compile-time
 * constant, its value is inlined into every caller when that caller is compiled.
 */
package com.ixvevik.petdiary.app.constants;

/**
 * Renaming any preference key string orphans the values already saved under the old key on
 * installed devices.
 */
public interface Constants {

    String TENCENT_AD_APP_ID = "YOUR_TENCENT_AD_APP_ID";//腾讯广告打点ID
    String TENCENT_NATIVE_AD_ID = "YOUR_TENCENT_NATIVE_AD_ID";//首页翻译成功广告位ID
    String TENCENT_AD_RECOGN_BANNER_ID = "YOUR_TENCENT_BANNER_AD_ID";//首页翻译页面的广告ID,分享产品广告入口页面广告ID，个人中心页面广告ID
    String TENCENT_TAKE_PICTURE_INSERT_AD_ID = "YOUR_TENCENT_INSERT_AD_ID";//拍摄时的插播广告ID
    String TENCENT_AD_SPLASH_ID = "YOUR_TENCENT_SPLASH_AD_ID";//启动广告位ID
    String TENCENT_AD_LOGIN_BANNER_ID = "YOUR_TENCENT_BANNER_AD_ID";//登录页面的广告ID
    String TENCENT_AD_PERSONAL_BOTTOM_BANNER_ID = "YOUR_TENCENT_BANNER_AD_ID";

    String DOWN_LOAD_ADDRESS = "http://shouji.baidu.com/software/22979916.html";
    String ALIPAY_AREWARD  = "YOUR_ALIPAY_REWARD_CODE";

    /**
     * BUGLY_APP_ID and BOMB_PAY_APP_ID are read by MyApplication.onCreate to initialise crash
     * reporting and the Bmob backend.
     */
    String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    String BOMB_PAY_APP_ID = "YOUR_BMOB_APP_ID";
    String WX_APP_ID = "YOUR_WX_APP_ID";

    int LIST_LOAD_NUMBER = 20;
    int LIST_LOAD_VIDEO_NUMBER = 10;

  //缓存key的名称
    String PREFERENCES_GLOBAL = "PREFERENCES_GLOBAL_NAME";
    //存储登陆后的token信息
    String PREFERENCES_GLOBAL_TOKEN = "PREFERENCES_GLOBAL_TOKEN";
    //存储用户的手机EMEI号
    String PREFERENCES_GLOBAL_PHONE_IMEI = "PREFERENCES_GLOBAL_PHONE_IMEI";
    //存储用户名称
    String PREFERENCES_GLOBAL_USER_NAME = "PREFERENCES_GLOBAL_USER_NAME";
    //存储用户电话号码
    String PREFERENCES_GLOBAL_USER_PHONE = "PREFERENCES_GLOBAL_USER_PHONE";
    //存储头像信息
    String PREFERENCES_GLOBAL_HEAD_IMAGE = "PREFERENCES_GLOBAL_HEAD_IMAGE";
    //翻译成功次数
    String PREFERENCES_GLOBAL_TRANSLATE_SUC_TIMES = "PREFERENCES_GLOBAL_TRANSLATE_SUC_TIMES";
    //设置识别的是什么宠物
    String PREFERENCES_GLOBAL_PET_TYE = "PREFERENCES_GLOBAL_PET_TYE";
    //拍摄的图片结果
    String PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE = "PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE";
    //识别的图片结果
    String PREFERENCES_GLOBAL_COMMON_RESULT = "PREFERENCES_GLOBAL_COMMON_RESULT";
    //识别的结果种类
    String PREFERENCES_GLOBAL_COMMON_RESULT_TYPE = "PREFERENCES_GLOBAL_COMMON_RESULT_TYPE";

    /**
     * GlobalInfo.setIsHighLevel stores a boolean under this key, and GlobalInfo.getIsHighLevel
     * reads it back with false as the default.
     */
    String PREFERENCES_GLOBAL_TAKE_PICTURE_MODE = "PREFERENCES_GLOBAL_TAKE_PICTURE_MODE";

    /**
     * Key for the Bmob installation id string that GlobalInfo.setBmobInstallationId saves.
     */
    String PREFERENCES_GLOBAL_BMOBINSTALLATION_ID = "PREFERENCES_GLOBAL_BMOBINSTALLATION_ID";

    //发日记的宠物名
    String PREFERENCES_GLOBAL_RELEASE_DIARY_PET_NAME = "PREFERENCES_GLOBAL_RELEASE_DIARY_PET_NAME";
    //发日记的宠物头像图片URL
    String PREFERENCES_GLOBAL_RELEASE_DIARY_PET_HEAD_IMAGE_URL = "PREFERENCES_GLOBAL_RELEASE_DIARY_PET_HEAD_IMAGE_URL";
    //发日记云端宠物图片URL字符串
    String PREFERENCES_GLOBAL_PET_IMAGE_URL = "PREFERENCES_GLOBAL_PET_IMAGE_URL";
    //发日记的宠物图片URL
    String PREFERENCES_GLOBAL_RELEASE_DIARY_IMAGES_URL = "PREFERENCES_GLOBAL_RELEASE_DIARY_IMAGES_URL";
    //发日记的宠物生日
    String PREFERENCES_GLOBAL_RELEASE_DIARY_PET_BIRTHDAY = "PREFERENCES_GLOBAL_RELEASE_DIARY_PET_BIRTHDAY";
    //识别图片的拍摄结果中的id
    String PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID = "PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID";
    //广告源获取地址
    String PREFERENCES_GLOBAL_HTML_TUIA_AD = "PREFERENCES_GLOBAL_HTML_TUIA_AD";
    //广告对应的素材
    String PREFERENCES_GLOBAL_TUIA_SUCAI_URL = "PREFERENCES_GLOBAL_TUIA_SUCAI_URL";
    //广告源地址，取素材
    String PREFERENCES_GLOBAL_TUIA_URL = "PREFERENCES_GLOBAL_TUIA_URL";
}
