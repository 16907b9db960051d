package com.zalmemex.turnbased.warsteps.GameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.FingerPointing;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The first start and the team choice on a machine whose language needs its own fonts: the
 * start waits for them in a second loading phase before it opens the first screen.
 */
public class ExtendedLanguageFirstStartTest {
    private static DesktopGame game;

    @BeforeClass
    public static void firstLaunchInSpanish() throws Exception {
        // The desktop launcher reports the language of the default locale.
        Locale.setDefault(new Locale("es"));
        game = DesktopGame.startFresh();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Test
    public void theTeamQuestionComesFirstAndTheMenuTutorialWaitsForTheMenu() throws Exception {
        game.waitForScreen(SelectTeamScreen.class);
        assertEquals("es", query("SELECT language FROM Settings"));
        assertEquals("es", GameConstants.LANG);
        // The main menu has not been shown yet, so its tutorial is still to come.
        assertEquals("0", query("SELECT is_complete FROM Tutorial WHERE name = 'main_menu'"));

        game.tap(GameConstants.SCREEN_WIDTH_PX / 4f, GameConstants.SCREEN_HEIGHT_PX / 2f);
        MainMenuScreen menu = game.waitForScreen(MainMenuScreen.class);
        FingerPointing finger = DesktopGame.field(menu, "fingerPointing");
        assertNotNull(finger);
        assertSame(MainGameActivity.getStage(), finger.getStage());
        assertEquals("1", query("SELECT is_complete FROM Tutorial WHERE name = 'main_menu'"));
    }

    private static String query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:WarSteps.db");
             ResultSet row = connection.createStatement().executeQuery(sql)) {
            assertTrue(sql, row.next());
            return row.getString(1);
        }
    }
}
