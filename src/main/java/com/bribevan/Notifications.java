package com.bribevan;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the advice of one planting when opened with EXTRA_BATCH_ID (as AlarmReceiver's notification
 * does), else the history of advice already shown or archived.
 */
public class Notifications extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);

        String batch = getIntent().getStringExtra("EXTRA_BATCH_ID");
        int batchid = batch == null ? 0 : Integer.parseInt(batch);

        DBHelper db = new DBHelper(this);
        ArrayList<HashMap<String, String>> advices = db.GetNotifications(batchid, MainActivity.getLang());

        ListView lstNotifications = findViewById(R.id.lstNotifications);
        lstNotifications.setAdapter(new SimpleAdapter(this, advices, R.layout.notification_row,
                new String[]{"crop", "title", "description", "SendDate"},
                new int[]{R.id.txtCrop, R.id.txtTitle, R.id.txtDescription, R.id.txtSendDate}));
    }
}
