/*
 * Runs the computer-controlled team. It builds the AI soldiers for a level, places them on spawn
 * objects with precomputed routes, and during the AI turn moves one soldier at a time: a
 * background thread computes a step-limited path for that soldier, then ConditionManager picks an
 * action, which runs after a Timer delay. Almost all state is static, so the one instance made per
 * level and the static helpers called from the screens share the soldier map, the selected soldier
 * and the path flags. A turn is a chain: startAiTurn resets every soldier, selectNextSoldier picks
 * the first soldier that can still act, and when none is left endAITurn starts the player's turn.
 * Deaths are only queued by clearSoldierAfterDeath and applied by the next draw.
 */
package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.zalmemex.turnbased.warsteps.Artificial_Intelligence.ConditionManager;
import com.zalmemex.turnbased.warsteps.GUIElements.MapPoint;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.PathFinding.PathFinder;
import com.zalmemex.turnbased.warsteps.Soldiers.AISoldier;
import com.zalmemex.turnbased.warsteps.Soldiers.AISoldierState;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.Soldiers.SoldierState;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Extends Actor so it can take part in drawing; draw both renders and advances every soldier each
 * frame.
 */
public class ArtificialManager extends Actor {

    private static final String TAG = ArtificialManager.class.toString();

    /**
     * Team given to every soldier that playNewGame builds.
     */
    GameConstants.SoldierTeam soldier_team = GameConstants.SoldierTeam.AI;

    /**
     * The three lists are filled by setSoldiersPositions with one entry per spawn object, all at
     * the same index, and are read back by that index when soldiers are placed.
     */
    ArrayList<Vector2> soldiersAvailablePos = new ArrayList<>();
    ArrayList<Float> aiSoldiersAngle = new ArrayList<>();

    ArrayList<ArrayList<Vector2>> aiSoldiersRoutePoints = new ArrayList<>();
    /**
     * Number of soldiers playNewGame creates.
     */
    int soldiersCount;

    /**
     * Fallback destination, used when no target objects exist or no route to a target could be
     * found.
     */
    Vector2 missionTarget;

    /**
     * Soldiers keyed by id (0, 10, 20, ... as assigned in playNewGame); replaced by each
     * playNewGame and shared by all static helpers.
     */
    static HashMap<Integer, AISoldier> aiSoldiersMap;
    /**
     * Ids in creation order; selectNextSoldier walks this list, so turn order follows creation,
     * and ids of removed soldiers stay here and are skipped because the map lookup returns null.
     */
    static ArrayList<Integer> aiSoldiersIds;
    static AISoldier selectedSoldier = null;
    /**
     * Set by playNewGame so that the next draw rebuilds every soldier's images before drawing.
     */
    static boolean isUpdateSoldiersList = false;

    /**
     * Holds the one path thread; null means none is pending, and the thread sets it back to null
     * when it finishes.
     */
    private static Thread calcPathThread = null;

    Stage stage;
    static boolean isDisposed = false;

    /**
     * Tells draw that soldierIdsToRemove holds ids to process.
     */
    static boolean isRemoveSoldier = false;
    /**
     * Ids queued by clearSoldierAfterDeath; the next draw removes them all.
     */
    static ArrayList<Integer> soldierIdsToRemove = new ArrayList<>();

    /**
     * Stall detection for calculatePath: counts consecutive calls in which the distance value to
     * the target did not change from the previous call.
     */
    static int sameLengthCount = 0;
    static float oldLengthToTarget = 0;
    /**
     * Only used in log output.
     */
    static int countThreads = 0;

    /**
     * While true, calculatePath returns false at once; it is cleared again before calculatePath
     * returns from its exception, empty-path and success branches.
     */
    static boolean isPathUpdating = false; // Задействовано в чтении/записи из разных потоков.

    public static PathFinder pathFinder;

    static ConditionManager condManager;

    RandomXS128 random;
    /**
     * True from startAiTurn until endAITurn, and false after playNewGame.
     */
    static boolean aiTurnInProcess;

    /**
     * Delay in seconds before a decision's action runs. makeDecision sets it to 1 when the
     * previous decision was a shot and to 2 right after scheduling a shot, and the scheduled task
     * resets it to 0 when it runs.
     */
    static float decisionTimerSchedule = 0f;
    /**
     * Last decision string, kept so the next decision can be delayed after a shot.
     */
    static String prevDecision;

    public ArtificialManager (Viewport viewport, int soldiersCount, Vector2 missionTarget, Stage stage)
    {
        this.soldiersCount = soldiersCount;
        this.missionTarget = missionTarget;
        this.stage = stage;
        // The path finder and decision maker are static, so each new level replaces those of the
        // previous one for every static helper.
        pathFinder = new PathFinder();
        condManager = new ConditionManager();
        // Must be reset because it is static: after a previous level's dispose it would still be
        // true, and endAITurn would then never start the player's turn.
        isDisposed = false;
        random = new RandomXS128();
        playNewGame();
    }

