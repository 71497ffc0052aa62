/*
 * Lets the user pick a source and a target language from two lists, switched by a radio group, and
 * returns both choices when back is pressed. Source names come from MyDBHelper, or from a
 * broadcast request for language details when that table is empty; target names come from the
 * translation service on a worker thread. Each name list has a parallel Boolean list marking the
 * checked row for LangAdapter, and both choices start as English with code en.
 */
package com.dradevio.talkntranslate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.cloud.translate.Language;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.dradevio.talkntranslate.adapter.LangAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectLanguageActivity extends AppCompatActivity {

    private RadioGroup radioGroup;
    private RadioButton radioFrom, radioTo;
    private static ListView fromList;
    private ListView toList;
    private static LangAdapter fromAdapter, toAdapter;
    private static HashMap<String, String> languages;
    private HashMap<String, String> outputLanguages;
    /**
     * These lists hold the same positions as the Boolean flags in inputSelects and outputSelects,
     * so a click indexes both by position.
     */
    private static ArrayList<String> listInputLangs, listOutputLangs;
    private static ArrayList<Boolean> inputSelects, outputSelects;
    /**
     * These defaults are returned if the user leaves without tapping a row.
     */
    private String selectedInputLanguage = "English", selectedOutputLanguage = "English";
    private String inputCode = "en", outputCode = "en";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioFrom = (RadioButton) findViewById(R.id.radioFrom);
        radioTo = (RadioButton) findViewById(R.id.radioTo);
        fromList = (ListView) findViewById(R.id.fromList);
        toList = (ListView) findViewById(R.id.toList);

        getLanguages(getApplicationContext());
        getOutputLanguages(getApplicationContext());

        // One list is visible at a time, following the checked radio button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.radioFrom) {
                    fromList.setVisibility(View.VISIBLE);
                    toList.setVisibility(View.GONE);
                } else {
                    fromList.setVisibility(View.GONE);
                    toList.setVisibility(View.VISIBLE);
                }
            }
        });

        toList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old flag is cleared before the clicked one is set, so one row stays checked;
                // moving from row 3 to row 7 clears index 3 and sets index 7.
                selectedOutputLanguage = listOutputLangs.get(position);
                // The code comes from the service's name-to-code map.
                outputCode = outputLanguages.get(selectedOutputLanguage);
                int previous = outputSelects.indexOf(true);
                outputSelects.set(previous, false);
                outputSelects.set(position, true);
                toAdapter.notifyDataSetChanged();
            }
        });

        fromList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedInputLanguage = listInputLangs.get(position);
                // The code comes from the MyDBHelper map filled in getLanguages.
                inputCode = languages.get(selectedInputLanguage);
                int previous = inputSelects.indexOf(true);
                inputSelects.set(previous, false);
                inputSelects.set(position, true);
                fromAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Static, so it fills the static fromList, checking English in map iteration order. When the
     * table is empty, it sends the details broadcast only to the one package set below, with a
     * LanguageDetailsChecker as the final receiver.
     */
    public static void getLanguages(Context context) {
        languages = new MyDBHelper(context).getLanguages();
        if (languages != null && languages.size() > 0) {
            listInputLangs = new ArrayList<>();
            inputSelects = new ArrayList<>();
            for (String key : languages.keySet()) {
                listInputLangs.add(key);
                inputSelects.add(false);
            }

            int selection = listInputLangs.indexOf("English");
            inputSelects.set(selection, true);
            fromAdapter = new LangAdapter(context, listInputLangs, inputSelects);
            fromList.setAdapter(fromAdapter);
            fromList.setSelection(selection);
        } else {
            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            detailsIntent.setPackage("com.google.android.googlequicksearchbox");
            context.sendOrderedBroadcast(detailsIntent, null, new LanguageDetailsChecker(), null, Activity.RESULT_OK, null, null);
        }
    }

    /**
     * Unlike the version in MainActivity this is an instance method, because it writes the
     * instance fields toList and outputLanguages.
     */
    public void getOutputLanguages(Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").setHost(System.getProperty("translate.host")).build().getService();

                List<Language> supportedLanguages;
                try {
                    supportedLanguages = translate.listSupportedLanguages();
                } catch (Exception e) {
                    // Offline or refused: cancelling skips onPostExecute, so the list stays empty.
                    e.printStackTrace();
                    cancel(false);
                    return null;
                }
                // All three collections are rebuilt together, so their positions stay aligned.
                outputLanguages = new HashMap<>();
                listOutputLangs = new ArrayList<>();
                outputSelects = new ArrayList<>();
                for (Language l : supportedLanguages) {
                    outputLanguages.put(l.getName(), l.getCode());
                    listOutputLangs.add(l.getName());
                    outputSelects.add(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // English starts checked, matching the selectedOutputLanguage default.
                int selection = listOutputLangs.indexOf("English");
                outputSelects.set(selection, true);
                toAdapter = new LangAdapter(getApplicationContext(), listOutputLangs, outputSelects);
                toList.setAdapter(toAdapter);
                toList.setSelection(selection);
            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        // Pressing back packs both names and codes into RESULT_OK extras before the activity
        // finishes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("inputLanguage", selectedInputLanguage);
        returnIntent.putExtra("inputLanguageCode", inputCode);
        returnIntent.putExtra("outputLanguage", selectedOutputLanguage);
        returnIntent.putExtra("outputLanguageCode", outputCode);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
