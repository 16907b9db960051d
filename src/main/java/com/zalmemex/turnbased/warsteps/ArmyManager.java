/*
 * Keeps one team's soldiers for a battle and drives them through each turn: building them, drawing
 * them and their bullets every frame, handling selection and path limits, and starting and ending
 * turns. Career games build soldiers from the SQLite data provider through playNewGame, while
 * multiplayer games build them with fixed stats from supplied models through
 * playNewMultiplayerGame. One of these must run before draw, initBatches or dispose, because they
 * create soldiersMap and the static bullets list. In multiplayer, TurnPackage objects are recorded
 * during a turn, serialized to JSON and replayed one at a time by showNextAction and
 * showSoldierAction. The path finder, live bullets, pending bullet, data provider and weapon-sound
 * timer are static, so every ArmyManager instance shares them.
 */
package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ArmyHorizontalList;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.TopHUD;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelAchive;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierPosition;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SpecialtyModel;
import com.zalmemex.turnbased.warsteps.GameObjects.Bullet;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.Multiplayer.TurnPackage;
import com.zalmemex.turnbased.warsteps.PathFinding.PathFinder;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.Soldiers.SoldierState;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.SoldierTeam;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import static com.zalmemex.turnbased.warsteps.Soldiers.SoldierState.GO_TO_TARGET;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType.CAREER;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SoldierTeam.PLAYER;

/**
 * Its draw takes only a Batch, so it is an overload and not Actor's draw(Batch, float); a Stage
 * that draws this actor through the Actor method would not reach it.
 */
public class ArmyManager extends Actor {

    private final static String TAG = ArmyManager.class.toString();
    /**
     * Static, so shared by every instance; dispose sets it back to null.
     */
    static int[] randomLevels = null;
    /**
     * Replaced by each constructor call; playHitSound uses it to pick an impact sound.
     */
    static RandomXS128 random;
    /**
     * Static counter that playNewMultiplayerGame resets to 0 and then raises by one for each
     * soldier it builds.
     */
    private static int soldierId = 0;
    /**
     * Live bullets for all instances. playNewGame and playNewMultiplayerGame replace the list, so
     * draw, clearBulletsList and getBulletListSize need one of those calls to have run first.
     */
    static ArrayList<Bullet> bullets;
    /**
     * A bullet made by createBullet that has not yet joined bullets. draw shows it once and then
     * appends it at the end of the frame, so only one can wait at a time.
     */
    static Bullet bullet = null;
    static PathFinder pathFinder;
    /**
     * -1 means no multi-shot sound sequence is running. Any other value is the number of seconds
     * since the last shot of the sequence, and draw advances it.
     */
    static float shootStateTime = -1f;
    /**
     * Number of shots already played in the current sequence. timesToShoot is the total the
     * sequence needs.
     */
    static int shootCount = 0;
    static int timesToShoot;
    /**
     * Weapon of the running sequence, kept so that the follow-up shots draw triggers use the same
     * sound as the first shot.
     */
    static boolean isAkSound;
    /**
     * Seven impact sounds, loaded once by the first constructor and nulled by dispose.
     */
    static ArrayList<Sound> hitSounds;
    /**
     * Set by selectSoldier once any soldier has been selected.
     */
    boolean isSoldierSelected = false;
    /**
     * Static, so each new ArmyManager replaces the provider that every instance uses.
     */
    static DataProviderSQLite dataProvider;
    Soldier selectedSoldier = null;
    GameConstants.SoldierTeam soldier_team = PLAYER;
    Stage stage;
    Sound startTurnSound;
    /**
     * Soldiers keyed by soldier id. Dead soldiers leave it through the deferred removal in draw
     * and come back through reviveSoldier.
     */
    Map<Integer, Soldier> soldiersMap;
    /**
     * When true, the next draw refreshes the steps and images of every soldier and then clears the
     * flag.
     */
    boolean isUpdateSoldiersList = false;
    /**
     * Parallel to soldiersAngle: spawn position i goes with angle i. Both are filled by
     * setSoldiersPositions.
     */
    ArrayList<Vector2> soldiersAvailablePos = new ArrayList<>();
    ArrayList<Float> soldiersAngle = new ArrayList<>();
    /**
     * Deferred removal queue. clearSoldierAfterDeath fills it and draw empties it after the
     * soldier loop.
     */
    boolean isRemoveSoldier = false;
    ArrayList<Integer> soldierIdsToRemove = new ArrayList<>();
    PlayScreenType screenType;
    int numberSoldiers;
    /**
     * Stops startPlayerTurn from restarting a turn that is already running. endPlayerTurn and
     * playNewGame clear it.
     */
    boolean playerTurnInProcess;
    PlayerActionMenu playerActionMenu;
    LevelAchive levelAchive;
    /**
     * Counts replayed actions. showTurnActions resets it, and it is read only for logging.
     */
    int soldierActionIndex = 0;
    /**
     * Soldier whose replayed action is running. showNextAction waits while its action is still
     * started.
     */
    Soldier soldierMakingTurn;
    /**
     * FIFO queue: addTurnPackage appends to the end and showNextAction takes index 0.
     */
    ArrayList<TurnPackage> soldiersTurnPackages;
    /**
     * Maps a soldier name to every damage value recorded for that soldier by either addMadenDamage
     * overload.
     */
    HashMap<String, ArrayList<Float>> soldiersMadenDamage;
    int noactiveBullets = 0;
    /**
     * Holds soldier ids, not names, of the soldiers alive at the last saveLastPositions call. It
     * is null until that first call.
     */
    ArrayList<Integer> aliveSoldiersNames = null;
    /**
     * -1 means no bullet has to leave bullets at the end of this draw.
     */
    int removeBulletIndex = -1;
    /**
     * Stops the camera pan on the first turn of a new game. startPlayerTurn clears it once that
     * turn has started.
     */
    boolean isFirstTurnNewGame = true;
    /**
     * Seconds between the single shots of a multi-shot sound sequence.
     */
    float shootSoundInterval = 0.2f;
    /**
     * Ids marked by addVisibleSoldier. hideAllSoldiers leaves these soldiers shown.
     */
    ArrayList<Integer> visibleSoldiersIdsList;
    /**
     * Static and loaded only when null, so all instances share them until dispose drops them.
     */
    static Sound AKSingleSound, M4SingleSound, AKTripleSound, M4TripleSound;

    // -----------------------------------------------------------------------------------------------------

    public ArmyManager(PlayScreenType screenType, SoldierTeam soldier_team, int numberSoldiers,
                       Stage stage) {
        this.screenType = screenType;
        this.soldier_team = soldier_team;
        this.numberSoldiers = numberSoldiers;
        this.stage = stage;
        // pathFinder, dataProvider and random are static, so building a new ArmyManager replaces
        // the objects that every other instance uses as well.
        pathFinder = new PathFinder();
        dataProvider = new DataProviderSQLite();

        startTurnSound = SoundHelper.getInstance().getSound("start_turn");
        random = new RandomXS128();
        playerActionMenu = new PlayerActionMenu();
        levelAchive = LevelAchive.getInstance();

        // Each weapon sound is fetched only when missing, so a second ArmyManager reuses the
        // sounds of the first until dispose nulls them and the next constructor loads them again.
        if (AKSingleSound == null) {
            AKSingleSound = SoundHelper.getInstance().getSound("AK_single");
        }
        if (M4SingleSound == null) {
            M4SingleSound = SoundHelper.getInstance().getSound("M4_single");
        }
        if (AKTripleSound == null) {
            AKTripleSound = SoundHelper.getInstance().getSound("AK_triple");
        }
        if (M4TripleSound == null) {
            M4TripleSound = SoundHelper.getInstance().getSound("M4_triple");
        }
        // Holds four hit sounds followed by three ricochet sounds; playHitSound draws an index
        // from 0 to 6.
        if (hitSounds == null) {
            hitSounds = new ArrayList<>();
            hitSounds.add(SoundHelper.getInstance().getSound("hit1"));
            hitSounds.add(SoundHelper.getInstance().getSound("hit2"));
            hitSounds.add(SoundHelper.getInstance().getSound("hit3"));
            hitSounds.add(SoundHelper.getInstance().getSound("hit4"));
            hitSounds.add(SoundHelper.getInstance().getSound("ricoshet1"));
            hitSounds.add(SoundHelper.getInstance().getSound("ricoshet2"));
            hitSounds.add(SoundHelper.getInstance().getSound("ricoshet3"));
        }

        // soldiersMap and bullets are not created here but by playNewGame or
        // playNewMultiplayerGame.
        soldiersTurnPackages = new ArrayList<>();
        soldiersMadenDamage = new HashMap<>();
        visibleSoldiersIdsList = new ArrayList<>();
    }

    // -----------------------------------------------------------------------------------------------------

