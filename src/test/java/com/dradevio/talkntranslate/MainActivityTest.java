package com.dradevio.talkntranslate;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtService() throws Exception {
        StartApp.serveTranslations();
    }

    @Test
    public void startFillsSourceListFromRecognizerAndTargetListFromService() throws Exception {
        new RecognizerStandIn("en-US", "de-DE", "fr-FR").register(app);
        Activity activity = StartApp.launch();

        Spinner input = activity.findViewById(R.id.spinnerLanguages);
        assertEquals(new HashSet<>(Arrays.asList("English", "Deutsch", "français")), new HashSet<>(StartApp.items(input)));
        assertEquals("English", input.getSelectedItem());
        Spinner output = activity.findViewById(R.id.spinnerOutputLanguages);
        assertEquals(Arrays.asList("English", "German", "French", "Spanish", "Italian", "Japanese"), StartApp.items(output));
        assertEquals("English", output.getSelectedItem());
    }

    @Test
    public void translateShowsServiceAnswerAndEmptyInputSendsNothing() throws Exception {
        new RecognizerStandIn("en-US").register(app);
        Activity activity = StartApp.launch();
        EditText editInput = activity.findViewById(R.id.editInput);
        EditText editOutput = activity.findViewById(R.id.editOutput);
        ((Spinner) activity.findViewById(R.id.spinnerOutputLanguages)).setSelection(2);

        editInput.setText("Good morning");
        activity.findViewById(R.id.buttonTranslate).performClick();
        StartApp.idleUntil(() -> editOutput.length() > 0);
        assertEquals("[fr] Good morning", editOutput.getText().toString());

        editInput.setText("");
        activity.findViewById(R.id.buttonTranslate).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fr] Good morning", editOutput.getText().toString());
    }

    @Test
    public void refusedServiceLeavesTargetListEmptyAndTranslateDoesNothing() throws Exception {
        StartApp.refuseTranslations();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new RecognizerStandIn("en-US").register(app);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((Spinner) activity.findViewById(R.id.spinnerOutputLanguages)).getAdapter());

        ((EditText) activity.findViewById(R.id.editInput)).setText("Good morning");
        activity.findViewById(R.id.buttonTranslate).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.editOutput)).getText().toString());
    }

    @Test
    public void filledTableIsReadWithoutAskingRecognizer() throws Exception {
        new MyDBHelper(app).insertLanguages(new ArrayList<>(Arrays.asList("en-US", "it-IT")));
        new RecognizerStandIn("de-DE").register(app);
        Activity activity = StartApp.launch();

        Spinner input = activity.findViewById(R.id.spinnerLanguages);
        assertEquals(new HashSet<>(Arrays.asList("English", "italiano")), new HashSet<>(StartApp.items(input)));
        assertEquals(2, new MyDBHelper(app).getLanguages().size());
    }

    @Test
    public void recognizerWithoutLanguagesStoresNothing() throws Exception {
        new RecognizerStandIn().register(app);
        Activity activity = StartApp.launch();

        assertNull(((Spinner) activity.findViewById(R.id.spinnerLanguages)).getAdapter());
        assertNull(new MyDBHelper(app).getLanguages());
    }

    @Test
    public void languagesAreNamedInTheirOwnLanguageAndEmptyTableGivesNull() {
        MyDBHelper db = new MyDBHelper(app);
        assertNull(db.getLanguages());

        db.insertLanguages(new ArrayList<>(Arrays.asList("de-DE", "fr", "ja-JP")));
        Map<String, String> expected = new HashMap<>();
        expected.put("Deutsch", "de-DE");
        expected.put("français", "fr");
        expected.put("日本語", "ja-JP");
        assertEquals(expected, db.getLanguages());
    }
}
