/*
 * Plain data holder for one recognition result line; every field is a String, so numbers such as
 * the similarity score and calorie arrive as text and must be parsed before any arithmetic. Fields
 * start null, unlike Product and ReleaseItemModel, which default to empty strings.
 */
package com.ixvevik.petdiary.app.model;

/**
 * 图片识别结果中的一行：名称、相似度（小数形式的文本）、描述、卡路里和图片地址
 */
public class CommonResultModel {

    private String name;
    //相似度，例如 "0.85"
    private String similar_score;
    private String description;
    //每100克的卡路里，没有时为空
    private String calorie;
    private String image_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimilar_score() {
        return similar_score;
    }

    public void setSimilar_score(String similar_score) {
        this.similar_score = similar_score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