    public void initBatches() {
        // Requires soldiersMap, so a game must have been set up first.
        playerActionMenu.initBatches();

        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.setRepeatedImage();
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void draw(Batch batch) {
        // Plays the follow-up shots of a sequence. For shootType 4, playShootSound plays shot 1
        // and sets the timer to 0. Each time the timer reaches 0.2 s this block plays the next
        // shot, and after shot 4 shootSound sets it back to -1.
        if (shootStateTime != -1) {
            shootStateTime += Gdx.graphics.getDeltaTime();
            if (shootStateTime >= shootSoundInterval) {
                // The timer is reset before shootSound runs, because shootSound sets it to -1 when
                // it plays the last shot and that value must not be overwritten.
                shootStateTime = 0f;
                if (shootCount < timesToShoot) shootSound(isAkSound);
            }
        }
        // Applies the refresh that playNewGame requested, here on the drawing thread.
        if (isUpdateSoldiersList) updateSoldiersList();

        // Each soldier is drawn before it acts, so the frame shows its state from the previous
        // update.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.draw(batch);
            mSoldier.act(Gdx.graphics.getDeltaTime());
        }

        // An inactive bullet has its body deleted and its index recorded. The loop overwrites the
        // index each time, so only the highest inactive index is removed, at most one bullet per
        // frame.
        for (int i = 0; i < bullets.size(); i++) {
            Bullet mBullet = bullets.get(i);
            if (mBullet.getIsActive()) {
                mBullet.draw(batch);
                mBullet.act(Gdx.graphics.getDeltaTime());
            } else {
                mBullet.deleteBody();
                removeBulletIndex = i;
            }
        }
        // The pending bullet is not in bullets yet, so it is drawn and advanced on its own this
        // frame.
        if (bullet != null && bullet.getIsActive()) {
            bullet.draw(batch);
            bullet.act(Gdx.graphics.getDeltaTime());
        }
        // Removal runs after the soldier loop, so soldiersMap does not change while it is being
        // iterated. Each removed soldier goes to its screen's dead list, career or multiplayer
        // according to GameField.screenType, and reviveSoldier takes soldiers from there.
        if (isRemoveSoldier) {
            for (int soldierIdToRemove : soldierIdsToRemove) {
                // Ids queued twice, or already gone from the map, are skipped by this null check.
                if (soldiersMap.get(soldierIdToRemove) != null) {
                    Soldier deadSoldier = soldiersMap.get(soldierIdToRemove);
                    deadSoldier.destroyBody();
                    soldiersMap.remove(soldierIdToRemove);
                    if (GameField.screenType.equals(CAREER)) {
                        LevelScreen.addSoldierToDeadList(deadSoldier);
                    } else {
                        LevelScreenMultiplayer.addSoldierToDeadList(deadSoldier);
                    }
                }
            }
            soldierIdsToRemove.clear();
            isRemoveSoldier = false;
        }
        // Appending at the end shifts no lower index, so removeBulletIndex, taken in the earlier
        // loop, still points to the bullet it recorded.
        if (bullet != null) {
            bullets.add(bullet);
            bullet = null;
        }
        // During a multiplayer replay, removing the last bullet moves the replay on to the next
        // recorded action.
        if (removeBulletIndex != -1) {
            bullets.remove(removeBulletIndex);
            if (LevelScreenMultiplayer.getIsShowingPlayerTurn() && bullets.isEmpty()) {
                LevelScreenMultiplayer.showNextActionForSoldier();
            }
            removeBulletIndex = -1;
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void drawTopLayer(Batch batch) {
        playerActionMenu.draw(batch);
    }

    // -----------------------------------------------------------------------------------------------------

    public void dispose() {

        // Destroys every soldier's body before the map is emptied, so none stays in the physics
        // world.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.destroyBody();
        }
        soldiersMap.clear();
        randomLevels = null;
        disposeSounds();
    }

    /**
     * Only nulls the static references and does not call Sound.dispose. The next constructor then
     * fetches the sounds again through SoundHelper.
     */
    private void disposeSounds() {
        AKSingleSound = null;
        AKTripleSound = null;
        M4SingleSound = null;
        M4TripleSound = null;
        hitSounds = null;
    }

    // -----------------------------------------------------------------------------------------------------

    private void updateSoldiersList() {
        // Refreshes the steps of every soldier and rebuilds its repeated image. draw calls this
        // when isUpdateSoldiersList is set.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.updateSteps(true);
            mSoldier.setRepeatedImage();
        }
        isUpdateSoldiersList = false;
    }

    // -----------------------------------------------------------------------------------------------------

