package com.dradevio.talkntranslate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Object checked(ListView list) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.imageCheck).getVisibility() == View.VISIBLE)
                return list.getItemAtPosition(i);
        return null;
    }

    @Test
    public void listsSwitchChecksMoveAndBackReturnsTheChoice() throws Exception {
        StartApp.serveTranslations();
        new RecognizerStandIn("en-US", "de-DE", "fr-FR").register(app);
        Activity caller = StartApp.launch();
        caller.startActivityForResult(new Intent(caller, SelectLanguageActivity.class), 1);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));
        Activity select = Robolectric.buildActivity(SelectLanguageActivity.class, started).setup().get();
        ListView fromList = select.findViewById(R.id.fromList);
        ListView toList = select.findViewById(R.id.toList);
        StartApp.idleUntil(() -> toList.getAdapter() != null);

        assertEquals(new HashSet<>(Arrays.asList("English", "Deutsch", "français")), new HashSet<>(StartApp.items(fromList)));
        assertEquals("English", checked(fromList));
        assertEquals(Arrays.asList("English", "German", "French", "Spanish", "Italian", "Japanese"), StartApp.items(toList));
        assertEquals("English", checked(toList));

        select.findViewById(R.id.radioTo).performClick();
        assertEquals(View.VISIBLE, toList.getVisibility());
        assertEquals(View.GONE, fromList.getVisibility());
        select.findViewById(R.id.radioFrom).performClick();
        assertEquals(View.VISIBLE, fromList.getVisibility());
        assertEquals(View.GONE, toList.getVisibility());

        fromList.performItemClick(null, StartApp.items(fromList).indexOf("Deutsch"), 0);
        assertEquals("Deutsch", checked(fromList));
        toList.performItemClick(null, 2, 0);
        assertEquals("French", checked(toList));
        select.onBackPressed();
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("Deutsch", result.getStringExtra("inputLanguage"));
        assertEquals("de-DE", result.getStringExtra("inputLanguageCode"));
        assertEquals("French", result.getStringExtra("outputLanguage"));
        assertEquals("fr", result.getStringExtra("outputLanguageCode"));
    }

    @Test
    public void backWithNothingTappedReturnsEnglish() throws Exception {
        StartApp.serveTranslations();
        new MyDBHelper(app).insertLanguages(new ArrayList<>(Arrays.asList("en-US", "de-DE")));
        Activity select = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        select.onBackPressed();
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("English", result.getStringExtra("inputLanguage"));
        assertEquals("en", result.getStringExtra("inputLanguageCode"));
        assertEquals("English", result.getStringExtra("outputLanguage"));
        assertEquals("en", result.getStringExtra("outputLanguageCode"));
    }

    @Test
    public void refusedServiceLeavesTargetListEmptyWithoutCrashing() throws Exception {
        StartApp.refuseTranslations();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity select = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        shadowOf(select.getMainLooper()).idle();
        assertNull(((ListView) select.findViewById(R.id.toList)).getAdapter());
    }
}
