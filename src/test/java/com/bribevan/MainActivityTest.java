/*
 * Robolectric tests of the launcher screen, built afresh for each test method on an empty
 * database. row reads the planted list adapter's map at a position; plant selects a spinner
 * position and clicks the plant button, which reloads the list; opened clicks a view and returns
 * the activity it started. The tests cover the startup state, how replanting a crop archives its
 * earlier batch, the screens that each button and row opens, and how a Malayalam locale selects
 * the ml advice titles.
 */
package com.bribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ListView lstPlanted = activity.findViewById(R.id.lstPlanted);

    @SuppressWarnings("unchecked")
    private HashMap<String, String> row(int position) {
        return (HashMap<String, String>) lstPlanted.getAdapter().getItem(position);
    }

    private void plant(int position) {
        ((Spinner) activity.findViewById(R.id.spnCrop)).setSelection(position);
        activity.findViewById(R.id.btnPlant).performClick();
    }

    private Intent opened(int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheCropsAndStartsMyService() {
        // The seeded database offers four crops, and the first service started on launch is
        // MyService.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spnCrop)).getCount());
        assertEquals(MyService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(0, lstPlanted.getCount());
    }

    @Test
    public void plantingAddsAnActiveRowAndReplantingArchivesTheEarlier() {
        // Spinner position 0 is the crop captioned Amaranthus.
        plant(0);
        assertEquals(1, lstPlanted.getCount());
        assertEquals("Amaranthus", row(0).get("Caption"));
        assertEquals("Active", row(0).get("Status"));
        assertTrue(row(0).get("Start_Date").startsWith("Planted On  "));

        plant(1);
        plant(0);
        // Newest planting first: the new Amaranthus, then Crop - 1, and last the earlier
        // Amaranthus, which replanting the same crop has archived while the other crop stays
        // active.
        assertEquals(3, lstPlanted.getCount());
        assertEquals("Active", row(0).get("Status"));
        assertEquals("Crop - 1", row(1).get("Caption"));
        assertEquals("Active", row(1).get("Status"));
        assertEquals("Archieve", row(2).get("Status"));
        // the earlier planting's nine pending advices are archived, the new planting's stay pending
        assertEquals(9, new DBHelper(activity).GetNotifications(0, 1).size());
    }

    @Test
    public void buttonsAndRowsOpenTheirScreens() {
        // Empties the queue of started activities, so opened returns only activities started by
        // the clicks below.
        shadowOf(activity).clearNextStartedActivities();
        plant(0);

        Intent history = opened(R.id.btnHistory);
        assertEquals(Notifications.class.getName(), history.getComponent().getClassName());
        assertFalse(history.hasExtra("EXTRA_BATCH_ID"));

        assertEquals(Expert_En.class.getName(), opened(R.id.btnExpert).getComponent().getClassName());

        // Only the position matters to the row listener, so a null view and id 0 are enough here.
        lstPlanted.performItemClick(null, 0, 0);
        Intent advice = shadowOf(activity).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), advice.getComponent().getClassName());
        // The extra is the row's own id string, unchanged.
        assertEquals(row(0).get("id"), advice.getStringExtra("EXTRA_BATCH_ID"));
    }

    @Test
    @Config(qualifiers = "ml")
    public void malayalamDeviceSchedulesMalayalamTitles() {
        plant(0);
        // Batch 1 is the first planting in the fresh database.
        List<HashMap<String, String>> advices = new DBHelper(activity).GetNotifications(1, MainActivity.getLang());
        assertEquals("Amaranthus - Title in Malayalam for Action - 1", advices.get(0).get("title"));
    }
}
