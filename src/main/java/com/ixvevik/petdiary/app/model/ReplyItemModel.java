/*
 * Holds one reply as strings that default to empty text, exposed through a getter and setter each.
 */
package com.ixvevik.petdiary.app.model;

public class ReplyItemModel {
    /**
     * This field and the three after reply_username are public, so code can write them directly
     * without the setters.
     */
    public String reply_id="";
    /**
     * The only private field, reached only through its getter and setter.
     */
    private String reply_username = "";
    public String image_result_id = "";
    public String reply_message = "";
    public String reply_time = "";

    public String getReply_username() {
        return reply_username;
    }

    public void setReply_username(String reply_username) {
        this.reply_username = reply_username;
    }

    public String getReply_id(){
        return reply_id;
    }

    /**
     * Stores the argument as given; null replaces the empty default.
     */
    public void setReply_id(String reply_id){
        this.reply_id=reply_id;
    }

    public String getImage_result_id() {
        return image_result_id;
    }

    public void setImage_result_id(String image_result_id) {
        this.image_result_id = image_result_id;
    }

    public String getReply_message() {
        return reply_message;
    }

    public void setReply_message(String reply_message) {
        this.reply_message = reply_message;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

}
