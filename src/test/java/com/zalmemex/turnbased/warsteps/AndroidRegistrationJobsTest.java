package com.zalmemex.turnbased.warsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.google.gson.JsonObject;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.services.FcmService;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.core.ManagedGame;
import de.eskalon.commons.screen.ManagedScreen;
import de.eskalon.commons.screen.transition.ScreenTransition;
import gameserver.GameServerStandIn;
import gameserver.GameServerState;
import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs on Android under Robolectric, against the game server stand-in: sign up and
 * sign in through ActivityRegistration, which the launcher starts for the game; log out and the
 * forced logout, after which the activity opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidRegistrationJobsTest {
    private GameServerStandIn server;
    private AndroidLauncher launcher;

    @Before
    public void setUp() throws Exception {
        server = AndroidTestSupport.startServer();
        launcher = AndroidTestSupport.startGame();
    }

    @After
    public void tearDown() {
        server.stop();
        AndroidTestSupport.stopGame();
    }

    /**
     * The game asks for registration; the activity shows the registration panel in the game's
     * words, keeps the nickname to letters, digits and spaces, refuses a short login and a missing
     * agreement with a toast each, then signs up, stores the token, queues the profile screen and
     * closes.
     */
    @Test
    public void signUpStoresTheTokenAndClosesTheActivity() throws Exception {
        ActivityRegistration registration = openRegistration();
        assertEquals(MainGameActivity.getString("loginToMultiplayer"), text(registration, R.id.screen_title_text_view));
        assertEquals(View.VISIBLE, registration.findViewById(R.id.reg_layout).getVisibility());
        assertEquals(View.GONE, registration.findViewById(R.id.login_layout).getVisibility());

        EditText name = registration.findViewById(R.id.name_edit_text);
        name.setText("Anna_#1");
        assertEquals("Anna1", name.getText().toString());
        type(registration, R.id.login_edit_text, "an");
        type(registration, R.id.email_edit_text, "anna@example.com");
        type(registration, R.id.password_edit_text, "secret");
        Button register = registration.findViewById(R.id.register_button);
        register.performClick();
        assertEquals(MainGameActivity.getString("loginFieldShort"), ShadowToast.getTextOfLatestToast());

        type(registration, R.id.login_edit_text, "anna");
        register.performClick();
        assertEquals(MainGameActivity.getString("errorUserAgreement"), ShadowToast.getTextOfLatestToast());

        ((CheckBox) registration.findViewById(R.id.agreement_checkbox)).setChecked(true);
        register.performClick();
        assertEquals(View.VISIBLE, registration.findViewById(R.id.loading_wheel).getVisibility());
        AndroidTestSupport.waitFor("the sign-up", registration::isFinishing);

        assertNotNull(server.getState().account("anna"));
        assertTrue(new AuthController().isAuthenticated());
        assertEquals(View.GONE, registration.findViewById(R.id.loading_wheel).getVisibility());
        assertEquals(1, launcher.getRunnables().size);
    }

    /**
     * With a login remembered the activity opens on the sign-in panel, filled in; the server's
     * refusal of a wrong password comes as a toast, the right one signs in and closes the activity.
     */
    @Test
    public void signInWithTheRememberedLogin() throws Exception {
        signUpOnTheServer("anna", "secret");
        Gdx.app.getPreferences("MyPreferences").putString("lastLogin", "anna").flush();

        ActivityRegistration registration = openRegistration();
        assertEquals(View.VISIBLE, registration.findViewById(R.id.login_layout).getVisibility());
        assertEquals("anna", text(registration, R.id.email_or_login_edit_text));
        assertEquals(MainGameActivity.getString("signIn"), text(registration, R.id.register_button));

        type(registration, R.id.password_signin_edit_text, "wrong");
        registration.findViewById(R.id.register_button).performClick();
        AndroidTestSupport.waitFor("the refusal", () -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(registration.isFinishing());
        assertFalse(new AuthController().isAuthenticated());

        // The account's email, longer than a username may be, signs in too.
        type(registration, R.id.email_or_login_edit_text, "anna@a.mailbox.with.a.long.name.example.com");
        type(registration, R.id.password_signin_edit_text, "secret");
        registration.findViewById(R.id.register_button).performClick();
        AndroidTestSupport.waitFor("the sign-in", registration::isFinishing);
        assertTrue(new AuthController().isAuthenticated());
    }

    /**
     * The profile's logout (ProfileScreen, which cannot be drawn here, clears the token and
     * asks for registration): the server ends the session and the activity opens again.
     */
    @Test
    public void logoutEndsTheSessionAndOpensRegistrationAgain() throws Exception {
        JwtResponseModel token = signIn("anna", "secret");

        new AuthController().cleanJwtToken();
        MainGameActivity.openRegistrationActivity();

        assertRegistrationStarted();
        assertFalse(new AuthController().isAuthenticated());
        AndroidTestSupport.waitFor("the logout on the server", () -> refreshRejected(token));
    }

    /**
     * The server no longer knows the session; the game's next call with the token is refused,
     * the refresh is refused too, and the game logs out: the screen shown is closed and the
     * activity opens again.
     */
    @Test
    public void refusedRefreshLogsOutAndOpensRegistrationAgain() throws Exception {
        JwtResponseModel token = signIn("anna", "secret");
        ShownScreen profile = showScreen();
        server.getState().logout(token.getRefreshToken(), GameConstants.ANDROID_DEVICE_ID);

        FcmService.initPushToken("push-token-2");

        AndroidTestSupport.waitFor("the logout", () -> !new AuthController().isAuthenticated());
        AndroidTestSupport.waitFor("the game's logout step", () -> launcher.getRunnables().size == 1);
        AndroidTestSupport.runRenderThread(launcher);
        assertTrue(profile.disposed);
        assertRegistrationStarted();
    }

    private ActivityRegistration openRegistration() {
        launcher.openRegistrationActivity();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityRegistration.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityRegistration.class, started).setup().get();
    }

    private void assertRegistrationStarted() {
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityRegistration.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    private void signUpOnTheServer(String username, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("name", username);
        account.addProperty("username", username);
        account.addProperty("email", username + "@a.mailbox.with.a.long.name.example.com");
        account.addProperty("password", password);
        server.getState().signUp(account);
    }

    /**
     * Signed in as ActivityRegistration signs in: through the game's AuthController, the token
     * stored.
     */
    private JwtResponseModel signIn(String username, String password) throws InterruptedException {
        signUpOnTheServer(username, password);
        AuthController auth = new AuthController();
        TestObserver<MyResponse<JwtResponseModel, ErrorApi>> reply = auth.getSiginSubject().test();
        auth.signinUser(username, password);
        AndroidTestSupport.waitFor("the sign-in", () -> reply.values().size() == 1);
        auth.saveJwtToken(reply.values().get(0).getResult());
        return reply.values().get(0).getResult();
    }

    private boolean refreshRejected(JwtResponseModel token) {
        try {
            server.getState().refresh(token.getRefreshToken());
            return false;
        } catch (GameServerState.ApiError e) {
            return true;
        }
    }

    /**
     * A screen that the game shows (the game's own screens need GL, which Robolectric lacks).
     */
    private static ShownScreen showScreen() {
        ManagedGame<ManagedScreen, ScreenTransition> game = new ManagedGame<>();
        game.create();
        ShownScreen screen = new ShownScreen();
        game.getScreenManager().pushScreen(screen, null);
        ScreenManager.getInstance().initialize(game);
        return screen;
    }

    private static class ShownScreen extends ManagedScreen {
        boolean disposed;

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    private static String text(ActivityRegistration registration, int id) {
        return ((TextView) registration.findViewById(id)).getText().toString();
    }

    private static void type(ActivityRegistration registration, int id, String text) {
        ((EditText) registration.findViewById(id)).setText(text);
    }
}
