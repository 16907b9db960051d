/*
 * Drives a computer-controlled soldier on top of the inherited Soldier movement and shooting
 * logic. In the RUN game state, updateState polls enemy visibility on a timer each frame and ticks
 * two machines: the inherited soldier state machine and a second one of AISoldierState values. The
 * enter hooks of that second machine lay out cover-search points or start runs through runToPoint.
 * When an action ends, actionEnd hands control back to ArtificialManager. It reselects this
 * soldier while steps remain, or else moves on to the next soldier. Movement uses the fast values
 * from construction until setNormalSpeed restores the inherited ones, and patrols walk
 * route_points back and forth.
 */
package com.zalmemex.turnbased.warsteps.Soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.StackStateMachine;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.DebugVisualizer;
import com.zalmemex.turnbased.warsteps.GameObjects.Barrier;
import com.zalmemex.turnbased.warsteps.GameObjects.CircleBarrier;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.PathFinding.RaycastMaker;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class AISoldier extends Soldier {
    private static final String TAG = AISoldier.class.toString();
    public StateMachine<AISoldier, AISoldierState> AIstateMachine;

    /**
     * Fast movement values applied from the constructor on; the normal fields below keep the
     * inherited values so setNormalSpeed can bring them back.
     */
    float fastMoveSpeed = 30f;
    float fastRotationSpeed = 1.2f;
    float bigCheckPointDelta = 0.3f;

    float normalMoveSpeed;
    float normalRotationSpeed;
    float normalCheckPointDelta;

    /**
     * Patrol cursor for initNextRoutePoint: currentRouteIndex is the last route point returned,
     * and routeDirection is +1 or -1, flipped at either end of route_points.
     */
    int currentRouteIndex = 0;
    int routeDirection = 1;


    RaycastMaker raycastMaker;
    ArrayList<Vector2> route_points;
    /**
     * Cover-search points around the soldier, rebuilt by the FIND_COVER state's enter hook and
     * read by findCover.
     */
    ArrayList<Vector2> circleVertices;
    /**
     * The bullet sprite width plus 0.1 is the ray width canAimToSoldier uses to test for a clear
     * shot.
     */
    float bulletWidth;

    public AISoldier(int id, float x, float y, String name, GameConstants.SoldierTeam soldierTeam, String soldierType, boolean isSelect, Stage mStage) {
        super(id, x, y, name, soldierTeam, soldierType, isSelect, mStage);
        Gdx.app.log("AISoldier", "---------> constructor() id = " + id + " | name = " + name);

        raycastMaker = new RaycastMaker();
        AIstateMachine = new StackStateMachine<AISoldier, AISoldierState>(this, AISoldierState.STAND);
        bulletWidth = GameAssetManager.getObjectSprite("bullet").getWidth();

        isVisible = false;
        showStepsLeft = false;
        // These copies must be taken after super has set the inherited speeds and before
        // setFastSpeed overwrites them, or setNormalSpeed would restore the fast values.
        normalMoveSpeed = moveSpeed;
        normalRotationSpeed = rotationSpeed;
        normalCheckPointDelta = checkPointDelta;
        setFastSpeed();

        route_points = new ArrayList<Vector2>();

        isAiSoldier = true;
    }

    @Override
    public void actionEnd() {
        Gdx.app.log(TAG, "----------> actionEnd(ai) for soldier: " + getName() + " | stepsLeft = " + stepsLeft);

        // The charge in reduceSteps ends the action; the STAND that follows ends nothing more, or
        // the soldier would be picked, and decide, twice.
        if(!ACTION_STARTED) {
            return;
        }
        ACTION_STARTED = false;
        // Changing to STAND first makes getPreviousAiState report the state the finished action
        // ran in.
        setAiState(AISoldierState.STAND);
        // Example: an action run in GO_TO_AIM_POINT that ends with 1.5 steps left reselects this
        // soldier; one run in FIND_COVER, or one with 0.2 steps or fewer, ends its turn.
        if(!getPreviousAiState().equals(AISoldierState.FIND_COVER) && stepsLeft > 0.2f) {
            // если солдат не скрывался или пригнулся но не завершил движение

            setCanMakeAction(true);
            // Both points are cleared only when the reached finalPoint is the end of the path, so
            // an unfinished destination survives into the next selection.
            if(finalPoint != null && finalPoint.equals(finalPathPoint)) {
                // если достигнута конечная цель, то очищаем точку
                finalPathPoint = null;
                finalPoint = null;
            }
            // если цель не достигнута, источником остается старая цель:
            // пытаемся ее найти теперь очередь опять этого же солдата
            ArtificialManager.selectSoldier(this);
        } else {
            // если солдат скрыт заканчиваем ход для него
            clearSelection();

            // и переходим к следующему солдату
            ArtificialManager.selectNextSoldier();
        }
    }

    @Override
    public void updateState() {
        if(GameConstants.GAME_STATE == GameConstants.GameState.RUN) {

            // Polling is skipped while running to cover, so an enemy coming into view does not
            // stop a cover run.
            if(getCurrentState().equals(SoldierState.GO_TO_TARGET) && !getCurrentAiState().equals(AISoldierState.FIND_COVER)) {
                checkVisibilityCounter += Gdx.graphics.getDeltaTime();
                // checkVisibilityCounter sums frame times, so the check runs about once every
                // stepsToCheckVisibility seconds rather than every frame.
                if (checkVisibilityCounter >= stepsToCheckVisibility) {
                    checkVisibilityCounter = 0;

                    if(getCurrentAiState().equals(AISoldierState.GO_TO_AIM_POINT)) { // с точки прицеливания

                        // Once a clear shot exists, the steps walked so far are charged and the
                        // path is dropped, so the soldier stops where it can aim.
                        if(canAimToSoldier(nearestVisibleEnemy)) {
                            stepsLeft -= passedSteps;
                            waypoints.clear();
                            Gdx.app.log(TAG, "------------> STAND call #5");
                            setState(SoldierState.STAND);
                        }

                    } else {
                        // если видим кого-то - то проверяем все другие цели:
                        if(getIsVisible() && !LevelScreen.getCam().getIsCamMoving())
                            checkViewportVisibility();

                        checkEnemiesVisibility();
                    }
                }
            }

            // Both machines tick on every RUN frame, including frames on which no visibility check
            // ran.
            stateMachine.update();
            AIstateMachine.update();
        }
    }


    @Override
    public void setSoldierImage() {
        soldierAnim = new AISoldierAnimation(getId(), getName(), getSoldierTeam(), soldierType);

        selectMarker = GameAssetManager.getGuiPixSprite("select_marker_custom_ai");
        selectMarkerNoActive = GameAssetManager.getGuiPixSprite("select_marker_custom_noactive");
        // Marker size is scaled by RATIO_1920 in pixels, then converted to world meters.
        selectMarkerSize = new Vector2(GameConstants.convertPixelsToMeters(selectMarker.getWidth() * GameConstants.RATIO_1920)
                ,GameConstants.convertPixelsToMeters(selectMarker.getHeight() * GameConstants.RATIO_1920));
    }

    public void setAiState(AISoldierState state) {
        AIstateMachine.changeState(state );
    }

    public void setNormalSpeed() {
        moveSpeed = normalMoveSpeed;
        rotationSpeed = normalRotationSpeed;
        checkPointDelta = normalCheckPointDelta;
    }

    public void setFastSpeed() {
        moveSpeed = fastMoveSpeed;
        rotationSpeed = fastRotationSpeed;
        checkPointDelta = bigCheckPointDelta;
    }

    public void addRoutePoint(Vector2 point) {
        route_points.add(point);
    }
    /**
     * Stores the given list itself rather than a copy, and leaves currentRouteIndex unchanged.
     */
    public void setRoutePoints(ArrayList<Vector2> route_points){
        this.route_points = route_points;
    }

    @Override
    public void checkEnemiesVisibility () {
        HashMap<Integer, Vector2> teamSoldiersPositions = getEnemiesPositions();
        float minDistance = 1000f;
        float curDistance;
        DebugVisualizer.clearVisibilityRaycast();

        // если не нашли видимых врагов, ставим последнего скрытого:
        nearestVisibleEnemy = ArtificialManager.getVisibleEnemyFromTeam();
        distanceToNearestEnemy = 0;

        // Each enemy within visibilityDistance that is nearer than every earlier one becomes the
        // nearest, visible or not. distanceToNearestEnemy is set only for enemies a ray check
        // confirms, so after the loop it holds the last confirmed enemy's distance, or 0.
        for(int enemyId : teamSoldiersPositions.keySet()) {
            Vector2 soldierPosition = teamSoldiersPositions.get(enemyId);
            curDistance = GameConstants.vectorLength2(positionVector, soldierPosition);

            if (curDistance <= visibilityDistance && curDistance < minDistance) {
                minDistance = curDistance;
                nearestVisibleEnemy = soldierPosition;
                nearestVisibleEnemyId = enemyId;

                boolean isVisible = checkTargetVisibility(positionVector, soldierPosition);
                if(isVisible){
                    distanceToNearestEnemy = curDistance;
                    targetPoint = nearestVisibleEnemy;
                    Gdx.app.log(TAG, "----------> enemy visible ! distanceToNearestEnemy = " + distanceToNearestEnemy);
                    ArtificialManager.setSoldierVisible(getId(), isVisible);
                    Gdx.app.log(TAG, "----------> after setSoldierVisible");
                } else {
                    Gdx.app.log(TAG, "----------> enemy not visible!");
                }

            }
        }

        // The soldier is stopped only during a running action, and only when some enemy was
        // confirmed visible.
        if(distanceToNearestEnemy > 0 && ACTION_STARTED) {
            waypoints.clear();
            Gdx.app.log(TAG, "--------> find visible enemy");

            Gdx.app.log(TAG, "--------> setState STAND_2");

            // setEnemySoldierVisible показывает последнего видимого солдата
            ArtificialManager.setEnemySoldierVisible(getName(), nearestVisibleEnemy, nearestVisibleEnemyId);

            Gdx.app.log(TAG, "------------> STAND call #6");
            setState(SoldierState.STAND);
        }
    }

    public boolean canAimToSoldier(Vector2 aimPoint) {
        boolean canAim = true;
        // shootStartPoint is refreshed as a side effect even when aimPoint is null; in that case
        // true is returned.
        shootStartPoint = getShootPoint();
        if(aimPoint != null) {
            float distance = GameConstants.vectorLength2(positionVector, aimPoint);

            // Example: with visibilityDistance 10, a target at distance 12 returns false without
            // casting any rays.
            if(distance >= visibilityDistance && distance <= 1000f) {
                // если далеко - то стреелять не надо
                return false;
            }

            // Any hit object whose class simple name is not exactly "Soldier" blocks the shot; a
            // null result counts as clear.
            ArrayList<Object> objectsRaycasted = raycastMaker.makeDoubleRaycast(shootStartPoint, aimPoint, bulletWidth + 0.1f);
            if (objectsRaycasted != null) {
                for (Object aimObject : objectsRaycasted) {
                    if (!aimObject.getClass().getSimpleName().equals("Soldier")) {
                        Gdx.app.log(TAG, "-------> canAim = false | aimObject = " + aimObject.getClass().getSimpleName());
                        canAim = false;
                    }
                }
            }
        }
        if(canAim)
            Gdx.app.log(TAG, "-------> canAim = true | ");

        return canAim;
    }

    //если видит цель и попадает в нее ->
    public float getCanAimToEnemy() {
        // Refreshing visibility first may stop this soldier and notify ArtificialManager, just as
        // checkEnemiesVisibility does.
        checkEnemiesVisibility();
        Vector2 nearestEnemyPos= getNearestVisibleEnemyPos();
        Gdx.app.log(TAG, "---------> getCanAimToEnemy() nearestEnemyPos = " + nearestEnemyPos);
        // Returns 1 only when a nearest enemy position is known and can be aimed at, and 0
        // otherwise.
        if(nearestEnemyPos != null &&  canAimToSoldier(nearestEnemyPos)) {
            return 1f;
        } else {
            return 0f;
        }
    }

    /**
     * Ends this soldier's turn outright: steps drop to 0 and finalPoint is cleared so nothing
     * resumes, then ArtificialManager picks the next soldier.
     */
    public void skipTurn(){
        Gdx.app.log(TAG, "--------> skipTurn() name: " + getName() + " | stepsLeft = " + stepsLeft);
        clearSelection();
        setCanMakeAction(false);
        stepsLeft = 0;
        finalPoint = null;
        ArtificialManager.selectNextSoldier();
    }

    public void runToPoint(Vector2 runPoint) {
        Gdx.app.log(TAG, "----------> runToPoint(): " + runPoint);
        Vector2 startSoldierPos = getPosition();

        ArrayList<Vector2> foundPath = null;
        try {
            // The search is limited to getStepsLeftForWalk; an exception is logged and then
            // handled like an empty path.
            foundPath = ArtificialManager.pathFinder.findShortestWay(startSoldierPos, runPoint, getStepsLeftForWalk());
        } catch (Exception e) {
            Gdx.app.error(TAG, "----------> runToPoint exception = " + e.getMessage());
        }

        if(foundPath != null && !foundPath.isEmpty()){

            Gdx.app.log(TAG, "----------> setWaypointsPath: " + runPoint);

            // устанавливаем маршрут :
            setWaypointsPath(foundPath, ArtificialManager.pathFinder.getRestWay(), ArtificialManager.pathFinder.getLimitedPathLength());
            setSoldierTargetPoint(runPoint);

            // подвигаемся :
            setState(SoldierState.GO_TO_TARGET);

        } else {
            Gdx.app.error(TAG, "----------> waypoints.size == 0");
            // With no path, the soldier does not move and ArtificialManager.updatePathToTarget
            // takes over.
            ArtificialManager.updatePathToTarget();
        }
    }


// в этом состоянии не указываем цель - всегда выбираем ближай точку - цель = точка
    public Vector2 findCover() {
        // Entering FIND_COVER rebuilds circleVertices around the current position, which
        // getNearestCover reads, so this call must come first; the result is null when no ray
        // meets any cover.
        setAiState(AISoldierState.FIND_COVER);
        Object foundCover = getNearestCover(circleVertices, positionVector);
        if(foundCover != null) {
            Vector2 bestPoint = getCoverPoint(foundCover);
            return bestPoint;
        }

        return null;
    }
    public Object getNearestCover(ArrayList<Vector2> circleVertices, Vector2 posVector) {
        // Rays are cast from posVector to every circle vertex while raycastMaker collects the
        // objects they hit; of those, the nearest by getLengthToObject is returned, and on a tie
        // the first one wins.
        raycastMaker.updateRaycastWidth();

        for (int i = 0; i < circleVertices.size(); i++) {
            Vector2 destVector = circleVertices.get(i);
            raycastMaker.canGoToPoint(posVector, destVector, true);
        }

        ArrayList<Object> objectsRaycasted = raycastMaker.getObjectsRaycasted();
        if (objectsRaycasted.size() > 0) {
            float minDistance = Float.MAX_VALUE;
            float curDistance;
            int objectId = 0;
            for (int i = 0; i < objectsRaycasted.size(); i++) {
                curDistance = getLengthToObject(objectsRaycasted.get(i), posVector);
                if (curDistance < minDistance) {
                    objectId = i;
                    minDistance = curDistance;
                }
            }
            return objectsRaycasted.get(objectId);
        }
        return null;
    }

    public float getLengthToObject(Object object, Vector2 posVector) {
        Vector2 objectPos = new Vector2();
        if (object != null) {
            // The position is chosen by the object's toString; any other object keeps the zero
            // vector and is measured from the origin, while null gives 0.
            if (object.toString().equals("Barrier")) {
                objectPos = ((Barrier) object).getPosition();
            } else if (object.toString().equals("CircleBarrier")) {
                objectPos = ((CircleBarrier) object).getPosition();
            }
            return GameConstants.vectorLength2(posVector, objectPos);
        } else {
            return 0;
        }
    }


    public Vector2 getCoverPoint(Object object){
        // Picks the outer vertex of the cover nearest the soldier from which checkTargetVisibility
        // does not see nearestVisibleEnemy.
        ArrayList<Vector2> outerVertices = ArtificialManager.pathFinder.getObjectOuterVertices(object);
        float curLength;
        float minLength = Float.MAX_VALUE;
        int minPointIndex = 0;
        for(int i=0;i<outerVertices.size();i++){
            curLength = GameConstants.vectorLength2(positionVector, outerVertices.get(i));

            // если цель НЕ видна из этого укрытия и растояние самое короткое
            if(!checkTargetVisibility(outerVertices.get(i), nearestVisibleEnemy) && curLength < minLength){
                minPointIndex = i;
                minLength = curLength;
            }
        }

        // If no vertex hides the soldier, vertex 0 is still returned; only an empty vertex list
        // gives null.
        if(minPointIndex < outerVertices.size() ) {
            Vector2 bestCover = outerVertices.get(minPointIndex);
            return bestCover;
        } else {
            return null;
        }
    }

    public AISoldierState getCurrentAiState() {
        return AIstateMachine.getCurrentState();
    }
    public AISoldierState getPreviousAiState() {
        return AIstateMachine.getPreviousState();
    }

    public Vector2 getNearestVisibleEnemyPos() {
        return nearestVisibleEnemy;
    }
    public float getNearestEnemyDistance() {
        return distanceToNearestEnemy;
    }

    @Override
    public void endShootFunc() {
        Gdx.app.log(TAG, "---------> endShootFunc(ai) getName = " + getName());
        // Turns the body back by the shot's angle offset before standing, then clears
        // isShootStarted.
        setBodyAngle (angle - angleToShoot);
        setState(SoldierState.STAND);
        isShootStarted = false;
    }

    @Override
    public HashMap<Integer, Vector2> getEnemiesPositions() {
        // Returns LevelScreen's map of every soldier position keyed by id, which
        // checkEnemiesVisibility scans as its candidates.
        return LevelScreen.getAllSoldiersPositions();
    }

    public Vector2 initNextRoutePoint() {
        if(route_points == null || route_points.isEmpty()) {
            Gdx.app.error(TAG, "----------> route_points is null or empty !");
            return new Vector2();
        }
        // Example with three points starting from index 0: successive calls return 1, 2, 1, 0, 1,
        // 2, bouncing at each end. A single point is always returned as is, and an empty or null
        // list gives a new zero vector.
        if( route_points.size() == 1) {
            return route_points.get(0);
        } else {
            int newIndex = currentRouteIndex + routeDirection;
            if (newIndex >= route_points.size()) {
                newIndex = route_points.size() - 2;
                currentRouteIndex = newIndex;
                routeDirection = -1;
            } else if (newIndex < 0) {
                newIndex = 1;
                currentRouteIndex = newIndex;
                routeDirection = 1;
            } else {
                currentRouteIndex = newIndex;
            }
            return route_points.get(currentRouteIndex);
        }
    }

    public void setNearestEnemy(int aiSoldier_id, Vector2 pos){
        nearestVisibleEnemyId = aiSoldier_id;
        nearestVisibleEnemy = pos;
        // A null position sets the distance to 0, the same value checkEnemiesVisibility leaves
        // when no enemy is confirmed.
        if(pos != null) {
            distanceToNearestEnemy = GameConstants.vectorLength2(positionVector, pos);
        } else {
            distanceToNearestEnemy = 0;
        }
        Gdx.app.log(TAG, "----------> aiSoldier.name = " + this.getName() + " | distanceToEnemy = " + distanceToNearestEnemy);
    }

}
