package com.zalmemex.turnbased.warsteps.GameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalmemex.turnbased.warsteps.ArmyManager;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.DesktopLauncher;
import com.zalmemex.turnbased.warsteps.GUIElements.ActionButton;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectBlock;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectItem;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.EndTurnButton;
import com.zalmemex.turnbased.warsteps.GUIElements.MapPoint;
import com.zalmemex.turnbased.warsteps.GUIElements.MapSelect.SelectLevelBlock;
import com.zalmemex.turnbased.warsteps.GUIElements.MapSelect.SelectLevelItem;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ArmyHorizontalList;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ArmyItem;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.PauseMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.SettingsMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.WinMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.SkinSelect.SkinSelectButton;
import com.zalmemex.turnbased.warsteps.GUIElements.StatsBar;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.TutorialBlock;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTypeScreen;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Soldiers.AISoldier;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.Soldiers.SoldierState;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The career against the AI, in the order a user meets them, from a first launch of
 * the desktop start: the campaign map, the army, a level played, paused, won (with a soldier
 * revived after the ad), the results and the tutorials, and at last the exit after a level.
 * Where a step needs a saved game in a given state (coins, wounds, a level reached), the test
 * writes it through the game's own data provider before the screen that reads it opens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerJobsTest {
    private static DesktopGame game;
    /** The stored rows when the first level starts; quitting it must leave them as they are. */
    private static String savedBeforeQuit;

    @BeforeClass
    public static void firstLaunch() throws Exception {
        game = DesktopGame.startFreshAtMainMenu();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Test
    public void t01_mapShowsTheStoredLevelsAndOffersNextOnlyForAnUnlockedOne() throws Exception {
        MapSelectScreen map = openCareerMap();
        Map<String, LevelModel> levels = DesktopGame.field(map, "levelsMap");
        assertFalse(levels.get("Mareika").getIsLock());
        assertTrue(levels.get("Taloye").getIsLock());
        assertEquals("Mareika", DesktopGame.field(map, "selectedLevelName"));
        assertTrue(label(map, "labelCash").endsWith(": 150"));

        // A locked level is shown, but Next does nothing for it.
        tapLevelItem(map, "Taloye");
        assertEquals("Taloye", DesktopGame.field(map, "selectedLevelName"));
        tap(DesktopGame.field(map, "playButton"));
        Thread.sleep(500);
        assertSame(map, game.currentScreen());

        tapLevelItem(map, "Mareika");
        tap(DesktopGame.field(map, "playButton"));
        ArmySelectScreen army = game.waitForScreen(ArmySelectScreen.class);
        // The army's tutorial of the first visit; its Skip answers a tap in its middle.
        tap(DesktopGame.field(DesktopGame.<TutorialBlock>field(army, "tutorialBlock"), "skipButton"));
        assertFalse(game.call(() -> DesktopGame.<Boolean>field(army, "isShowTutorial")));
    }

    @Test
    public void t02_armyBuysRecruitsAtTheCountsPriceAndHealsForSeventyUntilCoinsRunShort() throws Exception {
        // A saved game with 900 coins and two wounded soldiers; the army screen is opened anew.
        store(data -> {
            PlayerModel player = data.selectPlayer();
            player.setCash(900);
            data.updatePlayer(player);
            for (SoldierModel soldier : data.selectSoldiersList()) {
                soldier.setHealth(40);
                data.updateSoldier(soldier);
            }
        });
        tap(DesktopGame.field(game.waitForScreen(ArmySelectScreen.class), "backButton"));
        tap(DesktopGame.field(game.waitForScreen(MapSelectScreen.class), "playButton"));
        ArmySelectScreen army = game.waitForScreen(ArmySelectScreen.class);

        // Two soldiers owned: the third costs 300, the fourth 500.
        tapMiddle(cards(army).get(2));
        tapAccept();
        assertEquals("600", query("SELECT cash FROM Player"));
        tapMiddle(cards(army).get(3));
        tapAccept();
        assertEquals("100", query("SELECT cash FROM Player"));
        assertEquals("4", query("SELECT COUNT(*) FROM Soldier"));
        assertEquals("RECRUIT 1 100", query("SELECT type || ' ' || level || ' ' || health FROM Soldier WHERE id = 4"));
        assertFalse(query("SELECT name FROM Soldier WHERE id = 4").isEmpty());
        assertEquals(1000, (int) game.call(() -> ((ArmySelectBlock) DesktopGame.field(army, "armySelectBlock")).getCurrentSoldierPrice()));
        assertTrue(label(DesktopGame.field(army, "topBar"), "labelCash").endsWith(": 100"));

        tapHealthBar(cards(army).get(1));
        tapAccept();
        assertEquals("30", query("SELECT cash FROM Player"));
        assertEquals("100", query("SELECT health FROM Soldier WHERE id = 2"));

        String notEnough = game.call(() -> MainGameActivity.formatString("notEnoughCoins"));
        tapHealthBar(cards(army).get(0));
        assertTrue(game.toasts.contains(notEnough));
        assertFalse(((AcceptMenu) DesktopGame.field(army, "acceptMenu")).getIsOpen());
        assertEquals("30", query("SELECT cash FROM Player"));
        assertEquals("40", query("SELECT health FROM Soldier WHERE id = 1"));
    }

    @Test
    public void t03_specialtyChangesOnlyFromTheLevelItNeedsAndTheArmyShowsIt() throws Exception {
        ArmySelectScreen army = game.waitForScreen(ArmySelectScreen.class);
        tap(DesktopGame.field(cards(army).get(0), "updateSoldierButton"));
        SkinSelectScreen skins = game.waitForScreen(SkinSelectScreen.class);
        tapSkin(skins, "RIFLEMAN");
        assertFalse(((MenuButton) DesktopGame.field(skins, "acceptButton")).isVisible());
        tap(DesktopGame.field(skins, "backButton"));

        // The same soldier at level 3, the level a rifleman needs.
        store(data -> {
            SoldierModel soldier = data.selectSoldier(1);
            soldier.setLevel(3);
            data.updateSoldier(soldier);
        });
        army = game.waitForScreen(ArmySelectScreen.class);
        tap(DesktopGame.field(cards(army).get(0), "updateSoldierButton"));
        skins = game.waitForScreen(SkinSelectScreen.class);
        tapSkin(skins, "RIFLEMAN");
        tap(DesktopGame.field(skins, "acceptButton"));
        army = game.waitForScreen(ArmySelectScreen.class);
        assertEquals("RIFLEMAN", query("SELECT type FROM Soldier WHERE id = 1"));
        assertEquals("RIFLEMAN", ((SoldierModel) DesktopGame.field(cards(army).get(0), "soldierModel")).getType());
    }

    @Test
    public void t04_levelMovesAndShootsAtTheirCostsAndTheConfirmedEndOfTurnHandsOverToTheAi() throws Exception {
        savedBeforeQuit = savedGame();
        tap(DesktopGame.field(game.waitForScreen(ArmySelectScreen.class), "playButton"));
        LevelScreen level = game.waitForScreen(LevelScreen.class);
        GraphicInterface gui = DesktopGame.field(level, "mGUI");
        // The first level opens with its tutorial; skipping it hands the level to the player.
        assertTrue(game.call(() -> staticField(GraphicInterface.class, "isShowTutorial")));
        tap(DesktopGame.field(DesktopGame.<TutorialBlock>field(gui, "tutorialBlock"), "skipButton"));
        assertFalse(game.call(() -> staticField(GraphicInterface.class, "isShowTutorial")));
        zoomIn();

        // Four soldiers: 49 seconds a turn and 12 more for each soldier above two.
        EndTurnButton end = DesktopGame.field(gui, "eotButton");
        assertEquals(73, (int) DesktopGame.field(end, "secondsForTurn"));
        int timeLeft = DesktopGame.field(end, "timeLeft");
        Thread.sleep(2100);
        assertTrue((int) DesktopGame.field(end, "timeLeft") < timeLeft);

        Soldier soldier = game.call(LevelScreen::getSelectedSoldier);
        Vector2 from = game.call(() -> soldier.getPosition().cpy());
        float steps = game.call(soldier::getStepsLeft);
        Vector2 to = placeToTap(from, 3f, "steps_action");
        openMenuAt(to);
        // The path, and so its cost, starts where the soldier stands.
        assertEquals(0f, game.call(() -> DesktopGame.<List<Vector2>>staticField(PlayerActionMenu.class, "limitedPath").get(0).dst(from)), 0.01f);
        // A length too short to print without an exponent is rounded as a number, not cut.
        assertEquals(0.0, GameConstants.getScaleDouble(1.0E-4, 2), 0);
        float walk = game.call(PlayerActionMenu::getFullPathLength);
        tapAction("steps_action");
        waitForActionEnd(soldier);
        assertEquals(steps - walk, game.call(soldier::getStepsLeft), 0.01f);
        assertTrue(game.call(() -> soldier.getPosition().dst(from)) > 1f);

        Vector2 enemy = game.call(() -> nearestEnemy(soldier));
        // A spawn point inside a body other than a barrier stays where it is, and does not hang.
        assertEquals(enemy, game.call(() -> DesktopGame.<GameField>staticField(LevelScreen.class, "mGameField").checkBox2DRaycasted(enemy)));
        shoot(soldier, enemy, "one_bullet_action");
        assertEquals(steps - walk - soldier.stepsForShoot, game.call(soldier::getStepsLeft), 0.01f);
        shoot(soldier, enemy, "three_bullet_action");
        assertEquals(steps - walk - soldier.stepsForShoot - soldier.stepsForThreeShoot, game.call(soldier::getStepsLeft), 0.01f);
        assertEquals(soldier.getSpecialtyModel().getOneShootBullets() + soldier.getSpecialtyModel().getMultipleShootBullets(),
                soldier.getShoots());

        // End asks first; No keeps the turn, Yes hands it to the AI.
        tapEnd(gui);
        tap(DesktopGame.field(DesktopGame.field(gui, "modalAgreement"), "noButton"));
        assertTrue(game.call(LevelScreen::getPlayerTurnInProcess));
        Map<Integer, Vector2> aiBefore = game.call(() -> copy(ArtificialManager.getAllSoldiersPositions()));
        tapEnd(gui);
        tap(DesktopGame.field(DesktopGame.field(gui, "modalAgreement"), "yesButton"));
        assertTrue(game.call(() -> !LevelScreen.getPlayerTurnInProcess() && ArtificialManager.getTurnInProcess()));

        waitUntil("the player's next turn", 120_000, LevelScreen::getPlayerTurnInProcess);
        assertFalse(game.call(ArtificialManager::getTurnInProcess));
        assertNotNull(game.call(() -> staticField(ArtificialManager.class, "prevDecision")));
        assertNotEquals(aiBefore, game.call(() -> copy(ArtificialManager.getAllSoldiersPositions())));
        // Each soldier still standing has his steps back; the AI's shots may have felled the one
        // that fired at it.
        for (Soldier each : game.call(LevelScreen::getSoldiersList)) {
            if (!game.call(each::getIsDead)) {
                assertEquals(each.getMaxSteps(), game.call(each::getStepsLeft), 0.01f);
            }
        }
    }

    @Test
    public void t05_pauseResumesOpensSettingsPlaysAgainAndQuitsWithoutSaving() throws Exception {
        LevelScreen level = game.waitForScreen(LevelScreen.class);
        GraphicInterface gui = DesktopGame.field(level, "mGUI");
        PauseMenu pause = DesktopGame.field(gui, "pauseMenu");
        EndTurnButton end = DesktopGame.field(gui, "eotButton");

        tapMenuButton();
        assertTrue(pause.getIsOpen());
        assertEquals(GameConstants.GameState.PAUSE, GameConstants.GAME_STATE);
        int timeLeft = DesktopGame.field(end, "timeLeft");
        Thread.sleep(2100);
        assertEquals(timeLeft, (int) DesktopGame.field(end, "timeLeft"));
        tap(DesktopGame.field(pause, "backButton"));
        assertFalse(pause.getIsOpen());
        assertEquals(GameConstants.GameState.RUN, GameConstants.GAME_STATE);
        Thread.sleep(2100);
        assertTrue((int) DesktopGame.field(end, "timeLeft") < timeLeft);

        // In a level the team and the timer are not to be changed.
        tapMenuButton();
        tap(DesktopGame.field(pause, "settingsButton"));
        SettingsMenu settings = DesktopGame.field(pause, "settingsMenu");
        assertTrue(settings.getIsOpen());
        assertFalse(((Button) DesktopGame.field(settings, "blueTeamButton")).getIsAvailable());
        tap(DesktopGame.field(settings, "backButton"));
        assertFalse(settings.getIsOpen());
        assertTrue(pause.getIsOpen());
        tap(DesktopGame.field(pause, "backButton"));

        // Play again: a new mission target and an army at full steps, the turn the player's.
        Soldier soldier = game.call(LevelScreen::getSelectedSoldier);
        select(soldier);
        openMenuAt(placeToTap(game.call(() -> soldier.getPosition().cpy()), 3f, "one_bullet_action"));
        tapAction("one_bullet_action");
        waitForActionEnd(soldier);
        MapPoint target = game.call(LevelScreen::getMapPointTarget);
        tapMenuButton();
        tap(DesktopGame.field(pause, "playAgainButton"));
        tapAccept();
        assertFalse(pause.getIsOpen());
        assertNotSame(target, game.call(LevelScreen::getMapPointTarget));
        assertTrue(game.call(LevelScreen::getPlayerTurnInProcess));
        for (Soldier each : game.call(LevelScreen::getSoldiersList)) {
            assertEquals(each.getMaxSteps(), each.getStepsLeft(), 0.01f);
        }
        // The new mission's turn has its timer running.
        timeLeft = DesktopGame.field(end, "timeLeft");
        Thread.sleep(2100);
        assertTrue((int) DesktopGame.field(end, "timeLeft") < timeLeft);

        tapMenuButton();
        tap(DesktopGame.field(pause, "mainMenuButton"));
        tapAccept();
        game.waitForScreen(MainMenuScreen.class);
        assertEquals(savedBeforeQuit, savedGame());
    }

    @Test
    public void t06_levelIsWonWhenEveryEnemyIsDead() throws Exception {
        tap(DesktopGame.field(openCareerMap(), "playButton"));
        game.waitForScreen(ArmySelectScreen.class);
        // Two riflemen, and two soldiers so badly wounded that one bullet kills them.
        store(data -> {
            for (SoldierModel soldier : data.selectSoldiersList()) {
                if (soldier.getId() <= 2) {
                    soldier.setType("RIFLEMAN");
                    soldier.setLevel(3);
                    soldier.setSteps(GameConstants.getSoldierLevelSteps(3));
                    soldier.setHealth(100);
                } else {
                    soldier.setHealth(1);
                }
                data.updateSoldier(soldier);
            }
        });
        tap(DesktopGame.field(game.waitForScreen(ArmySelectScreen.class), "playButton"));
        LevelScreen level = game.waitForScreen(LevelScreen.class);
        // The tutorial was shown once already.
        assertFalse(game.call(() -> staticField(GraphicInterface.class, "isShowTutorial")));
        // As many enemies as soldiers (the level asks for at least two), each below the best
        // soldier's level 3, so recruits.
        assertEquals(4, (int) game.call(ArtificialManager::getSoldiersCount));
        for (AISoldier enemy : game.call(ArtificialManager::getSoldiersList)) {
            assertTrue(enemy.getGameLevel() < 3);
            assertEquals("RECRUIT", enemy.getSpecialtyModel().getType());
        }

        zoomIn();
        // The riflemen shoot the wounded through, so the results have two fallen.
        killOwnSoldier(soldierById(1), soldierById(3));
        killOwnSoldier(soldierById(2), soldierById(4));
        assertEquals(2, (int) game.call(LevelScreen::getSoldiersCount));
        // A fight across the map is left to chance: the enemies, wounded down to one point, are
        // set down in the riflemen's sight.
        List<AISoldier> enemies = game.call(ArtificialManager::getSoldiersList);
        for (int i = 0; i < enemies.size(); i++) {
            AISoldier enemy = enemies.get(i);
            Soldier rifleman = soldierById(1 + i % 2);
            game.call(() -> {
                java.lang.reflect.Field health = Soldier.class.getDeclaredField("health");
                health.setAccessible(true);
                health.setFloat(enemy, 1f);
                return null;
            });
            placeOnTheField(enemy, placeToTap(game.call(() -> rifleman.getPosition().cpy()), 3f, "one_bullet_action"));
        }

        // A burst at an enemy close by: its first bullet fells him, and the next ones hit his
        // body, which lies on the field until his death animation ends. Only the felling hit
        // is his shooter's kill.
        Soldier rifleman = soldierById(1);
        AISoldier felled = enemies.get(0);
        placeOnTheField(felled, placeToTap(game.call(() -> rifleman.getPosition().cpy()), 2f, "three_bullet_action"));
        shoot(rifleman, game.call(() -> felled.getPosition().cpy()), "three_bullet_action");
        assertTrue(game.call(felled::getIsDead));
        assertEquals(1, rifleman.getKills());

        assertEquals("win", fight(30));
        WinMenu results = DesktopGame.field(DesktopGame.field(level, "mGUI"), "winMenu");
        assertTrue(DesktopGame.field(results, "isComplete"));
        List<ArmyItem> cards = resultCards(results);
        assertEquals(4, cards.size());
        assertTrue(DesktopGame.field(resultCard(results, 3), "isShowRevive"));
    }

    @Test
    public void t07_reviveWatchesTheAdAndBringsTheFallenSoldierBack() throws Exception {
        LevelScreen level = game.waitForScreen(LevelScreen.class);
        WinMenu results = DesktopGame.field(DesktopGame.field(level, "mGUI"), "winMenu");

        game.internetConnection = false;
        tap(DesktopGame.field(resultCard(results, 3), "reviveButton"));
        game.internetConnection = true;
        assertTrue(game.toasts.contains("Missing internet connection"));
        assertSame(level, game.currentScreen());
        assertEquals("1", query("SELECT health FROM Soldier WHERE id = 3"));

        int alive = game.call(LevelScreen::getSoldiersCount);
        tap(DesktopGame.field(resultCard(results, 3), "reviveButton"));
        waitUntil("the revived soldier back in the level", 10_000,
                () -> ScreenManager.getInstance().getGame().getScreenManager().getCurrentScreen() == level
                        && LevelScreen.getSoldiersCount() == alive + 1);
        Soldier revived = soldierById(3);
        assertEquals(100f, game.call(revived::getHealth), 0f);
        assertEquals("100", query("SELECT health FROM Soldier WHERE id = 3"));
        assertTrue(results.getIsOpen());
        Thread.sleep(300);
        assertFalse(DesktopGame.field(resultCard(results, 4), "isShowRevive"));
    }

    @Test
    public void t08_acceptAfterTheWinStoresTheArmyCompletesTheLevelPaysAndUnlocksTheNext() throws Exception {
        LevelScreen level = game.waitForScreen(LevelScreen.class);
        WinMenu results = DesktopGame.field(DesktopGame.field(level, "mGUI"), "winMenu");
        Map<Integer, String> alive = game.call(() -> {
            Map<Integer, String> rows = new HashMap<>();
            for (Soldier soldier : LevelScreen.getSoldiersList()) {
                rows.put(soldier.getId(), (int) soldier.getHealth() + " " + soldier.getExperience() + " "
                        + soldier.getGameLevel() + " " + soldier.getMaxExperience());
            }
            return rows;
        });
        int cash = Integer.parseInt(query("SELECT cash FROM Player"));

        tap(DesktopGame.field(results, "rightButton"));
        MapSelectScreen map = game.waitForScreen(MapSelectScreen.class);
        for (Map.Entry<Integer, String> soldier : alive.entrySet()) {
            assertEquals(soldier.getValue(), query("SELECT health || ' ' || experience || ' ' || level || ' ' || max_experience"
                    + " FROM Soldier WHERE id = " + soldier.getKey()));
        }
        assertEquals("0", query("SELECT COUNT(*) FROM Soldier WHERE id = 4"));
        assertEquals("1", query("SELECT is_complete FROM Level WHERE name = 'Mareika'"));
        assertEquals("0", query("SELECT is_lock FROM Level WHERE name = 'Taloye'"));
        assertEquals(String.valueOf(cash + 150), query("SELECT cash FROM Player"));
        assertEquals("Taloye", DesktopGame.field(map, "selectedLevelName"));
    }

    @Test
    public void t10_tutorialsAreShownOnceAndTheSettingsSwitchArmsTheLevelOneAgain() throws Exception {
        assertEquals("4", query("SELECT COUNT(*) FROM Tutorial WHERE is_complete = 1"));
        MapSelectScreen map = game.waitForScreen(MapSelectScreen.class);
        assertNull(DesktopGame.field(map, "tutorialBlock"));
        tap(DesktopGame.field(map, "backButton"));
        tap(DesktopGame.field(game.waitForScreen(MultiplayerTypeScreen.class), "backButton"));
        MainMenuScreen menu = game.waitForScreen(MainMenuScreen.class);
        game.tapMainMenuButton("settingsButton");
        SettingsMenu settings = DesktopGame.field(menu, "settingsMenu");
        Button tutorialSwitch = DesktopGame.field(settings, "buttonTutorial");
        assertFalse(tutorialSwitch.getChecked());
        tap(tutorialSwitch);
        tap(DesktopGame.field(settings, "saveButton"));
        assertEquals("0", query("SELECT is_complete FROM Tutorial WHERE name = 'level'"));

        tap(DesktopGame.field(openCareerMap(), "playButton"));
        tap(DesktopGame.field(game.waitForScreen(ArmySelectScreen.class), "playButton"));
        game.waitForScreen(LevelScreen.class);
        assertTrue(game.call(() -> staticField(GraphicInterface.class, "isShowTutorial")));
        assertEquals("1", query("SELECT is_complete FROM Tutorial WHERE name = 'level'"));
    }

    @Test
    public void t11_rules_whenTheTurnsTimeRunsOutTheTurnPassesToTheAi() throws Exception {
        LevelScreen level = game.waitForScreen(LevelScreen.class);
        GraphicInterface gui = DesktopGame.field(level, "mGUI");
        tap(DesktopGame.field(DesktopGame.<TutorialBlock>field(gui, "tutorialBlock"), "skipButton"));
        assertTrue(game.call(LevelScreen::getPlayerTurnInProcess));
        EndTurnButton end = DesktopGame.field(gui, "eotButton");
        game.call(() -> {
            java.lang.reflect.Field timeLeft = EndTurnButton.class.getDeclaredField("timeLeft");
            timeLeft.setAccessible(true);
            timeLeft.setInt(end, 3);
            return null;
        });
        waitUntil("the AI's turn", 10_000, () -> !LevelScreen.getPlayerTurnInProcess() && ArtificialManager.getTurnInProcess());
        waitUntil("the player's next turn", 120_000, LevelScreen::getPlayerTurnInProcess);
    }

    @Test
    public void t12_rules_captureAreaHeldFiveTurnsWinsAndAnEnemyOnItStopsTheCount() throws Exception {
        LevelScreen level = game.waitForScreen(LevelScreen.class);
        GraphicInterface gui = DesktopGame.field(level, "mGUI");
        waitForQuietEnemies();
        MapPoint target = game.call(LevelScreen::getMapPointTarget);
        Vector2 middle = game.call(() -> new Vector2((Vector2) DesktopGame.field(target, "captureAreaSize")).scl(0.5f)
                .add((Vector2) DesktopGame.field(target, "captureAreaPos")));
        Soldier soldier = game.call(() -> LevelScreen.getSoldiersList().get(0));
        AISoldier enemy = game.call(() -> ArtificialManager.getSoldiersList().get(0));
        // The AI's turn may have left enemies on the area or next to its middle: they are set
        // down off it first.
        float offArea = game.call(() -> ((Vector2) DesktopGame.field(target, "captureAreaSize")).len());
        for (AISoldier each : game.call(ArtificialManager::getSoldiersList)) {
            placeOnTheField(each, placeToTap(middle, offArea, "steps_action"));
        }
        Vector2 enemyPlace = game.call(() -> enemy.getPosition().cpy());

        // A soldier of the player steps on the area: the capture starts from zero.
        placeOnTheField(soldier, middle);
        assertTrue(game.call(target::getIsCaptureStarted));
        assertEquals(0, (int) game.call(target::getTurnsCaptureCount));
        turnsHeld(target, 4);
        assertEquals(4, (int) game.call(target::getTurnsCaptureCount));

        // An enemy on it stops the count; when he leaves, the count starts again.
        placeOnTheField(enemy, middle.cpy().add(1.5f, 0));
        assertTrue(game.call(target::getIsBlocked));
        assertEquals(-1, (int) game.call(target::getTurnsCaptureCount));
        placeOnTheField(enemy, enemyPlace);
        assertTrue(game.call(target::getIsCaptureStarted));
        assertEquals(0, (int) game.call(target::getTurnsCaptureCount));

        turnsHeld(target, 4);
        assertFalse(game.call(GraphicInterface::getIsWinMenuOpen));
        turnsHeld(target, 1);
        assertTrue(game.call(GraphicInterface::getIsWinMenuOpen));
        WinMenu results = DesktopGame.field(gui, "winMenu");
        assertTrue(DesktopGame.field(results, "isComplete"));
        assertTrue(DesktopGame.field(results, "isWinByCapture"));
    }

    @Test
    public void t13_rules_aKillsExperienceRaisesTheLevelOnceWithTheRestCarriedAndLevelSixIsTheCap() throws Exception {
        // The kill counts for the soldier of the id, and the experience goes to the soldier in
        // the top bar, as the shooter is the selected soldier. The top bar may show an enemy after
        // the AI's turn, so the soldier is selected first.
        Soldier soldier = game.call(() -> LevelScreen.getSoldiersList().get(0));
        int kills = soldier.getKills();
        int gained = soldier.getGainedExpirience();
        game.call(() -> {
            LevelScreen.selectSoldier(soldier);
            soldier.setGameLevel(1);
            soldier.setMaxExperience(150);
            soldier.setExperience(120);
            LevelScreen.addMadenKill(soldier.getId());
            return null;
        });
        assertEquals(2, soldier.getGameLevel());
        assertEquals(70, soldier.getExperience());
        assertEquals(300, soldier.getMaxExperience());
        assertEquals(GameConstants.getSoldierLevelSteps(2), soldier.getMaxSteps());
        assertEquals(kills + 1, soldier.getKills());
        assertEquals(gained + 100, soldier.getGainedExpirience());

        game.call(() -> {
            soldier.setGameLevel(6);
            soldier.setMaxExperience(1100);
            soldier.setExperience(1050);
            LevelScreen.addMadenKill(soldier.getId());
            return null;
        });
        assertEquals(6, soldier.getGameLevel());
        assertEquals(1100, soldier.getExperience());
    }

    @Test
    public void t14_exitAfterALevelEndsTheProgram() throws Exception {
        // The level's timer threads are no daemons: what counts is that the process ends, so the
        // program runs in a process of its own (main below), on the saved game the tests above left,
        // with its preferences in the working directory as in the other starts.
        game.stop();
        Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=.", "-cp", System.getProperty("java.class.path"), CareerJobsTest.class.getName())
                .redirectErrorStream(true).redirectOutput(new File("exit-after-level.log")).start();
        boolean ended = program.waitFor(3, TimeUnit.MINUTES);
        program.destroyForcibly();
        assertTrue(ended);
        assertEquals("exit code (see main)", 0, program.exitValue());
    }

    /**
     * The desktop start's main, driven from another thread: a level, back to the main menu, Exit
     * and Yes. The process ends with 0 if the program ends by itself, with 1 if it still runs ten
     * seconds after the Yes, with 2 if a step fails.
     */
    public static void main(String[] args) {
        // Only for its taps and waits: the program has a launcher of its own.
        game = new DesktopGame();
        Thread driver = new Thread(() -> {
            try {
                tap(DesktopGame.field(openCareerMap(), "playButton"));
                tap(DesktopGame.field(game.waitForScreen(ArmySelectScreen.class), "playButton"));
                LevelScreen level = game.waitForScreen(LevelScreen.class);
                tapMenuButton();
                tap(DesktopGame.field(DesktopGame.field(DesktopGame.field(level, "mGUI"), "pauseMenu"), "mainMenuButton"));
                tapAccept();
                game.tapMainMenuButton("exitButton");
                tapAccept();
                Thread.sleep(10_000);
                Runtime.getRuntime().halt(1);
            } catch (Throwable e) {
                e.printStackTrace();
                Runtime.getRuntime().halt(2);
            }
        });
        driver.setDaemon(true);
        driver.start();
        DesktopLauncher.main(args);
    }

    // ----------------------------------------------------------------------------------------
    // The user's ways through the screens

    /** From the main menu: Play offline, then Play with the AI. */
    private static MapSelectScreen openCareerMap() throws Exception {
        game.tapMainMenuButton("playOffline");
        tap(DesktopGame.field(game.waitForScreen(MultiplayerTypeScreen.class), "playWithAIButton"));
        return game.waitForScreen(MapSelectScreen.class);
    }

    private static void tapLevelItem(MapSelectScreen map, String levelName) throws Exception {
        SelectLevelBlock block = DesktopGame.field(map, "selectLevelBlock");
        List<SelectLevelItem> items = DesktopGame.field(DesktopGame.field(block, "selectLevelList"), "levelItems");
        for (SelectLevelItem item : items) {
            if (item.getLevelName().equals(levelName)) {
                game.tap(20, (item.getTopY() + item.getBottomY()) / 2);
                return;
            }
        }
        throw new AssertionError("no list item " + levelName);
    }

    private static List<ArmySelectItem> cards(ArmySelectScreen army) throws Exception {
        Object list = DesktopGame.field(DesktopGame.field(army, "armySelectBlock"), "armySelectList");
        return game.call(() -> new ArrayList<>(DesktopGame.<List<ArmySelectItem>>field(list, "armySelectItems")));
    }

    private static void tapMiddle(ArmySelectItem card) throws Exception {
        game.tap(card.getPosX() + card.getWidth() / 2, card.getPosY() + card.getHeight() / 2);
    }

    private static void tapHealthBar(ArmySelectItem card) throws Exception {
        StatsBar bar = DesktopGame.field(card, "healthBar");
        Vector2 position = DesktopGame.field(bar, "barPosition");
        game.tap(position.x + 5, position.y + bar.getHeight() / 2);
    }

    private static void tapAccept() throws Exception {
        tap(DesktopGame.field(AcceptMenu.getInstance(), "acceptButton"));
    }

    private static void tapSkin(SkinSelectScreen skins, String type) throws Exception {
        List<SkinSelectButton> buttons = DesktopGame.field(DesktopGame.field(skins, "skinSelectBlock"), "skinSelectButtons");
        for (SkinSelectButton button : buttons) {
            if (button.getId().equals(type)) {
                Vector2 position = DesktopGame.field(button, "position");
                game.tap(position.x + button.getWidth() / 2, position.y + button.getHeight() / 2);
                return;
            }
        }
        throw new AssertionError("no specialty " + type);
    }

    private static void tapMenuButton() throws Exception {
        Map<String, Button> buttons = game.call(() -> staticField(GraphicInterface.class, "GUI_buttons_list"));
        tap(buttons.get("menuButton"));
    }

    private static void tapEnd(GraphicInterface gui) throws Exception {
        EndTurnButton end = DesktopGame.field(gui, "eotButton");
        Vector2 position = DesktopGame.field(end, "position");
        Vector2 size = DesktopGame.field(end, "animationSize");
        game.tap(position.x + size.x / 2, position.y + size.y / 2);
    }

    private static List<ArmyItem> resultCards(WinMenu results) throws Exception {
        ArmyHorizontalList list = DesktopGame.field(results, "armyList");
        return game.call(() -> new ArrayList<>(DesktopGame.<List<ArmyItem>>field(list, "armyItemsList")));
    }

    private static ArmyItem resultCard(WinMenu results, int soldierId) throws Exception {
        for (ArmyItem card : resultCards(results)) {
            if (card.getSoldierId() == soldierId) {
                return card;
            }
        }
        throw new AssertionError("no result card for soldier " + soldierId);
    }

    // ----------------------------------------------------------------------------------------
    // Playing a level as a user does: the camera is moved to where the user looks, then the map,
    // the action menu and the HUD are tapped.

    /**
     * Plays turns until the results open: each soldier, selected with a tap, fires bursts and
     * single shots at the nearest enemy until his steps run short, then the
     * turn is ended with the End button and its confirmation.
     */
    private static String fight(int maxTurns) throws Exception {
        for (int turn = 0; turn < maxTurns; turn++) {
            waitUntil("the player's turn or the results", 120_000,
                    () -> LevelScreen.getPlayerTurnInProcess() || GraphicInterface.getIsWinMenuOpen());
            waitForQuietEnemies();
            if (game.call(GraphicInterface::getIsWinMenuOpen)) {
                GraphicInterface gui = DesktopGame.field(game.currentScreen(), "mGUI");
                return (boolean) DesktopGame.field(DesktopGame.field(gui, "winMenu"), "isComplete") ? "win" : "fail";
            }
            for (Soldier soldier : game.call(LevelScreen::getSoldiersList)) {
                while (game.call(() -> !soldier.getIsDead() && LevelScreen.getPlayerTurnInProcess()
                        && soldier.getStepsLeft() >= soldier.stepsForShoot && nearestEnemy(soldier) != null)) {
                    Vector2 enemy = game.call(() -> nearestEnemy(soldier));
                    select(soldier);
                    Vector3 at = lookAt(enemy);
                    String action = game.call(() -> soldier.getStepsLeft() >= soldier.stepsForThreeShoot) && roomFor("three_bullet_action", at)
                            ? "three_bullet_action" : "one_bullet_action";
                    if (!roomFor(action, at)) {
                        break;
                    }
                    shoot(soldier, enemy, action);
                }
            }
            if (game.call(() -> LevelScreen.getPlayerTurnInProcess() && !GraphicInterface.getIsWinMenuOpen())) {
                GraphicInterface gui = DesktopGame.field(game.currentScreen(), "mGUI");
                tapEnd(gui);
                tap(DesktopGame.field(DesktopGame.field(gui, "modalAgreement"), "yesButton"));
            }
        }
        return "unfinished after " + maxTurns + " turns";
    }

    /** The soldier, selected with a tap, fires at a point: a tap there, then the action's button. */
    private static void shoot(Soldier soldier, Vector2 point, String action) throws Exception {
        select(soldier);
        openMenuAt(point);
        tapAction(action);
        waitForActionEnd(soldier);
    }

    /**
     * A tap on the soldier's own comrade only selects him. So the rifleman aims at a point 4.2 m
     * away that the camera can show with the menu clear of the HUD, the wounded man is set down
     * 2.2 m along that line, and the rifleman fires through him until he falls. (A point sought
     * behind the wounded man, wherever he stood, could lie past the camera's reach.)
     */
    private static void killOwnSoldier(Soldier shooter, Soldier victim) throws Exception {
        Vector2 from = game.call(() -> shooter.getPosition().cpy());
        Vector2 behind = placeToTap(from, 4.2f, "one_bullet_action");
        placeOnTheField(victim, new Vector2(behind).sub(from).nor().scl(2.2f).add(from));
        while (game.call(() -> !victim.getIsDead())) {
            assertTrue(game.call(() -> shooter.getStepsLeft() >= shooter.stepsForShoot));
            shoot(shooter, behind, "one_bullet_action");
        }
        waitUntil("the fallen soldier off the field", 5_000, () -> !LevelScreen.getSoldiersList().contains(victim));
    }

    /**
     * The mouse wheel zooms the camera in as far as it goes, so that the camera can look at
     * points near the map's edges.
     */
    private static void zoomIn() throws Exception {
        for (int i = 0; i < 10; i++) {
            game.call(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().scrolled(0, -1));
        }
    }

    /** Sets a soldier down at a place, where the next frame's own checks find him. */
    private static void placeOnTheField(Soldier soldier, Vector2 place) throws Exception {
        game.call(() -> {
            soldier.setPositionInWorld(place);
            return null;
        });
        Thread.sleep(200);
    }

    /** The start of the player's turns while the area is held, as ArmyManager counts them. */
    private static void turnsHeld(MapPoint target, int turns) throws Exception {
        game.call(() -> {
            for (int i = 0; i < turns; i++) {
                target.plusCaptureTurn();
            }
            return null;
        });
        Thread.sleep(200);
    }

    /**
     * A tap on a point of the map opens the action menu there. The menu of the soldier's last
     * action may still be open, and a tap on one of its buttons would act instead: the user then
     * first opens it somewhere else.
     */
    private static void openMenuAt(Vector2 point) throws Exception {
        if (game.call(() -> PlayerActionMenu.getIsVisible() && onMenuButton(point))) {
            tapWorld(placeToTap(point, 5f, "steps_action"));
        }
        lookAt(point);
        tapWorld(point);
        assertTrue(game.call(PlayerActionMenu::getIsVisible));
    }

    private static boolean onMenuButton(Vector2 point) throws ReflectiveOperationException {
        Map<String, ActionButton> buttons = staticField(PlayerActionMenu.class, "actionButtons");
        for (ActionButton button : buttons.values()) {
            Vector2 position = DesktopGame.field(button, "texturePos");
            Vector2 size = DesktopGame.field(button, "textureSize");
            float scale = DesktopGame.field(button, "scale");
            Vector2 middle = new Vector2(position.x + size.x / 2, position.y + size.y / 2).scl(scale);
            if (middle.dst(point) < size.len() * scale) {
                return true;
            }
        }
        return false;
    }

    /** The HUD's Next button is tapped until the soldier is the selected one. */
    private static void select(Soldier soldier) throws Exception {
        Map<String, Button> buttons = game.call(() -> staticField(GraphicInterface.class, "GUI_buttons_list"));
        for (int i = 0; i < 5 && game.call(LevelScreen::getSelectedSoldier) != soldier; i++) {
            tap(buttons.get("nextButton"));
        }
        assertSame(soldier, game.call(LevelScreen::getSelectedSoldier));
    }

    /**
     * The AI's soldiers may still finish a shot or a walk after they hand the turn over, and a
     * decision they took runs up to two seconds after its path is worked out: the player waits
     * until no path is being worked out and nothing on the enemy's side has changed for four
     * seconds.
     */
    private static void waitForQuietEnemies() throws Exception {
        String before = null;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60_000;
        while (System.currentTimeMillis() - quietSince < 4000) {
            String now = game.call(() -> {
                StringBuilder enemies = new StringBuilder().append(ArmyManager.getBulletListSize())
                        .append(DesktopGame.<Thread>staticField(ArtificialManager.class, "calcPathThread") != null);
                for (AISoldier enemy : ArtificialManager.getSoldiersList()) {
                    enemies.append(' ').append(enemy.getId()).append(enemy.getCurrentState()).append(enemy.getIsShootStarted())
                            .append(enemy.getHealth()).append(Math.round(enemy.getPosition().x * 100)).append(Math.round(enemy.getPosition().y * 100));
                }
                return enemies.toString();
            });
            if (!now.equals(before)) {
                before = now;
                quietSince = System.currentTimeMillis();
            }
            assertTrue("the enemies never settled", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static void waitForActionEnd(Soldier soldier) throws Exception {
        waitUntil("the end of " + soldier.getName() + "'s action", 15_000,
                () -> soldier.getIsDead() || (!soldier.getActionStarted() && !soldier.getIsShootStarted()
                        && soldier.getCurrentState() == SoldierState.STAND));
        Thread.sleep(300);
    }

    private static Soldier soldierById(int id) throws Exception {
        return game.call(() -> {
            for (Soldier soldier : LevelScreen.getSoldiersList()) {
                if (soldier.getId() == id) {
                    return soldier;
                }
            }
            throw new AssertionError("no soldier " + id + " on the field");
        });
    }

    private static Vector2 nearestEnemy(Soldier soldier) {
        Vector2 nearest = null;
        for (AISoldier enemy : ArtificialManager.getSoldiersList()) {
            if (!enemy.getIsDead() && (nearest == null
                    || enemy.getPosition().dst(soldier.getPosition()) < nearest.dst(soldier.getPosition()))) {
                nearest = enemy.getPosition().cpy();
            }
        }
        return nearest;
    }

    /**
     * A point at the given distance from the soldier where no soldier stands, to which a shot
     * has a clear way, and that the camera can bring so far into the screen that the action
     * menu's button for the action is clear of the HUD.
     */
    private static Vector2 placeToTap(Vector2 from, float distance, String action) throws Exception {
        for (int angle = 0; angle < 360; angle += 10) {
            Vector2 point = new Vector2(distance, 0).rotateDeg(angle).add(from);
            if (game.call(() -> nobodyNear(point) && (action.equals("steps_action") || clearWay(from, point)))
                    && roomFor(action, lookAt(point))) {
                return point;
            }
        }
        throw new AssertionError("no place to tap near " + from);
    }

    /**
     * Whether nothing but the soldier at the start lies on the way to the point, across a
     * soldier's width and a little past the point: a barrier or a body there takes the bullets,
     * and a soldier set down against a barrier is pushed aside.
     */
    private static boolean clearWay(Vector2 from, Vector2 to) {
        Vector2 along = new Vector2(to).sub(from).nor().scl(0.7f);
        boolean[] clear = {true};
        for (int side = -1; side <= 1; side++) {
            Vector2 across = new Vector2(along).rotate90(1).scl(side);
            LevelScreen.getWorld().rayCast((fixture, point, normal, fraction) -> {
                if (fixture.getBody().getPosition().dst(from) < 0.5f) {
                    return -1;
                }
                clear[0] = false;
                return 0;
            }, new Vector2(from).add(across), new Vector2(to).add(along).add(across));
        }
        return clear[0];
    }

    private static boolean nobodyNear(Vector2 point) {
        List<Soldier> everyone = new ArrayList<>(LevelScreen.getSoldiersList());
        everyone.addAll(ArtificialManager.getSoldiersList());
        for (Soldier soldier : everyone) {
            if (soldier.getPosition().dst(point) < 1.5f) {
                return false;
            }
        }
        return true;
    }

    private static Map<Integer, Vector2> copy(Map<Integer, Vector2> positions) {
        Map<Integer, Vector2> copy = new HashMap<>();
        for (Map.Entry<Integer, Vector2> position : positions.entrySet()) {
            copy.put(position.getKey(), position.getValue().cpy());
        }
        return copy;
    }

    /**
     * The user looks at a point: the camera, once it has stopped gliding, is moved there, as far
     * as the map's edges let it. Gives where the point then is on the screen.
     */
    private static Vector3 lookAt(Vector2 world) throws Exception {
        waitUntil("the camera at rest", 10_000, () -> !(boolean) DesktopGame.field(LevelScreen.getCam(), "is_move_cam"));
        game.call(() -> {
            LevelScreen.getCam().setPosition(world.x, world.y);
            return null;
        });
        Thread.sleep(100);
        return game.call(() -> LevelScreen.getCam().project(new Vector3(world, 0)));
    }

    /**
     * Whether the action menu opened at this point of the screen has its button for the action
     * clear of the HUD: the steps button sits left of the aim, one bullet above it, the burst
     * right of it.
     */
    private static boolean roomFor(String action, Vector3 at) {
        float left = action.equals("steps_action") ? 650 : action.equals("one_bullet_action") ? 500 : 400;
        float right = action.equals("three_bullet_action") ? 1450 : 1650;
        float top = action.equals("one_bullet_action") ? 720 : 870;
        return at.x > left && at.x < right && at.y > 250 && at.y < top;
    }

    /** A tap on a point of the map, which must lie clear of the HUD at the screen's edges. */
    private static void tapWorld(Vector2 world) throws Exception {
        Vector3 screen = game.call(() -> LevelScreen.getCam().project(new Vector3(world, 0)));
        // Clear of the army list on the left, the End button on the right, Prev and Next in the
        // bottom corners and the top bar.
        assertTrue("under the HUD: " + world + " at " + screen,
                screen.x > 350 && screen.x < GameConstants.SCREEN_WIDTH_PX - 200 && screen.y > 130 && screen.y < GameConstants.SCREEN_HEIGHT_PX - 100);
        game.tap(screen.x, screen.y);
    }

    /** A tap on one of the action menu's buttons, which are drawn at the camera's scale. */
    private static void tapAction(String name) throws Exception {
        Vector2 world = game.call(() -> {
            Map<String, ActionButton> buttons = staticField(PlayerActionMenu.class, "actionButtons");
            ActionButton button = buttons.get(name);
            Vector2 position = DesktopGame.field(button, "texturePos");
            Vector2 size = DesktopGame.field(button, "textureSize");
            float scale = DesktopGame.field(button, "scale");
            return new Vector2(position.x + size.x / 2, position.y + size.y / 2).scl(scale);
        });
        // The camera may have glided on since the menu opened: the user looks at the button.
        lookAt(world);
        tapWorld(world);
    }

    // ----------------------------------------------------------------------------------------
    // Plumbing

    /** A tap in the middle of one of the game's buttons. */
    private static void tap(Object button) throws Exception {
        if (button instanceof MenuButton) {
            MenuButton b = (MenuButton) button;
            game.tap(b.getXpos() + b.getFullWidth() / 2, b.getYpos() + b.getHeight() / 2);
        } else {
            Button b = (Button) button;
            game.tap(b.getXpos() + b.getWidth() / 2, b.getYpos() + b.getHeight() / 2);
        }
    }

    private static String label(Object owner, String name) throws ReflectiveOperationException {
        return ((com.badlogic.gdx.scenes.scene2d.ui.Label) DesktopGame.field(owner, name)).getText().toString();
    }

    private static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!game.call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T staticField(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    private interface Change {
        void apply(DataProviderSQLite data);
    }

    /** Writes a saved game's state through the game's own data provider, on the render thread. */
    private static void store(Change change) throws Exception {
        game.call(() -> {
            change.apply(new DataProviderSQLite());
            return null;
        });
    }

    /** Every stored row that a level's results may change. */
    private static String savedGame() throws SQLException {
        return query("SELECT group_concat(row, ';') FROM ("
                + "SELECT 'cash ' || cash AS row FROM Player"
                + " UNION ALL SELECT id || ' ' || health || ' ' || experience || ' ' || level || ' ' || type FROM Soldier"
                + " UNION ALL SELECT name || ' ' || is_lock || ' ' || is_complete FROM Level)");
    }

    private static String query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:WarSteps.db");
             ResultSet row = connection.createStatement().executeQuery(sql)) {
            assertTrue(sql, row.next());
            return row.getString(1);
        }
    }
}
