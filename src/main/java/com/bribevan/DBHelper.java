/*
 * Keeps the farm schedule in a local SQLite database: a crop table and an advice table seeded on
 * creation, plus batch and send-queue tables filled at run time. SaveBatch turns one crop's advice
 * list into dated queue rows for a new batch, GetNextMessage and FlagShown hand those rows out one
 * at a time, and the other queries read crops, batches and sent advices back as string maps.
 * Status 1 marks an active batch or a pending advice, and 2 a closed batch or an advice shown or
 * superseded. Most methods close the database before returning; getAllCrops leaves its cursor open
 * for the caller.
 */
package com.bribevan;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "farm.db";
    /**
     * Raising this version runs onUpgrade, which drops every table and reseeds, so batches and
     * queued advices do not survive a version change in either direction.
     */
    public static final int DATABASE_VERSION = 11;

    private static final String CREATE_CROPS_TABLE =
            "CREATE TABLE " + "Crops_Mas" + " ( "+
                       "id" +" INTEGER, " +
                      "en" +" text, " +
                      "ml" +" text, " +
                      "no_of_days" +" INTEGER, " +
                      "status" +" INTEGER" +
                     ")";

    private static final String DELETE_CROPS_TABLE =
            "DROP TABLE IF EXISTS " + "Crops_Mas";



    private static final String CREATE_ADVICES_TABLE =
            "CREATE TABLE " + "Advices_Mas" + " ( "+
                    "id" +" INTEGER, " +
                    "Crop_Id" +" INTEGER, " +
                    "Title_en" +" text, " +
                    "Title_ml" +" text, " +
                    "Desc_en" +" text, " +
                    "Desc_ml" +" text, " +
                    "day" +" INTEGER" +
                    ")";

    private static final String DELETE_ADVICES_TABLE =
            "DROP TABLE IF EXISTS " + "Advices_Mas";


    /**
     * Batch_Trn and Advices_To_Send_Trn get AUTOINCREMENT keys because SaveBatch links queue rows
     * to the id that insert returns; the two seeded tables take explicit ids.
     */
    private static final String CREATE_BATCH_TABLE =
            "CREATE TABLE " + "Batch_Trn" + " ( "+
                    "id" +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Crop_Id" +" INTEGER, " +
                    "Start_Date" +" DATETIME, " +
                    "Status" +" INTEGER " +
                    ")";


    private static final String DELETE_BATCH_TABLE =
            "DROP TABLE IF EXISTS " + "Batch_Trn";


    private static final String CREATE_ADVICES_TO_SEND_TABLE =
            "CREATE TABLE " + "Advices_To_Send_Trn" + " ( "+
                    "id" +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Batch_Id" +" INTEGER, " +
                    "title" +" text, " +
                    "description" +" text, " +
                    "SendDate" +" DATETIME, " +
                    "status" +" INTEGER" +
                    ")";

    private static final String DELETE_ADVICES_TO_SEND_TABLE =
            "DROP TABLE IF EXISTS " + "Advices_To_Send_Trn";



    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {

        // Tables are created before the seed inserts that need them; all four schemas exist even
        // though only the crop and advice tables are seeded here.
        db.execSQL(CREATE_CROPS_TABLE);
        db.execSQL(CREATE_ADVICES_TABLE);
        db.execSQL(CREATE_BATCH_TABLE);
        db.execSQL(CREATE_ADVICES_TO_SEND_TABLE);

        ContentValues values  = new ContentValues();
        values.put("id", 1);
        values.put("en", "Amaranthus");
        values.put("ml", "Amaranthus");
        values.put("no_of_days", 100);
        values.put("status", 1);
        db.insert("Crops_Mas", null, values);


        // Adds ids 2, 3 and 4 named Crop - 1 to Crop - 3; only crop 1 gets advice rows below, so a
        // batch for these crops queues nothing.
        for (int i =1;i < 4;i++){
            ContentValues cvalue  = new ContentValues();
            cvalue.put("id", i+1);
            cvalue.put("en", "Crop - " + i);
            cvalue.put("ml", "Crop - " + i);
            cvalue.put("no_of_days", 100);
            cvalue.put("status", 1);
            db.insert("Crops_Mas", null, cvalue);
        }


        // Seeds nine advices for crop 1, with i from 1 to 9 giving day values 2 to 10.
        for (int i =1;i < 10;i++){
            ContentValues avalue  = new ContentValues();
            avalue.put("id", i);
            avalue.put("Crop_Id", 1);
            avalue.put("Title_en", "Title in English for Action - " + i);
            avalue.put("Title_ml", "Title in Malayalam for Action - " + i);
            avalue.put("Desc_en", "Description in English that will span in multiple lines. This will be the specific advice for the crop on the Day - " + i);
            avalue.put("Desc_ml", "Description in English that will span in multiple lines. This will be the specific advice for the crop on the Day - " + i);
            avalue.put("day", i+1);
            db.insert("Advices_Mas", null, avalue);
        }

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_CROPS_TABLE);
        db.execSQL(DELETE_BATCH_TABLE);
        db.execSQL(DELETE_ADVICES_TO_SEND_TABLE);
        db.execSQL(DELETE_ADVICES_TABLE);
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrading rebuilds the tables the same way, so opening a file from a newer schema
        // wipes it instead of failing.
        onUpgrade(db, oldVersion, newVersion);
    }



    /**
     * Starts a new batch for cropid beginning at sendDate and queues one message per advice of
     * that crop; lang 1 picks the English columns and any other value the ml columns.
     */
    public void SaveBatch(int cropid, Date sendDate, int lang){
        SQLiteDatabase db = this.getWritableDatabase();
        String cropName = "";

        Cursor cropDetails = db.rawQuery("SELECT en, ml FROM Crops_Mas WHERE id=" + cropid,null);

        // If cropid matches no row, cropName stays empty and titles come out as " - " followed by
        // the advice title.
        if (cropDetails.moveToNext()){
            cropName = cropDetails.getString(cropDetails.getColumnIndex("en"));
            String mlName = cropDetails.getString(cropDetails.getColumnIndex("ml"));

            if (lang != 1){
                cropName = mlName;
            }
        }

        cropDetails.close();

        // Earlier batches of this crop are closed and their pending messages cancelled before the
        // insert, leaving the new batch as the crop's only active one.
        db.execSQL("UPDATE Batch_Trn SET Status = 2 WHERE Crop_Id="+cropid);
        db.execSQL("UPDATE Advices_To_Send_Trn SET status = 2 WHERE Batch_Id IN (SELECT id FROM Batch_Trn WHERE Crop_Id="+cropid + ")");

        ContentValues batch_trn  = new ContentValues();
        batch_trn.put("Crop_Id", cropid);

        // Start_Date and SendDate share this pattern, which lets SQLite's strftime and the date
        // parsing in GetNotifications read them back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateNowStr = dateFormat.format(sendDate);
        batch_trn.put("Start_Date", dateNowStr);
        batch_trn.put("Status", 1);

        // insert returns the new row id, or -1 on failure; that value becomes the Batch_Id of
        // every queued message.
        long lastbatchid = db.insert("Batch_Trn", null, batch_trn);

        Cursor advices = db.rawQuery("SELECT Title_en, Title_ml, Desc_en, Desc_ml, day FROM Advices_Mas WHERE Crop_Id=" + cropid,null);

        Calendar calendar = Calendar.getInstance();

        while (advices.moveToNext()){

            String en_title = advices.getString(advices.getColumnIndex("Title_en"));
            String ml_title = advices.getString(advices.getColumnIndex("Title_ml"));
            String en_desc = advices.getString(advices.getColumnIndex("Desc_en"));
            String ml_desc = advices.getString(advices.getColumnIndex("Desc_ml"));
            int delay_days = advices.getInt(advices.getColumnIndex("day"));

            ContentValues mAdvices = new ContentValues();
            mAdvices.put("Batch_Id", lastbatchid);


            if (lang ==1){
                mAdvices.put("title", cropName + " - " + en_title);
            } else {
                mAdvices.put("title", cropName + " - " + ml_title);
            }

            if (lang ==1){
                mAdvices.put("description", en_desc);
            } else {
                mAdvices.put("description", ml_desc);
            }


            // Each advice's day counts from the start, so seeded days 2, 3 and 4 schedule messages
            // at start plus 2, 3 and 4 days.
            calendar.setTime(sendDate);
            calendar.add(Calendar.DATE, delay_days);

            String sendDateStr = dateFormat.format(calendar.getTime());

            mAdvices.put("SendDate", sendDateStr);
            mAdvices.put("status", 1);

            long adviceId = db.insert("Advices_To_Send_Trn", null, mAdvices);
            Log.i("Fem", "Test" + adviceId);

        }

        advices.close();
        db.close();

    }


    /**
     * Returns one pending message as id, batch, title and description, or an empty map if none is
     * pending; with no ORDER BY, SQLite picks the row, and SendDate is not compared with the
     * current time.
     */
    @SuppressLint("Range")
    public HashMap<String, String> GetNextMessage(){

        SQLiteDatabase db = this.getWritableDatabase();

        // Status here matches the status column because SQLite column names are case-insensitive.
        Cursor msg = db.rawQuery("SELECT id, Batch_Id, title, description FROM Advices_To_Send_Trn WHERE Status = 1 LIMIT 1",null);

        HashMap<String, String> out = new HashMap<>();

        if (msg.moveToNext()){
            out.put("id", msg.getString(msg.getColumnIndex("id")));
            out.put("batch", msg.getString(msg.getColumnIndex("Batch_Id")));
            out.put("title", msg.getString(msg.getColumnIndex("title")));
            out.put("description", msg.getString(msg.getColumnIndex("description")));
        }

        msg.close();
        db.close();

        return out;
    }


    /**
     * Sets status 2 on the row with this id, which drops it from GetNextMessage and lets
     * GetNotifications list it when called with batch 0.
     */
    public void FlagShown(String id){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Status", 2);

        db.update("Advices_To_Send_Trn",
                values,
                "id=" + id,
                null);

        db.close();

    }

    /**
     * Aliasing id as _id gives the column name CursorAdapter needs; every crop is returned
     * whatever its status, and the caller must close the cursor.
     */
    public Cursor getAllCrops(){
        SQLiteDatabase db = this.getReadableDatabase();

        String sql = "SELECT  id as _id, en, ml FROM Crops_Mas";

        Cursor c = db.rawQuery(sql, null);

        return c;
    }

    /**
     * Lists only crops with status 1, each as id, en and ml strings.
     */
    @SuppressLint("Range")
    public ArrayList<HashMap<String, String>> GetCrops(){

        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<HashMap<String,String>> out = new ArrayList<>();

        Cursor crops = db.rawQuery("SELECT id, en, ml FROM Crops_Mas WHERE Status=1",null);


        while (crops.moveToNext()){

            HashMap<String, String> crop = new HashMap<>();
            crop.put("id", crops.getString(crops.getColumnIndex("id")));
            crop.put("en", crops.getString(crops.getColumnIndex("en")));
            crop.put("ml", crops.getString(crops.getColumnIndex("ml")));
            out.add(crop);
        }

        crops.close();
        db.close();

        return out;

    }

    /**
     * Lists every batch, newest id first, with its crop caption in the chosen language, a
     * formatted start date, and Active for status 1 or Archieve otherwise.
     */
    public ArrayList<HashMap<String, String>> GetCrop_Planted(int lang){

        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<HashMap<String,String>> out = new ArrayList<>();

        // strftime reads the stored yyyy-MM-dd HH:mm:ss text and rewrites it as Planted On
        // followed by day, month and year joined by dashes.
        String sql = "SELECT BT.id, strftime('Planted On  %d-%m-%Y', BT.Start_Date) " +
                " as Start_Date, CM.en as en, CM.ml as ml, BT.Status FROM Batch_Trn BT INNER JOIN Crops_Mas CM ON BT.Crop_Id =CM.Id " +
                "ORDER BY BT.id DESC";

        Cursor crops = db.rawQuery(sql,null);

        while (crops.moveToNext()){


            HashMap<String, String> crop = new HashMap<>();
            crop.put("id", crops.getString(crops.getColumnIndex("id")));
            crop.put("Start_Date", crops.getString(crops.getColumnIndex("Start_Date")));

            if (lang == 1){
                crop.put("Caption", crops.getString(crops.getColumnIndex("en")));
            } else {
                crop.put("Caption", crops.getString(crops.getColumnIndex("ml")));
            }

            int status = crops.getInt(crops.getColumnIndex("Status"));

            if (status == 1){
                crop.put("Status", "Active");
            }else  {
                crop.put("Status", "Archieve");
            }

            out.add(crop);

        }

        crops.close();
        db.close();

        return out;
    }

    /**
     * A positive batchid lists all messages of that batch in queue order whatever their status;
     * zero or less lists every shown or superseded message across batches, latest SendDate first.
     */
    public ArrayList<HashMap<String, String>> GetNotifications(int batchid, int lang){

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String,String>> out = new ArrayList<>();

        String sql = "select A.id, A.title, A.description, B.Start_Date, A.SendDate, C.en, C.ml " +
                "  from Advices_To_Send_Trn A " +
                "Inner join batch_trn B on A.Batch_Id=B.id " +
                "inner join crops_mas C ON b.Crop_Id= C.id ";

        if (batchid > 0){
            sql = sql + "WHERE A.Batch_Id = " + batchid + " ORDER BY A.id";
        }else {
            // SendDate sorts correctly as text because the stored pattern runs from year down to
            // second with fixed widths.
            sql = sql + "WHERE A.status > 1 ORDER BY A.SendDate DESC";
        }

        Cursor advices = db.rawQuery(sql,null);

        while (advices.moveToNext()){

            HashMap<String, String> advice = new HashMap<>();

            advice.put("id", advices.getString(advices.getColumnIndex("id")));

            String cr = "en";

            if (lang != 1){
                cr = "ml";
            }

            String capt = advices.getString(advices.getColumnIndex(cr));

            // parse reads only the leading yyyy-MM-dd and ignores the time after it, so the
            // caption becomes the crop name, a dash and the start date as dd-MMM-yyyy in brackets;
            // on failure crop is left out of the map and the error is logged.
            try{
                SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd");

                String startDateStr = advices.getString(advices.getColumnIndex("Start_Date"));
                Date startDate = sdate.parse(startDateStr);
                sdate = new SimpleDateFormat("dd-MMM-yyyy");

                capt = capt + " - [" + sdate.format(startDate) + "]";
                advice.put("crop", capt );
            } catch (Exception e){
                Log.e("FEM", e .getMessage());
            }


            advice.put("title", advices.getString(advices.getColumnIndex("title")));
            advice.put("description", advices.getString(advices.getColumnIndex("description")));
            advice.put("SendDate", advices.getString(advices.getColumnIndex("SendDate")));
            out.add(advice);

        }

        advices.close();
        db.close();
        return out;
    }



}
