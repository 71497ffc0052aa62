/*
 * Holds one translation record: both texts, an audio path and both language codes. It is built
 * either from values before MyDBHelper.insertHistory stores it, or from the current row of a
 * history cursor.
 */
package com.dradevio.talkntranslate;

import android.database.Cursor;

public class TranslateHistory {

    private String inputText, outputText, audioPath, inputCode, outputCode;
    /**
     * Stays 0 until it is read from a cursor or set; the value constructor leaves it unset.
     */
    private int _id;

    public TranslateHistory(String inputText, String outputText, String audioPath, String inputCode, String outputCode) {
        this.inputText = inputText;
        this.outputText = outputText;
        this.audioPath = audioPath;
        this.inputCode = inputCode;
        this.outputCode = outputCode;
    }

    /**
     * Reads the cursor's current row by column name, so the caller must position the cursor first.
     * The _id read is guarded, so a failure there leaves _id at 0 and the text fields are still
     * read.
     */
    public TranslateHistory(Cursor cursor) {
        try {
            this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.inputText = cursor.getString(cursor.getColumnIndex("inputText"));
        this.outputText = cursor.getString(cursor.getColumnIndex("outputText"));
        this.audioPath = cursor.getString(cursor.getColumnIndex("audioPath"));
        this.inputCode = cursor.getString(cursor.getColumnIndex("inputCode"));
        this.outputCode = cursor.getString(cursor.getColumnIndex("outputCode"));
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getOutputText() {
        return outputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getOutputCode() {
        return outputCode;
    }

    public String getInputCode() {
        return inputCode;
    }

    public void setInputCode(String inputCode) {
        this.inputCode = inputCode;
    }

    public void setOutputCode(String outputCode) {
        this.outputCode = outputCode;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
