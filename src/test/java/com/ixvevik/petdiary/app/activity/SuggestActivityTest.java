/*
 * Tests the suggestion form against the Bmob SDK as it runs in this test environment. `submit`
 * builds a fresh activity, fills both fields, clicks submit, runs the main looper and checks
 * whether the activity finishes, then returns the latest toast. `suggestions` runs an unfiltered
 * `BmobQuery` and collects every stored `UserSuggest`. A valid submit must leave exactly one row
 * with both fields, and invalid ones must leave none.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.UserSuggest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

    private static String submit(String suggestion, String qq, boolean finishes) {
        Activity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.suggest_EditText)).setText(suggestion);
        ((EditText) activity.findViewById(R.id.qq_EditText)).setText(qq);
        // Clearing old toasts ensures that a second `submit` in the same test returns its own
        // message, not the previous one.
        ShadowToast.reset();
        activity.findViewById(R.id.suggest_Button).performClick();
        // The save result and its toast are delivered through the main looper, so they are only
        // seen after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Only a successful submit closes the form; a rejected one leaves it open for correction.
        assertEquals(finishes, activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<UserSuggest> suggestions() {
        final List<UserSuggest> found = new ArrayList<>();
        // A query with no conditions returns every `UserSuggest` row. The listener fills `found`
        // once the main looper is idled.
        new BmobQuery<UserSuggest>().findObjects(new FindListener<UserSuggest>() {
            @Override
            public void done(List<UserSuggest> list, BmobException e) {
                found.addAll(list);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    @Test
    public void submitSavesSuggestionWithQQ() {
        assertEquals("提交成功", submit("多加点猫的内容", "12345678", true));
        List<UserSuggest> rows = suggestions();
        assertEquals(1, rows.size());
        assertEquals("多加点猫的内容", rows.get(0).getSuggest());
        assertEquals("12345678", rows.get(0).getQQ());
        // A saved row must have been given a non-empty object id.
        assertFalse(rows.get(0).getObjectId().isEmpty());
    }

    @Test
    public void emptySuggestionOrQQSavesNothing() {
        // An empty suggestion is refused even when a contact is given, and an empty contact is
        // refused even when a suggestion is given.
        assertEquals("建议内容不能为空", submit("", "12345678", false));
        assertEquals("请留下您的QQ或微信号，方便我们联系您", submit("多加点猫的内容", "", false));
        assertTrue(suggestions().isEmpty());
    }
}
