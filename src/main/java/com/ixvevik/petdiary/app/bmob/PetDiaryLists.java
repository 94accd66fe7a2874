/*
 * One Bmob cloud row type serves every kind of discovery post: ordinary diaries, missing-pet
 * notices, dog-walking invitations and experience shares. A discovery_type code tells these kinds
 * apart. Every string field except pet_image_urls starts as an empty string, so a field that was
 * never set reads back as "" rather than null. The coordinates start at 0.0 and the isPublic flag
 * starts as true.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

/*
 * 发现类型  0普通日记  1寻宠  2带狗散步
 *
 */

public class PetDiaryLists extends BmobObject {

    private String user_name = "";//用户名
    /**
     * The setter accepts any int without a range check, and the default 0 marks a plain diary.
     */
    private int discovery_type = 0;//发现类型，0日记1寻宠2带狗散步3养宠经验分享
    private String pet_name = "";//宠物名字
    private String pet_head_image_url = "";//宠物头像
    /**
     * Birthday is kept as free text, so no date parsing or validation happens here.
     */
    private String pet_birhtday = "";//生日
    private String release_title = "";//发日记的标题
    private String position = "";//位置
    private String experience_content = "";//养宠经验分享内容
    /**
     * Unlike the other strings this one starts null, so callers must null-check it before using
     * it.
     */
    private String pet_image_urls;//宠物图片
    /**
     * Posts are public unless setPublic(false) is called.
     */
    private boolean isPublic = true;//是否公开

    //云寻宠
    private String miss_pet_describe = "";//失踪描述
    /**
     * Missing time is free text, not a parsed date, so nothing here orders or validates it.
     */
    private String miss_pet_time = "";//失踪时间
    private String miss_pet_address = "";//地址
    private String miss_pet_connecter = "";//号码


    /**
     * Both coordinates default to 0.0 when never set, which cannot be told apart from a real point
     * at 0,0.
     */
    private double latitude;
    private double longitude;

    //带狗
    private String walk_dog_time = "";//走狗时间
    private String walk_dog_address = "";//走狗地点
    private String walk_dog_connecter = "";//联系人

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPet_name() {
        return pet_name;
    }

    public void setPet_name(String pet_name) {
        this.pet_name = pet_name;
    }

    public String getPet_head_image_url() {
        return pet_head_image_url;
    }

    public void setPet_head_image_url(String pet_head_image_url) {
        this.pet_head_image_url = pet_head_image_url;
    }

    public String getRelease_title() {
        return release_title;
    }

    public void setRelease_title(String release_title) {
        this.release_title = release_title;
    }

    public String getPet_image_urls() {
        return pet_image_urls;
    }

    public void setPet_image_urls(String pet_image_urls) {
        this.pet_image_urls = pet_image_urls;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public String getPet_birhtday() {
        return pet_birhtday;
    }

    public void setPet_birhtday(String pet_birhtday) {
        this.pet_birhtday = pet_birhtday;
    }

    /**
     * Returns the raw code; this class maps it to no post kind.
     */
    public int getDiscovery_type() {
        return discovery_type;
    }

    public void setDiscovery_type(int discovery_type) {
        this.discovery_type = discovery_type;
    }

    public String getExperience_content() {
        return experience_content;
    }

    public void setExperience_content(String experience_content) {
        this.experience_content = experience_content;
    }

    public String getMiss_pet_describe() {
        return miss_pet_describe;
    }

    public void setMiss_pet_describe(String miss_pet_describe) {
        this.miss_pet_describe = miss_pet_describe;
    }

    public String getMiss_pet_time() {
        return miss_pet_time;
    }

    public void setMiss_pet_time(String miss_pet_time) {
        this.miss_pet_time = miss_pet_time;
    }

    public String getMiss_pet_address() {
        return miss_pet_address;
    }

    public void setMiss_pet_address(String miss_pet_address) {
        this.miss_pet_address = miss_pet_address;
    }

    public String getMiss_pet_connecter() {
        return miss_pet_connecter;
    }

    public void setMiss_pet_connecter(String miss_pet_connecter) {
        this.miss_pet_connecter = miss_pet_connecter;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The walk-dog getters and setters pass their strings through unchanged, the same as the
     * missing-pet group.
     */
    public String getWalk_dog_time() {
        return walk_dog_time;
    }

    public void setWalk_dog_time(String walk_dog_time) {
        this.walk_dog_time = walk_dog_time;
    }

    public String getWalk_dog_address() {
        return walk_dog_address;
    }

    public void setWalk_dog_address(String walk_dog_address) {
        this.walk_dog_address = walk_dog_address;
    }

    public String getWalk_dog_connecter() {
        return walk_dog_connecter;
    }

    public void setWalk_dog_connecter(String walk_dog_connecter) {
        this.walk_dog_connecter = walk_dog_connecter;
    }
}
