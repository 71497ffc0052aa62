/*
 * Builds the main screen, where speech recognition fills the input field, the translation service
 * fills the output field, and a play button replays the audio the recognizer sent back. onCreate
 * wires three buttons and fills two spinners: the source list comes from MyDBHelper, or from a
 * broadcast request for language details when that table is empty, and the target list comes from
 * the translation service on a worker thread. The speak button checks for the recording and
 * storage permissions first. A fresh grant starts a MediaRecorder through
 * onRequestPermissionsResult; once both permissions are held, a tap launches the recognizer, and
 * its result stops any running recorder, copies the returned audio to a cache file and shows the
 * first transcript.
 */
package com.dradevio.talkntranslate;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.cloud.translate.Language;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private EditText editInput, editOutput;
    /**
     * These are static so the static loaders getLanguages and getOutputLanguages can fill them;
     * onCreate assigns them before it calls those loaders.
     */
    private static Spinner spinnerLanguages, spinnerOutputLanguages;
    private Button btnPlay, buttonTranslate;

    private ImageButton mSpeakBtn;
    /**
     * Non-null only while a recording runs; stopRecording releases it and sets it back to null.
     */
    MediaRecorder recorder;
    MyDBHelper myDBHelper;
    /**
     * Cache copy of the most recent recognizer audio, written in onActivityResult and played by
     * btnPlay.
     */
    File file;

    /**
     * onActivityResult switches on these request codes; REQ_PERMISSIONS also tags the permission
     * request, so a grant can be sent on to that method.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;
    private static final int REQ_PERMISSIONS = 101;
    /**
     * Maps display names to language codes for the source spinner; it is null when the MyDBHelper
     * table has no rows.
     */
    private static HashMap<String, String> languages;
    /**
     * Maps the service's language names to its codes; it stays null until getOutputLanguages
     * succeeds.
     */
    private static HashMap<String, String> outputLanguages;
    /**
     * Set once the recognizer's audio URI has been opened; btnPlay only checks it as a sign that
     * audio arrived, then plays the cached file.
     */
    private InputStream stream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        editInput = (EditText) findViewById(R.id.editInput);
        editOutput = (EditText) findViewById(R.id.editOutput);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        spinnerLanguages = (Spinner) findViewById(R.id.spinnerLanguages);
        spinnerOutputLanguages = (Spinner) findViewById(R.id.spinnerOutputLanguages);
        // Both loaders need the spinners found above: the source list fills at once, the target
        // list only when the worker task finishes.
        getLanguages(getApplicationContext());
        getOutputLanguages(getApplicationContext());
        mSpeakBtn = (ImageButton) findViewById(R.id.btnSpeak);
        buttonTranslate = (Button) findViewById(R.id.buttonTranslate);
        mSpeakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionsAccepted())
                    startVoiceInput();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stream is set only after a recognizer result carried audio, and file is assigned
                // in the same step, so the Uri below has a path.
                if (stream != null) {
                    MediaPlayer player = MediaPlayer.create(MainActivity.this, Uri.fromFile(file));
                    // Each tap creates a new player, and this listener releases it when the clip
                    // ends.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                }
            }
        });

        buttonTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until both spinners are filled there are no languages to translate between.
                if (spinnerLanguages.getSelectedItem() == null || spinnerOutputLanguages.getSelectedItem() == null)
                    return;
                // The spinners show display names, and the maps turn them back into the codes the
                // service expects.
                String inputLang = languages.get(spinnerLanguages.getSelectedItem().toString());
                String outputLang = outputLanguages.get(spinnerOutputLanguages.getSelectedItem().toString());
                String inputText = editInput.getText().toString();

                // Empty input sends no request.
                if (!inputText.isEmpty())
                    new TranslateTask(inputLang, outputLang, inputText, new TranslateTask.TranslateListener() {
                        @Override
                        public void onSuccess(final String outputText) {

                            // TranslateTask calls onSuccess on its worker thread, so the view
                            // update is posted to the UI thread.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        byte[] ptext = outputText.getBytes("UTF-8");
                                        String value = new String(ptext, "UTF-8");
                                        editOutput.setText(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).execute();
            }
        });

    }


    /**
     * Returns true when both permissions are held or the device runs below API 23; otherwise it
     * requests both and returns false, so the tap ends and onRequestPermissionsResult continues
     * the flow.
     */
    private boolean permissionsAccepted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Showing google speech input dialog
     */
    private void startVoiceInput() {
        // Asks for free-form recognition in the device's default locale, plus the captured audio
        // as AMR, ending after 500 ms of silence.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
        intent.putExtra("android.speech.extra.GET_AUDIO", true);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 500);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 500);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 500);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak some thing");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            a.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length check of 2 matches the two permissions requested in permissionsAccepted; a
        // partial grant does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant of both permissions is handed on to the REQ_PERMISSIONS case of onActivityResult.
        if (requestCode == REQ_PERMISSIONS && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            onActivityResult(REQ_PERMISSIONS, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT:
                // Stops a recorder started by the permission path, whatever result code the
                // recognizer returned.
                stopRecording();
                if (resultCode == RESULT_OK && null != data) {
                    Uri audioUri = data.getData();
                    ContentResolver contentResolver = getContentResolver();
                    // A recognizer may return text without audio; then only the text is used.
                    if (audioUri != null) try {
                        // openInputStream can throw FileNotFoundException, which the outer catch
                        // handles; the inner catches cover the file copy.
                        stream = contentResolver.openInputStream(audioUri);
                        Log.v("stream", "data found");
                        try {

                            // Copy the recognizer's audio into the cache for playback
                            file = new File(this.getCacheDir(), "cacheFileAppeal.amr");
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                // Copies 4096 bytes at a time until read returns -1 at the end of
                                // the stream; n holds the count actually read, so the last partial
                                // chunk is written at its true length.
                                byte[] buffer = new byte[4096];
                                int n = 0;
                                while ((n = stream.read(buffer)) != -1) {
                                    fos.write(buffer, 0, n);
                                }
                                fos.flush();
                                fos.close();
                                stream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Shows the first of the recognizer's candidate strings.
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editInput.setText(result.get(0));
                }
                break;
            case REQ_PERMISSIONS:
                // This is reached only through onRequestPermissionsResult, which passes RESULT_OK
                // and null data.
                if (resultCode == Activity.RESULT_OK)
                    startRecording();
                break;
        }
    }

    /**
     * Records the mic to a new .3gp file as 3GPP with AMR-NB. MediaRecorder needs the source before
     * the format, and the format before the encoder and output file, all before prepare. Failures in
     * prepare or start are only logged.
     */
    public void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // getFilename builds a new timestamped path on each call, so each recording gets its own
        // file.
        recorder.setOutputFile(getFilename());
        // Both listeners are empty, so recorder errors and info events have no effect here.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
            }
        });
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
            }
        });
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no recording is active; otherwise it stops, resets and releases the
     * recorder and clears the field, so a repeat call falls into the null check.
     */
    private void stopRecording() {
        if (null != recorder) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns a path in the sttRecords folder under external storage, creating the folder if it is
     * missing, with the file named by System.currentTimeMillis() plus .3gp.
     */
    private String getFilename() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, "sttRecords/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".3gp");
    }


    /**
     * Fills the source spinner from the supportedLanguages table and preselects English; the rows
     * follow the HashMap's iteration order, not alphabetical order. When the table is empty, it
     * sends an ordered ACTION_GET_LANGUAGE_DETAILS broadcast with a LanguageDetailsChecker as the
     * final receiver, and the spinner stays empty for now.
     */
    public static void getLanguages(Context context) {
        languages = new MyDBHelper(context).getLanguages();
        if (languages != null && languages.size() > 0) {
            ArrayList<String> list = new ArrayList<>();
            for (String key : languages.keySet()) {
                list.add(key);
            }

            int selection = list.indexOf("English");
            spinnerLanguages.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, list));
            spinnerLanguages.setSelection(selection);
        } else {
            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            context.sendOrderedBroadcast(detailsIntent, null, new LanguageDetailsChecker(), null, Activity.RESULT_OK, null, null);
        }
    }

    /**
     * Fetches target languages on a worker thread and fills the spinner in onPostExecute on the UI
     * thread; when the fetch fails the spinner stays empty. lang keeps the service's order, while
     * outputLanguages maps each name to its code.
     */
    public static void getOutputLanguages(Context context) {
        new AsyncTask<Void, Void, Void>() {
            // Built in doInBackground and read only in onPostExecute, which runs after it.
            ArrayList<String> lang;

            @Override
            protected Void doInBackground(Void... voids) {
                // Creates a new service client on each call, taking the host from the
                // translate.host system property.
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
                // A successful fetch replaces the map, and buttonTranslate reads codes from it.
                outputLanguages = new HashMap<>();
                lang = new ArrayList<>();
                for (Language l : supportedLanguages) {
                    outputLanguages.put(l.getName(), l.getCode());
                    lang.add(l.getName());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                int selection = lang.indexOf("English");
                spinnerOutputLanguages.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, lang));
                spinnerOutputLanguages.setSelection(selection);
            }
        }.execute();

    }
}
