package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

/**
 * Input handler for a play screen. Every map call is routed to LevelScreen when screenType is
 * CAREER and to LevelScreenMultiplayer for any other type. Pointer 0 pans and taps; pointer 1 only
 * zooms. A long press or a plain tap can open the PlayerActionMenu.
 */
public class TouchManager implements InputProcessor {

    private static final String TAG = TouchManager.class.toString();

    /**
     * Static, so every instance shares these points. Only index 0 is ever written. Pointer 1 is
     * measured against pointer 0's last stored point.
     */
    static Vector2[] prevTouches = new Vector2[2]; // touch points for compare when 2 touches was detected

    Vector2 distBetweenPrevious = new Vector2(); // distance between 2 touch points for identify zooming direction

    static Vector3 touchPoint = new Vector3(); // point in meters for this place on parallax map

    static boolean isTutorialShowing = false; // flag for notify InputProcessor that tutorial is showing and only GUI buttons can work

    static boolean isTouchedDown = false; // this flag is true while the screen is touched

    boolean touchStarted = false; // flag for check if screen started to touch

    /**
     * Timer delays are in seconds.
     */
    float longTouchDelay = 0.4f; // delay for show PlayerActionMenu for one touch case (after long touching)
    float doubleClickTimerDelay = 0.2f;
    int doubleClicks = 0;

    boolean gui_button_touched = false; // flag for check when map and soldiers can be moving in this moment

    boolean playerActionMenuTouched = false; // flag for check whether playerActionMenu was touched

    boolean isTouchDragged = false; // store touchDragged state

    boolean isSoldierTouched = false; // store isSoldierTouched state

    Body bodyThatWasHit; // body found under the touch place

