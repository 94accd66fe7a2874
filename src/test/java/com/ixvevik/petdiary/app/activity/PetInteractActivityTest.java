/*
 * Taps each entry button on the interaction screen and checks which activity it starts and what
 * int extra it passes.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvevik.petdiary.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PetInteractActivityTest {

    @Test
    public void eachEntryOpensItsScreenWithItsExtra() {
        PetInteractActivity activity = Robolectric.buildActivity(PetInteractActivity.class).setup().get();

        // The dog and cat buttons open the same screen and differ only by the value of the
        // pet-type extra.
        check(activity, R.id.match_dog_button, RecognResultActivity.class, "PREFERENCES_GLOBAL_PET_TYE", 0);
        check(activity, R.id.match_cat_button, RecognResultActivity.class, "PREFERENCES_GLOBAL_PET_TYE", 1);
        check(activity, R.id.recogn_dish_button, TakePictureActivity.class, "PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 1);
        check(activity, R.id.recogn_animal_button, TakePictureActivity.class, "PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 2);
        check(activity, R.id.recogn_plant_button, TakePictureActivity.class, "PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 3);
        // The lucky entry passes a null extra name, so only its target screen is checked.
        check(activity, R.id.lucky_button, LuckyActivity.class, null, 0);
    }

    private static void check(PetInteractActivity activity, int buttonId, Class<?> screen, String extra, int value) {
        activity.findViewById(buttonId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            // Reading with a default of -1 makes a missing extra fail the check instead of
            // matching 0.
            assertEquals(value, intent.getIntExtra(extra, -1));
        }
    }
}
