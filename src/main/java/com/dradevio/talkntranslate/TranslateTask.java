/*
 * Runs one text translation off the UI thread with the Cloud Translation client and passes the
 * result to a TranslateListener. The listener is called on the worker thread inside
 * doInBackground, so callers must post any UI work themselves. On failure the exception is only
 * logged and the listener is not called.
 */
package com.dradevio.talkntranslate;

import android.os.AsyncTask;

import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

public class TranslateTask extends AsyncTask<Void, Void, Void>{
    private final String inputLang;
    private final String outputLang;
    private final String inputText;
    private TranslateListener translateListener;

    public TranslateTask(String inputLang, String outputLang, String inputText, TranslateListener translateListener) {
        this.inputLang = inputLang;
        this.outputLang = outputLang;
        this.inputText = inputText;
        this.translateListener = translateListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").setHost(System.getProperty("translate.host")).build().getService();
        try {
            // Only the target language option is sent with the text.
            Translation translation = translate.translate(inputText, Translate.TranslateOption.targetLanguage(outputLang));
            translateListener.onSuccess(translation.getTranslatedText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public interface TranslateListener{
        void onSuccess(String outputText);
    }
}
