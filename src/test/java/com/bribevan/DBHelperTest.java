/*
 * A planting saved at a fixed time of day gets its first three advices dated two, three and four
 * days later, at that same time, formatted as yyyy-MM-dd HH:mm:ss. The same test checks the dated
 * caption "crop - [dd-MMM-yyyy]" and the "Planted On  dd-MM-yyyy" start text, which has two
 * spaces. The time is parsed in the default time zone, the same one DBHelper formats in.
 */
package com.bribevan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void plantingSchedulesEachAdviceOnItsDayAndDatedCaptions() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.SaveBatch(1, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-01 10:00"), 1);

        ArrayList<HashMap<String, String>> advices = db.GetNotifications(1, 1);
        assertEquals("2026-01-03 10:00:00", advices.get(0).get("SendDate"));
        assertEquals("2026-01-04 10:00:00", advices.get(1).get("SendDate"));
        assertEquals("2026-01-05 10:00:00", advices.get(2).get("SendDate"));
        assertEquals("Amaranthus - [01-Jan-2026]", advices.get(0).get("crop"));
        assertEquals("Planted On  01-01-2026", db.GetCrop_Planted(1).get(0).get("Start_Date"));
    }
}
