/*
 * Launches the app through AppLauncher and checks the path a user sees. The first screen is
 * StartingActivity showing version V1.0. The last screen reached is MainTabActivity, with the
 * DISCOVERY tab selected and its embedded DiscoveryActivity current. The same TabHost shadows as
 * AppLauncher are configured, so the tabs create their content.
 */
package com.ixvevik.petdiary.app;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvevik.petdiary.app.activity.DiscoveryActivity;
import com.ixvevik.petdiary.app.activity.MainTabActivity;
import com.ixvevik.petdiary.app.activity.StartingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppLauncher.RealTabHost.class, AppLauncher.RealTabSpec.class})
public class LaunchTest {

    @Test
    public void launchShowsVersionThenReachesMainTabOnDiscovery() throws Exception {
        // Screens come back in the order they were opened, so index 0 is the launcher activity and
        // the last entry is the one shown now.
        List<Activity> screens = AppLauncher.launch();
        assertTrue(screens.get(0) instanceof StartingActivity);
        assertEquals("V1.0", ((TextView) screens.get(0).findViewById(R.id.current_version_textView)).getText().toString());
        Activity last = screens.get(screens.size() - 1);
        assertTrue(last instanceof MainTabActivity);
        assertEquals("DISCOVERY", ((TabHost) last.findViewById(R.id.tabHost)).getCurrentTabTag());
        assertTrue(((MainTabActivity) last).getLocalActivityManager().getCurrentActivity() instanceof DiscoveryActivity);
    }
}
