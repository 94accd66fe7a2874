/*
 * Shows a comment-entry dialog with a text box plus comment and cancel buttons, and hands the
 * entered text to a callback. The last shown dialog is kept so dismissDialog() can close it.
 * Neither button closes the dialog by itself; callers close it from their listeners or through
 * dismissDialog().
 */
package com.ixvevik.petdiary.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.appInterface.EditDialogCallBack;

public class CommentDialog {

    /**
     * Holds only the most recent dialog from show(); an earlier one can no longer be dismissed
     * here.
     */
    private Dialog mShowDialog=null;

    public void show(final Context mContext, View.OnClickListener cancelListener, final View.OnClickListener commentListener, final EditDialogCallBack callback){
        // The context must be an Activity or this cast throws; for a finishing Activity nothing is
        // shown and the stored dialog is left unchanged.
        Activity activity=(Activity) mContext;
        if (!activity.isFinishing()){
            AlertDialog.Builder mBuilder=new AlertDialog.Builder(mContext, R.style.MyCommentDialog);
            View mView = LayoutInflater.from(mContext).inflate(R.layout.view_edit_dialog,null,false);
            final EditText editText=(EditText)mView.findViewById(R.id.comment_editText);
            Button commentBtn=(Button)mView.findViewById(R.id.comment_button);
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only zero-length text is rejected; whitespace such as two spaces passes.
                    if(TextUtils.isEmpty(editText.getText().toString())){
                        Toast.makeText(mContext,"评论内容不能为空",Toast.LENGTH_SHORT).show();
                    }else {
                        // The comment listener runs before the callback receives the text.
                        commentListener.onClick(view);
                        callback.getEditText(editText.getText().toString());
                    }
                }
            });//添加评论的单击事件
            Button cancelBtn=(Button)mView.findViewById(R.id.cancel_button);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelListener.onClick(view);
                }
            });//取消按钮事件
            mBuilder.setView(mView);
            // The back key can still cancel the dialog, while touches outside it are ignored.
            mBuilder.setCancelable(true);
            Dialog mDialog=mBuilder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();//显示对话框
            mShowDialog=mDialog;
        }
    }


    public void dismissDialog(){
        // Does nothing if show() never displayed a dialog or it is already closed.
        if(mShowDialog!=null) {
            if (mShowDialog.isShowing()) {
                mShowDialog.dismiss();
            }
        }
    }
}