    // callback for detect was bodyThatWasHit under place of touch or not
    // available for all touched object in rectangle under touch place
    QueryCallback bodyTouchedCallback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
            // The AABB query also reports fixtures whose bounding box only overlaps the 0.1 m
            // square, so the exact point test is needed.
            if (fixture.testPoint(touchPoint.x, touchPoint.y)) {
                bodyThatWasHit = fixture.getBody();
                // return false, because it was first bodyThatWasHit
                return false;
            }
            return true;
        }
    };

    // add it for use TouchManager in Multiplayer and in Career modes
    GameConstants.PlayScreenType screenType;
    Timer longTouchTimer;
    Timer doubleClickTimer;

    /**
     * screenType must not be null, since every route calls equals on it.
     */
    public TouchManager(GameConstants.PlayScreenType screenType) {
        this.screenType = screenType;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        // Meters are used for the stored drag points; pixels are used for unprojection and GUI
        // checks.
        float fx = GameConstants.convertPixelsToMeters(x);
        float fy = GameConstants.convertPixelsToMeters(y);

        if (pointer == 0) {
            isTouchDragged = false;
            isSoldierTouched = false;
        }

        isTouchedDown = true;

        if (isTutorialShowing) {
            // block all touches without GUI buttons

            Vector2 touchVector = new Vector2(x, GameConstants.SCREEN_HEIGHT_PX - y);
            gui_button_touched = GraphicInterface.checkTouch(touchVector);

        } else {
            if (pointer == 0) {
                // store touch coordinates for one touch
                if (prevTouches[pointer] == null) {
                    prevTouches[pointer] = new Vector2(fx, fy);
                } else {
                    prevTouches[pointer].set(fx, fy);
                }
            }

            Vector3 unprojectScreenStart;
            if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                unprojectScreenStart = LevelScreen.unprojectCam(x, y);
            } else {
                unprojectScreenStart = LevelScreenMultiplayer.unprojectCam(x, y);
            }

            // vector with current touch point relative to game map
            touchPoint.set(unprojectScreenStart.x, unprojectScreenStart.y, 0);

            Vector2 touchVector = new Vector2(x, GameConstants.SCREEN_HEIGHT_PX - y);
            gui_button_touched = GraphicInterface.checkTouch(touchVector);

            // Touches on GUI buttons, touches while paused, and second fingers never select
            // soldiers or start the menu timers.
            if (pointer == 0 && !gui_button_touched && !GraphicInterface.getIsPauseMenuOpen()) {
                // check doubleclick for full menu opening
                if (doubleClicks == 0) {
                    startDoubleClickTimer();
                }
                // check long touch for short menu opening
                startLongTouchTimer();
                touchStarted = true;
                // Cleared before the query so a miss does not reuse the body from an earlier
                // touch.
                bodyThatWasHit = null;
                if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    // find body under touch place and call bodyTouchedCallback
                    LevelScreen.getWorld().QueryAABB(bodyTouchedCallback, touchPoint.x - .05f, touchPoint.y - .05f, touchPoint.x + .05f, touchPoint.y + .05f);
                } else {
                    // find body under touch place and call bodyTouchedCallback
                    LevelScreenMultiplayer.getWorld().QueryAABB(bodyTouchedCallback, touchPoint.x - .05f, touchPoint.y - .05f, touchPoint.x + .05f, touchPoint.y + .05f);
                }
                if (bodyThatWasHit != null) {
                    Object userData = bodyThatWasHit.getUserData();
                    // if soldier touched - store it
                    if (userData.getClass().getSimpleName().equals("Soldier")) {
                        Soldier soldier = (Soldier) userData;

                        if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                            LevelScreen.selectSoldier(soldier);
                            SoundHelper.getInstance().playSound("click_out");
                            isSoldierTouched = true;
                        } else {
                            // Multiplayer selection can be refused. The sound and flag apply only
                            // when it is accepted.
                            if (LevelScreenMultiplayer.selectSoldier(soldier)) {
                                SoundHelper.getInstance().playSound("click_out");
                                isSoldierTouched = true;
                            }
                        }

                    }
                }
                // cancel currently opened actions if touched not soldier and can exist when action started (not when player start it)
                if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    playerActionMenuTouched = LevelScreen.checkPlayerActionTouch(touchPoint);
                } else {
                    playerActionMenuTouched = LevelScreenMultiplayer.checkPlayerActionTouch(touchPoint);
                }

                // Counts taps. The timer hook runs only on the first tap, and endDoubleClickTimer
                // resets the count to 0.
                doubleClicks++;
            }
        }

        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (isTutorialShowing) {
            if (gui_button_touched) {
                // if touch ended - reset all buttons
                GraphicInterface.endTouch();
                gui_button_touched = false;
            }
            return true;
        }

        Vector3 unproject;
        if (screenType == GameConstants.PlayScreenType.CAREER) {
            unproject = LevelScreen.unprojectCam(0, 0);
        } else {
            unproject = LevelScreenMultiplayer.unprojectCam(0, 0);
        }
        System.out.println("touchUp unprojectScreenStart = " + unproject);

        if (pointer == 0) {
            // clear touch points and touch point distance
            prevTouches[pointer].set(0, 0);
            distBetweenPrevious.set(0, 0);
        }

        // stop long touch timer if touch ended
        if (touchStarted && longTouchTimer != null) {
            longTouchTimer.clear();
        }
        touchStarted = false;

        isTouchedDown = false;

        if (gui_button_touched) {
            // if touch ended - reset all buttons
            GraphicInterface.endTouch();
            gui_button_touched = false;

        } else if (playerActionMenuTouched) {
            // player action menu was touched - finish the touch on it
            if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                LevelScreen.endPlayerActionTouch();
            } else {
                LevelScreenMultiplayer.endPlayerActionTouch();
            }
        } else {
            // For the duration of endDoubleClickTimer, getTouchedDown() reports true. It is false
            // again right after.
            isTouchedDown = true;
            // Only a tap that neither dragged nor selected a soldier opens the menu here.
            if (!isTouchDragged && !isSoldierTouched) {
                // if not dragged touch was created then it calls doubleclick menu function
                endDoubleClickTimer();
            }
            isTouchedDown = false;
        }

        if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            LevelScreen.getCam().setIsCamMoving(false);
        } else {
            LevelScreenMultiplayer.getCam().setIsCamMoving(false);
        }

        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (isTutorialShowing) {
            return true;
        }

        float x_m = GameConstants.convertPixelsToMeters(x);
        float y_m = GameConstants.convertPixelsToMeters(y);

        if (GraphicInterface.getIsPauseMenuOpen()) {
            return true;
        }

        // second touch - zooming
        if (pointer == 1) {

            // distance between touch points
            Vector2 dist = new Vector2();
            // Per-axis separation in meters between pointer 0's last stored point and the current
            // pointer 1 position.
            dist.x = Math.abs(prevTouches[0].x - x_m);
            dist.y = Math.abs(prevTouches[0].y - y_m);

            // distDelta shows in which position relative compared with previous points are current touch points and with which step each of them was changed
            Vector2 distDelta = new Vector2(dist.x - distBetweenPrevious.x, dist.y - distBetweenPrevious.y);

            // Jumps of 0.2 m or more are ignored, such as the first frame after
            // distBetweenPrevious was reset to 0. The distance is still stored below. At 1.5 m
            // apart, the first delta of 1.5 is skipped; moving to 1.55 then applies a delta of
            // 0.05.
            if (Math.abs(distDelta.x) < .2f && Math.abs(distDelta.y) < .2f) {
                if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    LevelScreen.getCam().multitouchZoom(distDelta.x, distDelta.y);
                } else {
                    LevelScreenMultiplayer.getCam().multitouchZoom(distDelta.x, distDelta.y);
                }
            }

            distBetweenPrevious.set(dist.x, dist.y);

            // clear long touch timer while zooming
            if (touchStarted && longTouchTimer != null) {
                longTouchTimer.clear();
            }

        } else if (pointer == 0) {
            // Created on first use so that a drag with no stored start point pans by zero.
            if (prevTouches[0] == null) {
                prevTouches[0] = new Vector2(x_m, y_m);
            }

            // difference between current and last screen x and y pos
            float transX = -1 * (x_m - prevTouches[0].x); // camera moves opposite to the finger on x
            // Not negated: screen y grows downward, so this difference already points against the
            // finger in map space.
            float transY = y_m - prevTouches[0].y;

            if (!gui_button_touched) {
                if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    LevelScreen.getCam().moveCameraByTouch(transX, transY);
                } else {
                    LevelScreenMultiplayer.getCam().moveCameraByTouch(transX, transY);
                }
            }

            // Stored after computing the delta, so each event pans only by its increment.
            prevTouches[pointer].set(x_m, y_m);

            // calculate movement of touch point - if movement < that value, than this is just tap or double tap
            if (Math.abs(transX) > .01f || Math.abs(transY) > .01f) {


                if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    if (!LevelScreen.getCam().getIsCamWasMovedDelta()) {
                        LevelScreen.getCam().setIsCamWasMovedDelta(true);
                    }
                } else {
                    if (!LevelScreenMultiplayer.getCam().getIsCamWasMovedDelta()) {
                        LevelScreenMultiplayer.getCam().setIsCamWasMovedDelta(true);
                    }
                }

                if (touchStarted && longTouchTimer != null) {
                    longTouchTimer.clear();
                }

                isTouchDragged = true;

            }

            if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                LevelScreen.moveMapPoints();
            } else {
                LevelScreenMultiplayer.moveMapPoints();

            }

        }


        return true;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (isTutorialShowing || GraphicInterface.getIsPauseMenuOpen()) {
            // Not consumed while the tutorial or pause menu is showing.
            return false;
        }

        // scroll - zoom out/in
        if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            LevelScreen.getCam().scrollZoom(amountY);
        } else {
            LevelScreenMultiplayer.getCam().scrollZoom(amountY);
        }

        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (isTutorialShowing) {
            return false;
        }
        // Android back button
        if (keycode == Input.Keys.BACK) {
            // While the win menu is open, back does nothing but is still consumed.
            if (!GraphicInterface.getIsWinMenuOpen()) {
                if (GraphicInterface.getIsPauseMenuOpen()) {
                    GraphicInterface.closePauseMenu(true);
                } else {
                    GraphicInterface.openPauseMenu();
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Opens the menu after longTouchDelay if the touch is still active. touchUp, zooming and
     * dragging clear touchStarted or the timer first.
     */
    private void startLongTouchTimer() {
        if (longTouchTimer == null) {
            longTouchTimer = new Timer();
        }
        longTouchTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (touchStarted) {
                    // Cleared so the menu opens at most once per touch.
                    touchStarted = false;

                    boolean showPlayerActionMenu;
                    if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                        showPlayerActionMenu = LevelScreen.getSelectedSoldier() != null && LevelScreen.getSelectedSoldier().getCanMakeAction();
                    } else {
                        showPlayerActionMenu = LevelScreenMultiplayer.getSelectedSoldier() != null && LevelScreenMultiplayer.getSelectedSoldier().getCanMakeAction();
                    }
                    if (showPlayerActionMenu) {
                        // show playerActionMenu at touched place
                        PlayerActionMenu.showUp(touchPoint.x, touchPoint.y);
                    }
                }

            }
        }, longTouchDelay);
    }

    private void startDoubleClickTimer() {
    }

    /**
     * Called on a tap release. It opens the menu at the last touch point for a selected soldier
     * that can act, unless paused.
     */
    private void endDoubleClickTimer() {
        doubleClicks = 0;
        Gdx.app.log(TAG, "---------> endDoubleClickTimer()");

        boolean showPlayerActionMenu;
        if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            if (LevelScreen.getSelectedSoldier() != null && LevelScreen.getSelectedSoldier().getCanMakeAction()) {
                showPlayerActionMenu = true;
            } else {
                Gdx.app.error(TAG, "--------> showPlayerActionMenu = false #1");
                showPlayerActionMenu = false;
            }
        } else {
            if (LevelScreenMultiplayer.getSelectedSoldier() != null) {
                Gdx.app.log(TAG, "---------> selectedSoldier.getName = " + LevelScreenMultiplayer.getSelectedSoldier().getName() + " | team = " + LevelScreenMultiplayer.getSelectedSoldier().getTeamColor() + " | canMakeAction = " + LevelScreenMultiplayer.getSelectedSoldier().getCanMakeAction());
            } else {
                Gdx.app.error(TAG, "--------> LevelScreenMultiplayer.getSelectedSoldier() is null !");
            }

            showPlayerActionMenu = LevelScreenMultiplayer.getSelectedSoldier() != null && LevelScreenMultiplayer.getSelectedSoldier().getCanMakeAction();
        }
        Gdx.app.log(TAG, "----------> showPlayerActionMenu = " + showPlayerActionMenu);
        // The pause state is rechecked because the pause menu could be open at release.
        if (showPlayerActionMenu && !GraphicInterface.getIsPauseMenuOpen()) {

            // show playerActionMenu at touched place
            PlayerActionMenu.showUp(touchPoint.x, touchPoint.y);

            // Only career mode fills the menu for the selected soldier here.
            if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                Gdx.app.log("Check", "--------> showForSoldier() call #6");
                PlayerActionMenu.showForSoldier(LevelScreen.getSelectedSoldier());
            }
        }
    }

    public static void setIsTutorialShowing(boolean _isTutorialShowing) {
        isTutorialShowing = _isTutorialShowing;
    }

    public static boolean getTouchedDown() {
        return isTouchedDown;
    }
}
