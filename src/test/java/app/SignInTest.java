/*
 * Tests the splash, intro, login, main and logout flow against the shared test server. reset
 * clears AppConfig so the splash must load settings again, adds three sample accounts and hosts
 * the services. The login helper types credentials, taps login and waits for a dialog other than
 * the one shown before. assertView waits for an ACTION_VIEW intent and checks it points at a page
 * under the server's base URL.
 */
package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.next;
import static app.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.appintro.AppIntro;
import com.rensavio.Activities.IntroActivity;
import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SplashScreenActivity;
import com.snapvpn.client.R;


import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void reset() {
        // Clearing these statics stops a previous test's settings from skipping the splash's
        // loading.
        AppConfig.settings = AppConfig.startupData = AppConfig.services = null;
        AppConfig.selectedService = null;
        AppConfig.selectedCountryId = -1;
        // The three accounts cover the refusals tested below: t1ok signs in, t1locked gets the
        // locked dialog and t1old the expired one.
        server().addAccount("t1ok", "pw", "2099-12-31", false, 1, "Default", "2024-01-01");
        server().addAccount("t1locked", "pw", "2099-12-31", true, 1, "Default", "2024-01-01");
        server().addAccount("t1old", "pw", "2000-01-01", false, 1, "Default", "2000-01-01");
        AppTestSupport.hostServices();
    }

    @Test
    public void firstStartShowsThreeSlidesThenLoginAndNextStartGoesToLogin() {
        // With no intro flag stored, the splash goes to the intro.
        AppIntro intro = (AppIntro) next(splash());
        assertTrue(intro instanceof IntroActivity);
        List<String> seen = new ArrayList<>();
        // The next button is hidden on the last slide, so the loop records every slide but that
        // one, and the line after the loop adds it; 3 slides in all.
        while (intro.nextButton.isShown()) {
            seen.add(AppTestSupport.texts(intro).get(0));
            intro.nextButton.performClick();
        }
        seen.add(AppTestSupport.texts(intro).get(0));
        assertEquals(3, seen.size());
        assertTrue(seen.get(0).startsWith("Welcome"));
        intro.doneButton.performClick();
        assertTrue(next(intro) instanceof LoginActivity);
        // After the intro has run once, skip also leads to login, and the splash then goes
        // straight to login.
        AppIntro again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        again.skipButton.performClick();
        assertTrue(next(again) instanceof LoginActivity);
        assertTrue(next(splash()) instanceof LoginActivity);
    }

    @Test
    public void loginLinksOpenShopAndChangePassword() {
        // Writes the same preference flag that lets the splash skip the intro.
        introSeen();
        Activity login = next(splash());
        login.findViewById(R.id.btnBuyAccount).performClick();
        assertView(login, "pages/shop");
        login.findViewById(R.id.txtForgetPassword).performClick();
        assertView(login, "pages/change-password");
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each refusal shows its own dialog: a message for missing or wrong credentials, and a
        // titled dialog whose button opens a server page for a locked or expired account.
        assertEquals("Please enter your username/password", message(login("t1ok", "", login)));
        assertEquals("Invalid username or password", message(login("t1ok", "wrong", login)));
        AlertDialog locked = login("t1locked", "pw", login);
        assertEquals("Account Locked", shadowOf(locked).getTitle().toString());
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertView(login, "pages/security-locked");
        AlertDialog expired = login("t1old", "pw", login);
        assertEquals("Account Expired", shadowOf(expired).getTitle().toString());
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertView(login, "pages/shop");
        // None of the refused logins stored a username.
        assertNull(PreferenceStore.getString(login, "USERNAME", null));
    }

    @Test
    public void loginWithServerStoppedCannotConnect() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The finally block calls server() so later tests get a running server even if an
        // assertion fails.
        AppTestSupport.stopServer();
        try {
            assertEquals("Unable to connect to the server", message(login("t1ok", "pw", login)));
            // The loading layout is hidden again after the failure.
            assertEquals(View.GONE, login.loadingLayout.getVisibility());
        } finally {
            server();
        }
    }

    @Test
    public void validLoginKeepsAccountUntilLogout() {
        introSeen();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameInput.setText("t1ok");
        login.passwordInput.setText("pw");
        login.findViewById(R.id.btnLogin).performClick();
        assertMain(next(login));
        assertEquals("pw", PreferenceStore.getString(login, "PASSWORD", null));

        // Clearing the statics acts like a fresh start, while the stored account and LAST_SERVICE
        // in preferences remain.
        AppConfig.settings = AppConfig.startupData = AppConfig.services = null;
        AppConfig.selectedService = null; // a new start keeps the service picked before it
        PreferenceStore.putString(login, "LAST_SERVICE", "openvpn");
        Activity main = next(splash());
        // The splash leads straight to main, and main shows the service stored in LAST_SERVICE.
        assertEquals("openvpn", ((TextView) main.findViewById(R.id.txtSelectedService)).getText().toString());
        PreferenceStore.putString(login, "LAST_SERVICE", "cisco");
        ((MainActivity) main).refreshSelectedService();
        assertMain(main);
        main.findViewById(R.id.nav_logout).performClick();
        // Logout removes the stored username, password and last service, then goes back through
        // the splash to login.
        for (String key : new String[] {"USERNAME", "PASSWORD", "LAST_SERVICE"}) {
            assertNull(key, PreferenceStore.getString(main, key, null));
        }
        Activity splash = next(main);
        assertTrue(splash instanceof SplashScreenActivity);
        assertTrue(next(splash) instanceof LoginActivity);
    }

    @Test
    public void storedAccountSinceExpiredOffersRenewalThenGoesOn() {
        introSeen();
        // A stored account that has since expired makes the splash offer renewal instead of going
        // on to main.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "USERNAME", "t1old");
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "PASSWORD", "pw");
        Activity splash = splash();
        AlertDialog dialog = newDialog(null);
        assertEquals("Account Expired", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next(splash) instanceof LoginActivity); // started last: Robolectric hands it out first
        assertView(splash, "pages/shop");
    }

    private static Activity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private static void introSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).edit().putBoolean("INTRO", true).apply();
    }

    private static AlertDialog login(String user, String password, LoginActivity login) {
        // The dialog shown before the tap is captured so newDialog can tell a fresh one apart;
        // null is fine when none was shown yet.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return newDialog(before);
    }

    private static AlertDialog newDialog(AlertDialog before) {
        // Waits until the latest dialog is no longer the one passed in, then returns the new one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void assertView(Activity from, String page) {
        Intent[] intent = new Intent[1];
        // The one-element array lets the polling lambda keep the intent it found.
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, intent[0].getAction());
        assertEquals(server().baseUrl() + page, intent[0].getDataString());
    }

    private static void assertMain(Activity main) {
        assertTrue(main instanceof MainActivity);
        // A successful login greets the user by name and selects the first service and country.
        assertEquals("Hello t1ok", ((TextView) main.findViewById(R.id.txtSideBarText)).getText().toString());
        assertEquals("cisco", ((TextView) main.findViewById(R.id.txtSelectedService)).getText().toString());
        assertEquals("Germany", ((TextView) main.findViewById(R.id.txtSelectedCountry)).getText().toString());
    }
}
