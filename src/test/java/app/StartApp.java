/*
 * Runs the app once under Robolectric for a person at the console, in a fixed order. It first adds
 * the optional account and prints the server address, then sets up the image provider and host
 * services and stores any credentials. Only after that does it build the launcher activity. It
 * prints that screen's text and then the next screen's, reporting that the launcher stays when
 * next gives up with an AssertionError.
 */
package app;

import static app.AppTestSupport.next;
import static app.AppTestSupport.texts;

import android.app.Activity;

import com.rensavio.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.PreferenceStore;

/**
 * The README's start command (not a test: surefire's default patterns leave it out). Starts the account server
 * stand-in with the sample data, then the launcher activity, and prints each screen it reaches.
 * -Daccount=user:password:yyyy-MM-dd[:locked] adds an account; -Dlogin=user:password stores credentials first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            String[] a = account.split(":");
            // A value such as ann:pw:2030-01-01:locked gives a locked account with one device in
            // group Default; a value with fewer than three colon-separated parts throws.
            AppTestSupport.server().addAccount(a[0], a[1], a[2], a.length > 3 && a[3].equals("locked"), 1, "Default", "2026-01-01");
        }
        System.out.println("Account server: " + AppTestSupport.server().baseUrl());
        // Robolectric does not create manifest content providers on its own, so Picasso's provider
        // is set up by hand before any screen loads images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        AppTestSupport.hostServices();
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            // Done before the activity is built below, so the launcher starts with these values
            // already saved; a value without a colon throws here.
            PreferenceStore.putString(RuntimeEnvironment.getApplication(), "USERNAME", login.split(":")[0]);
            PreferenceStore.putString(RuntimeEnvironment.getApplication(), "PASSWORD", login.split(":")[1]);
        }
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        print(activity);
        try {
            // next waits for the screen the launcher opens; its AssertionError is the only failure
            // turned into a message, and any other exception ends the run before the server is
            // stopped.
            print(next(activity));
        } catch (AssertionError timedOut) {
            System.out.println("(stays on this screen)");
        }
        AppTestSupport.stopServer();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }
}