    /**
     * Builds the drawing images for every soldier, like updateSoldiersList, but leaves
     * isUpdateSoldiersList as it is.
     */
    public void initBatches()
    {
        // Создание бэйтчей солдат для отрисовки.
        for (AISoldier ai_soldier : aiSoldiersMap.values()) {
            ai_soldier.setRepeatedImage();
        }
    }

    /**
     * Per frame: rebuild images if flagged, draw and act each soldier with the frame delta, then
     * apply queued removals. Removal runs after the loop because removing from the map while
     * iterating its values would throw ConcurrentModificationException.
     */
    public void draw(Batch batch)
    {
        if (isUpdateSoldiersList){
            updateSoldiersList();
        }
        for (AISoldier ai_soldier : aiSoldiersMap.values()) {

            ai_soldier.draw(batch);
            ai_soldier.act(Gdx.graphics.getDeltaTime());
        }

        if (isRemoveSoldier){
            for (int soldierIdToRemove : soldierIdsToRemove) {
                if (aiSoldiersMap.get(soldierIdToRemove) != null){
                    Soldier s = aiSoldiersMap.get(soldierIdToRemove);
                    // The physics body is destroyed only if it still exists; the soldier is then
                    // handed to the level's dead list.
                    if (s.getBody() != null){
                        s.destroyBody();
                    }
                    aiSoldiersMap.remove(soldierIdToRemove);
                    LevelScreen.addSoldierToDeadList(s);
                }
            }
            // Cleared after processing so no id is handled twice; queued ids with no map entry are
            // dropped silently.
            soldierIdsToRemove.clear();
            isRemoveSoldier = false;
        }
    }

    public void dispose()
    {
        // Set first so that an AI turn ending after disposal does not start the player's turn,
        // because endAITurn checks this flag.
        isDisposed = true;
        for (AISoldier ai_soldier : aiSoldiersMap.values()) {
            ai_soldier.destroyBody();
        }
        aiSoldiersMap.clear();
    }

    private static void updateSoldiersList()
    {
        for (AISoldier ai_soldier : aiSoldiersMap.values()) {

            ai_soldier.setRepeatedImage();
        }
        isUpdateSoldiersList = false;
    }

    /**
     * Marks the given soldier as selected, then either starts a path thread for it or, if a thread
     * is still referenced, drops that thread and moves on through selectNextSoldier, which calls
     * back here with the reference now null.
     */
    public static void selectSoldier(AISoldier AISoldier){
        Gdx.app.log(TAG, "---------> selectSoldier AI: " + AISoldier.getName());

        // The previous selection is cleared and the player action menu hidden before switching.
        if (selectedSoldier != null){
            selectedSoldier.clearSelection();
            PlayerActionMenu.hide();
        }
        selectedSoldier = AISoldier;
        selectedSoldier.setSelection();
        if (calcPathThread == null){
            // The thread computes the path; on success it centres the camera on a visible soldier
            // outside the scope when the camera is not already moving, then calls makeDecision
            // from this background thread. On failure it only logs, since calculatePath has
            // already skipped the turn in its empty-path case.
            calcPathThread = new Thread() {
                @Override
                public void run() {
                    countThreads += 1;
                    Gdx.app.log(TAG, "----------> calcPathThread started ! countThreads = " + countThreads);
                    if (calculatePath()){
                        //после вычисления - проверить можно ли стрелять и тп.
                        Gdx.app.log(TAG, "----------> calculatePath() = true");
                        if (selectedSoldier.getIsVisible() && !selectedSoldier.isInsideScope())
                        {
                            if (!LevelScreen.getCam().getIsCamMoving()){
                                LevelScreen.getCam().setPosition(selectedSoldier.getPosition().x, selectedSoldier.getPosition().y);
                            }
                        }
                        //todo нужно еще проверить, может его нельзя двигать(кончились шаги либо в окопе)
                        //Then let soldier fire or other action from AI choice
                        ArtificialManager.makeDecision();
                    }
                    else{
                        Gdx.app.error(TAG, "----------> calculatePath() = false");
                    }
                    countThreads -= 1;
                    // Clearing the reference lets the next selectSoldier start a new thread
                    // instead of taking the else branch.
                    calcPathThread = null;
                }
            };

            calcPathThread.start();
        }
        else{
            if (calcPathThread != null && calcPathThread.isAlive()){
                calcPathThread.interrupt();
            }
            // Если поток еще существует - сбрасываем его и выбираем следующего солдата
            calcPathThread = null;
            selectNextSoldier();
        }
    }

