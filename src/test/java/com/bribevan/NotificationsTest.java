/*
 * Robolectric tests of the advice list screen, which share the activity's application database
 * through the db field. open builds Notifications with the given intent; a null intent carries no
 * extras, so the screen shows history instead of one planting. title reads one row's title from
 * the list adapter. The tests check that a batch id lists all of that planting's advices in order,
 * and that history lists only shown advices, the most recently shown first.
 */
package com.bribevan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private ListView open(Intent intent) {
        return Robolectric.buildActivity(Notifications.class, intent).setup().get()
                .findViewById(R.id.lstNotifications);
    }

    @SuppressWarnings("unchecked")
    private String title(ListView list, int position) {
        return ((HashMap<String, String>) list.getAdapter().getItem(position)).get("title");
    }

    @Test
    public void batchIdListsEveryAdviceOfThatPlanting() {
        db.SaveBatch(1, new Date(), 1);
        ListView list = open(new Intent(RuntimeEnvironment.getApplication(), Notifications.class)
                .putExtra("EXTRA_BATCH_ID", "1"));
        // Crop 1 has nine advices, and all of them are listed whether or not they have been shown.
        assertEquals(9, list.getCount());
        assertEquals("Amaranthus - Title in English for Action - 1", title(list, 0));
    }

    @Test
    public void withoutBatchIdListsShownAdviceLatestFirst() {
        // An empty database gives an empty history.
        assertEquals(0, open(null).getCount());

        db.SaveBatch(1, new Date(), 1);
        // Each GetNextMessage and FlagShown pair marks the next pending advice as shown, just as
        // one alarm fire does, so these two lines mark advices 1 and 2.
        db.FlagShown(db.GetNextMessage().get("id"));
        db.FlagShown(db.GetNextMessage().get("id"));
        ListView list = open(null);
        assertEquals(2, list.getCount());
        // Advice 2 was shown last, so it is listed first.
        assertEquals("Amaranthus - Title in English for Action - 2", title(list, 0));
        assertEquals("Amaranthus - Title in English for Action - 1", title(list, 1));
    }
}
