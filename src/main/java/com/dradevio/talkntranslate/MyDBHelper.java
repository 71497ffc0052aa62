/*
 * Manages the SQLite database "records" at schema version 2, with a supportedLanguages table of
 * code and display-name pairs and a history table of translations. insertLanguages turns codes
 * into display names and stores them; getLanguages reads them back as the name-to-code map both
 * activities use for their source lists, and insertHistory adds one history row.
 */
package com.dradevio.talkntranslate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MyDBHelper extends SQLiteOpenHelper {


    public MyDBHelper(Context context) {
        // Because the version is 2, a database created at version 1 passes through onUpgrade when
        // it opens.
        super(context, "records", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table supportedLanguages(code text, displayName text)");
        db.execSQL("create table history(_id INTEGER PRIMARY KEY, inputText text, outputText text, audioPath text, inputCode text, outputCode text, favorite text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL("ALTER TABLE history ADD COLUMN _id INTEGER DEFAULT 0");
        }
    }

    public long insertHistory(TranslateHistory history) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("inputText", history.getInputText());
        values.put("outputText", history.getOutputText());
        values.put("audioPath", history.getAudioPath());
        values.put("inputCode", history.getInputCode());
        values.put("outputCode", history.getOutputCode());
        // Each new row starts with favorite stored as the text "false".
        values.put("favorite", "false");
        return db.insert("history", null, values);
    }

    public void insertLanguages(ArrayList<String> listLanguages) {
        SQLiteDatabase db = getWritableDatabase();
        for (String code : listLanguages) {

            Locale l;
            // A code such as de-DE is split into language and country, and the display name is the
            // language in its own locale, so de-DE gives Deutsch. en-US and en-GB therefore both
            // store English, and in getLanguages the later row's code replaces the earlier one.
            if (code.contains("-")) {
                String[] c = code.split("-");
                l = new Locale(c[0], c[1]);
            } else
                l = new Locale(code);
            String lang = l.getDisplayLanguage(l);
            ContentValues values = new ContentValues();
            values.put("code", code);
            values.put("displayName", lang);
            db.insert("supportedLanguages", null, values);
        }
        db.close();
    }

    /**
     * Returns null rather than an empty map when the table has no rows; both activities treat that
     * as the cue to broadcast for language details.
     */
    public HashMap<String, String> getLanguages() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select * from supportedLanguages", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            HashMap<String, String> localData = new HashMap<>();
            localData.put(c.getString(c.getColumnIndex("displayName")), c.getString(c.getColumnIndex("code")));
            while (c.moveToNext())
                localData.put(c.getString(c.getColumnIndex("displayName")), c.getString(c.getColumnIndex("code")));
            c.close();
            return localData;
        }
        c.close();
        return null;
    }
}
