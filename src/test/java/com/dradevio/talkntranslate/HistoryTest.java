package com.dradevio.talkntranslate;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevio.talkntranslate.adapter.HistoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedRowsShowBothTextsPlayTheirAudioAndSpeakTheirOutput() {
        MyDBHelper db = new MyDBHelper(app);
        File audio = new File(app.getCacheDir(), "cacheFileAppeal.amr");
        long first = db.insertHistory(new TranslateHistory("Good morning", "[fr] Good morning", audio.getPath(), "en-US", "fr"));
        long second = db.insertHistory(new TranslateHistory("Hello", "[xx] Hello", audio.getPath(), "en-US", "xx"));
        assertTrue(first > 0 && second > first);

        ArrayList<TranslateHistory> rows = new ArrayList<>();
        Cursor cursor = db.getReadableDatabase().query("history", null, null, null, null, null, "_id");
        while (cursor.moveToNext())
            rows.add(new TranslateHistory(cursor));
        cursor.close();
        assertEquals(first, rows.get(0).get_id());
        ListView list = new ListView(app);
        list.setAdapter(new HistoryAdapter(app, rows));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Good morning", ((TextView) row.findViewById(R.id.textInput)).getText().toString());
        assertEquals("[fr] Good morning", ((TextView) row.findViewById(R.id.textOutput)).getText().toString());

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(audio)), new ShadowMediaPlayer.MediaInfo());
        row.findViewById(R.id.playInputText).performClick();
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(audio)), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());

        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        row.findViewById(R.id.playOutputText).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[fr] Good morning", shadowOf(tts).getLastSpokenText());
        assertEquals("fr", shadowOf(tts).getCurrentLanguage().getLanguage());

        list.getAdapter().getView(1, null, list).findViewById(R.id.playOutputText).performClick();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(tts).getLastSpokenText());
        assertEquals("The Language is not supported!", ShadowToast.getTextOfLatestToast());
    }
}
