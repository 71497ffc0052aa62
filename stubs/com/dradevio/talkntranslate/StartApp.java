package com.dradevio.talkntranslate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the phone. It starts the translation service stand-in on loopback,
 * points translate.host at it, registers the speech recognizer stand-in, launches the launcher
 * activity as the launcher would and prints what the main screen shows.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static TranslateServiceStandIn service;

    @Test
    public void start() throws Exception {
        serveTranslations();
        new RecognizerStandIn("en-US", "de-DE", "fr-FR", "es-ES").register(RuntimeEnvironment.getApplication());
        Activity activity = launch();
        for (int id : new int[]{R.id.spinnerLanguages, R.id.spinnerOutputLanguages}) {
            Spinner spinner = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + spinner.getSelectedItem()
                    + " selected of " + spinner.getCount() + " languages " + items(spinner));
        }
        System.out.println("editInput: " + ((EditText) activity.findViewById(R.id.editInput)).getText());
        System.out.println("editOutput: " + ((EditText) activity.findViewById(R.id.editOutput)).getText());
    }

    /** Starts the translation service stand-in once and points translate.host at it. */
    public static void serveTranslations() throws IOException {
        if (service == null)
            service = new TranslateServiceStandIn("en", "de", "fr", "es", "it", "ja");
        System.setProperty("translate.host", service.url());
    }

    /** Points translate.host at a server that refuses every call, as the service does a bad key. */
    public static void refuseTranslations() throws IOException {
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        refusing.start();
        System.setProperty("translate.host", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
    }

    /** Launches the app's launcher activity and waits until its background loading is shown. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        Spinner output = activity.findViewById(R.id.spinnerOutputLanguages);
        idleUntil(() -> output.getAdapter() != null);
        return activity;
    }

    /** The items that a spinner or list shows, in order. */
    public static List<Object> items(AdapterView<?> view) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++)
            items.add(view.getItemAtPosition(i));
        return items;
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
