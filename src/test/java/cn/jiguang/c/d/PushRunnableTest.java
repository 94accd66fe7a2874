package cn.jiguang.c.d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRunnableTest {

    private static final String ACTION = "com.ixvevik.petdiary.app.PUSH_MESSAGE";

    @Test
    public void typeOneHandsActionAndExtrasOnThroughOwner() {
        Application app = RuntimeEnvironment.getApplication();
        i owner = new i(app);
        Bundle extras = new Bundle();
        extras.putString("msg", "hello");

        new PushRunnable(owner, app, ACTION, extras, 1).run();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(ACTION, sent.get(0).getAction());
        assertEquals("hello", sent.get(0).getStringExtra("msg"));

        // Other types go on only once the owner is ready.
        new PushRunnable(owner, app, ACTION, extras, 2).run();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        owner.g_2 = true;
        new PushRunnable(owner, app, ACTION, extras, 2).run();
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }
}
