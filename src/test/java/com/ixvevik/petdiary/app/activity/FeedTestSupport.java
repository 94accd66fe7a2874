package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.CommentLists;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the feed tests: stored posts and comments, screens, list rows, touches. */
final class FeedTestSupport {

    static final String ID_EXTRA = "PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID";

    private FeedTestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, so layout passes run. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends BmobObject> T save(T row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
        idle();
        return row;
    }

    static PetDiaryLists post(String user, int type, String title, boolean isPublic) {
        PetDiaryLists post = new PetDiaryLists();
        post.setUser_name(user);
        post.setDiscovery_type(type);
        post.setRelease_title(title);
        post.setPublic(isPublic);
        post.setPet_birhtday("0");
        return post;
    }

    /** The header view that shows each type's own text (types 1 to 3), and the text it shows. */
    static final int[] TYPE_TEXT_IDS = {R.id.experience_TextView, R.id.miss_describe_TextView,
            R.id.walk_time_TextView};
    static final String[] TYPE_TEXTS = {"feed twice a day", "lost near the gate", "遛狗时间：7-8"};

    /** Saves a public post of amy's of the type, with the texts of TYPE_TEXTS. */
    static PetDiaryLists savedPostWithTexts(int type) {
        PetDiaryLists post = post("amy", type, "title", true);
        post.setExperience_content("feed twice a day");
        post.setMiss_pet_describe("lost near the gate");
        post.setWalk_dog_time("7-8");
        return save(post);
    }

    static void comment(String detailId, String text) {
        CommentLists comment = new CommentLists();
        comment.setDetailId(detailId);
        comment.setComment_username("bob");
        comment.setCommentContent(text);
        save(comment);
    }

    static <A extends Activity> A start(Class<A> type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(ID_EXTRA, id);
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The text of the view with this id in list row position (headers count). */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The comment texts the list shows under its header, top first. */
    static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            texts.add(rowText(list, i, R.id.message_textView));
        }
        return texts;
    }

    static Intent tapRow(Activity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Scrolls the list to its last row and pulls the finger up over the given view. */
    static void pullUpAtEnd(ListView list, View target) {
        list.setSelection(list.getAdapter().getCount() - 1);
        idleFor(50);
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 200, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 100, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
        idle();
    }

    /** Clicks the button with this text in the dialog shown last. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