    /**
     * Returns true only when a non-empty step-limited path has been stored in the selected
     * soldier; the part beyond the step limit is stored as the rest way together with the limited
     * length from the path finder.
     */
    public static boolean calculatePath(){

        if (isPathUpdating){
            return false;
        }

        ArrayList<Vector2> pathList = null;
        ArrayList<Vector2> restWay = null;
        isPathUpdating = true;
        // The soldier's final target is chosen lazily from its route on first use and reset to
        // null when it becomes unreachable or stalls.
        if (selectedSoldier.finalPathPoint == null){
            selectedSoldier.finalPathPoint = selectedSoldier.initNextRoutePoint();
        }
        Vector2 startPos = selectedSoldier.getPosition();
        Vector2 targetPos = selectedSoldier.finalPathPoint;
        try {
            // The search is limited by the soldier's remaining walk steps; the path finder keeps
            // the remainder, read by getRestWay below, and the limited length.
            pathList = pathFinder.findShortestWay(startPos, targetPos, selectedSoldier.getStepsLeftForWalk());
        }
        catch (Exception ex){
            Gdx.app.error(TAG, "---------> calculatePath exception = " + ex.getMessage());
            isPathUpdating = false;
            return false;
        }

        restWay = pathFinder.getRestWay();

        if(startPos != null)
        {
            float getTargetPath2 = GameConstants.vectorLength2(startPos,targetPos);
            // A distance value under 0.1 counts as already at the target: the path is emptied so
            // the empty-path branch below resets the target and skips the turn.
            if (getTargetPath2 < 0.1f){
                //солдат уже у цели
                pathList.clear();
            }
            // Exact float equality with the previous call's value. Example: four calls in a row
            // that return the same value raise the count to 4 on the fourth, which resets the
            // target and skips the turn; the count is not reset here, so further equal calls keep
            // skipping.
            if (oldLengthToTarget == getTargetPath2){
                sameLengthCount += 1;
                if (sameLengthCount >= 4){
                    selectedSoldier.finalPathPoint = null;
                    selectedSoldier.skipTurn();
                }
            }
            else{
                sameLengthCount = 0;
            }
            oldLengthToTarget = getTargetPath2;
        }

        // No path: the target is dropped so a new route point is picked next time, the guard is
        // released, and the turn is skipped.
        if (pathList.isEmpty()){
            //Пути нет - сбрасываем цель и пропускаем ход
            selectedSoldier.finalPathPoint = null;
            isPathUpdating = false;
            selectedSoldier.skipTurn();
            return false;
        }


        selectedSoldier.setWaypointsPath(pathList, restWay, pathFinder.getLimitedPathLength());

        if (GameConstants.DEBUG_MODE){
            PlayerActionMenu.addLimitedPath(pathList);
            PlayerActionMenu.addRestPath(restWay);
        }

        isPathUpdating = false;
        return true;
    }

    /**
     * Joins the current limited path and rest way into one route and cuts it again by
     * getStepsLeft; the soldier then receives its current waypoint and rest lists together with
     * the length of the new cut.
     */
    public static void getLimitPath(){
        //Получаем из общего пути путь с ограничением по шагам
        ArrayList<Vector2> fullWay = new ArrayList<>();
        fullWay.addAll(selectedSoldier.getWaypointsPath());
        fullWay.addAll(selectedSoldier.getRestWay());
        pathFinder.getLimitedPathFromExisted(fullWay, selectedSoldier.getStepsLeft());
        //todo если шагов мало и нет пути до окопов - не двигаться
        pathFinder.getRestWay();
        selectedSoldier.setWaypointsPath(selectedSoldier.getWaypointsPath(), selectedSoldier.getRestWay(), pathFinder.getLimitedPathLength());
    }

    public static AISoldier getSelectedSoldier(){
        return selectedSoldier;
    }

    public static AISoldier getAISoldier(int aiSoldierId){
        return aiSoldiersMap.get(aiSoldierId);
    }

    //Пропускаем ход для текущего бота - когда нет возможных действий
    public static void skipSoldierTurn(){
        Gdx.app.error(TAG, "----------> skipSoldierTurn()");
        selectedSoldier.skipTurn();
    }