    public void selectSoldier(Soldier mSoldier) {
        Gdx.app.log("WebSession: ", "---------> ArmyManager.selectSoldier: " + mSoldier.getName());
        // Any soldier can be selected in career and one-device games. In other modes, a soldier
        // can be selected only when LevelScreenMultiplayer reports it as belonging to the player
        // team.
        if (screenType.equals(CAREER) || screenType.equals(ONE_DEVICE_MULTIPLAYER) ||
                LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(mSoldier.getId())) {
            // The previous soldier's highlight and action menu are cleared before the selection
            // moves.
            if (selectedSoldier != null) {
                selectedSoldier.clearSelection();
                PlayerActionMenu.hide();
            }
            boolean updatePath = false;
            // The path is worked out again only when this soldier was not reported as selected and
            // already has a destination. This is checked before setSelection runs below.
            if (!mSoldier.isSelected() && mSoldier.finalPoint != null) updatePath = true;

            Gdx.app.log(TAG, "-----------> ArmyManager.selectedSoldier = " + mSoldier.getName());
            selectedSoldier = mSoldier;
            selectedSoldier.setSelection();
            TopHUD.setSoldierSelected(selectedSoldier);
            isSoldierSelected = true;

            if (updatePath) {
                // pathFinder.isUpdatePath looks at the stored waypoints and rest way and chooses
                // between a new search (updatePath) and cutting the stored route to the current
                // steps (getLimitPath).
                if (pathFinder.isUpdatePath(selectedSoldier.getWaypointsPath(), selectedSoldier.getRestWay())) {
                    updatePath();
                } else {
                    getLimitPath();
                }
            }
            Gdx.app.log(TAG, "-----------> selectedSoldier ###### = " + selectedSoldier);
            GraphicInterface.selectUnit(selectedSoldier.getId());

            Gdx.app.log("Check", "--------> showForSoldier() call #1");
            // The action menu opens only for a living soldier.
            if (!selectedSoldier.getIsDead()) PlayerActionMenu.showForSoldier(selectedSoldier);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void selectSoldier(int soldierId) {
        // An id that is not in soldiersMap is ignored.
        if (soldiersMap.get(soldierId) != null)
            selectSoldier(soldiersMap.get(soldierId));
    }

    // -----------------------------------------------------------------------------------------------------

    public void updatePath() {
        Gdx.app.log(TAG, "--------> updatePath()");

        try {
            // Searches from the soldier's position to finalPoint within its remaining walking
            // steps. getRestWay and getLimitedPathLength then read what this search left in
            // pathFinder, so these three calls must stay in this order with no other search
            // between them.
            ArrayList<Vector2> pathLimited = pathFinder.findShortestWay(selectedSoldier.getPosition(),
                    selectedSoldier.finalPoint, selectedSoldier.getStepsLeftForWalk());
            ArrayList<Vector2> restWay = pathFinder.getRestWay();
            selectedSoldier.setWaypointsPath(pathLimited, restWay, pathFinder.getLimitedPathLength());
        } catch (Exception ex) {
            Gdx.app.error(TAG, "-------> updatePath exception = " + ex.getMessage());
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void getLimitPath() {
        if (selectedSoldier != null) {
            // Rebuilds the full route as the waypoints followed by the rest way, then cuts it to
            // the steps left without a new search. As in updatePath, getRestWay must be read right
            // after the cut.
            ArrayList<Vector2> fullPath = new ArrayList<>();
            fullPath.addAll(selectedSoldier.getWaypointsPath());
            fullPath.addAll(selectedSoldier.getRestWay());
            ArrayList<Vector2> pathLimited = pathFinder.getLimitedPathFromExisted(fullPath, selectedSoldier.getStepsLeftForWalk());
            ArrayList<Vector2> restWay = pathFinder.getRestWay();

            selectedSoldier.setWaypointsPath(pathLimited, restWay, pathFinder.getLimitedPathLength());
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void moveSoldier(int direction) {
        if (selectedSoldier != null) {
            // Direction codes: 0 moves up, 1 moves down, 2 rotates left, 3 rotates right, -2 stops
            // rotating and -1 stops moving. Any other value does nothing, and so does a call with
            // no soldier selected.
            switch (direction) {
                case 0:
                    selectedSoldier.moveUp();
                    break;
                case 1:
                    selectedSoldier.moveDown();
                    break;
                case 2:
                    selectedSoldier.rotateLeft();
                    break;
                case 3:
                    selectedSoldier.rotateRight();
                    break;
                case -2:
                    selectedSoldier.stopRotate();
                    break;
                case -1:
                    selectedSoldier.stopMove();
                    break;
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public Vector2 getSelectedSoldierPos() {
        if (selectedSoldier != null)
            return selectedSoldier.getPosition();

        // Returns a new zero vector when no soldier is selected, so callers get a usable value.
        return new Vector2(0f, 0f);
    }

    // -----------------------------------------------------------------------------------------------------

    public float getSelectedSoldierRadius() {
        if (selectedSoldier != null)
            return selectedSoldier.getSoldierRadius();

        return 0f;
    }

    // -----------------------------------------------------------------------------------------------------

    public Vector2 getSelectedSoldierDirection() {
        if (selectedSoldier != null)
            return selectedSoldier.getDirection();

        // Unlike the position getter, this returns null when nothing is selected.
        return  null;
    }

    // -----------------------------------------------------------------------------------------------------

    public Soldier getSelectedSoldier() {
        return selectedSoldier;
    }

    // -----------------------------------------------------------------------------------------------------

    public boolean getIsSoldierSelected() {
        return isSoldierSelected;
    }

    // -----------------------------------------------------------------------------------------------------

    public float getSelectedSoldierRaycastWidth() {
        // This getter and the next two dereference selectedSoldier directly, so they require a
        // selected soldier and throw NullPointerException without one.
        return selectedSoldier.getRaycastWidth();
    }

    // -----------------------------------------------------------------------------------------------------

    public Object getSelectedSoldierBodyObject() {
        return selectedSoldier.getBodyObject();
    }

    // -----------------------------------------------------------------------------------------------------

    public float getSelectedSoldierPointSquareWidth() {
        return selectedSoldier.getPointSquareWidth();
    }

    // -----------------------------------------------------------------------------------------------------

    public boolean getTurnInProcess() {
        return playerTurnInProcess;
    }

    // -----------------------------------------------------------------------------------------------------

    public SoldierTeam getSoldierTeam() {
        return soldier_team;
    }

    // -----------------------------------------------------------------------------------------------------

    public boolean selectNextSoldier() {
        // Iterates over a copy, so changes made to soldiersMap during the selectSoldier calls
        // cannot disturb the loop.
        HashMap<Integer, Soldier> soldersMap_copy = new HashMap<>(soldiersMap);
        Gdx.app.log("WebSession: ", "---------> selectNextSoldier() soldersMap_copy.size = " + soldersMap_copy.size());
        boolean allSoldiersEndAction = true;
        for (Soldier tempSoldier: soldersMap_copy.values()) {
            if (tempSoldier != null) {
                System.out.println("-----------------> tempSoldier name: " + tempSoldier.getName() +
                        " | tempSoldier.getCanMakeAction() = " + tempSoldier.getCanMakeAction() +
                        " | allSoldiersEndAction = " + allSoldiersEndAction);
                // The first soldier in the copy's HashMap order that can still act is selected.
                // After that, later soldiers only affect the flag.
                if (tempSoldier.getCanMakeAction() && allSoldiersEndAction) {
                    selectSoldier(tempSoldier);
                    allSoldiersEndAction = false;
                } else if (tempSoldier.getActionStarted()) {
                    allSoldiersEndAction = false;
                }
            }
        }
        // The turn ends only when no soldier can act, none is mid-action and the team is not
        // empty. An empty team leaves the turn running.
        if (allSoldiersEndAction && soldiersMap.size() > 0) {
            endPlayerTurn();
        }
        // Returns true when a soldier was selected or an action is still running.
        return !allSoldiersEndAction;
    }

    // -----------------------------------------------------------------------------------------------------

    public void prevSoldier() {
        ArrayList<Soldier> soldiersList = getSoldiersList();
        // The list is sorted by id. indexOf gives -1 when nothing is selected, so the index
        // becomes -2 and wraps to the last soldier. For ids [2,5,9] with 2 selected, the index
        // 0-1=-1 wraps to 2, which selects id 9. An empty team makes get throw.
        int selectedIndex = soldiersList.indexOf(selectedSoldier);
        int soldierIndex = selectedIndex - 1;

        if (soldierIndex < 0) {
            soldierIndex = soldiersMap.size() - 1;
        }
        selectSoldier(soldiersList.get(soldierIndex));
        // The camera pans only when the newly selected soldier is off screen. Career games use
        // LevelScreen's camera and other modes use LevelScreenMultiplayer's.
        if (!selectedSoldier.isInsideScope()) {
            if (GameField.screenType.equals(CAREER)) {
                LevelScreen.getCam().startMoveToPoint(getSelectedSoldierPos());
            } else {
                LevelScreenMultiplayer.getCam().startMoveToPoint(getSelectedSoldierPos());
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void nextSoldier() {
        ArrayList<Soldier> soldiersList = getSoldiersList();
        int selectedIndex = soldiersList.indexOf(selectedSoldier);
        // For ids [2,5,9] with 9 selected, the index 2+1=3 wraps to 0, which selects id 2. With
        // nothing selected, indexOf gives -1, so the first soldier is chosen.
        int soldierIndex = selectedIndex + 1;

        if (soldierIndex > soldiersMap.size() - 1) {
            soldierIndex = 0;
        }
        // This guard keeps an empty list from being indexed.
        if (soldierIndex < soldiersList.size()) {
            selectSoldier(soldiersList.get(soldierIndex));
        }
        if (!selectedSoldier.isInsideScope()) {
            if (GameField.screenType.equals(CAREER)) {
                LevelScreen.getCam().startMoveToPoint(getSelectedSoldierPos());
            } else {
                LevelScreenMultiplayer.getCam().startMoveToPoint(getSelectedSoldierPos());
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public void setIsFormingTurnPackages(boolean isTurnPack) {
        // Passes the flag to every soldier, which controls whether their actions are recorded as
        // turn packages.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.setIsFormingTurnPackage(isTurnPack);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void startPlayerTurn(boolean isSound) {
        Gdx.app.log("WebSession: ", "-----------> startPlayerTurn()");
        // When SKIP_PLAYER_TURN is set, the turn is ended at once and nothing else here runs.
        if (!GameConstants.SKIP_PLAYER_TURN) {
            // A repeated call while a turn runs does nothing, so it cannot reset the steps that
            // soldiers have already spent.
            if (!playerTurnInProcess) {
                // Packages from the previous turn are dropped so this turn records its own.
                if (soldiersTurnPackages != null) soldiersTurnPackages.clear();
                playerTurnInProcess = true;

                if (isSound && GameConstants.IS_SOUND_ON) startTurnSound.play();
                // Every soldier is allowed to act again and gets its steps refreshed.
                for (Soldier tempSoldier : soldiersMap.values()) {
                    tempSoldier.setCanMakeAction(true);
                    tempSoldier.updateSteps(true);
                    Gdx.app.log("WebSession: ", "-----------> tempSoldier.name = " + tempSoldier.getName() +
                            " | tempSoldier.getIsOnTargetPoint() = " + tempSoldier.getIsOnTargetPoint());
                }
                // Пересчет цикла захвата на карте.
                if (GameField.screenType.equals(CAREER)) {
                    if (LevelScreen.getMapPointTarget() != null && LevelScreen.getMapPointTarget().getIsCaptureStarted()) {
                        LevelScreen.getMapPointTarget().plusCaptureTurn();
                    }
                } else if (GameField.screenType.equals(ONE_DEVICE_MULTIPLAYER)) {
                    if (LevelScreenMultiplayer.getMapPointTarget() != null && LevelScreenMultiplayer.getMapPointTarget().getIsCaptureStarted()) {
                        LevelScreenMultiplayer.getMapPointTarget().plusCaptureTurn();
                    }
                }
                // Because every soldier was just allowed to act, this selects the first soldier in
                // map order. With an empty team nothing is selected and the turn stays open.
                selectNextSoldier();
                // The camera does not move on the first turn of a new game.
                if (selectedSoldier != null && !isFirstTurnNewGame) {
                    if (!selectedSoldier.isInsideScope()) {
                        if (GameField.screenType.equals(CAREER)) {
                            LevelScreen.getCam().startMoveToPoint(getSelectedSoldierPos());
                        } else {
                            LevelScreenMultiplayer.getCam().startMoveToPoint(getSelectedSoldierPos());
                        }
                    }
                }
                TopHUD.setIsEnemyTurn(false);
                GraphicInterface.setIsEnemyTurn(false);

                // The turn timer runs only in career games.
                if (GraphicInterface.screenType.equals(CAREER)) {
                    GraphicInterface.startTurnTimer();
                }

                isFirstTurnNewGame = false;
            }
        } else {
            endPlayerTurn();
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void endPlayerTurn() {
        // The flag is cleared first so that startPlayerTurn can begin the next turn.
        playerTurnInProcess = false;
        Gdx.app.log(TAG, "--------> endPlayerTurn()");
        if (selectedSoldier != null) {
            // An action still running is cut off by returning the soldier to STAND.
            if (selectedSoldier.getActionStarted()) {
                selectedSoldier.setState(SoldierState.STAND);
            }
            if (selectedSoldier != null) {
                selectedSoldier.clearSelection();
            }
        }

        for (Soldier tempSoldier : soldiersMap.values()) {
            // Reducing the steps by exactly the steps left brings them to zero. For example, 7
            // left minus 7 gives 0.
            tempSoldier.reduceSteps(tempSoldier.getStepsLeft());
            tempSoldier.setCanMakeAction(false);
        }

        TopHUD.setIsEnemyTurn(true);
        GraphicInterface.setIsEnemyTurn(true);
        selectedSoldier = null;
        // The AI turn starts only in career games, and only when the win menu is not open.
        if (screenType.equals(CAREER) && !GraphicInterface.getIsWinMenuOpen()) {
            ArtificialManager.startAiTurn();
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void playNewGame() {
        Gdx.app.log(TAG, "----------> playNewGame()");
        // Only career games are set up here; the multiplayer modes use playNewMultiplayerGame.
        if (screenType.equals(CAREER)) {
            // Old bullets are deactivated and the pending bullet's body is deleted before the
            // lists are replaced below.
            if (bullets != null) {
                for (Bullet mBullet: bullets) {
                    mBullet.setActive(false);
                }
                if (bullet != null) {
                    bullet.deleteBody();
                }
            }
            isFirstTurnNewGame = true;
            // A new game has no turn running yet, so startPlayerTurn starts the first one.
            playerTurnInProcess = false;
            ArmyHorizontalList.setIsSoldierRevived(false);

            // The saved soldiers are read from SQLite before the old soldiers are destroyed.
            ArrayList<SoldierModel> soldiersList = dataProvider.selectSoldiersList();

            // The old soldiers' bodies are destroyed before the map is replaced, so none stays in
            // the physics world.
            if (soldiersMap != null) {
                if (soldiersMap.size() > 0) {
                    for (Soldier tempSol: soldiersMap.values()) {
                        tempSol.destroyBody();
                    }
                }
                soldiersMap.clear();
            }

            bullets = new ArrayList<>();
            soldiersMap = new HashMap<>();
            Soldier mSoldier = null;

            // All soldiers share one set of step, wound and kill sounds.
            ArrayList<Sound> stepSounds = new ArrayList<>();
            stepSounds.add(SoundHelper.getInstance().getSound("step1"));
            stepSounds.add(SoundHelper.getInstance().getSound("step2"));
            stepSounds.add(SoundHelper.getInstance().getSound("step3"));
            stepSounds.add(SoundHelper.getInstance().getSound("step4"));
            Sound woundSound = SoundHelper.getInstance().getSound("wound");
            Sound killSound = SoundHelper.getInstance().getSound("kill");

            // Soldiers are placed in a row along y = 1. xPos is an int, so the compound +=
            // truncates. With a raycast width of 0.8, x goes 1, then 2.3 truncated to 2, then 3.3
            // truncated to 3.
            int xPos = 1;
            for (SoldierModel model: soldiersList) {

                Gdx.app.log(TAG, "---------------------> soldiersMap.put name: " + model.getName() +
                        " | type = " + model.getType());

                mSoldier = new Soldier(model.getId(), xPos, 1, model.getName(), soldier_team,
                        model.getType(), true, stage);
                mSoldier.setSound(stepSounds, woundSound, killSound);
                mSoldier.setModel(model);
                // The specialty is loaded by soldier type and gives the step costs of one shot and
                // of multiple shots. The soldier's constant steps come from its game level. A
                // missing specialty is only logged.
                SpecialtyModel specialtyModel = dataProvider.selectSpecialty(model.getType());
                if (specialtyModel != null) {
                    Gdx.app.log(TAG, "---------> specialtyModel.getType() = " + specialtyModel.getType() +
                            " | specialtyModel.getOneShootAccuracy() = " + specialtyModel.getOneShootAccuracy() +
                            " | specialtyModel.getMultipleShootAccuracy() = " + specialtyModel.getMultipleShootAccuracy());
                    mSoldier.setSpecialtyModel(specialtyModel);
                    mSoldier.setStepsForShoot(specialtyModel.getOneShootCost());
                    mSoldier.setStepsForThreeShoot(specialtyModel.getMultipleShootCost());
                    mSoldier.setConstantSteps(GameConstants.getSoldierLevelSteps(mSoldier.getGameLevel()));
                    System.out.println("-------------> specialtyModel.getOneShootBullets = " + specialtyModel.getOneShootBullets());
                } else {
                    Gdx.app.error(TAG, "-------------> error: specialtyModel is null !");
                }
                // Accuracy is set from the game level whether or not a specialty was found.
                mSoldier.setAccuracy(GameConstants.getSoldierLevelAccuracy(mSoldier.getGameLevel()));
                soldiersMap.put(mSoldier.getId(), mSoldier);
                xPos += mSoldier.getRaycastWidth() + 0.5f;
            }
            // The path finder's grid square takes the raycast width of the last soldier built. It
            // is skipped when the database returned no soldiers.
            if (mSoldier != null) {
                pathFinder.setPointSquareWidth(mSoldier.getRaycastWidth());
            }
            // The steps and image refresh is left to the next draw.
            isUpdateSoldiersList = true;
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void playNewMultiplayerGame(ArrayList<SoldierModel> soldiersList, boolean isLocal) {

        // Clears the visibility marks from the previous game before the old soldiers are
        // destroyed.
        if (visibleSoldiersIdsList != null) visibleSoldiersIdsList.clear();

        if (soldiersMap != null) {
            if (!soldiersMap.isEmpty()) {
                for (Soldier deletedSoldier : soldiersMap.values()) {
                    deletedSoldier.destroyBody();
                }
            }
            soldiersMap.clear();
        }

        bullets = new ArrayList<>();
        soldiersMap = new HashMap<>();
        // Restarts the static soldier counter, which rises once per soldier in the loop below.
        soldierId = 0;

        ArrayList<Sound> stepSounds = new ArrayList<>();
        stepSounds.add(SoundHelper.getInstance().getSound("step1"));
        stepSounds.add(SoundHelper.getInstance().getSound("step2"));
        stepSounds.add(SoundHelper.getInstance().getSound("step3"));
        stepSounds.add(SoundHelper.getInstance().getSound("step4"));
        Sound woundSound = SoundHelper.getInstance().getSound("wound");
        Sound killSound = SoundHelper.getInstance().getSound("kill");

        Gdx.app.log(TAG, "----------> playNewMultiplayerGame() soldiersList.size = " + soldiersList.size());
        for (int i = 0; i < soldiersList.size(); i++) {
            // Every soldier starts at (1, 2) until setSoldiersPositions or setSoldierStatePos
            // moves it.
            Soldier mSoldier = new Soldier(soldiersList.get(i).getId(), 1, 2, soldiersList.get(i).getName(),
                    soldier_team, soldiersList.get(i).getType(), isLocal, stage);

            mSoldier.setSound(stepSounds, woundSound, killSound);
            mSoldier.setName(soldiersList.get(i).getName());
            mSoldier.setAngle(0);
            Gdx.app.log(TAG, "----------> mSoldier.getId = " + mSoldier.getId() +
                    " | mSoldier.getName = " + mSoldier.getName() + " | mSoldier.getTeam = " + mSoldier.getTeamColor());
            // Every soldier gets level 1 and 20 steps whatever its model says. The value 20 is
            // also written back into the caller's model at the next lines.
            mSoldier.setGameLevel(1);
            mSoldier.setConstantSteps(20);
            soldiersList.get(i).setSteps(20);
            // Hard-coded specialty used for every multiplayer soldier. Unlike playNewGame, this
            // method does not call setStepsForShoot, setStepsForThreeShoot or setAccuracy.
            SpecialtyModel specialtyModel = new SpecialtyModel();
            specialtyModel.setCriticalShootRate(0.15f);
            specialtyModel.setCriticalShootMin(40f);
            specialtyModel.setCriticalShootMax(100f);
            specialtyModel.setNormalShootMin(10f);
            specialtyModel.setNormalShootMax(40f);
            specialtyModel.setStepsCost(1f);
            specialtyModel.setOneShootCost(6f);
            specialtyModel.setMultipleShootCost(10f);
            specialtyModel.setOneShootAccuracy(7f);
            specialtyModel.setMultipleShootAccuracy(11f);
            specialtyModel.setVisibility(9f);
            specialtyModel.setOneShootBullets(1);
            specialtyModel.setMultipleShootBullets(3);
            Gdx.app.log(TAG, "------------> soldiersList.get(i).getType() = " + soldiersList.get(i).getType());
            specialtyModel.setType(soldiersList.get(i).getType());
            mSoldier.setSpecialtyModel(specialtyModel);

            // A fresh model with level 1, 100 of 100 health and 20 steps. It is attached to the
            // soldier and not written to the database here.
            SoldierModel soldierModel = new SoldierModel();
            soldierModel.setLevel(1);
            soldierModel.setMaxHealth(100);
            soldierModel.setHealth(100);
            soldierModel.setHealth(100);
            soldierModel.setSteps(20);
            mSoldier.setModel(soldierModel);

            Gdx.app.log("WebSession: ", "--------> playNewMultiplayerGame() soldiersList.get(i).getSteps = " + soldiersList.get(i).getSteps());
            Gdx.app.log("WebSession: ", "--------> mSoldier.getGameLevel() = " + mSoldier.getGameLevel() + " | mSoldier.getMaxSteps() = " + mSoldier.getMaxSteps());
            Gdx.app.log("WebSession: ", "--------> GameConstants.getSoldierLevelSteps(mSoldier.getGameLevel()) = " + GameConstants.getSoldierLevelSteps(mSoldier.getGameLevel()));

            // Set on every pass, so the last soldier's raycast width is the one that stays.
            pathFinder.setPointSquareWidth(mSoldier.getRaycastWidth());
            soldiersMap.put(mSoldier.getId(), mSoldier);
            soldierId++;
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public HashMap<Integer, Vector2> getAllSoldiersPositions() {
        HashMap<Integer, Vector2> positionsMap = new HashMap<>();

        // Soldiers in the DEATH state are left out, so the map holds only living soldiers'
        // positions.
        for (Soldier tempSoldier: soldiersMap.values()) {
            if (!tempSoldier.getCurrentState().equals(SoldierState.DEATH)) {
                positionsMap.put(tempSoldier.getId(), tempSoldier.getPosition());
            }
        }
        return positionsMap;
    }

    // ----------------------------------------------------------------------------------------------------

    public ArrayList<Integer> getSoldierIdsList() {
        // Ids come back in ascending order because getSoldiersList sorts them.
        ArrayList<Integer> resultList = new ArrayList<>();

        for (Soldier mSoldier: getSoldiersList()) {
            resultList.add(mSoldier.getId());
        }
        return resultList;
    }

    // ----------------------------------------------------------------------------------------------------

    public void clearSoldierAfterDeath(int soldierId) {
        // Only queues the removal. The soldier stays in soldiersMap until the next draw().
        if (soldiersMap.get(soldierId) != null) {
            // An id that is not in the map is ignored. A duplicate id in the queue is skipped
            // later by draw's null check.
            isRemoveSoldier = true;
            soldierIdsToRemove.add(soldierId);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public static void createBullet(Vector2 startPoint, Vector2 targetPoint, String name, int multipleShoot,
                                    float angle, boolean isCritical) {
        // Replaces any pending bullet, so if this is called twice before a draw, only the second
        // bullet joins the list.
        bullet = new Bullet(startPoint, targetPoint, name, multipleShoot, angle);
        bullet.setActive(true);
        bullet.setCriticalDamage(isCritical);
    }

    // -----------------------------------------------------------------------------------------------------

    public static void clearBulletsList() {
        // Iterates over a copy so that removing from bullets does not break the loop. Each
        // inactive bullet is removed by identity.
        ArrayList<Bullet> bulletsCopy = new ArrayList<>(bullets);

        for (Bullet mBullet: bulletsCopy) {
            if (!mBullet.getIsActive()) {
                bullets.remove(mBullet);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void updateSoldiersHealthPos() {
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.updateHealthPosition();
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void updateSoldiersSteps() {
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.updateSteps(true);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public boolean checkPlayerActionTouch(Vector3 unprojectVector) {
        // While the action menu is visible, its own checkTouch result is returned. When the menu
        // is hidden, the result is false.
        if (PlayerActionMenu.getIsVisible()) {
            boolean isTouch = playerActionMenu.checkTouch(unprojectVector.x, unprojectVector.y);
            return isTouch;
        }
        return false;
    }

    // -----------------------------------------------------------------------------------------------------

    public void addMadenDamage(int soldierId, float damageValue, float diffDamage) {
        // Gives the damage to the soldier with this id and appends it to the list kept under that
        // soldier's name. The list is created on the first hit, so hits of 25 and 40 leave [25.0,
        // 40.0].
        for (Soldier soldier: soldiersMap.values()) {
            if (soldier.getId() == soldierId) {
                soldier.addMadeDamage(damageValue, diffDamage);
                if (soldiersMadenDamage.get(soldier.getName()) == null) {
                    soldiersMadenDamage.put(soldier.getName(), new ArrayList<>());
                }
                soldiersMadenDamage.get(soldier.getName()).add(damageValue);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void addMadenDamage(String soldierName, float damageValue, float diffDamage) {
        // Same as the id overload but matched by name. Both overloads key soldiersMadenDamage by
        // name, so their records end up in the same list.
        for (Soldier soldier: soldiersMap.values()) {
            if (soldier.getName().equals(soldierName)) {
                soldier.addMadeDamage(damageValue, diffDamage);
                if (soldiersMadenDamage.get(soldier.getName()) == null) {
                    soldiersMadenDamage.put(soldier.getName(), new ArrayList<>());
                }
                soldiersMadenDamage.get(soldier.getName()).add(damageValue);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public Soldier getSoldierById(int soldierId) {
        // Linear scan over the map values; returns null when no soldier has the id.
        for (Soldier soldier: soldiersMap.values()) {
            if (soldier.getId() == soldierId) {
                return soldier;
            }
        }
        return null;
    }

    // -----------------------------------------------------------------------------------------------------

    public Soldier getSoldierByName(String soldierName) {
        // If two soldiers share a name, the first one in map order is returned.
        for (Soldier soldier: soldiersMap.values()) {
            if (soldier.getName().equals(soldierName)) {
                return soldier;
            }
        }
        return null;
    }

    // -----------------------------------------------------------------------------------------------------

    public void addMadenKill(int soldierId) {
        Gdx.app.log(TAG, "--------> addMadenKill() soldierId = " + soldierId);
        // Credits a kill to every soldier whose id matches.
        for (Soldier soldier: soldiersMap.values()) {
            if (soldier.getId() == soldierId) {
                soldier.addMadeKill();
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void addTurnPackage(TurnPackage turnPackage) {
        // showNextAction replays packages in the order they are added here.
        soldiersTurnPackages.add(turnPackage);
    }

    // -----------------------------------------------------------------------------------------------------

    public void endPlayerActionTouch() {
        playerActionMenu.endTouch();
    }

    // -----------------------------------------------------------------------------------------------------

    public ArrayList<Soldier> getSoldiersList() {
        // Builds a new list on each call, sorted by ascending id. prevSoldier, nextSoldier and
        // getSoldierIdsList depend on this order.
        ArrayList<Soldier> soldiersList = new ArrayList<>(soldiersMap.values());
        Collections.sort(soldiersList, new Comparator<Soldier>() {
            @Override
            public int compare(Soldier o1, Soldier o2) {
                if (o1.getId() == o2.getId()) {
                    return 0;
                } else if (o1.getId() < o2.getId()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        return soldiersList;
    }

    // -----------------------------------------------------------------------------------------------------

    public void saveLevelComplete(String levelName) {
        // Assumes the level exists in the database; a null result would fail on the next lines.
        LevelModel levelModel = dataProvider.selectLevel(levelName);
        PlayerModel player = dataProvider.selectPlayer();
        // This runs before getReward, so the reward read below is the one after MapsInfo's data
        // for this screen type has been applied.
        levelModel.setInfoLevelData(MapsInfo.getLevelModel(levelName), screenType);
        // The reward is added to the saved cash, so 500 cash plus a 150 reward gives 650.
        player.setCash(player.getCash() + levelModel.getReward());
        MainGameActivity.logFirebaseEvent("earn_virtual_currency",
                Param.create("value", levelModel.getReward()));
        levelModel.setIsComplete(true);
        dataProvider.updateLevel(levelModel);
        dataProvider.updatePlayer(player);

        // Unlock next level
        String nextRegistredLevelName = GameConstants.getLevelNameUnlocked(levelModel.getName());
        LevelModel nextLevelModel = dataProvider.selectLevel(nextRegistredLevelName); // Next level.
        // If there is no next level, nothing is unlocked.
        if (nextLevelModel != null) {
            nextLevelModel.setIsLock(false);
            dataProvider.updateLevel(nextLevelModel);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void saveSoldiersData() {
        // The live soldiers are matched to the saved models by id. Health is cast to int, so 57.8
        // is stored as 57.
        ArrayList<SoldierModel> soldiersList = dataProvider.selectSoldiersList();

        for (Soldier mSoldier: getSoldiersList()) {
            for (SoldierModel model: soldiersList) {
                if (mSoldier.getId() == model.getId()) {
                    model.setHealth((int) mSoldier.getHealth());
                    model.setExperience(mSoldier.getExperience());
                    model.setMaxHealth(mSoldier.getMaxHealth());
                    model.setSteps(mSoldier.getMaxSteps());
                    model.setLevel(mSoldier.getGameLevel());
                    model.setMaxExperience(mSoldier.getMaxExperience());
                    dataProvider.updateSoldier(model);
                    // A level_up event is logged only when the soldier's level rose above its
                    // level at the start of the battle.
                    if (mSoldier.getGameLevel() > mSoldier.getGameLevelOnLevelStart()) {
                        MainGameActivity.logFirebaseEvent("level_up", Param.create("type", model.getType()),
                                Param.create("value", mSoldier.getGameLevel()));
                    }
                }
            }
        }
        // A dead soldier is deleted from the database only when both the id and the name match,
        // with the name compared without regard to case.
        for (Soldier deadSoldier: LevelScreen.getDeadSoldiersList()) {
            for (SoldierModel model: soldiersList) {
                if (deadSoldier.getId() == model.getId() && deadSoldier.getName().equalsIgnoreCase(model.getName())) {
                    dataProvider.deleteSoldier(model);
                }
            }
        }
    }

    public void updateGameSpeed() {
        // Each soldier picks up the current game speed setting.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.updateGameSpeed();
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public void reviveSoldier(int soldierId) {
        // In career games the saved health is set to 100 before the soldier returns to the battle.
        if (screenType.equals(CAREER)) {
            SoldierModel model = dataProvider.selectSoldier(soldierId);
            if (model != null) {
                model.setHealth(100);
                dataProvider.updateSoldier(model);
            }
        }
        // Career games search one dead list; other modes search both players' dead lists.
        ArrayList<Soldier> deadSoldiersList = new ArrayList<>();
        if (screenType.equals(CAREER)) {
            deadSoldiersList.addAll(LevelScreen.getDeadSoldiersList());
        } else {
            deadSoldiersList.addAll(LevelScreenMultiplayer.getP1DeadSoldiers());
            deadSoldiersList.addAll(LevelScreenMultiplayer.getP2DeadSoldiers());
        }

        System.out.println("--------> reviveSoldier() soldierId = " + soldierId);

        for (Soldier deadSoldier: deadSoldiersList) {
            System.out.println("---------> deadSoldier.getId = " + deadSoldier.getId());
            // A matching soldier leaves the dead list, gets a new body, has its health set to 100,
            // is revived and goes back into soldiersMap under its id, so draw and the turn logic
            // see it again.
            if (deadSoldier.getId() == soldierId) {
                if (screenType.equals(CAREER)) {
                    LevelScreen.removeSoldierFromDeadList(deadSoldier);
                } else {
                    LevelScreenMultiplayer.removeSoldierFromDeadList(deadSoldier);
                }
                deadSoldier.createBody(0.4f, 0f);
                deadSoldier.setCurrentHealth(100);
                deadSoldier.revive();
                System.out.println("--------------------> ArmyManager.reviveSoldier: " + deadSoldier.getName() +
                        " health = " + deadSoldier.getHealth());
                ArmyHorizontalList.setIsSoldierRevived(true);
                soldiersMap.put(deadSoldier.getId(), deadSoldier);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void reviveSoldier(String soldierName) {
        // Revives by name. The multiplayer pool here is LevelScreenMultiplayer's combined dead
        // list.
        ArrayList<Soldier> deadSoldiersList = new ArrayList<>();

        if (screenType.equals(CAREER)) {
            deadSoldiersList.addAll(LevelScreen.getDeadSoldiersList());
        } else {
            deadSoldiersList.addAll(LevelScreenMultiplayer.getDeadSoldiersList());
        }

        for (Soldier deadSoldier: deadSoldiersList) {
            if (deadSoldier.getName().equals(soldierName)) {

                if (screenType.equals(CAREER)) {
                    LevelScreen.removeSoldierFromDeadList(deadSoldier);
                } else {
                    LevelScreenMultiplayer.removeSoldierFromDeadList(deadSoldier);
                }

                // Unlike the id overload, this one does not set the health to 100, and it puts the
                // soldier in STAND explicitly.
                deadSoldier.createBody(0.4f, 0f);
                deadSoldier.revive();
                deadSoldier.setState(SoldierState.STAND);
                if (screenType.equals(CAREER)) {
                    ArmyHorizontalList.setIsSoldierRevived(true);
                }
                soldiersMap.put(deadSoldier.getId(), deadSoldier);
            }

        }
    }

    // -----------------------------------------------------------------------------------------------------

    public static void playShootSound(GameConstants.SoldierTeam team, int shootType) {
        // The counters are reset first, so a new shot replaces any sequence still running.
        shootCount = 0;
        timesToShoot = shootType;
        // Weapon choice: a PLAYER soldier uses M4 sounds when PLAYER_TEAM is "Blue" and AK sounds
        // otherwise. Other teams get the opposite.
        if (team == GameConstants.SoldierTeam.PLAYER) {
            if (GameConstants.PLAYER_TEAM.equals("Blue")) {
                // shootType 1 plays the single clip and 3 plays the triple clip. 2 and anything
                // above 3 play a sequence of single shots through shootSound and draw's timer, and
                // 0 or below plays nothing. With shootType 2, shot 1 plays now and shot 2 plays
                // about 0.2 s later.
                if (shootType == 1) {
                    M4SingleSound.play();
                } else if (shootType == 3) {
                    M4TripleSound.play();
                } else if (shootType > 3 || shootType == 2) {
                    shootSound(false);
                }
            } else {
                if (shootType == 1) {
                    AKSingleSound.play();
                } else if (shootType == 3) {
                    AKTripleSound.play();
                } else if (shootType > 3 || shootType == 2) {
                    shootSound(true);
                }
            }
        } else {
            if (GameConstants.PLAYER_TEAM.equals("Blue")) {
                if (shootType == 1) {
                    AKSingleSound.play();
                } else if (shootType == 3) {
                    AKTripleSound.play();
                } else if (shootType > 3 || shootType == 2) {
                    shootSound(true);
                }
            } else {
                if (shootType == 1) {
                    M4SingleSound.play();
                } else if (shootType == 3) {
                    M4TripleSound.play();
                } else if (shootType > 3 || shootType == 2) {
                    shootSound(false);
                }
            }
        }

    }

    private static void shootSound(boolean isAkSound) {
        // Remembers the weapon so that draw's follow-up calls reuse it.
        ArmyManager.isAkSound = isAkSound;
        if (isAkSound) {
            AKSingleSound.play();
        } else {
            M4SingleSound.play();
        }
        shootCount++;

        // The timer keeps running only while more shots remain. Otherwise -1 stops draw from
        // calling this again.
        if (shootCount < timesToShoot) {
            shootStateTime = 0f;
        } else {
            shootStateTime = -1f;
        }
    }

    private static void shootMultipleTimes(final int times, final boolean isAkSound) {
        // Each call schedules a single shot after 0.15 s on a new Timer and schedules the next one
        // until the shared shootCount reaches times.
        Timer timer = new Timer();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (isAkSound) {
                    AKSingleSound.play();
                } else {
                    M4SingleSound.play();
                }
                shootCount++;
                if (shootCount < times) {
                    shootMultipleTimes(times, isAkSound);
                }
            }
        }, 0.15f);
    }

    // -----------------------------------------------------------------------------------------------------

    public int getSoldiersCount() {
        return soldiersMap.size();
    }

    // -----------------------------------------------------------------------------------------------------

    public static void playHitSound() {
        // Picks one of the seven impact sounds at random and plays it at volume 0.7. hitSounds
        // must be loaded, which is not the case after dispose.
        int index = random.nextInt(hitSounds.size());
        if (hitSounds.get(index) != null) {
            hitSounds.get(index).play(0.7f);
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public void updateSoldiersValues() {
        for (Soldier mSoldier: soldiersMap.values()) {
            // The HUD is given full health, 100, whatever each soldier's current health is,
            // together with its maximum steps and level.
            GraphicInterface.updateHealth(mSoldier.getId(), 100);
            GraphicInterface.updateSteps(mSoldier.getId(), mSoldier.getMaxSteps());
            GraphicInterface.updateLevel(mSoldier.getId(), mSoldier.getGameLevel());
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public int getMaxSoldierLevel() {
        // The result is at least 1, so an empty team gives 1, and levels 1, 3 and 2 give 3.
        int maxLevel = 1;
        for (Soldier mSoldier: soldiersMap.values()) {
            if (mSoldier.getGameLevel() > maxLevel) {
                maxLevel = mSoldier.getGameLevel();
            }
        }
        return maxLevel;
    }

    // ----------------------------------------------------------------------------------------------------

    public void saveLastPositions() {
        // Reuses the list. Only living soldiers have their positions saved, and only their ids are
        // kept.
        if (aliveSoldiersNames == null) {
            aliveSoldiersNames = new ArrayList<>();
        } else {
            aliveSoldiersNames.clear();
        }
        for (Soldier mSoldier: soldiersMap.values()) {
            if (!mSoldier.getIsDead()) {
                mSoldier.saveLastPosition();
                aliveSoldiersNames.add(mSoldier.getId());
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public void restoreLastPositions() {
        // Needs a prior saveLastPositions call, or the list is null. A saved soldier missing from
        // the map is first revived by id, which works only if it is in a dead list, and then moved
        // back. Clearing the list afterwards means a second restore does nothing.
        for (int aliveSoldierId: aliveSoldiersNames) {
            if (soldiersMap.get(aliveSoldierId) == null) {
                reviveSoldier(aliveSoldierId);
            }
            if (soldiersMap.get(aliveSoldierId) != null) {
                soldiersMap.get(aliveSoldierId).restoreLastPosition();
            }
        }
        aliveSoldiersNames.clear();
    }

    // ----------------------------------------------------------------------------------------------------

    public void printTurnPackages() {
        // Debug listing of the recorded packages, numbered from 1.
        Gdx.app.log(TAG, "---------> printTurnPackages()");
        int packageNumber = 1;
        for (TurnPackage turnPackage: soldiersTurnPackages) {
            Gdx.app.log(TAG, "--------- TurnPack [" + packageNumber + "] ---------");
            Gdx.app.log(TAG, "--> soldierState: " + turnPackage.getSoldierState());
            Gdx.app.log(TAG, "--> soldierName: " + turnPackage.getSoldierName());
            Gdx.app.log(TAG, "--> soldierId: " + turnPackage.getSoldierId());
            packageNumber++;
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public String getJsonTurnPackages() {

        // Uses three layers of JSON: each package becomes a JSON string, the list of those strings
        // becomes a JSON string stored under "soldiersTurnPackages", and the map is serialized
        // last. A reader must decode all three layers.
        Json json = new Json();
        HashMap<String, String> packagesMap = new HashMap<>();
        ArrayList<String> jsonPackagesList = new ArrayList<>();

        for (TurnPackage mPack: soldiersTurnPackages) {
            jsonPackagesList.add(json.toJson(mPack));
        }
        packagesMap.put("soldiersTurnPackages", json.toJson(jsonPackagesList));

        return json.toJson(packagesMap);
    }

    // ----------------------------------------------------------------------------------------------------

    public void setTurnPackages(ArrayList<TurnPackage> turnPackagesList) {
        // Keeps the caller's list itself. showNextAction removes from it, so that list is used up
        // during the replay.
        this.soldiersTurnPackages = turnPackagesList;
    }

    // ----------------------------------------------------------------------------------------------------

    public void showTurnActions() {
        // A leftover action is ended and cleared first, so showNextAction's guard lets the replay
        // start.
        soldierActionIndex = 0;
        Gdx.app.log(TAG, "---------> showNextAction() call #2");
        if (soldierMakingTurn != null) {
            soldierMakingTurn.actionEnd();
            soldierMakingTurn = null;
        }
        showNextAction();
    }

    // ----------------------------------------------------------------------------------------------------

    public void showNextAction() {
        Gdx.app.log("WebSession: ", "------> showNextAction(): ");
        // Goes ahead only when no soldier is acting or the last action has finished.
        if (soldierMakingTurn == null || !soldierMakingTurn.getActionStarted()) {
            Gdx.app.log(TAG, "------------- SHOW ACTION[" + (soldierActionIndex + 1) + "]: -------------");

            if (!soldiersTurnPackages.isEmpty()) {
                // Takes the oldest package, so the actions replay in recording order.
                TurnPackage turnPackage = soldiersTurnPackages.get(0);
                soldiersTurnPackages.remove(0);
                if (turnPackage != null) {
                    Gdx.app.log("WebSession: ", "------> turnPackage.getSoldierState(): " + turnPackage.getSoldierState());
                    Gdx.app.log("WebSession: ", "------> turnPackage.getSoldierId = " + turnPackage.getSoldierId());
                    // The package's soldier id must be in this manager's map, because
                    // getSoldierById returns null otherwise.
                    showSoldierAction(getSoldierById(turnPackage.getSoldierId()), turnPackage);
                }
                // The counter also rises for a null package.
                soldierActionIndex++;
            } else {
                Gdx.app.error("ArmyManager", "--------> error: soldiersTurnPackages is empty !");
                // An empty queue ends the replay of the opponent's turn if one is being shown.
                if (LevelScreenMultiplayer.getIsShowingPlayerTurn()) {
                    LevelScreenMultiplayer.endShowPlayerTurn();
                }
            }
        } else {
            // Previous action still running: wait for it to end.
            if (soldierMakingTurn != null) {
                Gdx.app.error("ArmyManager", "------> error: soldierMakingTurn is not null !");
                checkSoldierActionEnd();
                return;
            }
            Gdx.app.error(TAG, "---------> err ##1");
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public void checkSoldierActionEnd() {
        Gdx.app.log(TAG, "-----------> checkSoldierActionEnd()");
        // Polls only while a player turn is being shown, once every 1.5 s. An action that lasts 4
        // s is checked at 1.5, 3.0 and 4.5 s, and the next action starts at 4.5 s.
        if (soldierMakingTurn != null && LevelScreenMultiplayer.getIsShowingPlayerTurn()) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    if (!soldierMakingTurn.getActionStarted()) {
                        Gdx.app.log(TAG, "---------> showNextAction() call #1");
                        showNextAction();
                    } else {
                        checkSoldierActionEnd();
                    }
                }
            }, 1.5f);
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public void showSoldierAction(Soldier soldierMakingTurn, TurnPackage turnPackage) {
        // Stored first, so that the posted runnable and checkSoldierActionEnd see this soldier.
        this.soldierMakingTurn = soldierMakingTurn;
        Gdx.app.log("WebSession: ", "--------> showSoldierAction() turnPackage.state = " + turnPackage.getSoldierState() +
                " | soldierMakingTurn.isVisible() = " + soldierMakingTurn.getIsVisible());
        // A hidden soldier whose package says it was visible is revealed. Its map marker is added
        // on the render thread, and the runnable reads the soldierMakingTurn field when it runs,
        // not when it is posted.
        if (!soldierMakingTurn.getIsVisible() && turnPackage.isVisible()) {
            Gdx.app.log("WebSession: ", "-------> addMapPointOnlyEnemy call");
            Gdx.app.postRunnable(() -> {
                LevelScreenMultiplayer.addMapPointOnlyEnemy(this.soldierMakingTurn.getId(), this.soldierMakingTurn.getPosition());
            });

            soldierMakingTurn.setIsVisible(true);
        }
        Gdx.app.log("WebSession: ", "--------> turnPackage.isVisible() = " + turnPackage.isVisible());
        Gdx.app.log("WebSession: ", "--------> soldierMakingTurn.getName = " + soldierMakingTurn.getName() +
                " | soldierMakingTurn.id = " + soldierMakingTurn.getId());
        // For a move, the path length is the sum of vectorLength2 over each pair of consecutive
        // points, so n points give n-1 segments.
        if (turnPackage.getSoldierState().equals(GO_TO_TARGET.name())) {
            if (turnPackage.getPathPoints() != null) {
                float fullPathLength = 0f;
                for (int i = 0; i < turnPackage.getPathPoints().size() - 1; i++) {
                    fullPathLength += GameConstants.vectorLength2(turnPackage.getPathPoints().get(i), turnPackage.getPathPoints().get(i + 1));
                }
                // The camera follows only a visible soldier that is off screen.
                if (soldierMakingTurn.getIsVisible() && !soldierMakingTurn.isInsideScope()) {
                    LevelScreenMultiplayer.getCam().startMoveToPoint(soldierMakingTurn.getPosition());
                }
                // The whole recorded path becomes the waypoints and the rest way is left empty, so
                // the replay is not cut by remaining steps.
                soldierMakingTurn.setWaypointsPath(turnPackage.getPathPoints(),
                        new ArrayList<>(), fullPathLength);
                soldierMakingTurn.setState(SoldierState.GO_TO_TARGET);
            } else {
                // A move with no path ends at once and the replay moves straight to the next
                // package.
                soldierMakingTurn.actionEnd();
                showNextAction();
                return;
            }
        } else if (turnPackage.getSoldierState().equals(SoldierState.SHOOT.name()) ||
                turnPackage.getSoldierState().equals(SoldierState.SHOOT_THREE.name())) {
            // For a shot, the recorded bullet offsets, damages and target are loaded before the
            // soldier turns to the target, so the replayed shot uses the recorded results.
            if (soldierMakingTurn.getIsVisible() && !soldierMakingTurn.isInsideScope()) {
                LevelScreenMultiplayer.getCam().startMoveToPoint(soldierMakingTurn.getPosition());
            }
            Gdx.app.log("WebSession: ", "--------> turnPackage.bulletShiftedPoints.size = " + turnPackage.getBulletShiftedTargetPoints().size());
            for (Vector2 bulletShiftedPoint: turnPackage.getBulletShiftedTargetPoints()) {
                Gdx.app.log("WebSession: ", "------> bulletShiftedPoint.x = " + bulletShiftedPoint.x +
                        " | y = " + bulletShiftedPoint.y);
            }
            Gdx.app.log("WebSession: ", "--------> turnPackage.getBulletDamages.size = " + turnPackage.getBulletDamages().size());
            for (Float bulletDamage: turnPackage.getBulletDamages()) {
                Gdx.app.log("WebSession: ", "------> bulletDamage = " + bulletDamage);
            }
            Gdx.app.log("WebSession: ", "--------> turnPackage.getShootPoint() = " + turnPackage.getShootPoint());
            soldierMakingTurn.setBulletShiftedPositions(turnPackage.getBulletShiftedTargetPoints());
            soldierMakingTurn.setBulletDamages(turnPackage.getBulletDamages());
            soldierMakingTurn.setTargetPoint(turnPackage.getShootPoint());
            soldierMakingTurn.rotateToPointFast(turnPackage.getShootPoint());
        }
        // Maps the state name to a SoldierState. Any name not listed here falls back to STAND.
        SoldierState newState = SoldierState.STAND;
        if (turnPackage.getSoldierState().equals(SoldierState.STAND.name())) {
            newState = SoldierState.STAND;
        } else if (turnPackage.getSoldierState().equals(SoldierState.DEATH.name())) {
            newState = SoldierState.DEATH;
        } else if (turnPackage.getSoldierState().equals(SoldierState.SHOOT.name())) {
            newState = SoldierState.SHOOT;
        } else if (turnPackage.getSoldierState().equals(SoldierState.GO_TO_TARGET.name())) {
            newState = SoldierState.GO_TO_TARGET;
        } else if (turnPackage.getSoldierState().equals(SoldierState.SHOOT_THREE.name())) {
            newState = SoldierState.SHOOT_THREE;
        }
        this.soldierMakingTurn.setState(newState);
    }

    // ----------------------------------------------------------------------------------------------------

    public void clearTurnPackages() {
        // Drops every recorded package.
        soldiersTurnPackages.clear();
    }

    // ----------------------------------------------------------------------------------------------------

    public void aimCamSelectedSoldier() {
        // Uses the multiplayer camera and requires a selected soldier.
        if (!selectedSoldier.isInsideScope()) {
            LevelScreenMultiplayer.getCam().startMoveToPoint(selectedSoldier.getPosition());
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public static int getBulletListSize() {
        // Needs bullets to exist, so a game must have been set up first.
        return bullets.size();
    }

    // ----------------------------------------------------------------------------------------------------

    public void removeSoldierFromAliveList(int soldierId) {
        // Integer.valueOf makes this remove(Object), which removes the id itself. For [4, 7],
        // removing 7 leaves [4], whereas remove(7) by index would throw.
        aliveSoldiersNames.remove(Integer.valueOf(soldierId));
    }

    // ----------------------------------------------------------------------------------------------------

    public void addVisibleSoldier(int soldierId) {
        // Only ids present in this manager are recorded, and those soldiers are shown.
        if (getSoldierById(soldierId) != null) {
            visibleSoldiersIdsList.add(soldierId);
            getSoldierById(soldierId).setIsVisible(true);
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public ArrayList<Integer> getVisibleSoldiersIdsList() {
        return visibleSoldiersIdsList;
    }

    // ----------------------------------------------------------------------------------------------------

    public boolean getIsSoldierVisible(int soldierId) {
        return visibleSoldiersIdsList.contains(soldierId);
    }

    // ----------------------------------------------------------------------------------------------------

    public void hideAllSoldiers() {
        // Hides every soldier except those recorded by addVisibleSoldier.
        for (Soldier mSoldier: soldiersMap.values()) {
            if (!visibleSoldiersIdsList.contains(mSoldier.getId())) {
                mSoldier.setIsVisible(false);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void makeVisibleAllSoldiers() {
        // Shows every soldier without changing visibleSoldiersIdsList.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.setIsVisible(true);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void setCanMakeAction(boolean isCanMakeAction) {
        // Sets the same permission on every soldier.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.setCanMakeAction(isCanMakeAction);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void setSoldiersPositions(ArrayList<GameObject> soldiersObjects) {
        // A null list is ignored. Otherwise both spawn lists are rebuilt from the objects' centres
        // and angles.
        if (soldiersObjects != null) {
            soldiersAvailablePos.clear();
            if (soldiersAngle != null) {
                soldiersAngle.clear();
            }
            for (GameObject mObject: soldiersObjects) {
                soldiersAvailablePos.add(new Vector2(mObject.getXCenter(), mObject.getYCenter()));
                soldiersAngle.add(mObject.getAngle());
            }
            if (soldiersMap != null) {
                if (soldiersMap.size() > 0) {
                    // In Bluetooth games, the soldier with id i takes slot i, for i from 0 to
                    // size-1. With ids 0, 1 and 2, id 1 gets slot 1. A soldier whose id is not in
                    // that range is not moved.
                    if (screenType.equals(BLUETOOTH_MULTIPLAYER)) {
                        for (int i = 0; i < soldiersMap.size(); i++) {
                            for (Soldier mSoldier: soldiersMap.values()) {
                                if (mSoldier.getId() == i) {
                                    mSoldier.setPositionInWorld(soldiersAvailablePos.get(i));
                                    // The object's angle is negated, so 90 becomes -90 on the
                                    // body.
                                    mSoldier.setBodyAngle(-1 * soldiersAngle.get(i));
                                }
                            }}
                    } else {
                        // In other modes, slots follow the map's iteration order. There must be at
                        // least as many objects as soldiers, or get throws.
                        int index = 0;
                        for (Soldier mSoldier: soldiersMap.values()) {
                            mSoldier.setPositionInWorld(soldiersAvailablePos.get(index));
                            mSoldier.setBodyAngle(-1 * soldiersAngle.get(index));
                            index++;
                        }
                    }
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public static boolean getIsPointInsideBox2D(Vector2 screenPoint) {
        // Goes to the shared static path finder, so it works without an instance once a
        // constructor has run.
        return pathFinder.getIsPointInsideBox2D(screenPoint);
    }

    // -----------------------------------------------------------------------------------------------------

    public static Object getObjectRaycasted() {
        return pathFinder.getObjectRaycasted();
    }

    // -----------------------------------------------------------------------------------------------------

    public void focusCamOnFirstSoldier() {
        if (soldiersMap != null) {
            if (soldiersMap.size() > 0) {
                // Picks the first entry in the map's iteration order, which need not be the lowest
                // id.
                Map.Entry<Integer, Soldier> entry = soldiersMap.entrySet().iterator().next();
                Soldier soldier = entry.getValue();
                if (!soldier.isInsideScope()) {
                    if (GameField.screenType.equals(CAREER)) {
                        LevelScreen.getCam().startMoveToPoint(soldier.getPosition());
                    } else {
                        LevelScreenMultiplayer.getCam().startMoveToPoint(soldier.getPosition());
                    }
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void setPlayerTurnInProcess(boolean isPlayerTurnInProcess) {
        // Setting the flag directly skips the step and action resets that startPlayerTurn
        // performs.
        this.playerTurnInProcess = isPlayerTurnInProcess;
    }

    // -----------------------------------------------------------------------------------------------------

    public void setSoldiersStepsFull() {
        for (Soldier mSoldier: soldiersMap.values()) {
            // Fills every soldier's steps up to its maximum.
            mSoldier.setCurrentSteps(mSoldier.getMaxSteps(), true);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void setSoldierStatePos(SoldierPosition soldierStatePos) {
        Gdx.app.log("WebSession: ", "--------> setSoldierStatePos soldierStatePos.id = " + soldierStatePos.getSoldierId());
        Gdx.app.log(TAG, "---------> soldiersMap:");
        for (int soldierId: soldiersMap.keySet()) {
            Gdx.app.log(TAG, "---------> soldierId: " + soldierId + " | val.name = " + soldiersMap.get(soldierId).getName());
        }
        // A snapshot for an id that is not in this map is only logged.
        Soldier soldierSynch = soldiersMap.get(soldierStatePos.getSoldierId());
        if (soldierSynch != null) {
            Gdx.app.log("WebSession: ", "--------> setSoldierStatePos #1");
            // A soldier counts as alive only if it is not flagged dead and its health is above 0.
            // A snapshot with health 0 and no dead flag still kills it.
            if (!soldierStatePos.isDead() && soldierStatePos.getHealth() > 0) {
                Gdx.app.log("WebSession: ", "--------> setSoldierStatePos #2");
                soldierSynch.setPositionInWorld(soldierStatePos.getPosition());
                Gdx.app.log("WebSession: ", "--------> setSoldierStatePos #3");
                soldierSynch.setBodyAngle(soldierStatePos.getAngle());
                Gdx.app.log("WebSession: ", "--------> setSoldierStatePos #4");
                soldierSynch.setCurrentHealth(soldierStatePos.getHealth());
                Gdx.app.log("WebSession: ", "--------> setSoldierStatePos #5");
            } else {
                Gdx.app.log("WebSession: ", "--------> setSoldierStatePos #6");
                Gdx.app.log("WebSession: ", "--------> soldierSynch.makeDie()");
                // The soldier is killed at once and queued for removal, so its body is destroyed
                // on the next draw.
                soldierSynch.setCurrentHealth(0);
                soldierSynch.makeDie();
                soldierSynch.setState(SoldierState.DEATH);
                clearSoldierAfterDeath(soldierSynch.getId());
                Gdx.app.log("WebSession: ", "--------> setSoldierStatePos #7");
            }
        } else {
            Gdx.app.error("WebSession: ", "--------> soldierSynch is null !");
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void killSelectedSoldier() {
        System.out.println("-----------> killSelectedSoldier()");
        // Switches the selected soldier between dead and alive. The damage is health plus 50, so a
        // soldier with 30 health takes 80. A selected soldier is required.
        if (selectedSoldier.getHealth() > 0) {
            System.out.println("----------> kill");
            selectedSoldier.reduceHealth(selectedSoldier.getHealth() + 50, true);
        } else {
            System.out.println("----------> revive");
            selectedSoldier.revive();
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public void useSessionBoost(ShopItem shopItem, int soldierId) {
        Gdx.app.log(TAG, "---------> useSessionBoost(): " + shopItem.getName());
        // The boost goes to every soldier whose id matches.
        for (Soldier soldier: soldiersMap.values()) {
            if (soldier.getId() == soldierId) {
                soldier.useSessionBoost(shopItem);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public boolean isSoldierInsideList(int soldierId) {
        // Linear scan by id, returning true on the first match.
        for (Soldier soldier: soldiersMap.values()) {
            if (soldier.getId() == soldierId) {
                return true;
            }
        }
        return false;
    }

    public void setAllSoldiersInitialPos() {
        // Calls makeStand on every soldier in the map.
        for (Soldier mSoldier: soldiersMap.values()) {
            mSoldier.makeStand();
        }
    }

    // -----------------------------------------------------------------------------------------------------
    public Vector2 getSoldierBox2DSize() {
        if (!soldiersMap.isEmpty()) {
            // Uses the lowest-id soldier, because getSoldierIdsList is sorted. An empty team gives
            // 0.5 by 0.5.
            Soldier firstSoldier = soldiersMap.get(getSoldierIdsList().get(0));
            return firstSoldier.getBox2DSize();
        }
        return new Vector2(0.5f, 0.5f);
    }

    // -----------------------------------------------------------------------------------------------------
}
