/*
 * Drives one desktop game through a full two-player hot-seat match and then a single-player AI
 * level, checking screens, turn hand-over, capture counting and the database through reflection on
 * private fields and SQLite queries. Both tests share the static game and run in name order, so b
 * starts from the main menu that a returns to and inspects menus that a's match left behind.
 * Helpers wrap the turn cycle: endTurn ends a turn and expects the start-turn screen unless the
 * win menu opened, and startTurn dismisses that screen and waits for the replay. walkToTarget and
 * rivalOffTheTarget set up a capture of the map's target point, and database snapshots every table
 * so the match can be shown to leave it unchanged.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.act;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.soldier;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelectMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MapPoint;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptMenu;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTeamScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTypeScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionCreateScreen;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two players on one device, in one start of the desktop game: from the main menu through
 * the team faces and the session's parameters into the hot-seat match, which the players hand
 * over through the start-turn screen. In the match they walk, shoot and end turns through the
 * game's own buttons; the camera is brought to the point they tap, as their drag would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HotSeatJobTest {
    /**
     * The one game both tests share; it is launched once for the class and stopped after both
     * tests.
     */
    private static DesktopGame game;

    @BeforeClass
    public static void launch() throws Exception {
        // This start lands on the main menu, so openTeamScreen can tap the offline play button
        // straight away.
        game = DesktopGame.startFreshAtMainMenu();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Test
    public void a_twoPlayersFinishAMatchByHoldingTheTargetForTenTurns() throws Exception {
        MultiplayerTeamScreen teams = openTeamScreen();
        // Player 1 takes the green team's face.
        Vector2 green = DesktopGame.field(teams, "greenSpritePos");
        Vector2 greenSize = DesktopGame.field(teams, "greenSpriteSize");
        // Taps the centre of the green face's sprite, from its private position and size: a face
        // at (200, 300) sized 100×120 is tapped at (250, 360).
        game.tap(green.x + greenSize.x / 2, green.y + greenSize.y / 2);
        game.tap((MenuButton) DesktopGame.field(teams, "nextButton"));

        SessionCreateScreen session = game.waitForScreen(SessionCreateScreen.class);
        game.tap((MenuButton) DesktopGame.field(DesktopGame.field(session, "sessionParamList"), "changeMapMenuButton"));
        MapSelectScreen maps = game.waitForScreen(MapSelectScreen.class);
        float listTop = DesktopGame.field(DesktopGame.field(maps, "selectLevelBlock"), "topY");
        // Taps 30 pixels below the top of the level list at x 100; the assertion below expects the
        // level Mareika to have been chosen there.
        game.tap(100, listTop - 30);
        game.tap((MenuButton) DesktopGame.field(maps, "playButton"));

        session = game.waitForScreen(SessionCreateScreen.class);
        game.tap((Button) DesktopGame.field(DesktopGame.field(session, "sessionParamList"), "minusSoldierButton"));
        // The snapshot is taken before the match is created, so anything the match or play-again
        // writes would fail the final comparison.
        String database = database();
        game.tap((MenuButton) DesktopGame.field(session, "createButton"));

        game.waitForScreen(LevelScreenMultiplayer.class);
        assertEquals("Mareika", LevelScreenMultiplayer.getLevelName());
        assertEquals("green", LevelScreenMultiplayer.getPlayer1Team());
        assertEquals(1, LevelScreenMultiplayer.getP1SoldiersList().size());
        assertEquals(1, LevelScreenMultiplayer.getP2SoldiersList().size());
        assertEquals(MainGameActivity.getString("player") + " 1", startTurnTitle());
        // This must run before the first startTurn, so the rival's new spot is stored as the
        // match's saved position.
        rivalOffTheTarget();
        startTurn();

        walkToTarget();
        // Player 2 sees player 1's move replayed up to where it ended, hidden unless it was seen.
        Soldier first = soldier(game, 1);
        // The position is read before the turn ends; after player 2's replay, the same soldier
        // must stand within 0.01 of it.
        Vector2 end = game.call(first::getPosition);
        endTurn();
        assertEquals(MainGameActivity.getString("player") + " 2", startTurnTitle());
        startTurn();
        assertTrue(game.call(LevelScreenMultiplayer::getP2TurnInProcess));
        assertEquals(0, end.dst(game.call(first::getPosition)), 0.01f);
        // Player 2's view of the soldier's visibility must match what player 1's army manager
        // recorded for that soldier's id.
        assertEquals(game.call(() -> LevelScreenMultiplayer.p1ArmyManager.getIsSoldierVisible(first.getId())),
                game.call(first::getIsVisible));

        // Player 2 taps player 1's soldier: the action menu opens on him, and a shot goes his way.
        // Player 1's turn replays the shot, which the result card counts once.
        Soldier second = soldier(game, 2);
        // Player 2 aims the one-bullet action at player 1's soldier; the shot count read right
        // after this is the baseline.
        act(game, game.call(() -> first.getPosition().cpy()), "one_bullet_action");
        int shots = game.call(second::getShoots);
        assertTrue(shots > 0);
        endTurn();
        startTurn();
        // After player 1's replay the count is unchanged, so replaying the shot does not add it a
        // second time.
        assertEquals(shots, (int) game.call(second::getShoots));

        // Turns cycle until the target has counted at least two capture turns and player 1's turn
        // is over, so play-again below starts from player 2's turn.
        while (captureCount() < 2 || game.call(LevelScreenMultiplayer::getP1TurnInProcess)) {
            endTurn();
            startTurn();
        }
        // Play again in player 2's turn: a new match on player 1's turn, the target held by nobody.
        game.tap((Button) ((Map<?, ?>) guiField("GUI_buttons_list")).get("menuButton"));
        game.waitFor(GraphicInterface::getIsPauseMenuOpen);
        game.tap((MenuButton) DesktopGame.field(guiField("pauseMenu"), "playAgainButton"));
        game.waitFor(() -> AcceptMenu.getInstance().getIsOpen());
        game.tap((MenuButton) DesktopGame.field(AcceptMenu.getInstance(), "acceptButton"));
        // The new match may take longer than the tap's wait to load.
        game.waitFor(LevelScreenMultiplayer::getP1TurnInProcess);
        rivalOffTheTarget();
        // Waits until the new match has a target with no capture started, which shows the previous
        // hold was not carried over.
        game.waitFor(() -> LevelScreenMultiplayer.getMapPointTarget() != null
                && !LevelScreenMultiplayer.getMapPointTarget().getIsCaptureStarted());
        assertTrue(game.call(LevelScreenMultiplayer::getP1TurnInProcess));
        assertFalse(game.call(LevelScreenMultiplayer::getP2TurnInProcess));
        // The new match opens on player 1's soldier, already selected, behind the start-turn
        // screen.
        assertSame(soldier(game, 1), game.call(LevelScreenMultiplayer::getSelectedSoldier));
        assertTrue(game.call(GraphicInterface::getStartTurnScreenOpened));
        startTurn();

        walkToTarget();
        // Ten turn starts while player 1 holds the target win the match for player 1.
        for (int turn = 0; ; turn++) {
            // The win is expected when the count read before ending a turn is 9, so a loop past 14
            // turns means the capture never finished.
            assertTrue("no win", turn < 14);
            int count = captureCount();
            endTurn();
            if (game.call(GraphicInterface::getIsWinMenuOpen)) {
                assertEquals(9, count);
                break;
            }
            // Without a win the count must still be below 9; reaching 9 with no win menu fails
            // here.
            assertTrue("no win after " + count + " turns", count < 9);
            startTurn();
        }
        startTurn();
        Object winMenu = guiField("winMenu");
        assertEquals("player1 - " + MainGameActivity.getString("winTitle"),
                ((Label) DesktopGame.field(winMenu, "titleLabel")).getText().toString());
        game.tap((MenuButton) DesktopGame.field(winMenu, "rightButton"));
        game.waitForScreen(MainMenuScreen.class);
        // Every row of every table must equal the snapshot taken before the match was created, so
        // neither the match nor play-again stored anything.
        assertEquals(database, database());
    }

    @Test
    public void b_aCareerLevelAfterTheMatchFreesTheMatchsMenusAndKeepsPrevBesideItsOpenMenu() throws Exception {
        Texture matchMenu = DesktopGame.field(DesktopGame.staticField(GraphicInterface.class, "armySelectMenu2"), "backgroundTexture");
        game.tapMainMenuButton("playOffline");
        game.tap((Button) DesktopGame.field(game.waitForScreen(MultiplayerTypeScreen.class), "playWithAIButton"));
        game.tap((MenuButton) DesktopGame.field(game.waitForScreen(MapSelectScreen.class), "playButton"));
        game.tap((MenuButton) DesktopGame.field(game.waitForScreen(ArmySelectScreen.class), "playButton"));
        game.waitForScreen(LevelScreen.class);
        assertEquals(0, matchMenu.getTextureObjectHandle());
        assertNull(DesktopGame.staticField(GraphicInterface.class, "armySelectMenu2"));
        assertTrue(game.call(() -> DesktopGame.<ArmySelectMenu>staticField(GraphicInterface.class, "armySelectMenu").getIsOpen()));
        Vector2 besideTheMenu = DesktopGame.staticField(GraphicInterface.class, "prevButtonPos2");
        assertEquals(besideTheMenu.x, game.call(() -> ((Button) ((Map<?, ?>) guiField("GUI_buttons_list")).get("prevButton")).getXpos()), 0.01f);
    }

    private static MultiplayerTeamScreen openTeamScreen() throws Exception {
        game.tapMainMenuButton("playOffline");
        MultiplayerTypeScreen type = game.waitForScreen(MultiplayerTypeScreen.class);
        game.tap((Button) DesktopGame.field(type, "oneDeviceButton"));
        return game.waitForScreen(MultiplayerTeamScreen.class);
    }

    /** Player 1 walks onto the target, handing the device over while it takes more turns. */
    private static void walkToTarget() throws Exception {
        MapPoint target = LevelScreenMultiplayer.getMapPointTarget();
        Soldier own = soldier(game, 1);
        // Each pass takes up to three step actions toward the target's initial position while more
        // than one step is left. If the soldier is still off the target, the pass ends both
        // players' turns, so player 1 moves again. Six passes without reaching the target fail.
        for (int turn = 0; !game.call(() -> target.getIsSoldierIntersect(own.getPosition())); turn++) {
            assertTrue("target not reached", turn < 6);
            for (int action = 0; action < 3 && game.call(own::getStepsLeft) > 1
                    && !game.call(() -> target.getIsSoldierIntersect(own.getPosition())); action++) {
                act(game, target.getInitialPos(), "steps_action");
            }
            if (!game.call(() -> target.getIsSoldierIntersect(own.getPosition()))) {
                endTurn();
                startTurn();
                endTurn();
                startTurn();
            }
        }
        // Standing on the target must already have started its capture.
        assertTrue(game.call(target::getIsCaptureStarted));
    }

    /**
     * Player 2's soldier spawns away from player 1's, wherever the target lies, and may stand on
     * it from the start, which blocks player 1's capture. He is then set down beside the area
     * where no body lies, before the first turn keeps the match's places.
     */
    private static void rivalOffTheTarget() throws Exception {
        MapPoint target = LevelScreenMultiplayer.getMapPointTarget();
        Soldier rival = soldier(game, 2);
        game.call(() -> {
            if (!target.getIsSoldierIntersect(rival.getPosition())) {
                return null;
            }
            // The rival is set at a distance equal to the length of the capture area's size vector
            // from the target's initial position: an area of 3×4 gives 5.
            float away = ((Vector2) DesktopGame.field(target, "captureAreaSize")).len();
            float room = LevelScreenMultiplayer.p1ArmyManager.getSoldierBox2DSize().x;
            // Spots are tried every 10 degrees around the target. A spot is taken only if a Box2D
            // query finds no fixture in a square extending the soldier's box width on each side of
            // it.
            for (int angle = 0; angle < 360; angle += 10) {
                Vector2 place = new Vector2(away, 0).rotateDeg(angle).add(target.getInitialPos());
                boolean[] free = {true};
                LevelScreenMultiplayer.getWorld().QueryAABB(fixture -> {
                    free[0] = false;
                    // Returning false stops the query at the first fixture it finds, since one is
                    // enough to reject the spot.
                    return false;
                }, place.x - room, place.y - room, place.x + room, place.y + room);
                if (free[0]) {
                    rival.setPositionInWorld(place);
                    // Saving straight away makes the new spot part of the match's saved positions.
                    LevelScreenMultiplayer.saveLastPositions();
                    return null;
                }
            }
            throw new AssertionError("no place beside the target");
        });
    }

    /** The end-turn button and the question's yes: the start-turn screen names the next player. */
    private static void endTurn() throws Exception {
        MultiplayerLevelDriver.endTurn(game);
        // A turn end that wins the match opens the win menu instead of the start-turn screen, so
        // the check is skipped.
        if (!game.call(GraphicInterface::getIsWinMenuOpen)) {
            assertTrue(game.call(GraphicInterface::getStartTurnScreenOpened));
        }
    }

    /** A tap on the start-turn screen, then the replay of the other side's turn. */
    private static void startTurn() throws Exception {
        game.tap(GameConstants.HALF_SCREEN_WIDTH_PX, GameConstants.HALF_SCREEN_HEIGHT_PX);
        assertFalse(game.call(GraphicInterface::getStartTurnScreenOpened));
        // Waiting here lets the other side's replay finish before callers read positions, counts
        // or visibility.
        waitIdle(game);
    }

    private static int captureCount() throws Exception {
        // The number of turns the target has counted while held; the win check above compares it
        // with 9.
        return game.call(() -> LevelScreenMultiplayer.getMapPointTarget().getTurnsCaptureCount());
    }

    private static String startTurnTitle() throws Exception {
        return ((Label) DesktopGame.field(guiField("startTurnScreen"), "labelPlayerName")).getText().toString();
    }

    /**
     * Reads a static field of GraphicInterface by name, which is how the test reaches the game's
     * menus.
     */
    private static Object guiField(String name) throws ReflectiveOperationException {
        return DesktopGame.staticField(GraphicInterface.class, name);
    }

    /** Every row of every table of the game's database. */
    private static String database() throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:WarSteps.db")) {
            List<String> tables = new ArrayList<>();
            // Table names are sorted, so the two snapshots list the tables in the same order.
            try (ResultSet row = connection.createStatement().executeQuery(
                    "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name")) {
                while (row.next()) {
                    tables.add(row.getString(1));
                }
            }
            for (String table : tables) {
                try (ResultSet row = connection.createStatement().executeQuery("SELECT * FROM \"" + table + "\"")) {
                    while (row.next()) {
                        rows.append(table);
                        // Each row becomes one line: the table name, then every column after a
                        // '|'. A row (1, es) in table T gives "T|1|es", and a null column appears
                        // as "null".
                        for (int column = 1; column <= row.getMetaData().getColumnCount(); column++) {
                            rows.append('|').append(row.getString(column));
                        }
                        rows.append('\n');
                    }
                }
            }
        }
        return rows.toString();
    }
}
