/*
 * Builds a fixed catalogue of the game's levels as LevelModel objects and serves lookups from it
 * through static methods. The constructor creates a new static HashMap keyed by each model's name,
 * taken from the string constants, and fills it. Every static method except getRandomMapName reads
 * that map, so a MapsInfo must be constructed before any of them is called, or they throw
 * NullPointerException. Callers read the map directly by key, get a copy with locks cleared for
 * non-career screens, or pick a random name, and the multiplayer lookup overrides the mission
 * target positions of three maps.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;

public class MapsInfo {

    /**
     * Level keys: each model's name is set from one of these, and lookups are case-sensitive, so
     * "Mareika" finds a level while "mareika" returns null. ADELPORT is used only as a preview
     * name, never as a key.
     */
    public static final String MAREIKA = "Mareika";
    public static final String TALOYE = "Taloye";
    public static final String TUSKA = "Tuska";
    public static final String PLATE = "Plate";
    public static final String VOSTOCHNAYA = "Vostochnaya";
    public static final String DESERT = "Desert";
    public static final String ADELPORT = "Adelport";
    public static final String FOREST_AREA = "forestArea";
    public static final String SUBURB = "suburb";
    public static final String RENKVILL = "renkvill";
    public static final String BERKEN_CITY = "berkenCity";
    public static final String RESIDENTIAL_AREA = "residentialArea";

    /**
     * Shared by all instances and every static lookup; each constructor call replaces it with a
     * freshly built map, dropping any changes made to the models in the previous one.
     */
    static HashMap<String, LevelModel> gameLevelsList;

    public MapsInfo() {
        System.out.println("--------> MapsInfo().init");

        gameLevelsList = new HashMap<String, LevelModel>();

        //----------------------------------------------------------------------------------------//
        LevelModel mareika = new LevelModel();
        // Each block sets every field that setInfoLevelData later copies, then stores the model
        // under its name. Only Mareika starts unlocked; every other level starts locked, and all
        // of them start incomplete.
        mareika.setId(1);
        mareika.setName(MAREIKA);
        mareika.setCityName("Mareika");
        mareika.setMissionName("mareikaMissionName");
        mareika.setDescription("mareikaDescription");
        mareika.setType(MapType.ATTACK);
        mareika.setPreviewFilename("map_select_preview");
        mareika.setLevelTexturesFilename("map_objects/objects_map_6");
        mareika.setLevelMapFilename("level_maps/Mareika.json");
        mareika.setIsLock(false);
        mareika.setIsComplete(false);
        // Icon positions are multiplied by GameConstants.RATIO_1920, while the mission target
        // positions are set unscaled.
        mareika.setMapIconPos(new Vector2(RATIO_1920 * 210f, RATIO_1920 * 230f));
        // Base reward paid until the level is complete, after which getReward returns the 50 set
        // on the next line.
        mareika.setReward(150);
        mareika.setRewardCompleted(50);
        // Mission target used by getLevelModel; getLevelModelMultiplayer sets a different value
        // for Mareika, Plate and Vostochnaya.
        mareika.setMissionTargetPos(new Vector2(6f, -15f));
        mareika.setMinEnemiesAmount(2);
        mareika.setPreviewName(MAREIKA);

        // The key is read back from the model, so the key and getName() agree, and a name returned
        // by getRandomMapName can be passed straight back to the lookups.
        gameLevelsList.put(mareika.getName(), mareika);

        //----------------------------------------------------------------------------------------//
        LevelModel taloye = new LevelModel();
        taloye.setId(2);
        taloye.setName(TALOYE);
        taloye.setCityName("Taloye");
        taloye.setMissionName("taloyeMissionName");
        taloye.setDescription("taloyeDescription");
        taloye.setType(MapType.ATTACK);
        taloye.setPreviewFilename("map_select_preview");
        taloye.setLevelTexturesFilename("map_objects/objects_map_6");
        taloye.setLevelMapFilename("level_maps/Base Camp - Taloye.json");
        // Locked at construction; getLevelsMap clears this on non-career screens, and in career
        // mode setInfoLevelData keeps the database flag instead.
        taloye.setIsLock(true);
        taloye.setIsComplete(false);
        taloye.setMapIconPos(new Vector2(RATIO_1920 * 70f, RATIO_1920 * 350f));
        // Rewards and minimum enemy counts never decrease along the id order: Mareika pays 150
        // with 2 enemies, Taloye 250 with 3, Tuska and Plate 400 with 4, up to 500 with 8 for the
        // last levels.
        taloye.setReward(250);
        taloye.setRewardCompleted(70);
        taloye.setMissionTargetPos(new Vector2(11f, -22f));
        taloye.setMinEnemiesAmount(3);
        taloye.setPreviewName(TALOYE);

        gameLevelsList.put(taloye.getName(), taloye);

        //----------------------------------------------------------------------------------------//
        LevelModel tuska = new LevelModel();
        tuska.setId(3);
        tuska.setName(TUSKA);
        tuska.setCityName("Tuska");
        tuska.setMissionName("tuskaMissionName");
        tuska.setDescription("tuskaDescription");
        tuska.setType(MapType.ATTACK);
        tuska.setPreviewFilename("map_select_preview");
        tuska.setLevelTexturesFilename("map_objects/objects_map_6");
        tuska.setLevelMapFilename("level_maps/Tuska.json");
        tuska.setIsLock(true);
        tuska.setIsComplete(false);
        tuska.setMapIconPos(new Vector2(RATIO_1920 * 420f, RATIO_1920 * 350f));
        tuska.setReward(400);
        tuska.setRewardCompleted(100);
        tuska.setMissionTargetPos(new Vector2(-10f, -20f));
        tuska.setMinEnemiesAmount(4);
        tuska.setPreviewName(TUSKA);

        gameLevelsList.put(tuska.getName(), tuska);

        //----------------------------------------------------------------------------------------//
        LevelModel plate = new LevelModel();
        plate.setId(4);
        plate.setName(PLATE);
        plate.setCityName("Plate");
        plate.setMissionName("plateMissionName");
        plate.setDescription("plateDescription");
        plate.setType(MapType.ATTACK);
        plate.setPreviewFilename("map_select_preview");
        plate.setLevelTexturesFilename("map_objects/objects_map_6");
        plate.setLevelMapFilename("level_maps/Plate.json");
        plate.setIsLock(true);
        plate.setIsComplete(false);
        plate.setMapIconPos(new Vector2(RATIO_1920 * 270f, RATIO_1920 * 500f));
        plate.setReward(400);
        plate.setRewardCompleted(100);
        plate.setMissionTargetPos(new Vector2(20f, 0f));
        plate.setMinEnemiesAmount(4);
        plate.setPreviewName(PLATE);

        gameLevelsList.put(plate.getName(), plate);

        //----------------------------------------------------------------------------------------//
        LevelModel vostochnaya = new LevelModel();
        vostochnaya.setId(5);
        vostochnaya.setName(VOSTOCHNAYA);
        vostochnaya.setCityName("Vostochnaya");
        vostochnaya.setMissionName("vostochnayaMissionName");
        vostochnaya.setDescription("vostochnayaDescription");
        vostochnaya.setType(MapType.ATTACK);
        vostochnaya.setPreviewFilename("map_select_preview");
        vostochnaya.setLevelTexturesFilename("map_objects/objects_map_6");
        vostochnaya.setLevelMapFilename("level_maps/MB_Vostochnaya.json");
        vostochnaya.setIsLock(true);
        vostochnaya.setIsComplete(false);
        vostochnaya.setMapIconPos(new Vector2(RATIO_1920 * 700f, RATIO_1920 * 300f));
        vostochnaya.setReward(500);
        vostochnaya.setRewardCompleted(150);
        vostochnaya.setMissionTargetPos(new Vector2(10f, -15f));
        vostochnaya.setMinEnemiesAmount(5);
        vostochnaya.setPreviewName(VOSTOCHNAYA);

        gameLevelsList.put(vostochnaya.getName(), vostochnaya);

        //----------------------------------------------------------------------------------------//
        LevelModel desert = new LevelModel();
        desert.setId(6);
        desert.setName(DESERT);
        desert.setCityName("Desert");
        desert.setMissionName("desertMissionName");
        desert.setDescription("desertDescription");
        desert.setType(MapType.ATTACK);
        desert.setPreviewFilename("map_select_preview");
        desert.setLevelTexturesFilename("map_objects/objects_map_6");
        desert.setLevelMapFilename("level_maps/Desert.json");
        desert.setIsLock(true);
        desert.setIsComplete(false);
        desert.setMapIconPos(new Vector2(RATIO_1920 * 580f, RATIO_1920 * 550f));
        desert.setReward(500);
        desert.setRewardCompleted(200);
        desert.setMissionTargetPos(new Vector2(10f, -15f));
        desert.setMinEnemiesAmount(7);
        desert.setPreviewName(DESERT);

        gameLevelsList.put(desert.getName(), desert);

        //----------------------------------------------------------------------------------------//
        LevelModel residentialArea = new LevelModel();
        // Keyed and city-named by the RESIDENTIAL_AREA constant itself, so its city name is the
        // raw key. This block and the four after it share a 500/200 reward, target (5, 20), eight
        // minimum enemies and the ADELPORT preview name, and differ in key, text keys, map file
        // and icon position.
        residentialArea.setId(7);
        residentialArea.setName(RESIDENTIAL_AREA);
        residentialArea.setCityName(RESIDENTIAL_AREA);
        residentialArea.setMissionName("adelportMissionName");
        residentialArea.setDescription("adelportDescription");
        residentialArea.setType(MapType.ATTACK);
        residentialArea.setPreviewFilename("map_select_preview");
        residentialArea.setLevelTexturesFilename("map_objects/objects_map_6");
        residentialArea.setLevelMapFilename("level_maps/level_bottom_1_1.json");
        residentialArea.setIsLock(true);
        residentialArea.setIsComplete(false);
        residentialArea.setMapIconPos(new Vector2(RATIO_1920 * 815f, RATIO_1920 * 790f));
        residentialArea.setReward(500);
        residentialArea.setRewardCompleted(200);
        residentialArea.setMissionTargetPos(new Vector2(5f, 20f));
        residentialArea.setMinEnemiesAmount(8);
        residentialArea.setPreviewName(ADELPORT);

        gameLevelsList.put(residentialArea.getName(), residentialArea);

        //----------------------------------------------------------------------------------------//
        LevelModel forestArea = new LevelModel();
        forestArea.setId(7);
        forestArea.setName(FOREST_AREA);
        forestArea.setCityName(FOREST_AREA);
        forestArea.setMissionName("forestAreaName");
        forestArea.setDescription("forestAreaDescription");
        forestArea.setType(MapType.ATTACK);
        forestArea.setPreviewFilename("map_select_preview");
        forestArea.setLevelTexturesFilename("map_objects/objects_map_6");
        forestArea.setLevelMapFilename("level_maps/level_bottom_1_3.json");
        forestArea.setIsLock(true);
        forestArea.setIsComplete(false);
        forestArea.setMapIconPos(new Vector2(RATIO_1920 * 480f, RATIO_1920 * 780f));
        forestArea.setReward(500);
        forestArea.setRewardCompleted(200);
        forestArea.setMissionTargetPos(new Vector2(5f, 20f));
        forestArea.setMinEnemiesAmount(8);
        forestArea.setPreviewName(ADELPORT);

        gameLevelsList.put(forestArea.getName(), forestArea);

        //----------------------------------------------------------------------------------------//
        LevelModel suburb = new LevelModel();
        suburb.setId(7);
        suburb.setName(SUBURB);
        suburb.setCityName(SUBURB);
        suburb.setMissionName("suburbAreaName");
        suburb.setDescription("suburbAreaDescription");
        suburb.setType(MapType.ATTACK);
        suburb.setPreviewFilename("map_select_preview");
        suburb.setLevelTexturesFilename("map_objects/objects_map_6");
        suburb.setLevelMapFilename("level_maps/level_middle_1_2.json");
        suburb.setIsLock(true);
        suburb.setIsComplete(false);
        suburb.setMapIconPos(new Vector2(RATIO_1920 * 100f, RATIO_1920 * 600f));
        suburb.setReward(500);
        suburb.setRewardCompleted(200);
        suburb.setMissionTargetPos(new Vector2(5f, 20f));
        suburb.setMinEnemiesAmount(8);
        suburb.setPreviewName(ADELPORT);

        gameLevelsList.put(suburb.getName(), suburb);

        //----------------------------------------------------------------------------------------//
        LevelModel renkvill = new LevelModel();
        renkvill.setId(7);
        renkvill.setName(RENKVILL);
        renkvill.setCityName(RENKVILL);
        renkvill.setMissionName("renkvillName");
        renkvill.setDescription("renkvillDescription");
        renkvill.setType(MapType.ATTACK);
        renkvill.setPreviewFilename("map_select_preview");
        renkvill.setLevelTexturesFilename("map_objects/objects_map_6");
        renkvill.setLevelMapFilename("level_maps/level_bottom_1_2_1.json");
        renkvill.setIsLock(true);
        renkvill.setIsComplete(false);
        renkvill.setMapIconPos(new Vector2(RATIO_1920 * 50f, RATIO_1920 * 830f));
        renkvill.setReward(500);
        renkvill.setRewardCompleted(200);
        renkvill.setMissionTargetPos(new Vector2(5f, 20f));
        renkvill.setMinEnemiesAmount(8);
        renkvill.setPreviewName(ADELPORT);

        gameLevelsList.put(renkvill.getName(), renkvill);

        //----------------------------------------------------------------------------------------//
        LevelModel berkenCity = new LevelModel();
        berkenCity.setId(7);
        berkenCity.setName(BERKEN_CITY);
        berkenCity.setCityName(BERKEN_CITY);
        berkenCity.setMissionName("berkenCityName");
        berkenCity.setDescription("berkenCityDescription");
        berkenCity.setType(MapType.ATTACK);
        berkenCity.setPreviewFilename("map_select_preview");
        berkenCity.setLevelTexturesFilename("map_objects/objects_map_6");
        berkenCity.setLevelMapFilename("level_maps/level_bottom_1_2_2.json");
        berkenCity.setIsLock(true);
        berkenCity.setIsComplete(false);
        berkenCity.setMapIconPos(new Vector2(RATIO_1920 * 310f, RATIO_1920 * 970f));
        berkenCity.setReward(500);
        berkenCity.setRewardCompleted(200);
        berkenCity.setMissionTargetPos(new Vector2(5f, 20f));
        berkenCity.setMinEnemiesAmount(8);
        berkenCity.setPreviewName(ADELPORT);

        gameLevelsList.put(berkenCity.getName(), berkenCity);

        //----------------------------------------------------------------------------------------//
    }

    /**
     * Each of these four returns one field of the model under the given key; for an unknown key
     * get returns null and the call throws NullPointerException.
     */
    public static String getMapDescription(String level) {
        return gameLevelsList.get(level).getDescription();
    }

    public static MapType getMapType(String level) {
        return gameLevelsList.get(level).getType();
    }

    public static String getMapPreviewFilename(String level) {
        return gameLevelsList.get(level).getPreviewFilename();
    }

    public static String getMapLevelFilename(String level) {
        return gameLevelsList.get(level).getLevelMapFilename();
    }

    /**
     * Returns the stored model itself, not a copy, so setter calls on the result change the
     * catalogue entry; returns null for an unknown key.
     */
    public static LevelModel getLevelModel(String level) {
        return gameLevelsList.get(level);
    }

    /**
     * Looks up the model and, for three maps only, sets a different mission target: Plate (4, -6),
     * Mareika (-25, 10) and Vostochnaya (16, 5). Other names fall through the switch and keep
     * their target. An unknown key throws NullPointerException at getName().
     */
    public static LevelModel getLevelModelMultiplayer(String level) {
        LevelModel levelModel = gameLevelsList.get(level);
        String name = levelModel.getName();
        switch (name) {
            case PLATE:
                levelModel.setMissionTargetPos(new Vector2(4f, -6f));
                break;
            case MAREIKA:
                levelModel.setMissionTargetPos(new Vector2(-25f, 10f));
                break;
            case VOSTOCHNAYA:
                levelModel.setMissionTargetPos(new Vector2(16f, 5f));
                break;
        }
        return levelModel;
    }

    /**
     * Returns the map's live key view rather than a copy, so it reflects later changes to the map;
     * its iteration order follows HashMap hashing, not the id order.
     */
    public static Set<String> getLevelsNamesSet() {
        return gameLevelsList.keySet();
    }

    /**
     * Copies the catalogue into a new HashMap, so adding or removing keys in the result leaves the
     * catalogue unchanged. On any screen other than CAREER every level is unlocked; for CAREER the
     * lock flags come back as they stand, and Mareika is the only level built unlocked.
     */
    public static HashMap<String, LevelModel> getLevelsMap(GameConstants.PlayScreenType screenType) {
        HashMap<String, LevelModel> levels = new HashMap<>(gameLevelsList);

        Gdx.app.log("MapsInfo", "------> getLevelsMap() screenType = " + screenType);

        if (!screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            for (String key : levels.keySet()) {
                LevelModel level = levels.get(key);
                level.setIsLock(false);
                // A put under an existing key only replaces the value, so the key set is not
                // structurally changed and the for-each over it does not throw
                // ConcurrentModificationException.
                levels.put(key, level);
            }
        }

        return levels;
    }

    /**
     * Picks one key uniformly with a new Random on each call and returns that model's name, which
     * equals the key for maps built here. An empty map makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static String getRandomMapName(Map<String, LevelModel> levels) {
        Object[] mapsNamesList = levels.keySet().toArray();
        Random random = new Random();
        // The cast is needed because toArray on the key set returns Object[].
        return levels.get((String) mapsNamesList[random.nextInt(mapsNamesList.length)]).getName();
    }
}
