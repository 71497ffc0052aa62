package com.dradevio.talkntranslate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    private static final String[] BOTH = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StartApp.serveTranslations();
        new RecognizerStandIn("en-US").register(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void micStartsRecognizerWhoseAnswerFillsInputAndPlayPlaysItsAudio() throws Exception {
        shadowOf(app).grantPermissions(BOTH);
        MainActivity activity = (MainActivity) StartApp.launch();
        activity.findViewById(R.id.btnPlay).performClick();
        assertTrue(players.isEmpty());

        activity.findViewById(R.id.btnSpeak).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("audio/AMR", request.intent.getStringExtra("android.speech.extra.GET_AUDIO_FORMAT"));
        assertTrue(request.intent.getBooleanExtra("android.speech.extra.GET_AUDIO", false));
        File audio = RecognizerStandIn.answer(activity, request.intent, "good morning", "good mourning");

        assertEquals("good morning", ((EditText) activity.findViewById(R.id.editInput)).getText().toString());
        File cached = new File(activity.getCacheDir(), "cacheFileAppeal.amr");
        assertArrayEquals(Files.readAllBytes(audio.toPath()), Files.readAllBytes(cached.toPath()));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(cached)), new ShadowMediaPlayer.MediaInfo());
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(cached)), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void answerWithoutAudioStillFillsInput() throws Exception {
        shadowOf(app).grantPermissions(BOTH);
        MainActivity activity = (MainActivity) StartApp.launch();
        activity.findViewById(R.id.btnSpeak).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("good morning"))));
        assertEquals("good morning", ((EditText) activity.findViewById(R.id.editInput)).getText().toString());
    }

    @Test
    public void micWithoutPermissionsAsksForBothAndStartsNothing() throws Exception {
        Activity activity = StartApp.launch();
        activity.findViewById(R.id.btnSpeak).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BOTH, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void grantStartsRecordingAndNextSpeechResultReleasesIt() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch();
        activity.findViewById(R.id.btnSpeak).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(BOTH);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String dir = new File(Environment.getExternalStorageDirectory(), "sttRecords").getAbsolutePath();
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(dir + "/\\d+\\.3gp"));

        activity.findViewById(R.id.btnSpeak).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(activity.recorder);
    }
}
