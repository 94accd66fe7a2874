/*
 * Tests `MessageDialog` and `CommentDialog`. Listeners made by `record` append their name to
 * `calls`, so each assertion checks which buttons fired and in what order. The message dialog test
 * covers the HTML message, the button row, the title row from `BaseDialog` and leaving a button
 * out. The comment dialog test checks that empty text is refused with a toast and that non-empty
 * text reaches the `EditDialogCallBack` along with the button's listener.
 */
package com.ixvevik.petdiary.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.appInterface.EditDialogCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty in each one.
     */
    private final List<String> calls = new ArrayList<>();

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add(name);
            }
        };
    }

    @Test
    public void messageDialogShowsMessageAndButtonsThatCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message contains HTML tags, and the shown text has them removed, so the message is
        // rendered as HTML.
        BaseDialog dialog = MessageDialog.show(activity, "<b>删除</b>这条记录？", record("cancel"), record("ok"));
        assertTrue(dialog.isShowing());
        assertEquals("删除这条记录？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        LinearLayout foot = (LinearLayout) dialog.findViewById(R.id.ll_dialog_foot);
        assertEquals(View.VISIBLE, foot.getVisibility());
        // 取消、分割线、确定
        assertEquals(3, foot.getChildCount());
        // Child 1 is the divider, so the two buttons are children 0 and 2.
        Button cancel = (Button) foot.getChildAt(0);
        Button ok = (Button) foot.getChildAt(2);
        assertEquals(activity.getString(R.string.button_cancel), cancel.getText().toString());
        assertEquals(activity.getString(R.string.button_sure), ok.getText().toString());
        ok.performClick();
        cancel.performClick();
        // Clicking ok, then cancel, records each listener once in click order.
        assertEquals("[ok, cancel]", calls.toString());

        // The title row comes from dialog_base.
        View head = dialog.findViewById(R.id.ll_dialog_head);
        // A nonzero string resource shows the title row with that text, and 0 hides the row.
        dialog.title(R.string.app_name);
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.title(0);
        assertEquals(View.GONE, head.getVisibility());

        // A null listener leaves its button out.
        BaseDialog onlyOk = MessageDialog.show(activity, "知道了", null, record("ok2"));
        LinearLayout onlyOkFoot = (LinearLayout) onlyOk.findViewById(R.id.ll_dialog_foot);
        // With the cancel listener null, the foot has one child, with neither the cancel button
        // nor a divider.
        assertEquals(1, onlyOkFoot.getChildCount());
        ((Button) onlyOkFoot.getChildAt(0)).performClick();
        assertEquals("[ok, cancel, ok2]", calls.toString());
    }

    @Test
    public void commentDialogHandsTextToCallbackAndRefusesEmptyText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> texts = new ArrayList<>();
        CommentDialog commentDialog = new CommentDialog();
        commentDialog.show(activity, record("cancel"), record("comment"), new EditDialogCallBack() {
            @Override
            public void getEditText(String editText) {
                texts.add(editText);
            }
        });
        // The dialog is taken from `ShadowDialog` because `show` is not used for its return value
        // here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button commentButton = (Button) dialog.findViewById(R.id.comment_button);

        commentButton.performClick();
        // The empty-text toast is only visible after idling the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(texts.isEmpty());
        // Empty text reaches neither the text callback nor the comment button's listener.
        assertTrue(calls.isEmpty());

        ((EditText) dialog.findViewById(R.id.comment_editText)).setText("好可爱的猫");
        commentButton.performClick();
        // Valid text is passed to the callback and the comment listener runs once.
        assertEquals("[好可爱的猫]", texts.toString());
        assertEquals("[comment]", calls.toString());

        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals("[comment, cancel]", calls.toString());
        // Closing goes through `CommentDialog` itself, after which the shown dialog is no longer
        // showing.
        commentDialog.dismissDialog();
        assertFalse(dialog.isShowing());
    }
}
