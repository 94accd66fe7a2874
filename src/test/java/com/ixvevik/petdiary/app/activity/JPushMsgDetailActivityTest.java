/*
 * Opens the push-notification detail screen with the extras a notification carries. It checks that
 * the screen shows the title and the alert text, that the confirm button starts an ACTION_VIEW
 * intent for Constants.DOWN_LOAD_ADDRESS and finishes the screen, and that the back image also
 * finishes it.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushMsgDetailActivityTest {

    /**
     * Builds a new activity on each call, because each path in the test finishes the screen it
     * clicks on.
     */
    private JPushMsgDetailActivity open() {
        // As the push service opens it: the notification's extras on the intent.
        Bundle extras = new Bundle();
        // The title and alert extras are the two values the screen's text views are checked
        // against below.
        extras.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新版本");
        extras.putString(JPushInterface.EXTRA_ALERT, "宠物日记有新版本了");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JPushMsgDetailActivity.class);
        intent.putExtras(extras);
        return Robolectric.buildActivity(JPushMsgDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsNotificationKnowItOpensDownloadPageAndBackCloses() {
        JPushMsgDetailActivity activity = open();
        assertEquals("新版本", ((TextView) activity.findViewById(R.id.message_title_textView)).getText().toString());
        assertEquals("宠物日记有新版本了", ((TextView) activity.findViewById(R.id.message_content_textView)).getText().toString());

        // A single click must both start the view intent and finish the screen.
        activity.findViewById(R.id.know_it_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Constants.DOWN_LOAD_ADDRESS, next.getDataString());
        assertTrue(activity.isFinishing());

        // Back closes.
        activity = open();
        // Runs on a second instance, because the first is already finishing after the confirm
        // click.
        activity.findViewById(R.id.go_back_imageView).performClick();
        assertTrue(activity.isFinishing());
    }
}
