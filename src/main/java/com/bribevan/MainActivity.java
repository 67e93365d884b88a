/*
 * The crop spinner is filled from DBHelper's crop cursor, and the planted list is filled from
 * GetCrop_Planted rows, both in the language that getLang picks once per onCreate. Planting calls
 * SaveBatch with the spinner's selected cursor id and the current time, then rebuilds the list. A
 * row click looks up the same row by position in the planted field, so that field and the list
 * adapter are always replaced together in showPlanted. The other buttons open Notifications with
 * no batch extra, or the expert form.
 */
package com.bribevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The launcher: plants the chosen crop, lists the plantings and opens the advice lists and the
 * expert form. Starting MyService here sets the daily advice alarm before the first reboot.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Opened once in onCreate and shared by the click listeners and showPlanted.
     */
    private DBHelper db;
    private ListView lstPlanted;
    /**
     * The rows behind the list adapter; onItemClick indexes this list by position, so it must be
     * the same list the adapter was built from.
     */
    private ArrayList<HashMap<String, String>> planted;

    /** 1 selects DBHelper's English columns; 2, on a Malayalam device, the ml columns. */
    static int getLang() {
        // Only the device's language code counts, not its country: a default locale with language
        // "en" or any other non-"ml" language gives 1.
        return "ml".equals(Locale.getDefault().getLanguage()) ? 2 : 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs on each creation of this activity; MyService keeps an alarm that is already set
        // instead of moving it.
        startService(new Intent(this, MyService.class));

        db = new DBHelper(this);
        // Fixed here and captured by the listeners, so the spinner column, the saved batch and the
        // listed captions all use the same language.
        final int lang = getLang();

        final Spinner spnCrop = findViewById(R.id.spnCrop);
        // SimpleCursorAdapter takes its item ids from the cursor's _id column, which is what
        // getSelectedItemId returns at the plant button; flags 0 sets no automatic requery.
        spnCrop.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
                db.getAllCrops(), new String[]{lang == 1 ? "en" : "ml"},
                new int[]{android.R.id.text1}, 0));

        lstPlanted = findViewById(R.id.lstPlanted);
        showPlanted(lang);

        Button btnPlant = findViewById(R.id.btnPlant);
        btnPlant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The long row id is narrowed to int for SaveBatch, and the new Date is the
                // planting's start time.
                db.SaveBatch((int) spnCrop.getSelectedItemId(), new Date(), lang);
                showPlanted(lang);
            }
        });

        lstPlanted.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, Notifications.class);
                // The id is passed on as the String held in the row map; Notifications parses it
                // back to an int.
                intent.putExtra("EXTRA_BATCH_ID", planted.get(position).get("id"));
                startActivity(intent);
            }
        });

        Button btnHistory = findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no EXTRA_BATCH_ID, Notifications falls back to batch 0 and lists the
                // history instead of one planting.
                startActivity(new Intent(MainActivity.this, Notifications.class));
            }
        });

        Button btnExpert = findViewById(R.id.btnExpert);
        btnExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(MainActivity.this, Expert_En.class));
            }
        });
    }

    /**
     * Builds a new adapter on each call rather than notifying the old one; the keys Caption,
     * Start_Date and Status must match those that GetCrop_Planted puts in each map.
     */
    private void showPlanted(int lang) {
        planted = db.GetCrop_Planted(lang);
        lstPlanted.setAdapter(new SimpleAdapter(this, planted, R.layout.planted_row,
                new String[]{"Caption", "Start_Date", "Status"},
                new int[]{R.id.txtCaption, R.id.txtStartDate, R.id.txtStatus}));
    }
}
