package com.zalmemex.turnbased.warsteps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.services.FcmService;
import com.zalmemex.turnbased.warsteps.utils.AppPreferences;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.widgets.QuestionDialog;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The push jobs under Robolectric, each from the component that Android starts or from the
 * launcher: a push shown and tapped, the push permission and token.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPushJobsTest {
    private HttpServer imageServer;
    private GameServerStandIn server;

    @After
    public void tearDown() {
        if (imageServer != null) {
            imageServer.stop(0);
        }
        if (server != null) {
            server.stop();
        }
        AndroidTestSupport.stopGame();
    }

    /**
     * The system starts FcmService with a push; the notification shows the data's title,
     * body, group and badge on the game's channel, then again with the pushed image, cropped square
     * (Picasso, over HTTP). A tap starts AndroidLauncher with the push's data, and the game's main
     * menu finds the named screen; a push tapped while the game runs reaches it too, and the older
     * push's notification still opens its own screen.
     */
    @Test
    public void pushShowsANotificationWhoseTapNamesTheScreenToOpen() throws Exception {
        AndroidTestSupport.createContentProviders();
        String imageUrl = serveImage(40, 20);
        Context context = RuntimeEnvironment.getApplication();

        receivePush("open-session", "WEB_SESSION_SELECT_SCREEN", imageUrl);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification("open-session", FcmService.NOTIFICATION_ID);
        assertEquals("Your turn", shown.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Anna joined your game", shown.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(context.getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertEquals("open-session", shown.getGroup());
        assertEquals(3, shown.number);
        assertEquals(context.getColor(R.color.push_bg), shown.color);
        NotificationChannel channel = notifications.getNotificationChannel(shown.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        AndroidTestSupport.waitFor("the notification with the image", () ->
                shadowOf(notifications).getNotification("open-session", FcmService.NOTIFICATION_ID).getLargeIcon() != null);
        Notification withImage = shadowOf(notifications).getNotification("open-session", FcmService.NOTIFICATION_ID);
        assertEquals(20, withImage.getLargeIcon().getBitmap().getWidth());
        assertEquals(20, withImage.getLargeIcon().getBitmap().getHeight());

        Intent tap = shadowOf(withImage.contentIntent).getSavedIntent();
        assertEquals(AndroidLauncher.class.getName(), tap.getComponent().getClassName());
        ActivityController<AndroidLauncher> game = Robolectric.buildActivity(AndroidLauncher.class, tap).setup();
        assertEquals("WEB_SESSION_SELECT_SCREEN", MainGameActivity.getOpenScreen());

        MainGameActivity.setOpenScreen(null);
        receivePush("box", "BOX_FORTUNE_SCREEN", null);
        game.newIntent(shadowOf(shadowOf(notifications).getNotification("box", FcmService.NOTIFICATION_ID).contentIntent).getSavedIntent());
        assertEquals("BOX_FORTUNE_SCREEN", MainGameActivity.getOpenScreen());

        game.newIntent(shadowOf(shadowOf(notifications).getNotification("open-session", FcmService.NOTIFICATION_ID).contentIntent).getSavedIntent());
        assertEquals("WEB_SESSION_SELECT_SCREEN", MainGameActivity.getOpenScreen());
    }

    /**
     * The token: the system starts FcmService with a new registration token; the game sends it
     * to the server (the stand-in) for this device and, once the server has it, keeps it in the
     * player's row.
     */
    @Test
    public void newPushTokenReachesTheServerAndIsStored() throws Exception {
        server = AndroidTestSupport.startServer();
        AndroidTestSupport.startGame();
        String device = GameConstants.ANDROID_DEVICE_ID;
        assertTrue(server.getState().launchApp(device, false).get("needToRefreshPushToken").getAsBoolean());

        Robolectric.buildService(FcmService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "push-token-1")).create().startCommand(0, 1);

        AndroidTestSupport.waitFor("the stored token", () ->
                "push-token-1".equals(new DataProviderSQLite().selectPlayer().getPushToken()));
        assertFalse(server.getState().launchApp(device, false).get("needToRefreshPushToken").getAsBoolean());
    }

    /**
     * A token that comes before the game has started in this process: it is only logged,
     * and the service does not fail on the missing game.
     */
    @Test
    public void newPushTokenBeforeTheGameStartsIsOnlyLogged() {
        Application app = Gdx.app;
        String device = GameConstants.ANDROID_DEVICE_ID;
        Gdx.app = null;
        GameConstants.ANDROID_DEVICE_ID = null;
        try {
            Robolectric.buildService(FcmService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "push-token-1")).create().startCommand(0, 1);
        } finally {
            Gdx.app = app;
            GameConstants.ANDROID_DEVICE_ID = device;
        }
    }

    /**
     * The permission: the first main menu asks for the notification permission (the game
     * keeps its advert back meanwhile); the session list then asks, while notifications are off,
     * whether to turn them on (OK opens the app's notification settings), and asks again only two
     * days later.
     */
    @Test
    public void pushPermissionIsAskedAndTheSettingsQuestionComesBackAfterTwoDays() {
        AndroidLauncher launcher = AndroidTestSupport.startGame();
        launcher.requestPushPermissions();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertTrue(launcher.isNeedToShowSendPushDialog());
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(launcher.isNeedToShowSendPushDialog());

        NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        assertTrue(launcher.checkNeedToShowSendPushDialog());
        long shownFrom = System.currentTimeMillis();
        launcher.showPushSettingsDialog();
        long shownTo = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        QuestionDialog question = (QuestionDialog) launcher.getFragmentManager().findFragmentByTag("push_settings");
        TextView message = question.getView().findViewById(R.id.title);
        assertEquals(launcher.getString(R.string.push_request), message.getText().toString());
        question.getView().findViewById(R.id.ok).performClick();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(launcher.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        assertFalse(launcher.checkNeedToShowSendPushDialog());
        long twoDays = Duration.ofDays(2).toMillis();
        long due = AppPreferences.getInstance().getShowRequestPushExpire();
        assertTrue(due >= shownFrom + twoDays && due <= shownTo + twoDays);
        // two days on: the stored time is moved back by two days, as the clock cannot be moved on
        AppPreferences.getInstance().setShowRequestPushExpire(due - twoDays);
        assertTrue(launcher.checkNeedToShowSendPushDialog());
    }

    /**
     * A push as the push service hands it to the app: the sender's data as extras.
     */
    private static void receivePush(String tag, String screen, String imageUrl) {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("google.message_id", "m-" + tag)
                .putExtra("title", "Your turn")
                .putExtra("body", "Anna joined your game")
                .putExtra("tag", tag)
                .putExtra("badge", "3")
                .putExtra(AndroidLauncher.EXTRA_OPEN_SCREEN, screen);
        if (imageUrl != null) {
            push.putExtra("image", imageUrl);
        }
        Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);
    }

    private String serveImage(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        imageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        imageServer.createContext("/push.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        imageServer.start();
        return "http://127.0.0.1:" + imageServer.getAddress().getPort() + "/push.png";
    }
}
