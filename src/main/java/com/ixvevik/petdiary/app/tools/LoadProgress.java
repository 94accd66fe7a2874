/*
 * Builds a title-less dialog showing a spinner beside a message; each call makes a new dialog,
 * which the caller must show and, because it cannot be cancelled, also dismiss.
 */
package com.ixvevik.petdiary.app.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog the screens show while they wait: a spinner and a message.
 */
public class LoadProgress {

    public static Dialog createDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        // Padding values are raw pixels, so the spacing looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setPadding(30, 0, 0, 0);
        layout.addView(messageTextView);
        dialog.setContentView(layout);
        // With this set, neither the back key nor a tap outside closes the dialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
