/*
 * Robolectric tests of registration, login and logout, driven through the real screens. Helpers
 * build RegisterActivity or LoginActivity, fill the EditTexts, click the submit button, idle the
 * main looper so Bmob callbacks run, and return the latest toast. users() reads back every stored
 * UserInfo row through a BmobQuery. A successful flow is checked by its toast, by the screen
 * finishing, and by the name and phone kept in GlobalInfo. Each rejected input is checked by its
 * own toast, by nothing being stored, and by the screen staying open.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.UserInfo;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class AccountTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Resetting first means the returned text belongs to this click, or is null when the click
     * showed no toast.
     */
    private static String submit(Activity activity, int buttonId) {
        ShadowToast.reset();
        activity.findViewById(buttonId).performClick();
        // Idling runs the callbacks the click posted to the main looper before the toast is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity register(String name, String psw, String confirm, String phone) {
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.nickname_editText, name);
        type(activity, R.id.password_editText, psw);
        type(activity, R.id.confirm_password_editText, confirm);
        type(activity, R.id.phone_number_editText, phone);
        return activity;
    }

    private static Activity login(String phone, String psw) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.phone_editText, phone);
        type(activity, R.id.password_editText, psw);
        return activity;
    }

    /**
     * The list is filled before return only if the query's answer arrives while the main looper is
     * idled.
     */
    private static List<UserInfo> users() {
        final List<UserInfo> found = new ArrayList<>();
        new BmobQuery<UserInfo>().findObjects(new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> list, BmobException e) {
                found.addAll(list);
            }
        });
        idle();
        return found;
    }

    @Test
    public void registerSavesUserWhoCanThenLogIn() {
        Activity activity = register("Tom", "abcd1234", "abcd1234", "13800000000");
        assertEquals("注册成功", submit(activity, R.id.register_button));
        assertTrue(activity.isFinishing());
        assertEquals("Tom", GlobalInfo.getUserName(context));
        assertEquals("13800000000", GlobalInfo.getUserPhone(context));

        // The saved row holds the name: login restores it from the store.
        GlobalInfo.setUserName(context, "");
        GlobalInfo.setUserPhone(context, "");
        // Logging in with the registered phone and password must bring back both the name and the
        // phone.
        Activity loginActivity = login("13800000000", "abcd1234");
        assertEquals("登录成功", submit(loginActivity, R.id.login_button));
        assertTrue(loginActivity.isFinishing());
        assertEquals("Tom", GlobalInfo.getUserName(context));
        assertEquals("13800000000", GlobalInfo.getUserPhone(context));
    }

    @Test
    public void registerRejectsBadInputAndSavesNothing() {
        // Each case breaks one rule: empty name, empty password, mismatched confirmation, a
        // too-short password, then an empty phone. Each case gets its own string resource as the
        // toast.
        assertEquals(context.getString(R.string.username_null),
                submit(register("", "abcd1234", "abcd1234", "138"), R.id.register_button));
        assertEquals(context.getString(R.string.userpsw_null),
                submit(register("Tom", "", "abcd1234", "138"), R.id.register_button));
        Activity mismatch = register("Tom", "abcd1234", "abcd1235", "138");
        assertEquals(context.getString(R.string.userpsw_not_same), submit(mismatch, R.id.register_button));
        // A mismatch also clears the password field.
        assertEquals("", ((TextView) mismatch.findViewById(R.id.password_editText)).getText().toString());
        // abcd123 has seven characters and is rejected for length, while the eight-character
        // abcd1234 passes elsewhere.
        assertEquals(context.getString(R.string.userpsw_not_length),
                submit(register("Tom", "abcd123", "abcd123", "138"), R.id.register_button));
        Activity noPhone = register("Tom", "abcd1234", "abcd1234", "");
        assertEquals(context.getString(R.string.phone_number_null), submit(noPhone, R.id.register_button));
        assertFalse(noPhone.isFinishing());
        // No rejected attempt saved a row or set the stored name.
        assertTrue(users().isEmpty());
        assertEquals("", GlobalInfo.getUserName(context));
    }

    @Test
    public void loginNeedsBothFieldsAndAMatchingPair() {
        // Registers one valid account, then clears the stored name so each rejected login can be
        // shown to leave it empty.
        submit(register("Tom", "abcd1234", "abcd1234", "13800000000"), R.id.register_button);
        GlobalInfo.setUserName(context, "");

        assertEquals(context.getString(R.string.phone_number_null),
                submit(login("", "abcd1234"), R.id.login_button));
        assertEquals(context.getString(R.string.userpsw_null),
                submit(login("13800000000", ""), R.id.login_button));
        Activity wrongPsw = login("13800000000", "abcd9999");
        // The right phone with a wrong password gets the same message as an unknown phone, and the
        // screen stays open.
        assertEquals("找不到注册信息，请重新注册", submit(wrongPsw, R.id.login_button));
        assertFalse(wrongPsw.isFinishing());
        assertEquals("找不到注册信息，请重新注册",
                submit(login("13900000000", "abcd1234"), R.id.login_button));
        assertEquals("", GlobalInfo.getUserName(context));
    }

    @Test
    public void logoutShowsLoginPromptAndPostingEntriesOpenLogin() {
        GlobalInfo.setUserName(context, "Tom");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.logout_layout).performClick();
        assertEquals("", GlobalInfo.getUserName(context));

        Activity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // With no name stored, the personal centre shows the login prompt.
        assertEquals("点击登录", ((TextView) center.findViewById(R.id.name_textView)).getText().toString());
        int[] entries = {R.id.release_experience_layout, R.id.release_miss_pet_layout,
                R.id.walk_dog_layout, R.id.my_release_layout};
        // Each posting entry tapped while logged out shows the login toast and starts
        // LoginActivity. getNextStartedActivity takes each intent off the queue, so every loop
        // pass sees only its own.
        for (int id : entries) {
            assertEquals("请先登录或注册", submit(center, id));
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
