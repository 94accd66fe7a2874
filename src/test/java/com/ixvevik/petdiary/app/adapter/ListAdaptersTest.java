/*
 * Tests the `getView` of four list adapters: which model field each row shows, that a passed-in
 * row is reused rather than replaced, and, for two of them, that a position past the end gives
 * null. The diary and discovery cases use entries with no image URL and birthdays that are not
 * numbers, checking that these bind an empty age. The diary case also checks that a recycled row
 * is not overwritten by a picture requested for its earlier entry.
 */
package com.ixvevik.petdiary.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.model.DiaryItemModel;
import com.ixvevik.petdiary.app.model.Product;
import com.ixvevik.petdiary.app.model.ReleaseItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void productListBindsNameAndClearsRecycledImage() {
        ArrayList<Product> products = new ArrayList<>();
        for (String name : new String[]{"猫粮", "狗绳"}) {
            Product product = new Product();
            product.setProduct_name(name);
            products.add(product);
        }
        // Two products that carry only a name, so the name binding is the only thing checked.
        ProductListAdapter adapter = new ProductListAdapter(app, products);
        FrameLayout parent = new FrameLayout(app);
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, parent);
        assertEquals("猫粮", ((TextView) row.findViewById(R.id.name_textView)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.url_imageView);
        // Puts a bitmap on the row's image so the next bind can show whether it clears the old
        // picture.
        image.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

        // The recycled row shows the second product, and no image is left over from the first.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("狗绳", ((TextView) row.findViewById(R.id.name_textView)).getText().toString());
        // After rebinding, the image holds a `BitmapDrawable` with no bitmap, not the one set
        // above.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Past the end nothing is bound.
        assertNull(adapter.getView(2, null, parent));
    }

    @Test
    public void releaseHistoryBindsTime() {
        ArrayList<ReleaseItemModel> items = new ArrayList<>();
        for (String time : new String[]{"2017-05-01 10:00", "2017-05-02 11:30"}) {
            ReleaseItemModel item = new ReleaseItemModel();
            item.setRelease_time(time);
            items.add(item);
        }
        ReleaseHistoryAdapter adapter = new ReleaseHistoryAdapter(app, items);
        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        assertEquals("2017-05-01 10:00", ((TextView) row.findViewById(R.id.release_time_textView)).getText().toString());
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("2017-05-02 11:30", ((TextView) row.findViewById(R.id.release_time_textView)).getText().toString());
        // With two items, position 2 is past the end and yields null.
        assertNull(adapter.getView(2, null, parent));
    }

    /**
     * Builds a diary entry with a fixed release time. Only the image URLs and the birthday change
     * between tests.
     */
    private static DiaryItemModel diary(String imageUrls, String birthday) {
        DiaryItemModel item = new DiaryItemModel();
        item.setRelease_time("2017-05-11");
        item.setPet_birhtday(birthday);
        item.setPet_image_urls(imageUrls);
        return item;
    }

    @Test
    public void diaryListRecyclesARowForAnEntryWithoutPictureOrNumericBirthday() {
        ArrayList<DiaryItemModel> items = new ArrayList<>();
        // A numeric birthday gives an age text ending in the day unit.
        items.add(diary("file:///sdcard/a.png", "1493596800000"));
        // The second entry has no image URL and a birthday that cannot be read as a number.
        items.add(diary(null, "x"));
        DiaryListAdapter adapter = new DiaryListAdapter(app, items);
        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        TextView age = (TextView) row.findViewById(R.id.pet_age_TextView);
        assertTrue(age.getText().toString().endsWith("天"));

        assertSame(row, adapter.getView(1, row, parent));
        // The non-numeric birthday leaves the age text empty on the recycled row.
        assertEquals("", age.getText().toString());
        // The first entry's picture waited for the row's size; once sized, the row keeps its own image.
        ImageView image = (ImageView) row.findViewById(R.id.main_imageview);
        Drawable shown = image.getDrawable();
        // Laying the image out at 50×50 and sending a pre-draw event lets a load that was waiting
        // for the view's size go ahead; idling runs whatever it posts.
        image.layout(0, 0, 50, 50);
        image.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawable must still be the one bound for the second entry.
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void discoveryListBindsADiaryWhoseBirthdayIsNoNumber() {
        ArrayList<DiaryItemModel> items = new ArrayList<>();
        items.add(diary(null, ""));
        View row = new DiscoveryListAdapter(app, items).getView(0, null, new FrameLayout(app));
        // The discovery row still shows the release time when the birthday is an empty string.
        assertEquals("2017-05-11", ((TextView) row.findViewById(R.id.release_time_TextView)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.pet_age_TextView)).getText().toString());
    }
}
