/*
 * Drives the desktop game through its first launch, its main menu and a second launch with taps
 * and key presses, checking the widgets it shows and the SQLite file it writes. The widgets are
 * read through reflection with DesktopGame.field. The tests run in name order and share one game
 * started in firstLaunch, so each test begins on the screen and with the stored settings that the
 * previous test left. Test j ends the application, and test k starts it again on the same database
 * file. The helpers turn widget bounds into tap points, read the database with a new JDBC
 * connection for each query, and poll for state that the game thread sets later.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.GameRules;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.InfoButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.SettingsMenu;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * The start and the main menu's jobs, in the order a user meets them, from a first
 * launch of the desktop start to the exit and a second launch.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /**
     * Every test shares this instance; k replaces it with the second start, so stop() ends
     * whichever game is current when the class finishes.
     */
    private static DesktopGame game;

    @BeforeClass
    public static void firstLaunch() throws Exception {
        // Test a expects this start to leave the seeded database and the team question behind it.
        game = DesktopGame.startFresh();
    }

    @AfterClass
    public static void stop() throws Exception {
        // After k this is the second start; j has already ended the first one through the exit
        // question.
        game.stop();
    }

    @Test
    public void a_firstStartCreatesTheSeededDatabaseAndAsksForTheTeam() throws Exception {
        // The rows are read only once the team question is on screen, which is the point where
        // test a expects them to exist.
        game.waitForScreen(SelectTeamScreen.class);
        // query returns the first column of the first row as a string, so the count below comes
        // back as "2", not as a number.
        assertEquals("150", query("SELECT cash FROM Player"));
        assertEquals("2", query("SELECT COUNT(*) FROM Soldier"));
        assertEquals("empty", query("SELECT team FROM Settings"));
        assertEquals("en", query("SELECT language FROM Settings"));
    }

    @Test
    public void b_aTapOnTheLeftHalfChoosesBlueAndOpensTheMainMenu() throws Exception {
        // For a screen width W the point lies at x = W/4, inside the left half, at mid height.
        game.tap(GameConstants.SCREEN_WIDTH_PX / 4f, GameConstants.SCREEN_HEIGHT_PX / 2f);
        MainMenuScreen menu = game.waitForScreen(MainMenuScreen.class);
        assertEquals("Blue", query("SELECT team FROM Settings"));
        // The menu's own button list, read by reflection, is what the later tests tap and check
        // fonts on.
        List<MenuButton> buttons = DesktopGame.field(menu, "menu_buttons_list");
        assertEquals(4, buttons.size());
    }

    @Test
    public void c_theMainMenuShowsItsButtonsInfoButtonsAndTheLaunchersVersion() throws Exception {
        MainMenuScreen menu = menu();
        List<MenuButton> buttons = DesktopGame.field(menu, "menu_buttons_list");
        // Checks the button order as well as the texts, since the button helper and the layout
        // check depend on it.
        assertEquals(Arrays.asList("Play online", "Play offline", "Settings", "Exit"),
                Arrays.asList(buttons.get(0).getText(), buttons.get(1).getText(), buttons.get(2).getText(), buttons.get(3).getText()));
        // One column on the screen, top to bottom, without overlaps.
        for (int i = 0; i < buttons.size(); i++) {
            MenuButton button = buttons.get(i);
            // Every button must start inside the screen on the left and bottom and must end at or
            // before the right edge.
            assertTrue(button.getYpos() >= 0 && button.getXpos() >= 0
                    && button.getXpos() + button.getFullWidth() <= GameConstants.SCREEN_WIDTH_PX);
            if (i > 0) {
                // The y axis points up, so each button's top (y plus height) must be at or below
                // the y of the button before it. For example, if the previous button sits at y =
                // 380, a button 80 high may start no higher than 300.
                assertTrue(button.getYpos() + button.getHeight() <= buttons.get(i - 1).getYpos());
            }
        }
        // This is the English font, loaded while LANG is still "en"; test h checks that the same
        // buttons switch to the Spanish file.
        assertEquals("fonts/XC0_40_3.fnt", fontFile(buttons.get(0)));

        // Info buttons from the bottom-right corner leftwards: rules, web version, about us.
        InfoButton rules = DesktopGame.field(menu, "gameRulesButton");
        InfoButton web = DesktopGame.field(menu, "webVersionButton");
        InfoButton about = DesktopGame.field(menu, "aboutUsButton");
        // Only the rules button is checked against the right edge; each of the other two must end
        // strictly left of its neighbour's start.
        assertTrue(rules.getPos().x + rules.getButtonSize().x <= GameConstants.SCREEN_WIDTH_PX);
        assertTrue(web.getPos().x + web.getButtonSize().x < rules.getPos().x);
        // The about button must also start right of x = 0, so all three buttons fit on the screen.
        assertTrue(about.getPos().x + about.getButtonSize().x < web.getPos().x && about.getPos().x > 0);

        Label version = DesktopGame.field(menu, "versionLabel");
        // The expected text is built from the launcher's version name, not from a constant.
        assertEquals("Version " + game.getVersionName(), version.getText().toString());
    }

    @Test
    public void d_theRulesOpenOverTheMenuAndTheirBackButtonClosesThem() throws Exception {
        MainMenuScreen menu = menu();
        GameRules rules = DesktopGame.field(menu, "gameRules");
        // The cast picks the InfoButton overload of tap, which aims at the centre of getPos and
        // getButtonSize.
        tap((InfoButton) DesktopGame.field(menu, "gameRulesButton"));
        assertTrue(rules.isOpen());
        // This compares sprite instances: the panel must hold the English rules sprite that the
        // asset manager hands out, not a copy.
        assertSame(GameAssetManager.getGuiPixSprite("game_rules_eng"), DesktopGame.field(rules, "rulesSprite"));
        // The rules image, drawn over the rest, stays between the Back button and the title.
        MenuButton back = DesktopGame.field(rules, "backButton");
        Vector2 rulesPos = DesktopGame.field(rules, "rulesPos"), rulesSize = DesktopGame.field(rules, "rulesSize");
        // The image's bottom edge must clear the Back button's top edge.
        assertTrue(rulesPos.y >= back.getYpos() + back.getHeight());
        // The image's top edge must not pass the panel's title line, which is read from the
        // private menuTopPosY.
        assertTrue(rulesPos.y + rulesSize.y <= (float) DesktopGame.field(rules, "menuTopPosY"));

        tap(back);
        assertFalse(rules.isOpen());
        // Neither opening the rules nor closing them may send a link to the launcher.
        assertTrue(game.links.isEmpty());
    }

    @Test
    public void e_theWebVersionButtonOpensTheWebVersionThroughTheLauncher() throws Exception {
        MainMenuScreen menu = menu();
        tap((InfoButton) DesktopGame.field(menu, "webVersionButton"));
        // game.links records every URL the launcher was asked to open; exactly one is expected
        // here.
        assertEquals(Arrays.asList(GameConstants.webVersionUrl), game.links);
        // The web button must not open the rules panel beside it.
        assertFalse(((GameRules) DesktopGame.field(menu, "gameRules")).isOpen());
        // Emptying the list lets test f compare its full contents.
        game.links.clear();
    }

    @Test
    public void f_aboutUsOpensItsLinksThroughTheLauncherAndBackClosesIt() throws Exception {
        MainMenuScreen menu = menu();
        GameRules about = DesktopGame.field(menu, "aboutUs");
        tap((InfoButton) DesktopGame.field(menu, "aboutUsButton"));
        assertTrue(about.isOpen());

        // The tap order matters, because game.links is compared as an ordered list at the end of
        // this test.
        tap((Button) DesktopGame.field(about, "vkButton"));
        tap((Button) DesktopGame.field(about, "fbButton"));
        tap((Button) DesktopGame.field(about, "tgButton"));
        // The two labels are stage actors side by side: each is tapped on its first quarter.
        Label agreement = DesktopGame.field(about, "agreementLabel");
        Label privacy = DesktopGame.field(about, "privacyLabel");
        // The labels are stage actors, so their getX and getY are already the stage coordinates
        // that game.tap takes.
        game.tap(agreement.getX() + agreement.getWidth() / 4, agreement.getY() + agreement.getHeight() / 2);
        game.tap(privacy.getX() + privacy.getWidth() / 4, privacy.getY() + privacy.getHeight() / 2);
        // The three social links come first, in tap order, then the terms link and the privacy
        // link from the two labels.
        assertEquals(Arrays.asList(GameConstants.vkPageUrl, GameConstants.fbPageUrl, GameConstants.tgPageUrl,
                "https://studio-site.example/en/termsofuse.html", "https://studio-site.example/en/privacypolicy.html"), game.links);
        // Opening links must leave the panel open.
        assertTrue(about.isOpen());

        tap((MenuButton) DesktopGame.field(about, "backButton"));
        assertFalse(about.isOpen());
        // Back must take both labels off the stage, or they could still be hit by later taps on
        // the menu.
        assertNull(agreement.getStage());
        assertNull(privacy.getStage());
        game.links.clear();
    }

    @Test
    public void g_theSettingsRedrawInChineseAndThenInRussianWithAGlyphForEachCharacter() throws Exception {
        MainMenuScreen menu = menu();
        SettingsMenu settings = DesktopGame.field(menu, "settingsMenu");
        tap(button(menu, "settingsButton"));
        Label title = DesktopGame.field(settings, "labelTitle");

        // Chinese takes effect once its fonts have loaded; Russian then keeps them.
        chooseLanguage(settings, "Chinese");
        // await checks GameConstants.LANG from the test thread every 100 ms and fails after 20
        // seconds.
        await(() -> "cmn".equals(GameConstants.LANG));
        // The title must equal the menuSettings entry of the Chinese bundle, and the current font
        // must have a glyph for each of its characters.
        assertDrawnInBundle(title, "cmn", "menuSettings");
        chooseLanguage(settings, "Russian");
        // No wait comes before this check: the Russian title must be in place right after the
        // choice.
        assertDrawnInBundle(title, "ru", "menuSettings");

        tap((MenuButton) DesktopGame.field(settings, "backButton"));
        // Back closes the menu; test i shows that Back also saves.
        assertFalse(settings.getIsOpen());
    }

    @Test
    public void h_settingsSaveStoresEverySwitchAndTheLanguageAndTheMenuRedrawsInIt() throws Exception {
        MainMenuScreen menu = menu();
        SettingsMenu settings = DesktopGame.field(menu, "settingsMenu");
        tap(button(menu, "settingsButton"));
        assertTrue(settings.getIsOpen());

        Button sound = DesktopGame.field(settings, "soundButton");
        Button timer = DesktopGame.field(settings, "gameTimerButton");
        Button blue = DesktopGame.field(settings, "blueTeamButton");
        Button green = DesktopGame.field(settings, "greenTeamButton");
        Button vibration = DesktopGame.field(settings, "buttonVibrate");
        Button tutorial = DesktopGame.field(settings, "buttonTutorial");
        // The level tutorial has not been played, so "show again" starts on.
        assertTrue(tutorial.getChecked());
        // Each tap toggles one switch: sound, timer and vibration go off, green takes the team,
        // and "show again" for the tutorial goes off.
        tap(sound);
        tap(timer);
        tap(green);
        tap(vibration);
        tap(tutorial);
        // Choosing green clears blue, so the team buttons act as a pair with one checked.
        assertFalse(blue.getChecked());
        chooseLanguage(settings, "Spanish");
        await(() -> "es".equals(GameConstants.LANG));

        // A tap on Save at its right end, where the rules info button lies beneath it.
        MenuButton save = DesktopGame.field(settings, "saveButton");
        // The tap lands 10 pixels inside Save's right end and at half its height.
        game.tap(save.getXpos() + save.getFullWidth() - 10, save.getYpos() + save.getHeight() / 2);
        assertFalse(settings.getIsOpen());
        // The columns are joined with '|' so that one query checks all five. Sound 0, timer 0,
        // team Green, vibration 0, language es gives "0|0|Green|0|es".
        assertEquals("0|0|Green|0|es", query("SELECT is_sound_on || '|' || game_timer_on || '|' || team || '|' || vibration_on || '|' || language FROM Settings"));
        // With "show again" off, the level tutorial is stored as complete (1); test i turns it
        // back on and expects 0.
        assertEquals("1", query("SELECT is_complete FROM Tutorial WHERE name = 'level'"));
        // Saving also updates the settings held in memory, which the game reads without the
        // database.
        assertFalse(GameConstants.IS_SOUND_ON);
        assertFalse(GameConstants.GAME_TIMER_ON);
        assertEquals("Green", GameConstants.PLAYER_TEAM);
        assertFalse(GameConstants.VIBRATION_ON);
        assertEquals("es", GameConstants.LANG);
        // The menu is drawn with the Spanish fonts now.
        for (MenuButton button : DesktopGame.<List<MenuButton>>field(menu, "menu_buttons_list")) {
            assertEquals("fonts/es/es_40.fnt", fontFile(button));
            // The button's label must draw with the button's current font instance, not with the
            // font it had before.
            assertSame(DesktopGame.field(button, "font"), ((Label) DesktopGame.field(button, "labelTitle")).getStyle().font);
        }

        // The release of Save is not taken for the info button beneath it by the next tap.
        game.tap(GameConstants.SCREEN_WIDTH_PX / 8f, GameConstants.SCREEN_HEIGHT_PX / 2f);
        assertFalse(((GameRules) DesktopGame.field(menu, "gameRules")).isOpen());
    }

    @Test
    public void i_backSavesTooAndShowsTheTutorialAgain() throws Exception {
        MainMenuScreen menu = menu();
        SettingsMenu settings = DesktopGame.field(menu, "settingsMenu");
        tap(button(menu, "settingsButton"));
        assertTrue(settings.getIsOpen());
        // Sound goes back on and the tutorial's "show again" goes back on; every other switch
        // keeps what test h saved.
        tap((Button) DesktopGame.field(settings, "soundButton"));
        tap((Button) DesktopGame.field(settings, "buttonTutorial"));

        tap((MenuButton) DesktopGame.field(settings, "backButton"));
        assertFalse(settings.getIsOpen());
        // Only the sound column changed from test h's row, which shows that Back stored the
        // switches as Save would.
        assertEquals("1|0|Green|0|es", query("SELECT is_sound_on || '|' || game_timer_on || '|' || team || '|' || vibration_on || '|' || language FROM Settings"));
        // "Show again" on sets the level tutorial back to incomplete (0).
        assertEquals("0", query("SELECT is_complete FROM Tutorial WHERE name = 'level'"));
        assertTrue(GameConstants.IS_SOUND_ON);
    }

    @Test
    public void j_exitAsksFirstAndYesEndsTheApplicationCleanly() throws Exception {
        MainMenuScreen menu = menu();
        AcceptMenu accept = DesktopGame.field(menu, "acceptMenu");
        tap(button(menu, "exitButton"));
        assertTrue(accept.getIsOpen());
        // The expected title comes from the game's string lookup in the current language, Spanish
        // since test h.
        assertEquals(MainGameActivity.getString("exitGameTitle"), ((Label) DesktopGame.field(accept, "acceptanceLabel")).getText().toString());

        // No closes the question and the game goes on; Escape asks again.
        tap((MenuButton) DesktopGame.field(accept, "declineButton"));
        assertFalse(accept.getIsOpen());
        // Declining must keep the same screen instance, not build a new menu.
        assertSame(menu, game.currentScreen());
        // Escape must open the same exit question as the Exit button.
        game.key(Input.Keys.ESCAPE);
        assertTrue(accept.getIsOpen());

        // The connection and the asset manager are fetched before the exit, so that their state
        // can still be checked once the game has stopped.
        Connection connection = DesktopGame.field(DesktopGame.field(menu, "dataProvider"), "dbConn");
        // game.call runs the lambda on the game thread and returns its result to the test.
        GameAssetManager assets = game.call(GameAssetManager::getInstance);
        game.watchFailures();
        tap((MenuButton) DesktopGame.field(accept, "acceptButton"));
        // The checks that follow expect the accept tap to end the application with the database
        // connection closed and every asset unloaded.
        game.awaitCleanExit();
        assertTrue(connection.isClosed());
        assertFalse(DataProviderSQLite.getIsConnected());
        assertEquals(0, assets.getLoadedAssets());
    }

    @Test
    public void k_aSecondStartFindsTheStoredSettingsAndOpensTheMainMenuInTheirLanguage() throws Exception {
        // A new process starts with the class defaults, not with what the first run left.
        GameConstants.LANG = "en";
        GameConstants.PLAYER_TEAM = "Blue";
        GameConstants.GAME_TIMER_ON = true;
        GameConstants.VIBRATION_ON = true;
        // The second start uses the same WarSteps.db that the first run wrote.
        game = DesktopGame.startAgain();

        // No team question: the stored team takes the player straight to the main menu.
        MainMenuScreen menu = game.waitForScreen(MainMenuScreen.class);
        assertEquals("es", GameConstants.LANG);
        assertEquals("Green", GameConstants.PLAYER_TEAM);
        assertFalse(GameConstants.GAME_TIMER_ON);
        assertFalse(GameConstants.VIBRATION_ON);
        for (MenuButton button : DesktopGame.<List<MenuButton>>field(menu, "menu_buttons_list")) {
            assertEquals("fonts/es/es_40.fnt", fontFile(button));
        }

        SettingsMenu settings = DesktopGame.field(menu, "settingsMenu");
        // The order is sound, timer, blue, green, vibration, tutorial. Sound and tutorial are on
        // because of test i, and green is the team from test h.
        assertEquals(Arrays.asList(true, false, false, true, false, true), Arrays.asList(
                ((Button) DesktopGame.field(settings, "soundButton")).getChecked(),
                ((Button) DesktopGame.field(settings, "gameTimerButton")).getChecked(),
                ((Button) DesktopGame.field(settings, "blueTeamButton")).getChecked(),
                ((Button) DesktopGame.field(settings, "greenTeamButton")).getChecked(),
                ((Button) DesktopGame.field(settings, "buttonVibrate")).getChecked(),
                ((Button) DesktopGame.field(settings, "buttonTutorial")).getChecked()));
        assertEquals("Spanish", DesktopGame.<SelectBox<String>>field(settings, "selectBox").getSelected());
        // Spanish players get the English rules, as after a switch to Spanish in the settings.
        assertSame(GameAssetManager.getGuiPixSprite("game_rules_eng"),
                DesktopGame.field(DesktopGame.field(menu, "gameRules"), "rulesSprite"));
    }

    /**
     * Waits for the main menu and returns the instance that is current, so tests never hold on to
     * a menu from before a restart.
     */
    private static MainMenuScreen menu() throws Exception {
        return game.waitForScreen(MainMenuScreen.class);
    }

    /**
     * Finds a menu button by its actor name in menu_buttons_list, and fails the test with an
     * AssertionError if no button has that name.
     */
    private static MenuButton button(MainMenuScreen menu, String name) throws ReflectiveOperationException {
        for (MenuButton button : DesktopGame.<List<MenuButton>>field(menu, "menu_buttons_list")) {
            if (button.getName().equals(name)) {
                return button;
            }
        }
        throw new AssertionError("no menu button " + name);
    }

    /**
     * The asset manager is asked on the game thread which file the button's current font was
     * loaded from.
     */
    private static String fontFile(MenuButton button) throws Exception {
        BitmapFont font = DesktopGame.field(button, "font");
        return game.call(() -> GameAssetManager.getInstance().getAssetFileName(font));
    }

    /** Opens the language box and taps the item, as a user picks a language. */
    private static void chooseLanguage(SettingsMenu settings, String item) throws Exception {
        // Tapping the box opens its drop-down list; the item's position is worked out only after
        // that, on the game thread.
        SelectBox<String> box = DesktopGame.field(settings, "selectBox");
        tap(box);
        Vector2 itemPos = game.call(() -> {
            com.badlogic.gdx.scenes.scene2d.ui.List<String> list = box.getScrollPane().getList();
            // indexOf with identity false compares by equals. A missing item gives -1, which puts
            // the point half a row above the list, and the check on the selection at the end then
            // fails.
            int index = list.getItems().indexOf(item, false);
            // The list's y axis points up, so item i's centre lies at height - (i + 0.5) *
            // itemHeight. With height 150 and itemHeight 30, item 2 is at y = 75. The point is
            // then turned into stage coordinates.
            return list.localToStageCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() - (index + 0.5f) * list.getItemHeight()));
        });
        game.tap(itemPos.x, itemPos.y);
        // The box must show the picked item, which proves that the tap hit the intended row.
        assertEquals(item, box.getSelected());
    }

    /** The label reads the language's bundle file, and its font has a glyph for each character. */
    private static void assertDrawnInBundle(Label label, String lang, String key) throws Exception {
        // The bundle file is read through a UTF-8 Reader, because Properties.load on a raw stream
        // would decode it as ISO-8859-1.
        Properties bundle = new Properties();
        try (Reader reader = new InputStreamReader(MenuJobsTest.class.getResourceAsStream("/i18n/MyBundle_" + lang + ".properties"), StandardCharsets.UTF_8)) {
            bundle.load(reader);
        }
        // The text and the font are read on the game thread, where the language change replaced
        // them.
        String text = game.call(() -> label.getText().toString());
        assertEquals(bundle.getProperty(key), text);
        BitmapFont font = game.call(() -> label.getStyle().font);
        for (char c : text.toCharArray()) {
            // getGlyph returns null for a character the font lacks; each character of the text is
            // checked, spaces included.
            assertNotNull(lang + " font lacks " + c, font.getData().getGlyph(c));
        }
    }

    /**
     * field returns whatever type its target asks for, so the casts at the call sites pick among
     * these overloads. Each overload taps the centre of the bounds that its type exposes;
     * MenuButton's width is getFullWidth.
     */
    private static void tap(MenuButton button) throws Exception {
        game.tap(button.getXpos() + button.getFullWidth() / 2, button.getYpos() + button.getHeight() / 2);
    }

    private static void tap(Button button) throws Exception {
        game.tap(button.getXpos() + button.getWidth() / 2, button.getYpos() + button.getHeight() / 2);
    }

    private static void tap(InfoButton button) throws Exception {
        game.tap(button.getPos().x + button.getButtonSize().x / 2, button.getPos().y + button.getButtonSize().y / 2);
    }

    private static void tap(Actor actor) throws Exception {
        game.tap(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
    }

    /**
     * The condition is evaluated on the test thread every 100 ms, and the test fails once 20
     * seconds have passed without it holding.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static String query(String sql) throws SQLException {
        // Each query opens its own connection to WarSteps.db in the working directory, and
        // try-with-resources closes the connection and the result set.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:WarSteps.db");
             ResultSet row = connection.createStatement().executeQuery(sql)) {
            // A query that returns no row fails the test, with the SQL as the failure message.
            assertTrue(sql, row.next());
            return row.getString(1);
        }
    }
}
