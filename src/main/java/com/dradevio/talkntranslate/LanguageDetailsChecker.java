package com.dradevio.talkntranslate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Final receiver of the language-details broadcast: caches the recognizer's language tags and
 * refills the input spinner from them. Without any tags nothing is stored, so an empty table does
 * not ask again without end.
 */
public class LanguageDetailsChecker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> tags = getResultExtras(true).getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
        if (tags != null && !tags.isEmpty()) {
            new MyDBHelper(context).insertLanguages(tags);
            MainActivity.getLanguages(context);
        }
    }
}
