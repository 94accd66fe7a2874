/*
 * Robolectric tests for the About, Settings, main tab and personal centre screens. Each test
 * builds an activity, clicks its views and checks which screen the click started by reading the
 * shadow activity's queue of started intents. The `open` helper turns one click into the short
 * class name of the started screen, or null when nothing started. Toasts are read through
 * `latestToast`, which first runs pending main-looper work. Values the personal centre shows or
 * sends, the user name and the ad URL, are written through `GlobalInfo` before the activity is
 * built.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvevik.petdiary.app.AppLauncher;
import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * Application context from Robolectric, used here for resource strings, colours, the package
     * manager and the `GlobalInfo` setters.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks the view and returns the class name of the screen it opened. */
    private static String open(Activity activity, int viewId) {
        // `performClick` runs the view's listener synchronously, so any `startActivity` it makes
        // has already been queued when the next line reads it.
        activity.findViewById(viewId).performClick();
        // `getNextStartedActivity` removes the intent it returns, so repeated `open` calls on one
        // activity each see only the intent from their own click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The short class name drops the package prefix, so a started `SuggestActivity` reads as
        // ".activity.SuggestActivity", which is the form every caller compares against.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private static String latestToast() {
        // Toasts posted through the main looper only become visible to `ShadowToast` once that
        // looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aboutShowsNameAndVersionAndSettingOpensFeedbackAndAbout() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // The About screen must show the app name, then a space, then the version "1.0".
        assertEquals(app.getString(R.string.app_name) + " 1.0",
                ((TextView) about.findViewById(R.id.current_version_textView)).getText().toString());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(".activity.SuggestActivity", open(setting, R.id.suggest_layout));
        assertEquals(".activity.AboutAppActivity", open(setting, R.id.about_app_layout));
    }

    @Test
    @Config(shadows = {AppLauncher.RealTabHost.class, AppLauncher.RealTabSpec.class})
    public void mainTabMarksOnlyTheChosenTab() {
        AppLauncher.letActivityGroupsStartChildren();
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabHost tabHost = (TabHost) activity.findViewById(R.id.tabHost);
        int[] images = {R.id.tab_pet_interact_imageView, R.id.tab_discovery_imageView,
                R.id.tab_diary_imageView, R.id.tab_person_center_imageView};
        int[] texts = {R.id.tab_pet_interact_textView, R.id.tab_discovery_textView,
                R.id.tab_diary_textView, R.id.tab_person_center_textView};
        int[] pressed = {R.drawable.menu_tab_pet_interact_pressed, R.drawable.menu_tab_discovery_pressed,
                R.drawable.menu_tab_diary_pressed, R.drawable.menu_tab_person_pressed};
        int[] notPressed = {R.drawable.menu_tab_pet_interact_no_pressed, R.drawable.menu_tab_discovery_no_pressed,
                R.drawable.menu_tab_diary_no_pressed, R.drawable.menu_tab_person_no_pressed};
        int select = app.getResources().getColor(R.color.color_tab_select);
        int noSelect = app.getResources().getColor(R.color.color_tab_no_select);
        Class<?>[] screens = {PetInteractActivity.class, DiscoveryActivity.class, DiaryActivity.class,
                PersonalCenterActivity.class};
        // Each tab is chosen exactly once and out of index order, starting from the last one. A
        // pressed icon or colour that stays behind after the previous choice would therefore fail
        // the inner loop.
        for (int chosen : new int[]{3, 0, 2, 1}) {
            tabHost.getTabWidget().getChildTabViewAt(chosen).performClick();
            assertEquals(chosen, tabHost.getCurrentTab());
            // The local activity manager's current activity must be the screen class that belongs
            // to the chosen tab index, for example `PersonalCenterActivity` for index 3.
            assertEquals(screens[chosen], activity.getLocalActivityManager().getCurrentActivity().getClass());
            // All four tabs are checked after every click. The chosen tab needs its pressed
            // drawable and the select colour; every other tab needs its not-pressed drawable and
            // the no-select colour.
            for (int i = 0; i < 4; i++) {
                ImageView icon = (ImageView) activity.findViewById(images[i]);
                TextView text = (TextView) activity.findViewById(texts[i]);
                // `getCreatedFromResId` tells which drawable resource the icon was set from. The
                // message names the tab and the choice so a failure points to the exact pair.
                assertEquals("tab " + i + " after " + chosen, i == chosen ? pressed[i] : notPressed[i],
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
                assertEquals(i == chosen ? select : noSelect, text.getCurrentTextColor());
            }
        }
    }

    @Test
    public void personalCenterEntriesOpenTheirScreensWhenLoggedInAndBackTwiceLeaves() {
        // Both values are stored before the activity is built: the name must appear right after
        // setup, and the lucky-draw click must carry the URL.
        GlobalInfo.setUserName(app, "小明");
        GlobalInfo.setTuiAADurl(app, "http://localhost/lucky");
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("小明", ((TextView) activity.findViewById(R.id.name_textView)).getText().toString());
        assertEquals(".activity.SettingActivity", open(activity, R.id.setting_iv));
        // Tapping the name opens the login screen even though a user name is set.
        assertEquals(".activity.LoginActivity", open(activity, R.id.name_textView));
        assertEquals(".activity.ReleaseExperienceActivity", open(activity, R.id.release_experience_layout));
        assertEquals(".activity.ReleaseMissPetActivity", open(activity, R.id.release_miss_pet_layout));
        assertEquals(".activity.ReleaseWalkDogActivity", open(activity, R.id.walk_dog_layout));
        assertEquals(".activity.MyReleaseRecordActivity", open(activity, R.id.my_release_layout));
        activity.findViewById(R.id.lucky_draw_layout).performClick();
        Intent lucky = shadowOf(activity).getNextStartedActivity();
        assertEquals(".activity.HtmlTuiAADActivity", lucky.getComponent().getShortClassName());
        // The ad URL travels to the HTML screen as a string extra under this key.
        assertEquals("http://localhost/lucky", lucky.getStringExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD"));

        // Reward: without Alipay only a toast, with it Alipay opens.
        assertNull(open(activity, R.id.ali_areward_layout));
        // At this point no package with the payment app's name is installed in Robolectric's
        // package manager, so the click only shows this toast.
        assertEquals("未检测到支付宝，无法实现打赏功能", latestToast());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registering a bare `PackageInfo` with just the package name is all this test adds before
        // the second click now starts an intent.
        shadowOf(app.getPackageManager()).installPackage(alipay);
        activity.findViewById(R.id.ali_areward_layout).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        // The reward intent is an `ACTION_VIEW` aimed at that one package.
        assertEquals(Intent.ACTION_VIEW, reward.getAction());
        assertEquals(alipay.packageName, reward.getPackage());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, returning true, and shows the press-again toast
        // without finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", latestToast());
        assertFalse(activity.isFinishing());
        // A second press, with no time passing in between, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void luckyDrawWithoutAdUrlOpensNothing() {
        // Robolectric gives each test fresh shared preferences, so no ad URL is stored here and
        // the lucky-draw click starts no screen.
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertNull(open(activity, R.id.lucky_draw_layout));
    }
}
