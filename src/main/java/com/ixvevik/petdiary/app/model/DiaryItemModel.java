/*
 * Holds the fields of one diary entry as plain bean properties: strings that default to empty
 * text, an int type and a public flag, each with a getter and setter and no validation or other
 * logic.
 */
package com.ixvevik.petdiary.app.model;

public class DiaryItemModel {
    private String detail_id="";
    private String user_name="";
    private String pet_name="";
    private String pet_head_image_url ="";
    private String release_title="";
    /**
     * The only string left without a default, so getPet_image_urls() returns null until it is set;
     * it is a single string, and nothing here splits it into separate values.
     */
    private String pet_image_urls;
    /**
     * Kept as a string, as are release_time and pet_birhtday; no parsing or format check happens
     * in this class.
     */
    private String position="";
    private String release_time="";
    private String pet_birhtday="";
    /**
     * Stays 0 until setDiscovery_type() is called.
     */
    private int discovery_type=0;
    private String release_experience_content="";
    /**
     * Defaults to true, so a new entry counts as public until setPublic(false) is called.
     */
    private boolean isPublic=true;
    /**
     * The miss_pet_ and walk_dog_ groups are separate fields; nothing in this class ties either
     * group to discovery_type or clears one when the other is set.
     */
    private String miss_pet_describe="";
    private String miss_pet_time="";
    private String miss_pet_address="";
    private String miss_pet_connecter="";
    private String walk_dog_time="";
    private String walk_dog_address="";
    private String walk_dog_connecter="";
    public String getDetail_id() {
        return detail_id;
    }

    /**
     * Setters store their argument as given, so passing null replaces the empty-string default and
     * the matching getter then returns null.
     */
    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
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
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    /**
     * The boolean accessors follow the JavaBeans pattern isPublic()/setPublic(), so the bean
     * property name is "public" rather than "isPublic".
     */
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

    public int getDiscovery_type() {
        return discovery_type;
    }

    /**
     * Any int is stored; no range check is made.
     */
    public void setDiscovery_type(int discovery_type) {
        this.discovery_type = discovery_type;
    }

    public String getRelease_experience_content() {
        return release_experience_content;
    }

    public void setRelease_experience_content(String release_experience_content) {
        this.release_experience_content = release_experience_content;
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
