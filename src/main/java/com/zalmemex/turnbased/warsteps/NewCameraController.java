/*
 * An orthographic camera that pans by finger deltas, zooms by scroll wheel or pinch, and glides
 * along a straight line over successive updateCam calls. Every move is clamped to the map by
 * checkCamInsideMap, which works with half-extents around the origin. calculateZoom shrinks those
 * half-extents as scale grows. After moves and zooms it notifies the static LevelScreen or
 * LevelScreenMultiplayer chosen by screenType, so map points, health bars and zoom-dependent UI
 * follow. A timed glide starts with startMovePath or startMoveToPoint, which set start, end and
 * speed and raise is_move_cam. It ends when the path length is reached or the camera lands within
 * 0.05 of the target.
 */
package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class NewCameraController extends OrthographicCamera {

    /**
     * Length of the current glide path as computed by GameConstants.vectorLength2; it is the
     * denominator of the glide fraction, so it must be nonzero while is_move_cam is set.
     */
    float moveCamVecLength;
    /**
     * Zoom factor applied to the base viewport size; larger values show more of the world, and
     * zoomCam keeps it at or above 0.5.
     */
    float scale = 1.0f;
    Vector2 viewport= new Vector2();
    Vector2 moveDelta = new Vector2();
    boolean multitouch =false;
    /**
     * Snap margin: a position inside the bounds but within 0.15 of an edge is pulled onto that
     * edge.
     */
    private float xAttachDistance = 0.15f;
    private float yAttachDistance = 0.15f;
    boolean is_move_cam = false;
    Vector2 vecStartMove = new Vector2();
    Vector2 vecEndMove = new Vector2();
    Vector2 vecCurrCamPos = new Vector2();
    float camSpeedPerSec = 0.0005f;
    float currPathLength = 0f;
    long passedTime = 0;
    float prevPassed = 0;
    /**
     * Divisor used by getCamSpeedFromPath for long paths.
     */
    float camReturnTime = 300f;
    boolean isCamMovingByTouch = false;
    boolean isCamWasMoved = false;
    boolean isCamWasMovedDelta = false;

    Vector3 camPos;

    GameConstants.PlayScreenType screenType;
    private float leftOffset;
    private float topOffset;
    /**
     * Clamp half-extents at the current zoom, so the allowed x range is [-scaledLeftOffset,
     * scaledLeftOffset].
     */
    private float scaledLeftOffset;
    private float scaledTopOffset;

    /**
     * Nominal milliseconds per glide step; each moveCamByTime call advances camSpeedPerFrame =
     * camSpeedPerSec * timerPeriod.
     */
    long timerPeriod;
    float camSpeedPerFrame;


    public NewCameraController(float width, float height, GameConstants.PlayScreenType screenType){
        super(width, height);
        viewport.set(width, height);
        camPos = new Vector3(0, 0, 0);
        translate(position);
        this.screenType = screenType;

        // The half-extent is the world size minus half a screen, so a camera centred on the edge
        // value shows the map edge at the screen edge.
        leftOffset = GameConstants.convertPixelsToMeters( GameConstants.convertMetersToPixels(GameField.getGameWorldWidth()) - GameConstants.HALF_SCREEN_WIDTH_PX);
        topOffset = GameConstants.convertPixelsToMeters( GameConstants.convertMetersToPixels(GameField.getGameWorldHeight()) - GameConstants.HALF_SCREEN_HEIGHT_PX);
        scaledLeftOffset = leftOffset;
        scaledTopOffset = topOffset;

        timerPeriod = 16;
        camSpeedPerFrame = camSpeedPerSec * timerPeriod;
    }

    public void updateCam(float delta){
        if (is_move_cam)
            moveCamByTime(delta);
        update();
    }

    /** перемещает камеру согласно дельте движения пальца
     * @param dx
     * @param dy*/
    public void moveCameraByTouch(float dx, float dy) {
        isCamMovingByTouch = true;
        isCamWasMoved = true;
        camPos = position;
        // The delta is multiplied by scale because a larger scale spreads more world units over
        // the same screen span, so the map keeps pace with the finger.
        camPos.x += dx*scale;
        camPos.y += dy*scale;
        checkCamInsideMap();
        update();
        if (screenType.equals(GameConstants.PlayScreenType.CAREER))
            LevelScreen.moveMapPoints();
        else LevelScreenMultiplayer.moveMapPoints();
    }

    /** проверяет условия выхода камеры за границы карты*/
    public void checkCamInsideMap(){
        // Inside the bounds, snap to an edge when within the attach margin, e.g. with
        // scaledLeftOffset 5, x = 4.9 exceeds 4.85 and becomes 5.
        if (camPos.x <= this.scaledLeftOffset && camPos.x >=-this.scaledLeftOffset){
            if (camPos.x < -this.scaledLeftOffset+xAttachDistance) {
                camPos.x = -this.scaledLeftOffset;
            }
            else if (camPos.x > this.scaledLeftOffset-xAttachDistance)
                camPos.x = this.scaledLeftOffset;
        }
        else {  //x выходит за границы карты
            // Outside the bounds, clamp to the nearer edge by sign and zero the pending move delta
            // on that axis.
            if (camPos.x < 0) {
                camPos.x =  -this.scaledLeftOffset;
                moveDelta.x = 0;
            }
            else {
                camPos.x = this.scaledLeftOffset;
                moveDelta.x = 0;
            }
        }
        if (camPos.y >=-this.scaledTopOffset && camPos.y <=this.scaledTopOffset) {
            if (camPos.y < -this.scaledTopOffset+yAttachDistance) {
                camPos.y = -this.scaledTopOffset;
            }
            else if (camPos.y > this.scaledTopOffset-yAttachDistance)
                camPos.y = this.scaledTopOffset;
        }
        else { //y выходит за границы карты
            if (camPos.y < 0) {
                camPos.y =  -this.scaledTopOffset;
                moveDelta.y = 0;
            }
            else {
                camPos.y = this.scaledTopOffset;
                moveDelta.y = 0;
            }
        }

        // A glide counts as arrived when both axes are within 0.05 of the target, which ends it
        // even if clamping kept it from reaching the exact end.
        if (is_move_cam &&
                camPos.x >= vecEndMove.x-0.05f && camPos.x <= vecEndMove.x+0.05f &&
                camPos.y >= vecEndMove.y - 0.05f && camPos.y <= vecEndMove.y + 0.05f)
            stopMoveByTime();

        if (screenType.equals(GameConstants.PlayScreenType.CAREER) && LevelScreen.getIsLoaded())
            LevelScreen.moveMapPoints();
    }

    /**
     * Relative move in world units with no scale factor, clamped afterwards.
     */
    public void moveCamera(float dx, float dy){
        camPos = position;
        camPos.x += dx;
        camPos.y += dy;
        checkCamInsideMap();
        if (screenType.equals(GameConstants.PlayScreenType.CAREER) && LevelScreen.getIsLoaded())
            LevelScreen.moveMapPoints();
    }

    public void scrollZoom(float amount) {
        // Each scroll step changes scale by 20% of its current value; a negative amount zooms in,
        // e.g. 1.0 becomes 0.8 and 1.0 becomes 1.2 the other way.
        if (amount < 0)
            zoomCam(scale*-0.2f);
        else zoomCam(scale*0.2f);
    }

    /** выполняет зумирование камеры
     * @param zoomDelta - коэффициент зумирования*/
    public void zoomCam(float zoomDelta) {
        // The zoom is applied only if the new scale stays at or above 0.5 and calculateZoom
        // accepts the new bounds; the viewport is then rescaled from the base size.
        if (scale + zoomDelta >= 0.5f) {
            if (calculateZoom(scale + zoomDelta))
            {scale += zoomDelta;
                viewportWidth = viewport.x * scale;
                viewportHeight = viewport.y * scale;
                if (PlayerActionMenu.getIsVisible())
                    PlayerActionMenu.updateMenuPosition();
                if (((screenType.equals(GameConstants.PlayScreenType.CAREER)) && LevelScreen.getIsLoaded())) {
                    Soldier.setCamScale(scale);
                    LevelScreen.updateSoldiersHealthPos();
                    ArtificialManager.updateSoldiersHealthPos();
                    LevelScreen.updateDeadSoldiersBarPos();
                } else {
                    if (LevelScreenMultiplayer.getIsLoaded()) {
                        Soldier.setCamScale(scale);
                        LevelScreenMultiplayer.updateSoldiersHealthPos();
                        LevelScreenMultiplayer.updateDeadSoldiersBarPos();
                    }
                }
            }
        }

        // The screen's updateZoom runs even when the zoom was refused.
        if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            if (LevelScreen.getIsLoaded())
                LevelScreen.updateZoom();
        }
        else {
            if (LevelScreenMultiplayer.getIsLoaded())
                LevelScreenMultiplayer.updateZoom();
        }
    }

    /**
     * Computes the clamp bounds for a candidate scale by subtracting the growth of the half-screen
     * from the unscaled offsets. For example, at scale 1.2 the half-width grows by 0.1 *
     * SCREEN_WIDTH, and scaledLeftOffset shrinks by that much. If either bound would go negative,
     * the screen would be wider than the map, so the old bounds are restored and false is
     * returned. Either way camPos is clamped into the resulting bounds.
     */
    private boolean calculateZoom(float zoomDeltaScale){
        float currGameHalfWidth = (GameConstants.SCREEN_WIDTH*zoomDeltaScale)/2;
        float currGameHalfHeight = (GameConstants.SCREEN_HEIGHT*zoomDeltaScale)/2;
        float normalW = GameConstants.SCREEN_WIDTH/2f;
        float normalH = GameConstants.SCREEN_HEIGHT/2f;
        float widthDelta = currGameHalfWidth - normalW;
        float heightDelta = currGameHalfHeight - normalH;

        float prevLeftOffset = this.scaledLeftOffset;
        float prevTopOffset = this.scaledTopOffset;

        this.scaledLeftOffset = leftOffset - widthDelta;

        this.scaledTopOffset = topOffset - heightDelta;

        boolean zoomAllowed = true;
        // Если изображение уменьшается и камера выходит за рамки границ, отмена зума
        if (scaledLeftOffset < 0 || scaledTopOffset < 0) {
            scaledLeftOffset = prevLeftOffset;
            scaledTopOffset = prevTopOffset;
            zoomAllowed = false;
        }

        if (camPos.x < -scaledLeftOffset)
            camPos.x = -scaledLeftOffset;
        else if (camPos.x > scaledLeftOffset)
            camPos.x = scaledLeftOffset;

        if (camPos.y < -scaledTopOffset)
            camPos.y = -scaledTopOffset;
        else if (camPos.y > scaledTopOffset)
            camPos.y = scaledTopOffset;
        return zoomAllowed;
    }
    //только для мультитачей
    public void multitouchZoom(float doublePtrDistanceVectorDelta, float pointDistVecDelta){
        multitouch = true;
        zoomCam(-1*(doublePtrDistanceVectorDelta + pointDistVecDelta)/2f);
    }

    public void stopMove(){
        multitouch = false;
    }

    /**
     * Each call advances a fixed camSpeedPerFrame along the path and caps it at the path length,
     * regardless of time_delta. The target point is the linear blend of start and end by the
     * covered fraction, e.g. half the length gives the midpoint. The camera is then shifted by the
     * difference from the previous target instead of being set outright, so bounds clamping still
     * applies.
     */
    public void moveCamByTime(float time_delta){
        passedTime += timerPeriod;
        currPathLength = Math.min(currPathLength + camSpeedPerFrame, moveCamVecLength);

        float moveCamX = vecStartMove.x + (vecEndMove.x - vecStartMove.x) * (currPathLength/moveCamVecLength);
        float moveCamY = vecStartMove.y + (vecEndMove.y - vecStartMove.y) * (currPathLength/moveCamVecLength);

        float diffCamX = moveCamX-vecCurrCamPos.x;
        float diffCamY = moveCamY-vecCurrCamPos.y;
        float offsetCamPosX = diffCamX/scale;
        float offsetCamPosY = diffCamY/scale;
        vecCurrCamPos.set(moveCamX, moveCamY);
        moveCamera(offsetCamPosX*scale, offsetCamPosY*scale);
        // The move ends at the full length. The start becomes the end for any follow-up
        // move.
        if (currPathLength >= moveCamVecLength){
            Vector2 camShiftDiff = new Vector2(vecEndMove.x - vecStartMove.x,
                    vecEndMove.y - vecStartMove.y);
            Vector2 camShiftDiffNormlzd = GameConstants.normalizeVector(camShiftDiff);
            Vector2 vectorUp = new Vector2(0,1);
            float angleBetweenVec = GameConstants.angleBetweenVectors(vectorUp, camShiftDiffNormlzd);
            currPathLength = 0;
            vecStartMove = new Vector2(vecEndMove);
            passedTime = 0;
            stopMoveByTime();
        }
    }

    /**
     * Jumps the camera to the start point directly, without clamping, then glides to the end; the
     * speed argument is stored as camSpeedPerSec and converted per step by initCamSpeed.
     */
    public void startMovePath(Vector2 startMoveTo, Vector2 endMoveTo, float camSpeedPerMS){
        position.set(startMoveTo.x, startMoveTo.y, 0);
        currPathLength = 0;
        vecStartMove = new Vector2(startMoveTo);
        vecEndMove = new Vector2(endMoveTo);
        this.camSpeedPerSec = camSpeedPerMS;
        initCamSpeed();
        is_move_cam = true;
    }

    /**
     * Glides from the current camera position to the given point at the given speed.
     */
    public void startMoveToPoint(Vector2 startMoveTo, float camSpeedPerSec){
        currPathLength = 0;
        vecStartMove = new Vector2(position.x, position.y);
        vecEndMove = new Vector2(startMoveTo);
        this.camSpeedPerSec = camSpeedPerSec;
        initCamSpeed();
        is_move_cam = true;
    }

    public void startMoveToPoint(Vector2 endMoveTo){
        // Ignored while a finger drag is active or when the camera is already exactly at the
        // target, which also keeps the path length from being zero.
        if (!isCamMovingByTouch && (endMoveTo.x != position.x || endMoveTo.y != position.y)) {
            currPathLength = 0;
            this.moveCamVecLength = GameConstants.vectorLength2(
                    new Vector2(position.x, position.y),endMoveTo
            );
            float camSpeedPerSec = getCamSpeedFromPath(moveCamVecLength);
            startMoveToPoint(endMoveTo, camSpeedPerSec);
        }
    }

    /**
     * Must run after vecStartMove and vecEndMove are set, since it derives the path length and the
     * per-step speed from them, e.g. 0.02 * 16 gives 0.32 per step.
     */
    private void initCamSpeed(){
        moveCamVecLength = GameConstants.vectorLength2(vecStartMove, vecEndMove);
        vecCurrCamPos = new Vector2(vecStartMove);
        timerPeriod = 16;
        camSpeedPerFrame = camSpeedPerSec * timerPeriod;
    }

    /**
     * Short paths (under 10) use a fixed 0.02. Longer ones use length / 300, so at 16 per step
     * they take about 19 steps whatever their length; for example, 15 gives 0.05 and 0.8 per step.
     */
    public float getCamSpeedFromPath(float currPathLength){
        float speed = 0.02f;
        if (currPathLength >= 10f) {
            speed = currPathLength / camReturnTime;
        }
        return speed;
    }

    public void stopMoveByTime(){
        is_move_cam = false;
    }

    /**
     * Converts an absolute target into a relative move so the result is still clamped to the map.
     */
    public void setPosition(float setX, float setY){
        float camXShiftDiff = setX - position.x;
        float camYShiftDiff = setY - position.y;
        moveCamera(camXShiftDiff, camYShiftDiff);
    }

    public void setIsCamMoving(boolean isCamMoving){
        // Starting or ending a drag also sets the delta-moved flag to the same value.
        this.isCamMovingByTouch = isCamMoving;
        isCamWasMovedDelta = isCamMoving;
    }

    public void setIsCamWasMoved(boolean isCamWasMoved){
        this.isCamWasMoved = isCamWasMoved;
    }

    public void setIsCamWasMovedDelta(boolean isCamWasMovedDelta){
        this.isCamWasMovedDelta = isCamWasMovedDelta;
    }

    /**
     * Reads camPos, which after the first move refers to the camera's own position vector.
     */
    public float getPosX(){
        return camPos.x;
    }
    public float getPosY(){
        return camPos.y;
    }

    public Vector2 getLeftBottomPoint(){
        // Uses the scaled viewport size, so the corners track the current zoom.
        return new Vector2(camPos.x - this.viewportWidth/2, camPos.y - this.viewportHeight/2);
    }
    public Vector2 getRightTopPoint(){
        return new Vector2(camPos.x + this.viewportWidth/2, camPos.y + this.viewportHeight/2);
    }
    public boolean getIsCamMoving(){
        return isCamMovingByTouch;
    }
    public boolean getIsCamWasMoved(){
        return isCamWasMoved;
    }
    public boolean getIsCamWasMovedDelta(){
        return isCamWasMovedDelta;
    }
    public float getScale(){
        return scale;
    }
}
