/*
 * Robolectric tests of PushRunnable, which is built from an owner, the application, an action, an
 * extras Bundle and a type number, and then run directly. The first test reads the application's
 * sent broadcasts. It shows that type 1 re-broadcasts the action with its extras at once, while
 * type 2 goes out only after the owner's g_2 field is set. The second test idles the main looper
 * after each run. It checks that only the notification-opened action starts
 * JPushMsgDetailActivity, and that this screen's title and content views show the notification
 * title and alert extras.
 */
package cn.jiguang.c.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.activity.JPushMsgDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushRunnableTest {

    private static final String ACTION = "com.ixvevik.petdiary.app.PUSH_MESSAGE";

    @Test
    public void typeOneHandsActionAndExtrasOnThroughOwner() {
        Application app = RuntimeEnvironment.getApplication();
        i owner = new i(app);
        Bundle extras = new Bundle();
        extras.putString("msg", "hello");

        // Runs synchronously on the test thread, so the broadcast list can be checked right
        // afterwards.
        new PushRunnable(owner, app, ACTION, extras, 1).run();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(ACTION, sent.get(0).getAction());
        assertEquals("hello", sent.get(0).getStringExtra("msg"));

        // Other types go on only once the owner is ready.
        new PushRunnable(owner, app, ACTION, extras, 2).run();
        // Still one broadcast, because the type-2 run with g_2 unset sent nothing.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        owner.g_2 = true;
        new PushRunnable(owner, app, ACTION, extras, 2).run();
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void notificationOpenedBroadcastOpensDetailWithItsTexts() {
        Application app = RuntimeEnvironment.getApplication();
        i owner = new i(app);
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新版本");
        extras.putString(JPushInterface.EXTRA_ALERT, "宠物日记有新版本了");

        // Another action opens nothing.
        new PushRunnable(owner, app, ACTION, extras, 1).run();
        // Idling the main looper lets any work posted from run take effect before the test checks
        // for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        new PushRunnable(owner, app, JPushInterface.ACTION_NOTIFICATION_OPENED, extras, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(JPushMsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Building the detail screen from the captured intent shows that the extras reach its text
        // views.
        Activity detail = Robolectric.buildActivity(JPushMsgDetailActivity.class, opened).setup().get();
        assertEquals("新版本", ((TextView) detail.findViewById(R.id.message_title_textView)).getText().toString());
        assertEquals("宠物日记有新版本了", ((TextView) detail.findViewById(R.id.message_content_textView)).getText().toString());
    }
}
