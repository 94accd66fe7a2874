/*
 * Bmob cloud row for one comment, holding the commenter's user name, a detail id string and the
 * comment text, each with a plain getter and setter.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

public class CommentLists extends BmobObject {
    private String comment_username;
    /**
     * Stored as a plain String; nothing here checks that it matches an existing object id.
     */
    private String detailId;
    private String commentContent;

    public String getComment_username() {
        return comment_username;
    }

    public void setComment_username(String comment_username) {
        this.comment_username = comment_username;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