    /**
     * Walks ids in creation order and selects the first soldier that has not started an action and
     * can still act. Example: ids 0, 10, 20 where 0 has acted and 10 is removed, so 20 is
     * selected. If no soldier qualifies the AI turn ends, but with an empty map nothing happens
     * and the turn stays in process.
     */
    public static void selectNextSoldier(){
        Gdx.app.log(TAG, "----------> selectNextSoldier()");
        boolean allSoldiersEndAction = true;
        //Выбираем следующего солдата для хода
        for (Integer aiSoldierId: aiSoldiersIds)
        {
            AISoldier tempSoldier = aiSoldiersMap.get(aiSoldierId);
            if (tempSoldier == null)
                continue;
            Gdx.app.log(TAG, "--------> tempSoldier.name = " + tempSoldier.getName() + " | getActionStarted = " + tempSoldier.getActionStarted() + " | getCanMakeAction = " + tempSoldier.getCanMakeAction());
            if (!tempSoldier.getActionStarted() && tempSoldier.getCanMakeAction())
            {
                selectSoldier(tempSoldier);
                allSoldiersEndAction = false;
                Gdx.app.log(TAG, "----------> allSoldiersEndAction = false #1");
                break;
            }
        }

        Gdx.app.log(TAG, "----------> allSoldiersEndAction = " + allSoldiersEndAction + " | aiSoldiersMap.size() = " + aiSoldiersMap.size());
        if (allSoldiersEndAction && !aiSoldiersMap.isEmpty()){
            endAITurn();
        }
    }

    /**
     * Re-enables actions and refreshes steps for every soldier, restores normal speed for visible
     * ones, then starts the selection chain.
     */
    public static void startAiTurn(){
        aiTurnInProcess = true;
        Gdx.app.log(TAG, "---------------- startAiTurn: -----------------");
        for (AISoldier tempSoldier: aiSoldiersMap.values())
        {
            tempSoldier.setCanMakeAction(true);
            tempSoldier.updateSteps(true);
            if (tempSoldier.getIsVisible()){
                tempSoldier.setNormalSpeed();
            }
        }
        selectNextSoldier();
    }

