/*
 * Drives the desktop game the way a player would, against a local HTTPS game server, through the
 * online account flows: sign-up checks, the advert, login and logout, the update notice, the
 * profile's sub-screens and an expired session. JUnit's NAME_ASCENDING order runs the tests a_ to
 * l_ in sequence, and each one starts on the screen the previous one left open. This makes the
 * tests an ordered chain rather than independent cases. Every step taps screen coordinates read
 * from the screens' own fields, then polls game state or the server's state until the expected
 * result appears.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.ScreenUtils;
import com.zalmemex.turnbased.warsteps.BuildConfig;
import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectItem;
import com.zalmemex.turnbased.warsteps.GUIElements.BorderButton;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalMultiplayerAdvert;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune.BoxFortuneScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.InviteFriendsScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.LeadersBoardScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.ModalEditSoldier;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.ProfileScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.SmallBlock;
import com.zalmemex.turnbased.warsteps.GameScreens.registration.SigningScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.ShopListItem;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.ShopScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory.SessionBoostItem;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.UserInfoModel;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;
import gameserver.GameServerState;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The online account jobs, and the forced logout, as a user walks them through the
 * screens, in one start of the desktop game against the game server stand-in: the signing screen's
 * checks and the server's refusal, the advert, sign-up, logout and login, the update notice, the
 * profile's leaderboard, shop, inventory, squad, box of fortune and invite screens, and at last a
 * session the server no longer knows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineScreensJobsTest {
    /**
     * Shared by every test: accounts are seeded into its state directly, and assertions read that
     * state rather than going through HTTP.
     */
    private static GameServerStandIn server;
    /**
     * The single game instance whose screen, toasts and stored tokens carry over from one test to
     * the next.
     */
    private static DesktopGame game;

    /**
     * Starts the server, seeds accounts and only then launches the game, so the system properties
     * that point the game at the server and its certificate are set before any client code runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        // The keystore path resolves against the basedir property, or the parent directory when
        // that is unset; the same file serves as the server's key and the client's trust store.
        String keystore = new File(System.getProperty("basedir", ".."), GameServerStandIn.DEFAULT_KEYSTORE).getPath();
        // Port 0 lets the server take a free port, which getPort reports afterwards; the server is
        // given the build's version name, so a client reporting another version can be told it is
        // out of date.
        server = new GameServerStandIn(0, BuildConfig.VERSION_NAME, keystore, GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        server.start();
        System.setProperty("warsteps.server", "https://localhost:" + server.getPort());
        // The trust store makes the JVM's TLS accept the server's certificate for the https URL
        // set above.
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        // Another player has the username the player tries first; fifty more fill the leaderboard.
        register("Alice", "alice");
        for (int i = 1; i <= 50; i++) {
            register("Player" + i, "player" + i);
        }

        // Launched last, so the game's first requests already find the seeded accounts.
        game = DesktopGame.startFreshAtMainMenu();
    }

    /**
     * Stops the game before the server, so the game makes no calls to a server that has already
     * stopped.
     */
    @AfterClass
    public static void stop() throws Exception {
        game.stop();
        server.stop();
    }

    /**
     * Each tap on Register here meets exactly one failed check, because every field fix makes the
     * form move on to the next field's check: empty name, short name, empty username, bad e-mail,
     * short password. That gives five toasts in that order.
     */
    @Test
    public void a_theSignUpFormChecksEachFieldInTurnBeforeAskingTheServer() throws Exception {
        // Opens the signing screen from the main menu; with no stored session the Play online
        // button leads here.
        SigningScreen signing = playOnline(SigningScreen.class);
        MenuButton register = DesktopGame.field(signing, "registerButton");

        tap(register);
        typeInto(signing, "nameTextField", "ab");
        tap(register);
        typeInto(signing, "nameTextField", "Bobby");
        tap(register);
        typeInto(signing, "usernameTextField", "bob");
        typeInto(signing, "emailTextField", "bob@");
        tap(register);
        typeInto(signing, "emailTextField", "bob@mail.test");
        typeInto(signing, "passwordTextField", "se");
        tap(register);

        // The pause gives any request the form may have sent time to reach the server; the null
        // account check below then shows that none was sent.
        Thread.sleep(1000);
        assertEquals(Arrays.asList("Name field cannot be empty!", "Name cannot be shorter than 3 symbols!",
                "Username field cannot be empty!", "E-mail address 'bob@' is invalid! ",
                "Password cannot be shorter than 3 symbols!"), game.toasts);
        assertNull(server.getState().account("bob"));
    }

    /**
     * Runs on the signing screen left by test a; going back to the menu brings up the multiplayer
     * advert.
     */
    @Test
    public void b_backInTheMenuTheAdvertOffersTheSignUp() throws Exception {
        tap((MenuButton) DesktopGame.field(game.currentScreen(), "backButton"));
        MainMenuScreen menu = game.waitForScreen(MainMenuScreen.class);
        ModalMultiplayerAdvert advert = DesktopGame.field(menu, "modalMultiplayerAdvert");
        await("the advert", advert::isShow);
        // The server has recorded at least one launch for this device id, so the menu reported the
        // start.
        assertTrue(server.getState().launchCount(GameConstants.ANDROID_DEVICE_ID) > 0);

        // The advert's register link opens the signing screen with the sign-up form selected
        // rather than the login form.
        tap((Label) DesktopGame.field(advert, "registerLabel"));

        SigningScreen signing = game.waitForScreen(SigningScreen.class);
        assertFalse(advert.isShow());
        assertFalse(DesktopGame.<Boolean>field(signing, "isLoginSelected"));
    }

    /**
     * The username "alice" was seeded in start(), so the server refuses it; the other fields
     * already pass the form's own checks.
     */
    @Test
    public void c_aTakenUsernameIsRefusedAndAFreeOneOpensTheProfile() throws Exception {
        SigningScreen signing = game.waitForScreen(SigningScreen.class);
        // Toasts from earlier tests are cleared, so the single expected refusal can be compared as
        // the whole list.
        game.toasts.clear();
        typeInto(signing, "nameTextField", "Bobby");
        typeInto(signing, "usernameTextField", "alice");
        typeInto(signing, "emailTextField", "bob@mail.test");
        typeInto(signing, "passwordTextField", "secret");
        tap((MenuButton) DesktopGame.field(signing, "registerButton"));
        await("the server's refusal", () -> !game.toasts.isEmpty());
        assertEquals(Arrays.asList("Username 'alice' is already taken"), game.toasts);
        // A refused sign-up must leave no session behind.
        assertFalse(game.call(() -> new AuthController().isAuthenticated()));

        typeInto(signing, "usernameTextField", "bob");
        tap((MenuButton) DesktopGame.field(signing, "registerButton"));

        // Waits until the profile has loaded the user's info, which needs a working session with
        // the server.
        ProfileScreen profile = profileShown();
        assertNotNull(server.getState().account("bob"));
        assertTrue(game.call(() -> new AuthController().isAuthenticated()));
        // A successful sign-up stores the username as the last login, which test d relies on to
        // prefill the login field.
        assertEquals("bob", lastLogin());
        assertEquals("Bobby", GameConstants.USER_NAME);
        SmallBlock inventory = DesktopGame.field(profile, "inventoryBlock");
        // A fresh account shows one inventory item.
        assertEquals("Inventory: 1", ((Label) DesktopGame.field(inventory, "labelTop")).getText().toString());
    }

    /**
     * The refresh token is read before logout so the test can confirm afterwards that the server
     * no longer accepts it.
     */
    @Test
    public void d_logoutEndsTheSessionAndTheRememberedLoginSignsInAgain() throws Exception {
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        String refreshToken = game.call(() -> new AuthController().getJwtTokenModel().getRefreshToken());

        tap((MenuButton) DesktopGame.field(profile, "logoutButton"));

        SigningScreen signing = game.waitForScreen(SigningScreen.class);
        assertFalse(game.call(() -> new AuthController().isAuthenticated()));
        assertNull(GameConstants.AUTH_TOKEN);
        // Logout may reach the server later than the screen changes, so the test polls: refresh
        // succeeding returns false, and ApiError means the server has dropped the token.
        await("the server's logout", () -> {
            try {
                server.getState().refresh(refreshToken);
                return false;
            } catch (GameServerState.ApiError e) {
                return true;
            }
        });
        // After logout the signing screen opens on the login form, filled with the remembered
        // username "bob".
        assertTrue(DesktopGame.<Boolean>field(signing, "isLoginSelected"));
        assertEquals("bob", ((TextField) DesktopGame.field(signing, "usernameOrEmailTextField")).getText());

        game.toasts.clear();
        MenuButton login = DesktopGame.field(signing, "loginButton");
        // The first tap with an empty password fails on the client, and the second with "nope" is
        // refused by the server; the test waits for both toasts.
        tap(login);
        typeInto(signing, "loginPasswordTextField", "nope");
        tap(login);
        await("the server's refusal", () -> game.toasts.size() == 2);
        assertEquals(Arrays.asList("Password field cannot be empty!", "Wrong login or password"), game.toasts);
        // The refusal shows in the window, then goes. Read off a frame in which it is drawn in
        // full: the skin's near-white box, with dark text in it.
        Label toast = DesktopGame.field(game, "toast");
        // Completed from inside the render loop with the pixels of a single frame; the test thread
        // blocks on it below.
        CompletableFuture<byte[]> shown = new CompletableFuture<>();
        // The probe actor goes on the toast's stage, so its draw runs during the frame in which
        // the toast is drawn.
        Stage toastStage = DesktopGame.field(game, "toastStage");
        game.call(() -> {
            toastStage.addActor(new Actor() {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The probe fires only when the refusal text is shown at full alpha, so the
                    // captured frame holds the toast fully faded in rather than partly
                    // transparent.
                    if (toast.getText().toString().equals("Wrong login or password") && toast.getColor().a == 1) {
                        // Sends the sprites batched so far to the frame buffer; without this the
                        // read could miss the toast's pixels that are still waiting in the batch.
                        batch.flush();
                        // Reads inside the label's bounds, inset by one pixel on each side, so the
                        // edge pixels are not read. The pixels come back as RGBA, four bytes each,
                        // with no vertical flip.
                        shown.complete(ScreenUtils.getFrameBufferPixels((int) toast.getX() + 1, (int) toast.getY() + 1,
                                (int) toast.getWidth() - 2, (int) toast.getHeight() - 2, false));
                        // Removing itself makes the probe capture once and leaves the stage as it
                        // was.
                        remove();
                    }
                }
            });
            return null;
        });
        // Up to 30 seconds for a frame with the toast fully shown; a timeout fails the test.
        byte[] box = shown.get(30, TimeUnit.SECONDS);
        int dark = 0;
        // Steps four bytes at a time, reading only the red byte of each pixel; a red value below
        // 0x60 counts that pixel as part of the dark text.
        for (int i = 0; i < box.length; i += 4) {
            dark += (box[i] & 0xff) < 0x60 ? 1 : 0;
        }
        // The first pixel, at the box's inset lower-left corner, must be the near-white
        // background, with red exactly 0xf4.
        assertEquals(0xf4, box[0] & 0xff);
        // More than twenty dark pixels means text was drawn inside the box, not just the empty
        // background.
        assertTrue(dark > 20);
        // Waits for the toast to fade out fully before the next step.
        game.waitFor(() -> toast.getColor().a == 0);

        // The right password signs in and the profile loads again.
        typeInto(signing, "loginPasswordTextField", "secret");
        tap(login);
        profileShown();
        assertTrue(game.call(() -> new AuthController().isAuthenticated()));
    }

    /**
     * Makes the client report 1.4.9, so the server treats it as outdated; the profile shows the
     * notice in place of the user's info and shows no toast.
     */
    @Test
    public void e_anOlderClientIsShownTheUpdateNoticeInsteadOfTheProfile() throws Exception {
        game.versionName = "1.4.9";
        try {
            tap((MenuButton) DesktopGame.field(game.currentScreen(), "backButton"));
            game.waitForScreen(MainMenuScreen.class);
            game.toasts.clear();
            ProfileScreen profile = playOnline(ProfileScreen.class);
            ModalMultiplayerAdvert notice = DesktopGame.field(profile, "updateAppModal");
            await("the update notice", notice::isShow);

            String text = ((Label) DesktopGame.field(notice, "descriptionLabel")).getText().toString();
            // The notice text names both the client's version and the build's current version.
            assertTrue(text, text.contains("1.4.9") && text.contains(BuildConfig.VERSION_NAME));
            assertFalse(DesktopGame.<Boolean>field(profile, "isShowUserInfo"));
            assertTrue(game.toasts.isEmpty());
            tap((Button) DesktopGame.field(notice, "closeButton"));
            await("the notice closed", () -> !notice.isShow());
        } finally {
            // Reset in finally, so a failed assertion does not leave later tests running as an
            // outdated client.
            game.versionName = null;
        }
        // With the version restored, reopening Play online must show the profile fully again.
        tap((MenuButton) DesktopGame.field(game.currentScreen(), "backButton"));
        game.waitForScreen(MainMenuScreen.class);
        playOnline(ProfileScreen.class);
        profileShown();
    }

    /**
     * Runs on the profile left by test e and opens the leaderboard by tapping 10 pixels above the
     * bottom edge of its area, halfway across.
     */
    @Test
    public void f_theLeaderboardHighlightsThePlayerPagesOnAndFillsEachTab() throws Exception {
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        Object stats = DesktopGame.field(profile, "playerStatsBlock");
        Vector2 statsPos = DesktopGame.field(stats, "leadersBoardPos");
        // Tapping 10 pixels above the area's bottom edge keeps the tap inside the area.
        game.tap(statsPos.x + DesktopGame.<Float>field(stats, "leadersBoardWidth") / 2, statsPos.y + 10);
        LeadersBoardScreen board = game.waitForScreen(LeadersBoardScreen.class);
        Object wins = DesktopGame.field(board, "winsBlock");
        // The 52 accounts (Alice, Player1 to Player50 and bob) do not fit on one page of 50 rows.
        await("the first page", () -> rows(wins).size() == 50);
        // Nobody has won yet: the ranking keeps the order of sign-up, the player last.
        assertEquals("1 Alice", rowName(wins, 0));

        Label nextPage = DesktopGame.field(wins, "nextPageLabel");
        // Scrolls one step at a time, at most 100 times, until the next-page label is in the upper
        // half of the screen (y grows upward), so the tap below lands on it.
        for (int i = 0; i < 100 && nextPage.getY() < GameConstants.SCREEN_HEIGHT_PX / 2f; i++) {
            game.scroll(1);
        }
        // The tap's x uses the block's own nextPageWidth rather than the label's width.
        game.tap(nextPage.getX() + DesktopGame.<Float>field(wins, "nextPageWidth") / 2, nextPage.getY() + nextPage.getHeight() / 2);
        // The second page appends rows rather than replacing them: 50 plus the last 2 accounts
        // gives 52.
        await("the second page", () -> rows(wins).size() == 52);
        assertEquals("51 Player50", rowName(wins, 50));
        assertTrue(rowName(wins, 51).startsWith("52 Bobby"));
        // Only bob's row, the 52nd, is marked as the current user.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(isCurrentUser(wins, 0), isCurrentUser(wins, 50), isCurrentUser(wins, 51)));
        // After the last page, the block stops offering another page.
        assertFalse(DesktopGame.<Boolean>field(wins, "isShowNextPage"));

        BorderButton failsButton = DesktopGame.field(board, "failsButton");
        // The defeats tab loads its own first page of 50 rows; the wins tab keeps all 52 rows it
        // already loaded.
        game.tap(failsButton.getPos().x + failsButton.getSize().x / 2, failsButton.getPos().y + failsButton.getSize().y / 2);
        Object fails = DesktopGame.field(board, "failsBlock");
        await("the defeats tab", () -> rows(fails).size() == 50);
        assertEquals(52, rows(wins).size());

        tap(board.backButton);
        game.waitForScreen(ProfileScreen.class);
    }

    /**
     * Every purchase passes through the confirmation modal; an item costing more than the player's
     * cash gets a toast and no modal.
     */
    @Test
    public void g_theShopSellsThroughItsConfirmationAndToastsWhatIsTooDear() throws Exception {
        ShopScreen shop = openFromProfile("shopBlock", ShopScreen.class);
        Object shopBlock = DesktopGame.field(shop, "shopBlock");
        // Waits for the loaded flag and for all eight rows, since the rows may arrive after the
        // screen opens.
        await("the shop's items", () -> DesktopGame.<Boolean>field(shop, "isLoaded") && items(shopBlock).size() == 8);

        // Buying the same boost twice must raise its count each time.
        buy(shop, item(shopBlock, "BOOST_AID"));
        buy(shop, item(shopBlock, "BOOST_AID"));
        buy(shop, item(shopBlock, "SKIN_RIFLEMAN"));

        // The counts shown follow the server's.
        assertEquals(2, item(shopBlock, "BOOST_AID").getAmount());
        // The server lists each owned copy as a separate inventory entry, so two purchases give a
        // count of 2.
        assertEquals(2, owned("BOOST_AID"));
        // The cash left on the server matches the cash the shop screen shows.
        assertEquals(120, serverInfo().get("account").getAsInt());
        assertEquals(120, (int) DesktopGame.<Integer>field(shop, "userCash"));

        game.toasts.clear();
        // Checked without waiting: the refusal comes from the client, and no confirmation modal
        // opens.
        tap((Button) DesktopGame.field(item(shopBlock, "SKIN_SNIPER"), "buttonBuy"));
        assertEquals(Arrays.asList("Not enough money for 'Skin 'Sniper'' !"), game.toasts);
        assertFalse(DesktopGame.<Boolean>field(shop, "isModalShow"));
    }

    /**
     * Runs on the shop left by test g: the inventory tab shows owned items and the session boost
     * slots.
     */
    @Test
    public void h_theInventoryChoosesAndClearsSessionBoostsButNoSkins() throws Exception {
        ShopScreen shop = game.waitForScreen(ShopScreen.class);
        tap((Button) DesktopGame.field(shop, "inventoryButton"));
        Object inventory = DesktopGame.field(shop, "inventoryBlock");
        // The inventory row's count for BOOST_AID equals the number of copies the server lists.
        assertEquals(owned("BOOST_AID"), item(inventory, "BOOST_AID").getAmount());
        // The slot list is read once; the same slot objects are checked after each change.
        List<SessionBoostItem> slots = DesktopGame.field(DesktopGame.field(inventory, "sessionBoostBlock"), "sessionBoostItems");

        tap(slots.get(0));
        tapRow(item(inventory, "BOOST_AID"));
        await("the boost chosen", () -> slots.get(0).getShopItem() != null);
        assertEquals("BOOST_AID", slots.get(0).getShopItem().getName());
        // Choosing the boost is saved on the server as one session boost.
        assertEquals(1, serverInfo().getAsJsonArray("sessionBoostItems").size());

        // While a boost is chosen, the next slot takes no skin; the chosen boost can be cleared.
        game.toasts.clear();
        // With a boost chosen in slot 0, picking a skin for slot 1 is refused with the localized
        // errorCantSelect message.
        tap(slots.get(1));
        tapRow(item(inventory, "SKIN_RECRUIT"));
        assertEquals(Arrays.asList(MainGameActivity.getString("errorCantSelect")), game.toasts);
        // On an inventory row, the buy button clears the chosen boost; the server's list drops to
        // empty, and the slot is emptied too.
        tap((Button) DesktopGame.field(item(inventory, "BOOST_AID"), "buttonBuy"));
        await("the boost cleared", () -> serverInfo().getAsJsonArray("sessionBoostItems").size() == 0);
        assertNull(slots.get(0).getShopItem());

        tap(slots.get(0));
        tapRow(item(inventory, "BOOST_AID"));
        await("the boost chosen again", () -> slots.get(0).getShopItem() != null);
        tap(shop.backButton);
        game.waitForScreen(ProfileScreen.class);
        List<String> chosen = new ArrayList<>();
        // The profile's list holds null for empty slots; only the filled ones are collected.
        for (ShopItem boost : ProfileScreen.getSessionBoostItemsNames()) {
            if (boost != null) {
                chosen.add(boost.getName());
            }
        }
        assertEquals(Arrays.asList("BOOST_AID"), chosen);
        // Choosing and clearing boosts does not change the cash: it stays at 120, as after test g.
        assertEquals(120, profileModel().getAccount());
    }

    /**
     * Opens the squad from the profile and edits the first soldier, whose id is kept to find the
     * same soldier in the server's list.
     */
    @Test
    public void i_aSoldierPutsOnAnOwnedSkinFromTheSquad() throws Exception {
        ArmySelectScreen squad = openFromProfile("soldiersBlock", ArmySelectScreen.class);
        List<ArmySelectItem> cards = DesktopGame.field(DesktopGame.field(DesktopGame.field(squad, "armySelectBlock"), "armySelectList"), "armySelectItems");
        int soldierId = cards.get(0).getSoldierId();
        tap((Button) DesktopGame.field(cards.get(0), "editButton"));
        ModalEditSoldier modal = DesktopGame.field(squad, "modalEditSoldier");
        assertTrue(modal.isShowing());

        // Taps the center of the SKIN_RIFLEMAN sprite, the skin bought in test g, among the skins
        // shown in the edit modal.
        for (Actor skin : DesktopGame.<List<Actor>>field(modal, "userSkinItems")) {
            if (DesktopGame.<ShopItem>field(skin, "skinShopItem").getName().equals("SKIN_RIFLEMAN")) {
                Vector2 pos = DesktopGame.field(skin, "spritePos");
                Vector2 size = DesktopGame.field(skin, "spriteSize");
                game.tap(pos.x + size.x / 2, pos.y + size.y / 2);
            }
        }
        // A tap beside the modal closes it, and the change goes to the server.
        game.tap(5, 5);
        // The new skin is only checked on the server after the modal closes, so the wait for the
        // server comes first.
        await("the skin changed", () -> skinOnServer(soldierId).equals("SKIN_RIFLEMAN"));
        await("the modal closed", () -> !modal.isShowing());

        tap((MenuButton) DesktopGame.field(squad, "backButton"));
        game.waitForScreen(ProfileScreen.class);
        // Back on the profile, the profile's soldier list shows the new skin on the first soldier.
        assertEquals("SKIN_RIFLEMAN", ProfileScreen.getSoldiersInfoModelList().get(0).getSkinShopItem().getName());
        // The device's back key leads back to the profile as well.
        openFromProfile("soldiersBlock", ArmySelectScreen.class);
        // Sends the device back key instead of tapping a button.
        game.key(Input.Keys.BACK);
        game.waitForScreen(ProfileScreen.class);
    }

    /**
     * Opens the box of fortune, waits for all eight prizes, then opens the box once; afterwards
     * the box is no longer available.
     */
    @Test
    public void j_theBoxOfFortuneRewardIsBookedInTheProfileAsOnTheServer() throws Exception {
        BoxFortuneScreen box = openFromProfile("boxFortuneBlock", BoxFortuneScreen.class);
        Object prizes = DesktopGame.field(box, "boxFortuneBlock");
        await("the prizes", () -> DesktopGame.<List<?>>field(prizes, "boxFortuneItems").size() == 8);

        tap((MenuButton) DesktopGame.field(box, "openButton"));
        await("the reward", () -> {
            Object reward = DesktopGame.field(box, "modalBoxFortuneReward");
            return reward != null && DesktopGame.<Boolean>field(reward, "isShowing");
        });
        assertFalse(DesktopGame.<Boolean>field(box, "isBoxFortuneAvailable"));
        // A tap near the bottom middle of the screen closes the reward modal.
        game.tap(GameConstants.SCREEN_WIDTH_PX / 2f, 20);
        await("the reward closed", () -> !DesktopGame.<Boolean>field(DesktopGame.field(box, "modalBoxFortuneReward"), "isShowing"));

        tap(box.backButton);
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        // The profile added the reward to its own data; account and inventory size must match the
        // server's.
        assertProfileAsOnServer();
        // The profile's block also shows the box as unavailable.
        assertFalse(DesktopGame.<Boolean>field(DesktopGame.field(profile, "boxFortuneBlock"), "isBoxFortuneAvailable"));
    }

    /**
     * Taps a quarter of the way into the invite text, inside the part that opens the invite
     * screen.
     */
    @Test
    public void k_theInviteScreenCopiesTheCodeAndRewardsAPromoCodeOnce() throws Exception {
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        Label invite = DesktopGame.field(profile, "inviteFriendsLabel");
        game.tap(invite.getX() + DesktopGame.<Float>field(profile, "inviteFriendsTextWidth") / 4, invite.getY() + invite.getHeight() / 2);
        InviteFriendsScreen screen = game.waitForScreen(InviteFriendsScreen.class);
        // The referral code is read from the server, so the test can compare it with what the
        // client copied.
        String code = serverInfo().getAsJsonObject("referralCode").get("referralCode").getAsString();

        game.toasts.clear();
        Vector2 copy = DesktopGame.field(screen, "copySpritePos");
        Vector2 copySize = DesktopGame.field(screen, "copySpriteSize");
        game.tap(copy.x + copySize.x / 2, copy.y + copySize.y / 2);
        // The copy icon puts the code on the clipboard; it is read through game.call.
        assertEquals(code, game.call(() -> Gdx.app.getClipboard().getContents()));
        MenuButton getReward = DesktopGame.field(screen, "getRewardButton");
        tap(getReward);
        // Pressing Get reward with an empty field shows a client-side toast after the copy toast.
        assertEquals(Arrays.asList("'" + code + "' copied to clipboard", "Promo code is empty!"), game.toasts);

        TextField promo = DesktopGame.field(screen, "enterPromoTextField");
        game.tap(promo.getX() + promo.getWidth() / 2, promo.getY() + promo.getHeight() / 2);
        // WELCOME is accepted once: the reward modal shows, and closing it through OK clears the
        // modal flag.
        game.type("WELCOME");
        tap(getReward);
        await("the reward", () -> DesktopGame.field(screen, "modalPromoReward") != null);
        tap((MenuButton) DesktopGame.field(DesktopGame.field(screen, "modalPromoReward"), "okButton"));
        assertFalse(DesktopGame.<Boolean>field(screen, "isModalShow"));
        tap(getReward);
        // The second use of the same code is refused by the server, giving a third toast.
        await("the server's refusal", () -> game.toasts.size() == 3);
        assertEquals("Code 'WELCOME' is already used", game.toasts.get(2));

        tap(screen.backButton);
        game.waitForScreen(ProfileScreen.class);
        assertProfileAsOnServer();
        // The rewards came back as names only; the squad still opens with them in the inventory.
        ArmySelectScreen squad = openFromProfile("soldiersBlock", ArmySelectScreen.class);
        // The squad screen opened without errors after the promo rewards were added, so going back
        // returns to the profile.
        tap((MenuButton) DesktopGame.field(squad, "backButton"));
        game.waitForScreen(ProfileScreen.class);
    }

    /**
     * Replaces the stored session with tokens the server has never issued, then plays online
     * again.
     */
    @Test
    public void l_aSessionTheServerNoLongerKnowsEndsOnTheSigningScreen() throws Exception {
        game.call(() -> {
            // The old token is deleted first, so only the unknown token and refresh token are
            // stored.
            new DataProviderSQLite().deleteJwtToken();
            new AuthController().saveJwtToken(new JwtResponseModel("unknown", "unknown", null, null));
            return null;
        });
        // Leaves the profile, so that Play online starts a new profile load using the unknown
        // token.
        tap((MenuButton) DesktopGame.field(game.currentScreen(), "backButton"));
        game.waitForScreen(MainMenuScreen.class);
        game.toasts.clear();

        // The profile asks for the player's data, the server refuses the token and its refresh.
        SigningScreen signing = playOnline(SigningScreen.class);
        assertFalse(game.call(() -> new AuthController().isAuthenticated()));
        assertNull(GameConstants.AUTH_TOKEN);
        // Both the token and its refresh were refused, so the game signs out and shows a single
        // authorization toast.
        assertEquals(Arrays.asList("Authorization required"), game.toasts);
        // The remembered login from test c still prefills the login field.
        assertEquals("bob", ((TextField) DesktopGame.field(signing, "usernameOrEmailTextField")).getText());
    }

    // ------------------------------------------------------------------ helpers

    private static void register(String name, String username) {
        JsonObject dto = new JsonObject();
        dto.addProperty("name", name);
        dto.addProperty("username", username);
        dto.addProperty("email", username + "@mail.test");
        dto.addProperty("password", "secret");
        server.getState().signUp(dto);
    }

    /** The main menu's "Play online" button, and the screen it leads to. */
    private static <S> S playOnline(Class<S> screenClass) throws Exception {
        // The first button in the main menu's list is the one treated as Play online.
        List<MenuButton> buttons = DesktopGame.field(game.waitForScreen(MainMenuScreen.class), "menu_buttons_list");
        tap(buttons.get(0));
        return game.waitForScreen(screenClass);
    }

    /**
     * Waits both for the profile screen and for its user info, since the screen can appear before
     * the server answers.
     */
    private static ProfileScreen profileShown() throws Exception {
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        await("the profile", () -> DesktopGame.<Boolean>field(profile, "isShowUserInfo"));
        return profile;
    }

    /**
     * Taps the center of the named block on the profile and returns the screen that opens.
     */
    private static <S> S openFromProfile(String block, Class<S> screenClass) throws Exception {
        SmallBlock smallBlock = DesktopGame.field(game.waitForScreen(ProfileScreen.class), block);
        game.tap(smallBlock.getLeftBottomPos().x + smallBlock.getSize().x / 2, smallBlock.getLeftBottomPos().y + smallBlock.getSize().y / 2);
        return game.waitForScreen(screenClass);
    }

    /** Taps the field's right end, so the cursor stands after its text, deletes that and types. */
    private static void typeInto(Object screen, String fieldName, String text) throws Exception {
        TextField field = DesktopGame.field(screen, fieldName);
        // Tapping two pixels inside the right edge puts the cursor after the existing text, so the
        // backspaces below delete all of it.
        game.tap(field.getX() + field.getWidth() - 2, field.getY() + field.getHeight() / 2);
        // The text length is read through game.call; one backspace per character, e.g. "Bobby"
        // gives five, followed by the new text.
        game.type("\b".repeat(game.call(() -> field.getText().length())) + text);
    }

    /**
     * The tap overloads each take the center from that element's own position and size getters;
     * the casts on DesktopGame.field results choose which overload runs.
     */
    private static void tap(MenuButton button) throws Exception {
        // A MenuButton's center uses getFullWidth for its width.
        game.tap(button.getXpos() + button.getFullWidth() / 2, button.getYpos() + button.getHeight() / 2);
    }

    private static void tap(Button button) throws Exception {
        game.tap(button.getXpos() + button.getWidth() / 2, button.getYpos() + button.getHeight() / 2);
    }

    /**
     * Scene2D actors are centered from getX/getY and their width and height.
     */
    private static void tap(Actor actor) throws Exception {
        game.tap(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
    }

    /**
     * Session boost slots are centered from their lower-left position and size.
     */
    private static void tap(SessionBoostItem slot) throws Exception {
        game.tap(slot.getLeftBottomPos().x + slot.getSize().x / 2, slot.getLeftBottomPos().y + slot.getSize().y / 2);
    }

    /** A tap on a list row's left part, away from its button. */
    private static void tapRow(ShopListItem row) throws Exception {
        // Tapping 20 pixels in from the row's left edge, at half its height, selects the row
        // without hitting its buy button.
        game.tap(row.getLeftBottomPos().x + 20, row.getLeftBottomPos().y + row.getSize().y / 2);
    }

    private static void buy(ShopScreen shop, ShopListItem row) throws Exception {
        // The count before the purchase lets the wait below see it rise by at least one, and see
        // the modal close.
        int before = row.getAmount();
        tap((Button) DesktopGame.field(row, "buttonBuy"));
        assertTrue(DesktopGame.<Boolean>field(shop, "isModalShow"));
        tap((MenuButton) DesktopGame.field(DesktopGame.field(shop, "modalShopAgreement"), "yesButton"));
        // Both conditions are needed: a higher count alone could come before the modal closes.
        await("the purchase", () -> row.getAmount() > before && !DesktopGame.<Boolean>field(shop, "isModalShow"));
    }

    private static List<ShopListItem> items(Object shopBlock) throws ReflectiveOperationException {
        // Used for both the shop list and the inventory list, which keep their rows in a field
        // with the same name.
        return DesktopGame.field(shopBlock, "shopListItems");
    }

    private static ShopListItem item(Object shopBlock, String name) throws ReflectiveOperationException {
        // Returns the first row whose item has that name; an AssertionError names the missing
        // item.
        for (ShopListItem row : items(shopBlock)) {
            if (row.getShopItem().getName().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<?> rows(Object leadersBlock) throws ReflectiveOperationException {
        // Holds the rows of every page loaded so far, so the count grows as pages are added.
        return DesktopGame.field(leadersBlock, "leadersItems");
    }

    private static boolean isCurrentUser(Object leadersBlock, int index) throws ReflectiveOperationException {
        // Reads the row's isCurrentUser flag.
        return DesktopGame.field(rows(leadersBlock).get(index), "isCurrentUser");
    }

    private static String rowName(Object leadersBlock, int index) throws ReflectiveOperationException {
        // The label text starts with the rank, e.g. "51 Player50".
        return ((Label) DesktopGame.field(rows(leadersBlock).get(index), "nameLabel")).getText().toString();
    }

    private static String lastLogin() throws Exception {
        // Reads "lastLogin" from the "MyPreferences" store, or null when it is not set, through
        // game.call.
        return game.call(() -> Gdx.app.getPreferences("MyPreferences").getString("lastLogin", null));
    }

    /** The player's profile as the server answers it. */
    private static JsonObject serverInfo() {
        // Builds the server's user-info answer for bob at the build's version by reading the
        // server state directly.
        return server.getState().userInfo(server.getState().account("bob"), BuildConfig.VERSION_NAME);
    }

    private static int owned(String itemName) {
        // Counts one for each inventory entry with a matching name; an item that is not owned
        // gives 0.
        int owned = 0;
        for (JsonElement item : serverInfo().getAsJsonArray("inventoryShopItems")) {
            if (item.getAsJsonObject().get("name").getAsString().equals(itemName)) {
                owned++;
            }
        }
        return owned;
    }

    private static String skinOnServer(int soldierId) {
        // Searches the server's soldier list by id and returns the name of that soldier's skin; an
        // unknown id fails the test.
        for (JsonElement soldier : serverInfo().getAsJsonArray("soldiersList")) {
            if (soldier.getAsJsonObject().get("id").getAsInt() == soldierId) {
                return soldier.getAsJsonObject().getAsJsonObject("skinShopItem").get("name").getAsString();
            }
        }
        throw new AssertionError("no soldier " + soldierId);
    }

    private static UserInfoModel profileModel() throws Exception {
        // Only valid while the current screen has a userInfoModel field, which in these tests is
        // the profile.
        return DesktopGame.field(game.currentScreen(), "userInfoModel");
    }

    /** What the profile screen booked on its own matches the server's account and inventory. */
    private static void assertProfileAsOnServer() throws Exception {
        // Compares only the cash and the number of inventory entries, not the individual items.
        UserInfoModel model = profileModel();
        JsonObject info = serverInfo();
        assertEquals(info.get("account").getAsInt(), model.getAccount());
        assertEquals(info.getAsJsonArray("inventoryShopItems").size(), model.getInventoryShopItems().size());
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for up to 15 seconds, evaluating the condition through game.call each
        // time.
        long end = System.currentTimeMillis() + 15_000;
        while (!game.call(condition)) {
            if (System.currentTimeMillis() > end) {
                // The message names what was awaited, so a timeout shows which step stalled.
                fail("not reached: " + what);
            }
            Thread.sleep(100);
        }
    }
}
