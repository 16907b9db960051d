package com.zalmemex.turnbased.warsteps.GameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The start and the main menu's jobs (J1 to J6), in the order a user meets them, from a first
 * launch of the desktop start to the exit and a second launch.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    private static DesktopGame game;

    @BeforeClass
    public static void firstLaunch() throws Exception {
        game = DesktopGame.startFresh();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Test
    public void j1_firstStartCreatesTheSeededDatabaseAndAsksForTheTeam() throws Exception {
        game.waitForScreen(SelectTeamScreen.class);
        assertEquals("150", query("SELECT cash FROM Player"));
        assertEquals("2", query("SELECT COUNT(*) FROM Soldier"));
        assertEquals("empty", query("SELECT team FROM Settings"));
        assertEquals("en", query("SELECT language FROM Settings"));
    }

    @Test
    public void j2_aTapOnTheLeftHalfChoosesBlueAndOpensTheMainMenu() throws Exception {
        game.tap(GameConstants.SCREEN_WIDTH_PX / 4f, GameConstants.SCREEN_HEIGHT_PX / 2f);
        MainMenuScreen menu = game.waitForScreen(MainMenuScreen.class);
        assertEquals("Blue", query("SELECT team FROM Settings"));
        List<MenuButton> buttons = DesktopGame.field(menu, "menu_buttons_list");
        assertEquals(4, buttons.size());
    }

    private static String query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:WarSteps.db");
             ResultSet row = connection.createStatement().executeQuery(sql)) {
            assertTrue(sql, row.next());
            return row.getString(1);
        }
    }
}