    public static void endAITurn(){
        int turnsCaptureCount;
        // The capture counter comes from the career screen or the multiplayer screen, depending on
        // the current play screen type.
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)){
            turnsCaptureCount = LevelScreen.getMapPointTarget().getTurnsCaptureCount();
        }
        else{
            turnsCaptureCount = LevelScreenMultiplayer.getMapPointTarget().getTurnsCaptureCount();
        }
        Gdx.app.log(TAG, "-------------> endAITurn() turnsToCapture = " + turnsCaptureCount);

        aiTurnInProcess = false;

        //Функции выполняются при начале хода игрока
        LevelScreen.updateMapPointsPos();
        if (!isDisposed){
            // The flag passed is whether the counter is below turnsToCapture - 1; with
            // turnsToCapture 3, a counter of 1 gives true and 2 gives false. Nothing starts once
            // the manager is disposed.
            LevelScreen.startPlayerTurn(turnsCaptureCount < MapPoint.turnsToCapture - 1);
        }
    }



    /**
     * Rebuilds the team: destroys the bodies of any previous soldiers, creates fresh map and id
     * list, and builds soldiersCount soldiers sharing the same step, wound and kill sounds.
     */
    public void playNewGame()
    {
        if (aiSoldiersMap != null){
            if (aiSoldiersMap.size() > 0){
                for(AISoldier soldier : aiSoldiersMap.values()){
                    soldier.destroyBody();
                }
            }
            aiSoldiersMap.clear();
        }

        aiSoldiersMap = new HashMap<>();
        aiSoldiersIds = new ArrayList<>();

        ArrayList<Sound> steps = new ArrayList<>();
        steps.add(SoundHelper.getInstance().getSound("step1"));
        steps.add(SoundHelper.getInstance().getSound("step2"));
        steps.add(SoundHelper.getInstance().getSound("step3"));
        steps.add(SoundHelper.getInstance().getSound("step4"));
        Sound wound = SoundHelper.getInstance().getSound("wound");
        Sound kill = SoundHelper.getInstance().getSound("kill");

        //Позиция X для размещения следующего солдата
        float tempPosX = 1f;
        // The initial value is overwritten in every loop pass.
        String specialtyName = "RECRUIT";

        for (int i = 0; i < soldiersCount; i++)
        {
            int soldierLevel = 1;
            int maxLevel = LevelScreen.getMaxSoldierLevel();
            if (maxLevel > 1){
                // nextInt(maxLevel - 1) gives 0 to maxLevel - 2, so the level is 1 to maxLevel -
                // 1; with maxLevel 4 the level is 1, 2 or 3. With maxLevel 1 or lower the level
                // stays 1.
                soldierLevel = 1 + random.nextInt(maxLevel - 1);
            }
            // Levels below 3 are recruits; higher levels are machine gunners or riflemen with even
            // odds.
            if (soldierLevel < 3){
                specialtyName = "RECRUIT";
            }
            else{
                specialtyName = Math.random() < 0.5 ? "MGUNNER" : "RIFLEMAN";
            }

            // Ids are i*10, so they go 0, 10, 20; soldiers start in a row at y 5 from x 1.
            AISoldier aiSoldier = new AISoldier(i*10, // ID
                    tempPosX, // positionX
                    5f, // positionY
                    "AI " + String.valueOf(i), // name
                    soldier_team,
                    specialtyName,
                    false,
                    stage);

            aiSoldier.setSound(steps, wound, kill);

            System.out.println("------> AI_soldier # " + i + " level = " + soldierLevel + " | soldierType = " + specialtyName + " | name = " + aiSoldier.getName());

            aiSoldier.setGameLevel(soldierLevel);

            aiSoldier.setConstantSteps(GameConstants.getSoldierLevelSteps(soldierLevel));
            aiSoldier.setAccuracy(GameConstants.getSoldierLevelAccuracy(aiSoldier.getGameLevel()));
            // A new data provider is created for each soldier to load its specialty model.
            DataProviderSQLite dataProvider = new DataProviderSQLite();
            aiSoldier.setSpecialtyModel(dataProvider.selectSpecialty(specialtyName));

            aiSoldiersMap.put(aiSoldier.getId(), aiSoldier);
            aiSoldiersIds.add(aiSoldier.getId());

            // The next soldier's x moves right by this soldier's raycast width plus 0.5, so
            // neighbours do not overlap.
            tempPosX += aiSoldier.getRaycastWidth() + 0.5f;
        }
        // Images are built on the next draw rather than here.
        isUpdateSoldiersList = true;
        aiTurnInProcess = false;
    }


    /**
     * Returns a random point in a box centred on the origin, using the two world sizes computed
     * below after a pixel round trip.
     */
    public static Vector2 getRandomPoint(){

        Vector2 randomPosition = new Vector2();
        //Определим ширину и высоту игрового мира в пикселях

        float gameWorldWidth = GameConstants.convertMetersToPixels(GameField.getGameWorldWidth());
        float gameWorldHeight = GameConstants.convertMetersToPixels(GameField.getGameWorldWidth());

        //Перевод пикселей в метры для размера мира
        float right = GameConstants.convertPixelsToMeters(gameWorldWidth) * -1;
        float left = GameConstants.convertPixelsToMeters(gameWorldWidth);
        float top = GameConstants.convertPixelsToMeters(gameWorldHeight) * -1;
        float bottom = GameConstants.convertPixelsToMeters(gameWorldHeight);

        Random rand = new Random();
        // With a size value s, nextFloat() in [0, 1) gives x in [-s, s) for the first coordinate
        // and y in (-s, s] for the second, because the second range is built from top down to
        // bottom.
        randomPosition.set(rand.nextFloat() * (left - right) + right,
                           rand.nextFloat() * (top - bottom) + bottom);
        return randomPosition;

    }

    /**
     * Uses the selected soldier's nearest visible enemy; if it has none, it takes one from the
     * other soldiers, and because the loop does not break, the last match in map iteration order
     * wins.
     */
    private static void goToAimPoint(){
        Vector2 aimPoint = selectedSoldier.getNearestVisibleEnemyPos();
        int aimId = selectedSoldier.getNearestVisibleEnemyId();
        if (aimPoint == null){
            Gdx.app.log(TAG, "----------> goToAimPoint() aimPoint is null! finding another...");
            for (AISoldier aiSoldier : aiSoldiersMap.values()){
                if (aiSoldier.getNearestVisibleEnemyPos() != null){
                    aimPoint = aiSoldier.getNearestVisibleEnemyPos();
                    aimId = aiSoldier.getNearestVisibleEnemyId();
                }
            }
        }
        Gdx.app.log(TAG, "----------> goToAimPoint() aimPoint = " + aimPoint);
        // Stored even when no enemy was found, in which case the turn is skipped below.
        selectedSoldier.setNearestEnemy(aimId, aimPoint);
        if (aimPoint != null){
            selectedSoldier.setAiState(AISoldierState.GO_TO_AIM_POINT);
        }
        else{
            skipSoldierTurn();
        }
    }

    /**
     * Asks the decision maker for an action from health, enemy distance, steps, aim and specialty,
     * then schedules the action with a delay; shot decisions lengthen the delay so successive
     * actions are spaced out.
     */
    public static void makeDecision(){
        if (prevDecision != null && (prevDecision.equals("shoot") || prevDecision.equals("threeShoots"))){
            decisionTimerSchedule = 1f;
        }
        String decision = condManager.makeDecision(selectedSoldier.getHealth(), selectedSoldier.getNearestEnemyDistance(),
                selectedSoldier.getStepsLeft(), selectedSoldier.getCanAimToEnemy(),
                selectedSoldier.getSpecialtyModel());
        Gdx.app.log(TAG, "----------> makeDecision() ai name = " + selectedSoldier.getName() + " | decision: " + decision + " | decisionTimerSchedule = " + decisionTimerSchedule + " | prevDecision = " + prevDecision);
        prevDecision = decision;
        // libGDX Timer runs the task on the render thread after the delay, so the action does not
        // run on the path thread that called makeDecision.
        new Timer().scheduleTask(new Timer.Task() {

            @Override
            public void run() {
                //Выполняем действие с отсрочкой
                if (decision != null){
                    // A shot aims the body at the nearest visible enemy, sets the shoot state
                    // matching single or triple fire, and falls back to goToAimPoint when no enemy
                    // is visible.
                    if (decision.equals("shoot") || decision.equals("threeShoots")){
                        Gdx.app.log(TAG, "shoot: canAimToSoldier = " + selectedSoldier.canAimToSoldier(selectedSoldier.getNearestVisibleEnemyPos()));

                        Vector2 startPos = selectedSoldier.getPosition();
                        Vector2 aimPoint = selectedSoldier.getNearestVisibleEnemyPos();
                        if (aimPoint != null){
                            float angle = selectedSoldier.getShootRotationAngle(startPos, aimPoint);
                            selectedSoldier.setTargetPoint(aimPoint);
                            ArrayList<Vector2> singlePoint = new ArrayList<>();
                            singlePoint.add(aimPoint);
                            DebugVisualizer.addPointsCombined(singlePoint);
                            selectedSoldier.setBodyAngle(angle);
                            selectedSoldier.setAiState(AISoldierState.SHOOT);
                            if (decision.equals("shoot")){
                                selectedSoldier.setState(SoldierState.SHOOT);
                            }
                            else{
                                selectedSoldier.setState(SoldierState.SHOOT_THREE);
                            }
                        }
                        else{
                            goToAimPoint();
                        }
                    }
                    else if (decision.equals("goToAimPoint")){
                        goToAimPoint();
                    }
                    else if (decision.equals("findCover")){
                        // Cover: on a step-limited path the soldier walks there, with no path the
                        // turn is skipped, and with no cover point the soldier switches to running
                        // away.
                        Vector2 coverPoint = selectedSoldier.findCover();
                        if (coverPoint != null){
                            ArrayList<Vector2> pathList = null;
                            ArrayList<Vector2> restWay = null;
                            try {
                                pathList = pathFinder.findShortestWay(selectedSoldier.getPosition(), coverPoint, selectedSoldier.getStepsLeftForWalk());
                            }
                            catch (Exception ex){
                                Gdx.app.error(TAG, "---------> makeDecision exception = " + ex.getMessage());
                            }

                            if (pathList != null && !pathList.isEmpty()){
                                restWay = pathFinder.getRestWay();

                                selectedSoldier.setWaypointsPath(pathList, restWay, pathFinder.getLimitedPathLength());
                                selectedSoldier.setState(SoldierState.GO_TO_TARGET);
                                // Old debug paths are cleared before the new ones are added.
                                PlayerActionMenu.clearArrays();

                                //Трудно, наверное, дебажить интеллект без отображения пути
                                if (GameConstants.DEBUG_MODE){
                                    PlayerActionMenu.addLimitedPath(pathList);
                                    PlayerActionMenu.addRestPath(restWay);
                                }
                            }
                            else{
                                //К убежищу нет пути - пропускаем ход
                                skipSoldierTurn();
                            }
                        }
                        else{
                            selectedSoldier.setAiState(AISoldierState.RUN_AWAY);
                        }
                    }
                    else if (decision.equals("runAway")){
                        selectedSoldier.setAiState(AISoldierState.RUN_AWAY);
                    }
                    else if (decision.equals("keepGoingToTarget")){
                        updatePathToTarget();
                    }
                }
                else{
                    Gdx.app.error(TAG, "=============> decision is null !");
                    goToAimPoint();
                }
                // A decision string matched by no branch does nothing apart from this reset.
                decisionTimerSchedule = 0f;
            }
        }, decisionTimerSchedule);
        if (decision != null && (decision.equals("shoot") || decision.equals("threeShoots"))){
            decisionTimerSchedule = 2f;
        }
    }

    /**
     * Recomputes the path and starts walking only if calculatePath succeeded; the debug lines are
     * copied from the soldier's stored lists, so after a failure they show the path it still
     * holds.
     */
    public static void updatePathToTarget(){
        if (calculatePath()){
            selectedSoldier.setState(SoldierState.GO_TO_TARGET);
        }
        if (GameConstants.DEBUG_MODE){
            ArrayList<Vector2> limitedPathList = new ArrayList<>(selectedSoldier.getWaypointsPath());
            ArrayList<Vector2> restWayList = new ArrayList<>(selectedSoldier.getRestWay());
            PlayerActionMenu.addLimitedPath(limitedPathList);
            PlayerActionMenu.addRestPath(restWayList);
        }
    }

    /**
     * Only queues the removal; the map marker is removed at once, but the soldier stays in the map
     * until the next draw. A second call before that draw queues the id again, and draw skips it
     * because the map entry is already gone.
     */
    public static void clearSoldierAfterDeath(int soldierId)
    {
        AISoldier deadAISoldier = aiSoldiersMap.get(soldierId);

        if (deadAISoldier != null)
        {
            isRemoveSoldier = true;
            soldierIdsToRemove.add(soldierId);
            LevelScreen.removeMapPointEnemy(deadAISoldier.getId());
        }
    }

    /**
     * Acts only on a change from hidden to visible: centres the camera if it is not moving, shows
     * the soldier at normal speed, and posts the map marker to the render thread. Requests to hide
     * a soldier change nothing.
     */
    public static void setSoldierVisible(int aiSoldierId, boolean isVisible){
        Gdx.app.log(TAG, "---------> setSoldierVisible: " + aiSoldierId);
        AISoldier aiSoldier = aiSoldiersMap.get(aiSoldierId);
        if (aiSoldier != null){
            if (isVisible){
                if (!aiSoldier.getIsVisible()){
                    if (!LevelScreen.getCam().getIsCamMoving()){
                        LevelScreen.getCam().setPosition(aiSoldier.getPosition().x, aiSoldier.getPosition().y);
                    }
                }
            }
            if (isVisible && !aiSoldier.getIsVisible()){
                aiSoldier.setIsVisible(isVisible);
                aiSoldier.setNormalSpeed();
                Gdx.app.postRunnable(() -> LevelScreen.addMapPointEnemy(aiSoldier.getPosition(), aiSoldier.getName(), aiSoldier.getId()));
            }
        }
    }

    public static void setAllSoldiersVisible(boolean isVisible){
        for (Soldier soldier: aiSoldiersMap.values()){
            soldier.setIsVisible(isVisible);
        }
    }

    public static boolean getTurnInProcess(){
        return aiTurnInProcess;
    }

    public static void updateSoldiersHealthPos(){
        for (Soldier AISoldier: aiSoldiersMap.values()){
            AISoldier.updateHealthPosition();
        }
    }

    /**
     * Soldiers in the DEATH state are left out, so callers get only living positions keyed by id.
     */
    public static HashMap<Integer, Vector2> getAllSoldiersPositions()
    {
        HashMap<Integer, Vector2> allSoldiersPositionsAi = new HashMap<>();
        for (Soldier ai_soldier: aiSoldiersMap.values()){
            if (!ai_soldier.getCurrentState().equals(SoldierState.DEATH)){
                allSoldiersPositionsAi.put(ai_soldier.getId(), ai_soldier.getPosition());
            }
        }
        return allSoldiersPositionsAi;
    }

    public static ArrayList<AISoldier> getSoldiersList(){
        // A new list, so later removals from the map do not affect a caller iterating it.
        return new ArrayList<>(aiSoldiersMap.values());
    }

    public static int getSoldiersCount(){
        return aiSoldiersMap.size();
    }


    public void updateGameSpeed()
    {
        for (Soldier ai_soldier : aiSoldiersMap.values()) {
            ai_soldier.updateGameSpeed();
        }
    }

    public static AISoldier getSoldierById(int id){
        return aiSoldiersMap.get(id);
    }


    /**
     * For each spawn object stores its centre, angle and a route, then assigns them to soldiers in
     * map iteration order, not id order. There must be at least as many spawn objects as soldiers,
     * or get(counter) throws.
     */
    public void setSoldiersPositions(ArrayList<GameObject> soldiersPositions, ArrayList<GameObject> targets)
    {
        if (soldiersPositions != null && aiSoldiersMap != null && aiSoldiersMap.size() > 0){

            soldiersAvailablePos.clear();
            aiSoldiersAngle.clear();
            aiSoldiersRoutePoints.clear();
            int counter = 0;
            int targetCounter = 0;
            for (GameObject soldiersPosition : soldiersPositions) {
                Vector2 soldierPos = new Vector2(soldiersPosition.getXCenter(), soldiersPosition.getYCenter());
                soldiersAvailablePos.add(soldierPos);
                aiSoldiersAngle.add(soldiersPosition.getAngle());
                //Сделаем путь для каждого солдата
                ArrayList<Vector2> routePath = new ArrayList<>();
                Vector2 wayPoint;
                // Spawn i takes target i while targets last, then the last target, or the mission
                // target when there are none. Example: 3 spawns and 2 targets give target 0,
                // target 1, target 1.
                if (targets.size() > targetCounter) {
                    wayPoint = new Vector2(targets.get(targetCounter).getXCenter(), targets.get(targetCounter).getYCenter());
                    targetCounter += 1;
                }
                else{
                    // Цель, либо миссии, либо последняя заданная
                    if (targets.isEmpty()){
                        wayPoint = missionTarget;
                    }
                    else{
                        wayPoint = new Vector2(targets.get(targets.size() - 1).getXCenter(), targets.get(targets.size() - 1).getYCenter());
                    }
                }
                //Получаем PathList
                ArrayList<Vector2> pathList = null;
                try {
                    // Route search is capped at 200; a failed or empty search leaves the route as
                    // just the mission target.
                    pathList = pathFinder.findShortestWay(new Vector2(soldiersPosition.getXCenter(), soldiersPosition.getYCenter()), wayPoint, 200f);
                }
                catch (Exception ex){
                    Gdx.app.error(TAG, "----------> setSoldiersPositions exception = "  + ex.getMessage());
                }

                if (pathList != null && !pathList.isEmpty()){
                    routePath.addAll(pathList);
                }
                else{
                    //Если путь не найден - солдат будет бежать к цели миссии
                    routePath.add(missionTarget);
                }
                aiSoldiersRoutePoints.add(routePath);
            }

            for (AISoldier ai_soldier : aiSoldiersMap.values()) {
                ai_soldier.setPositionInWorld(soldiersAvailablePos.get(counter));
                ai_soldier.setBodyAngle(aiSoldiersAngle.get(counter));
                ai_soldier.setRoutePoints(aiSoldiersRoutePoints.get(counter));
                counter += 1;
            }
        }
    }

    /**
     * Every AI soldier whose name differs from enemyName, ignoring case, records the enemy and,
     * when a path of at most 200 is found, has its route replaced by that path toward the enemy.
     */
    public static void setEnemySoldierVisible(String enemyName, Vector2 enemyPos, int enemyId){
        //Установим солдатам путь к видимому врагу
        Gdx.app.log(TAG, "---------> setEnemySoldierVisible()");
        for (AISoldier aiSoldier : aiSoldiersMap.values()){
            if (!aiSoldier.getName().equalsIgnoreCase(enemyName)){
                Gdx.app.log(TAG, "--------> setNearestEnemy call");
                aiSoldier.setNearestEnemy(enemyId, enemyPos);
                ArrayList<Vector2> pathList = null;
                try{
                    pathList = pathFinder.findShortestWay(aiSoldier.getPosition(), enemyPos, 200f);
                }
                catch (Exception ex){
                    Gdx.app.error(TAG, "---------> setEnemySoldierVisible exception = " + ex.getMessage());
                }
                if (pathList != null && !pathList.isEmpty()){
                    aiSoldier.setRoutePoints(new ArrayList<>(pathList));
                }
            }
        }
        ArrayList<Vector2> enemyList = new ArrayList<>();
        enemyList.add(enemyPos);
    }


    public void updateVisibleEnemies()
    {
        for (AISoldier aiSoldier : aiSoldiersMap.values()){
            Gdx.app.log(TAG, "---------> setNearestEnemy call #2");
            // The nearest enemy is reset to id -1 and no position before visibility is checked
            // again, so stale enemies do not carry over.
            aiSoldier.setNearestEnemy(-1, null);
            aiSoldier.checkEnemiesVisibility();
        }
        //Если сбросить видимых врагов то разумно сразу сбросить линии видимости
        DebugVisualizer.clearArrays();
    }

    public static Vector2 getVisibleEnemyFromTeam(){
        //Возвращаем первого видимого солдатам врага
        Vector2 visibleEnemy = null;
        // First here means first in map iteration order; null is returned when no soldier sees an
        // enemy.
        for (AISoldier aiSoldier: aiSoldiersMap.values()){
            Vector2 enemyFromAi = aiSoldier.getNearestVisibleEnemyPos();
            if (enemyFromAi != null){
                visibleEnemy = enemyFromAi;
                break;
            }
        }
        return visibleEnemy;
    }

    /**
     * Sets the delay for the next makeDecision, which still raises it to 1 if the previous
     * decision was a shot.
     */
    public static void setDecisionTimerSchedule(float value){
        decisionTimerSchedule = value;
    }
}
