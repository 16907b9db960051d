package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalmemex.turnbased.warsteps.ArmyManager;
import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;

import java.util.Map;

/**
 * A player's taps in a two-army match (LevelScreenMultiplayer), as the hot-seat, online and
 * Bluetooth tests take them: the camera is brought to the point they tap, as their drag would.
 */
final class MultiplayerLevelDriver {
    private MultiplayerLevelDriver() {
    }

    /** A tap on the map at the point opens the action menu there, and a tap on its button acts. */
    static void act(DesktopGame game, Vector2 point, String action) throws Exception {
        tapMap(game, point);
        Thread.sleep(300);
        float half = DesktopGame.<Float>staticField(PlayerActionMenu.class, "actionButtonWidth") / 2;
        Object button = DesktopGame.<Map<?, ?>>staticField(PlayerActionMenu.class, "actionButtons").get(action);
        waitCameraStill(game);
        Vector2 corner = (Vector2) button.getClass().getMethod("getPosition").invoke(button);
        // The menu lays its buttons out divided by the camera's scale and draws them scaled back.
        Vector3 screen = game.call(() -> LevelScreenMultiplayer.getCam().project(
                new Vector3(new Vector2(corner).add(half, half).scl(LevelScreenMultiplayer.getCam().getScale()), 0)));
        game.tap(screen.x, screen.y);
        waitIdle(game);
    }

    private static void tapMap(DesktopGame game, Vector2 point) throws Exception {
        waitCameraStill(game);
        Vector3 screen = game.call(() -> {
            LevelScreenMultiplayer.getCam().setPosition(point.x, point.y);
            LevelScreenMultiplayer.getCam().update();
            return LevelScreenMultiplayer.getCam().project(new Vector3(point, 0));
        });
        game.tap(screen.x, screen.y);
    }

    /**
     * A camera on a timed move (to a soldier, at a turn's start or a boost's use) goes on after the
     * driver places it, and carries the place of a tap away from the one aimed at.
     */
    private static void waitCameraStill(DesktopGame game) throws Exception {
        game.waitFor(() -> !DesktopGame.<Boolean>field(LevelScreenMultiplayer.getCam(), "is_move_cam"));
    }

    /** The end-turn button and the question's yes. */
    static void endTurn(DesktopGame game) throws Exception {
        tapEndTurnButton(game);
        game.tap((MenuButton) DesktopGame.field(DesktopGame.staticField(GraphicInterface.class, "modalAgreement"), "yesButton"));
    }

    static void tapEndTurnButton(DesktopGame game) throws Exception {
        Object button = DesktopGame.staticField(GraphicInterface.class, "eotButton");
        Vector2 position = DesktopGame.field(button, "position");
        Vector2 size = DesktopGame.field(button, "animationSize");
        game.tap(position.x + size.x / 2, position.y + size.y / 2);
    }

    /** Until no soldier acts, no bullet flies and no replay of the other side's turn runs. */
    static void waitIdle(DesktopGame game) throws Exception {
        game.waitFor(() -> {
            for (ArmyManager army : new ArmyManager[]{LevelScreenMultiplayer.p1ArmyManager, LevelScreenMultiplayer.p2ArmyManager}) {
                for (Soldier soldier : army.getSoldiersList()) {
                    if (soldier.getActionStarted()) {
                        return false;
                    }
                }
            }
            return !LevelScreenMultiplayer.getIsShowingPlayerTurn() && ArmyManager.getBulletListSize() == 0;
        });
    }

    /** The first soldier of player 1 or 2. */
    static Soldier soldier(DesktopGame game, int player) throws Exception {
        return game.call(() -> (player == 1 ? LevelScreenMultiplayer.getP1SoldiersList() : LevelScreenMultiplayer.getP2SoldiersList()).get(0));
    }
}
