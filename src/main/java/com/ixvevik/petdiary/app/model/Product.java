/*
 * Plain data holder for a product list entry with an image URL and a name; neither field is null
 * unless a setter is given null.
 */
package com.ixvevik.petdiary.app.model;

/**
 * 商品列表中的一项：商品图片地址和商品名称。All fields start as "".
 */
public class Product {
    private String product_image_url = "";
    private String product_name = "";

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
