/*
 * Binds a list of TranslateHistory records to list rows, each showing the input and output text
 * with two play buttons. getView inflates a row only when no recycled view is passed in, and
 * caches the row's child views in a ViewHolder stored as the view's tag. initializeViews then
 * fills in the texts and attaches the click listeners. The input button plays the record's audio
 * file through a MediaPlayer, and the output button speaks the output text through the one
 * TextToSpeech engine the adapter holds for all rows.
 */
package com.dradevio.talkntranslate.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevio.talkntranslate.R;
import com.dradevio.talkntranslate.TranslateHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryAdapter extends ArrayAdapter<TranslateHistory> {

    @NonNull
    private final Context context;
    /**
     * The same list is handed to the superclass, so getView reads rows from the list that also
     * sets the adapter's row count.
     */
    private final ArrayList<TranslateHistory> histories;
    private LayoutInflater layoutInflater;
    /**
     * Shared by every row and replaced on each output tap, so at most one engine from this adapter
     * is kept at a time.
     */
    private TextToSpeech textToSpeech;

    public HistoryAdapter(@NonNull Context context, ArrayList<TranslateHistory> histories) {
        super(context, R.layout.item_langs, histories);
        this.context = context;
        this.histories = histories;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {

        // A recycled row already carries its ViewHolder tag, so the findViewById lookups run only
        // once per inflated row.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_history, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        TranslateHistory history = histories.get(position);
        // Listeners are set again on every bind because a recycled row may now show a different
        // record; the new listeners capture the current history and replace the old ones.
        initializeViews(history, (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(final TranslateHistory history, ViewHolder holder) {
        holder.textInput.setText(history.getInputText());
        holder.textOutput.setText(history.getOutputText());
        holder.playInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File( history.getAudioPath());
                // Each tap builds its own player, so taps that overlap play side by side rather
                // than restarting one player.
                MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(file));
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing on completion frees each player once its file has finished.
                        mp.release();
                    }
                });
                player.start();
            }
        });

        holder.playOutputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new engine is built on every tap, and the previous one is shut down. Speaking can
                // only start in onInit, after the engine reports SUCCESS.
                if (textToSpeech != null)
                    textToSpeech.shutdown();
                textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int i) {
                        if (i == TextToSpeech.SUCCESS) {
                            // The output code is used as a language tag, so for example "de"
                            // selects German.
                            Locale forLang = new Locale(history.getOutputCode());
                            int result = textToSpeech.setLanguage(forLang);

                            // With missing voice data or an unsupported language nothing is
                            // spoken, and the user gets a short toast instead.
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.e("TTS", "The Language is not supported!");
                                Toast.makeText(context, "The Language is not supported!", Toast.LENGTH_SHORT).show();
                            } else {
                                // QUEUE_FLUSH drops anything this engine still had queued, so the
                                // new text starts at once.
                                result = textToSpeech.speak(history.getOutputText(), TextToSpeech.QUEUE_FLUSH, null);
                                if (result == TextToSpeech.ERROR) {
                                    Log.e("TTS", "Error in converting Text to Speech!");
                                }
                            }

                            // Logged after either branch whenever init succeeded; when init fails,
                            // onInit does nothing at all.
                            Log.i("TTS", "Initialization success.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Caches the four child views of one row so that rebinding skips the view lookups.
     */
    protected class ViewHolder {

        private TextView textInput;
        private ImageButton playInputText;
        private TextView textOutput;
        private ImageButton playOutputText;

        public ViewHolder(View view) {
            textInput = (TextView) view.findViewById(R.id.textInput);
            playInputText = (ImageButton) view.findViewById(R.id.playInputText);
            textOutput = (TextView) view.findViewById(R.id.textOutput);
            playOutputText = (ImageButton) view.findViewById(R.id.playOutputText);
        }
    }
}
