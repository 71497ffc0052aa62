package com.dradevio.talkntranslate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.speech.RecognizerIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's speech recognizer app, which Robolectric does not have. It answers
 * the language-details broadcast with the language tags it was made with, and answers an
 * activity's ACTION_RECOGNIZE_SPEECH request with the given phrases and an audio file. It hears
 * nothing: the audio is one second of AMR silence.
 */
public class RecognizerStandIn extends BroadcastReceiver {

    private final ArrayList<String> tags;

    public RecognizerStandIn(String... tags) {
        this.tags = new ArrayList<>(Arrays.asList(tags));
    }

    public RecognizerStandIn register(Context context) {
        context.registerReceiver(this, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, tags);
    }

    /**
     * Answers the request that the activity started with RESULT_OK, the phrases as EXTRA_RESULTS
     * (best match first) and the audio's Uri as data. Returns the audio file.
     */
    public static File answer(Activity activity, Intent request, String... phrases) throws IOException {
        File audio = new File(activity.getFilesDir(), "recognizer.amr");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int frame = 0; frame < 50; frame++)
                out.write(0x7C); // a NO_DATA frame stands for 20 ms of silence
        }
        Intent result = new Intent().setData(Uri.fromFile(audio))
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases)));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return audio;
    }
}
