/*
 * Keeps one shared libGDX AssetManager for the game. It queues textures, atlases, sounds, fonts
 * and text files in three groups (common, menu, level), plus per-level and per-language extras,
 * and later unloads each group again. Once a group's queue has finished loading, the matching
 * initAtlas method reads its atlases and turns their regions into MySprite objects, stored in
 * static maps keyed by region name and served by the static getters. The clear methods first read
 * region names while the atlases are still loaded, drop those map entries, and then unload the
 * files. The expected order is getInstance, init_new, a load method, loading to completion, the
 * matching initAtlas method, and finally the matching clear method.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.Text;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.TextLoader;

import java.util.HashMap;

/**
 * Subclasses AssetManager so the same object both queues and serves assets. Callers reach it
 * through getInstance, while sprite lookups go through static maps that belong to the class rather
 * than to any one instance.
 */
public class GameAssetManager extends AssetManager {

    final static String FONT_CHARS = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя" + "abcdefghijklmnopqrstuvwxyz"
            + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + "0123456789][_!$%#@|\\/?-+=()*&.;:,{}\"´`'<>";

    /**
     * The single shared manager, created lazily by getInstance and reset to null by dispose. The
     * load, init and clear methods all act on this field rather than on this, so they assume
     * getInstance has already run.
     */
    private static GameAssetManager instance;


    /**
     * Soldier sprites sized in meters by getMySpriteFromRegion and keyed by atlas region name.
     * Filled by initAtlasLevel and emptied entry by entry in clearLevelAssets.
     */
    static HashMap<String, MySprite> soldiers_sprites_map = new HashMap<>();
    /**
     * Meter-sized sprites for map objects and map previews, filled by initAtlasCommon and
     * initAtlasMenu. clearMenuAssets removes every key named by a region of the menu atlases.
     */
    static HashMap<String, MySprite> objects_sprites_map = new HashMap<>();
    /**
     * Pixel-sized sprites for GUI use, filled by all three initAtlas methods. HashMap.put keeps
     * one value per key, so a later region with an already used name replaces the earlier entry.
     */
    static HashMap<String, MySprite> gui_pix_sprites_map = new HashMap<>();

    static HashMap<String, MySprite> boxAnimationMap = new HashMap<>();
    /**
     * Frames returned by getBoxAnimationSprites. Empty until initAtlasMenu fills it from the three
     * box_open atlases.
     */
    static Array<TextureAtlas.AtlasRegion> boxAnimationRegions = new Array<>();

    static HashMap<String, MySprite> sprites_common = new HashMap<>();
    static HashMap<String, MySprite> sprites_menu = new HashMap<>();
    static HashMap<String, MySprite> sprites_level = new HashMap<>();

    /**
     * Lazy creation: the first call builds the manager through AssetManager's default constructor,
     * which resolves internal files. A call after dispose builds a fresh manager.
     */
    public static GameAssetManager getInstance() {
        if (instance == null) {
            instance = new GameAssetManager();
        }
        return instance;
    }

    /**
     * Only queues loads; nothing can be read until AssetManager.update returns true or
     * finishLoading returns, after which initAtlasCommon may read the atlases. The two name lists
     * are Text assets, so init_new must have registered TextLoader first; AssetManager rejects a
     * load for a type it has no loader for.
     */
    public void loadCommonAssets() {
        // Paths are resolved by the manager's internal file resolver, so they are relative to the
        // internal assets folder.
        instance.load("tile_grass_512.jpg", Texture.class);

        // objects_map_6 and other_objects_map are the two atlases that initAtlasCommon merges into
        // objects_sprites_map.
        instance.load("map_objects/objects_map_6.txt", TextureAtlas.class);
        instance.load("other_objects_map.txt", TextureAtlas.class);
        instance.load("pause_menu_background.txt", TextureAtlas.class);

        // These five sounds are unloaded again by clearCommonAssets.
        instance.load("sounds/beep1.mp3", Sound.class);
        instance.load("sounds/click_in.mp3", Sound.class);
        instance.load("sounds/click_out.mp3", Sound.class);
        instance.load("sounds/connect_sound.mp3", Sound.class);
        instance.load("sounds/disconnect_sound.mp3", Sound.class);

        instance.load("loading_wheel_white_big.png", Texture.class);
        // common_sprites, pause_menu_background and skin_select_gui feed gui_pix_sprites_map in
        // initAtlasCommon.
        instance.load("LOAD_SPRITES/common_sprites.txt", TextureAtlas.class);

        // FONTS...
        instance.load("fonts/XC0_40.fnt", BitmapFont.class);
        // Each font queued here is later read through the overridden get. In an extended language,
        // callers therefore receive a file from the language folder instead, which
        // loadExtendedFonts must have queued.
        instance.load("fonts/roboto.fnt", BitmapFont.class);
        instance.load("fonts/roboto_55.fnt", BitmapFont.class);
        instance.load("fonts/roboto_40.fnt", BitmapFont.class);
        instance.load("fonts/roboto_32.fnt", BitmapFont.class);
        instance.load("fonts/Poplar_30.fnt", BitmapFont.class);
        instance.load("fonts/Poplar_25.fnt", BitmapFont.class);
        instance.load("fonts/XC0_65.fnt", BitmapFont.class);
        instance.load("fonts/roboto_45.fnt", BitmapFont.class);
        instance.load("fonts/XC0_30.fnt", BitmapFont.class);
        instance.load("fonts/XC0_40_3.fnt", BitmapFont.class);
        instance.load("fonts/XC0_40_4.fnt", BitmapFont.class);
        instance.load("fonts/ws_font2.fnt", BitmapFont.class);
        // END FONTS...




        instance.load("LOAD_SPRITES/skin_select_gui.txt", TextureAtlas.class);

        // Both name lists are loaded as Text through the TextLoader that init_new registers;
        // clearCommonAssets unloads them.
        instance.load("names/names_rus.txt", Text.class, new TextLoader.TextParameter());
        instance.load("names/names_eng.txt", Text.class, new TextLoader.TextParameter());

        // level_sprites and level_sprites3 belong to the common group, not the level group:
        // initAtlasCommon reads them and clearCommonAssets unloads them.
        instance.load("LOAD_SPRITES/level_sprites.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/level_sprites3.txt", TextureAtlas.class);
    }

    /**
     * Queues the menu group. initAtlasMenu reads the atlases among these once loading completes,
     * and clearMenuAssets unloads them. menu_sprites5, 6 and 9 are also queued by loadLevelAssets.
     */
    public void loadMenuAssets() {
        // No initAtlas method reads these three textures; clearMenuAssets unloads them.
        instance.load("GameMapTopo.jpg", Texture.class);
        instance.load("GI_AM_fone.png", Texture.class);
        instance.load("GI_AM_fone_MP.jpg", Texture.class);


        // One fixed map file is loaded as Text here. Level maps chosen at run time are queued from
        // a LevelModel by loadLevel or loadLevelTextFile.
        instance.load("level_maps/Base Camp - Taloye.json", Text.class, new TextLoader.TextParameter());


        // The three preview atlases become meter-sized entries in objects_sprites_map, not GUI
        // sprites.
        instance.load("LOAD_SPRITES/map_select_preview.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/map_select_preview2.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/map_select_preview3.txt", TextureAtlas.class);

        // =============================================== menu ====
        instance.load("LOAD_SPRITES/menu_sprites.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites2.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites3.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites4.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites6.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites7.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites8.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites9.txt", TextureAtlas.class);

        instance.load("example/uiskin.json", Skin.class);

        // These two fonts and ws_font1 are unloaded by clearMenuAssets and, like all fonts, are
        // fetched through the overridden get.
        instance.load("fonts/roboto_25.fnt", BitmapFont.class);
        instance.load("fonts/Poplar.fnt", BitmapFont.class);

        // The idle soldier atlases become pixel-sized entries in gui_pix_sprites_map in
        // initAtlasMenu. The level soldier atlases instead become meter-sized entries in
        // soldiers_sprites_map.
        instance.load("soldiers/soldiers_idle.txt", TextureAtlas.class);
        instance.load("soldiers/soldiers_idle_2.txt", TextureAtlas.class);

        instance.load("fonts/ws_font1.fnt", BitmapFont.class);

        // box_sprites feeds gui_pix_sprites_map, while the three box_open atlases feed the
        // boxAnimationRegions frame list.
        instance.load("LOAD_SPRITES/box_sprites.txt", TextureAtlas.class);
        instance.load("box_open/box_open1.txt", TextureAtlas.class);
        instance.load("box_open/box_open2.txt", TextureAtlas.class);
        instance.load("box_open/box_open3.txt", TextureAtlas.class);



        // The box sound is the only sound in the menu group; clearMenuAssets unloads it.
        instance.load("sounds/sfx_box.mp3", Sound.class);
    }

    /**
     * Queues only the two floor tiles that loadLevelAssets also queues. AssetManager counts one
     * reference per load call, so each load of a texture needs its own unload before the texture
     * is actually disposed.
     */
    public void loadBackgroundFloorLevelAssets() {
        instance.load("tile_asphalt_512.jpg", Texture.class);
        instance.load("tile_sand_512.jpg", Texture.class);
    }



    /**
     * Queues the level group read by initAtlasLevel: eight soldier sets of four atlases each,
     * textures, combat and step sounds, level GUI atlases and extra fonts. clearLevelAssets
     * unloads the same names.
     */
    public void loadLevelAssets() {

        instance.load("tile_asphalt_512.jpg", Texture.class);
        instance.load("tile_sand_512.jpg", Texture.class);

        // Each soldier set is split over four atlas files with suffixes 1 to 4. clearLevelAssets
        // relies on exactly this prefix-plus-number pattern when it unloads them.
        instance.load("soldiers/01_Blue_Recruite/blue_recruite_1.txt", TextureAtlas.class);
        instance.load("soldiers/01_Blue_Recruite/blue_recruite_2.txt", TextureAtlas.class);
        instance.load("soldiers/01_Blue_Recruite/blue_recruite_3.txt", TextureAtlas.class);
        instance.load("soldiers/01_Blue_Recruite/blue_recruite_4.txt", TextureAtlas.class);

        instance.load("soldiers/01_Green_Recruite/green_recruite_1.txt", TextureAtlas.class);
        instance.load("soldiers/01_Green_Recruite/green_recruite_2.txt", TextureAtlas.class);
        instance.load("soldiers/01_Green_Recruite/green_recruite_3.txt", TextureAtlas.class);
        instance.load("soldiers/01_Green_Recruite/green_recruite_4.txt", TextureAtlas.class);

        instance.load("soldiers/02_Blue_Rifleman/blue_rifleman_1.txt", TextureAtlas.class);
        instance.load("soldiers/02_Blue_Rifleman/blue_rifleman_2.txt", TextureAtlas.class);
        instance.load("soldiers/02_Blue_Rifleman/blue_rifleman_3.txt", TextureAtlas.class);
        instance.load("soldiers/02_Blue_Rifleman/blue_rifleman_4.txt", TextureAtlas.class);

        instance.load("soldiers/02_Green_Rifleman/green_rifleman_1.txt", TextureAtlas.class);
        instance.load("soldiers/02_Green_Rifleman/green_rifleman_2.txt", TextureAtlas.class);
        instance.load("soldiers/02_Green_Rifleman/green_rifleman_3.txt", TextureAtlas.class);
        instance.load("soldiers/02_Green_Rifleman/green_rifleman_4.txt", TextureAtlas.class);

        instance.load("soldiers/03_Blue_MGunner/blue_mgunner_1.txt", TextureAtlas.class);
        instance.load("soldiers/03_Blue_MGunner/blue_mgunner_2.txt", TextureAtlas.class);
        instance.load("soldiers/03_Blue_MGunner/blue_mgunner_3.txt", TextureAtlas.class);
        instance.load("soldiers/03_Blue_MGunner/blue_mgunner_4.txt", TextureAtlas.class);

        instance.load("soldiers/03_Green_MGunner/green_mgunner_1.txt", TextureAtlas.class);
        instance.load("soldiers/03_Green_MGunner/green_mgunner_2.txt", TextureAtlas.class);
        instance.load("soldiers/03_Green_MGunner/green_mgunner_3.txt", TextureAtlas.class);
        instance.load("soldiers/03_Green_MGunner/green_mgunner_4.txt", TextureAtlas.class);

        instance.load("soldiers/04_Green_Sniper/green_sniper_1.txt", TextureAtlas.class);
        instance.load("soldiers/04_Green_Sniper/green_sniper_2.txt", TextureAtlas.class);
        instance.load("soldiers/04_Green_Sniper/green_sniper_3.txt", TextureAtlas.class);
        instance.load("soldiers/04_Green_Sniper/green_sniper_4.txt", TextureAtlas.class);

        instance.load("soldiers/04_Blue_Sniper/blue_sniper_1.txt", TextureAtlas.class);
        instance.load("soldiers/04_Blue_Sniper/blue_sniper_2.txt", TextureAtlas.class);
        instance.load("soldiers/04_Blue_Sniper/blue_sniper_3.txt", TextureAtlas.class);
        instance.load("soldiers/04_Blue_Sniper/blue_sniper_4.txt", TextureAtlas.class);

        // Level-only textures, unloaded again by clearLevelAssets.
        instance.load("loading_wheel_white.png", Texture.class);

        instance.load("EOT_animation.png", Texture.class);

        // Each sound queued from here on has a matching isLoaded and unload pair in
        // clearLevelAssets.
        instance.load("sounds/AK_single.mp3", Sound.class);
        instance.load("sounds/M4_single.mp3", Sound.class);

        instance.load("sounds/AK_triple.mp3", Sound.class);
        instance.load("sounds/M4_triple.mp3", Sound.class);

        instance.load("sounds/hit1.mp3", Sound.class);
        instance.load("sounds/hit2.mp3", Sound.class);
        instance.load("sounds/hit3.mp3", Sound.class);
        instance.load("sounds/hit4.mp3", Sound.class);

        instance.load("sounds/ricoshet1.mp3", Sound.class);
        instance.load("sounds/ricoshet2.mp3", Sound.class);
        instance.load("sounds/ricoshet3.mp3", Sound.class);

        instance.load("sounds/step1.mp3", Sound.class);
        instance.load("sounds/step2.mp3", Sound.class);
        instance.load("sounds/step3.mp3", Sound.class);
        instance.load("sounds/step4.mp3", Sound.class);

        instance.load("sounds/wound.mp3", Sound.class);
        instance.load("sounds/kill.mp3", Sound.class);

        instance.load("sounds/start_turn.mp3", Sound.class);

        // level_sprites2, 4, 5 and 6 are the level GUI atlases; level_sprites and level_sprites3
        // are in the common group instead.
        instance.load("LOAD_SPRITES/level_sprites2.txt", TextureAtlas.class);

        instance.load("LOAD_SPRITES/level_sprites4.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/level_sprites5.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/level_sprites6.txt", TextureAtlas.class);

        // These three menu atlases are also queued by loadMenuAssets. When both groups are loaded,
        // the single unload in clearMenuAssets drops only one reference, so the atlases stay
        // available to initAtlasLevel and the level.
        instance.load("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites6.txt", TextureAtlas.class);
        instance.load("LOAD_SPRITES/menu_sprites9.txt", TextureAtlas.class);

        // Level fonts, like all fonts, are fetched through the overridden get and so map onto
        // language files in extended mode.
        instance.load("fonts/XC0_20.fnt", BitmapFont.class);
        instance.load("fonts/XC0_30_2.fnt", BitmapFont.class);
        instance.load("fonts/XC0_35.fnt", BitmapFont.class);
        instance.load("fonts/XC0_40_2.fnt", BitmapFont.class);
        instance.load("fonts/roboto_35.fnt", BitmapFont.class);
    }

    /**
     * Queues seven sizes from one language folder; for example, lang xx gives fonts/xx/xx_20.fnt
     * through fonts/xx/xx_55.fnt. These sizes cover every name getLangFontName can return, so once
     * they have loaded, get can serve any .fnt request for that language.
     */
    public void loadExtendedFonts(String lang) {
        instance.load("fonts/" + lang + "/" + lang + "_20.fnt", BitmapFont.class);
        instance.load("fonts/" + lang + "/" + lang + "_25.fnt", BitmapFont.class);
        instance.load("fonts/" + lang + "/" + lang + "_30.fnt", BitmapFont.class);
        instance.load("fonts/" + lang + "/" + lang + "_35.fnt", BitmapFont.class);
        instance.load("fonts/" + lang + "/" + lang + "_40.fnt", BitmapFont.class);
        instance.load("fonts/" + lang + "/" + lang + "_45.fnt", BitmapFont.class);
        instance.load("fonts/" + lang + "/" + lang + "_55.fnt", BitmapFont.class);
    }

    /**
     * Registers TextLoader for the Text type with an internal-file resolver. It must run before
     * any Text asset is queued (the name lists and map JSON files), and again on each new manager
     * that getInstance creates after dispose.
     */
    public void init_new() {
        setLoader(Text.class, new TextLoader(new InternalFileHandleResolver()));
    }

    /**
     * Queues a level's texture atlas, whose path is the model's textures filename plus .txt, and
     * its map file as Text. isLoaded reports only finished assets, so these guards skip files
     * already in memory and otherwise queue them.
     */
    public void loadLevel(LevelModel lvlModel) {
        System.out.println("------> loadLevel() levelModel = " + lvlModel);
        // Example: a textures filename of levels/desert becomes the atlas path levels/desert.txt,
        // used both in the check and in the load.
        if (!instance.isLoaded(lvlModel.getLevelTexturesFilename() + ".txt")) {
            instance.load(lvlModel.getLevelTexturesFilename() + ".txt", TextureAtlas.class);
        }
        if (!instance.isLoaded(lvlModel.getLevelMapFilename())) {
            instance.load(lvlModel.getLevelMapFilename(), Text.class, new TextLoader.TextParameter());
        }
    }

    /**
     * The same map-file step as in loadLevel without the atlas, for callers that need only the
     * level text.
     */
    public void loadLevelTextFile(LevelModel lvlModel) {
        if (!instance.isLoaded(lvlModel.getLevelMapFilename())) {
            instance.load(lvlModel.getLevelMapFilename(), Text.class, new TextLoader.TextParameter());
        }
    }



    /**
     * Reads the common atlases with get, which throws if loadCommonAssets' queue has not finished.
     * Map-object regions become meter-sized sprites in objects_sprites_map; every other region
     * becomes a pixel-sized sprite in gui_pix_sprites_map.
     */
    public void initAtlasCommon() {
        TextureAtlas map_atlas_1 = instance.get("map_objects/objects_map_6.txt", TextureAtlas.class);
        TextureAtlas map_atlas_2 = instance.get("other_objects_map.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_common = instance.get("LOAD_SPRITES/common_sprites.txt", TextureAtlas.class);
        TextureAtlas sprite_pause_atlas_menu = instance.get("pause_menu_background.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_skin = instance.get("LOAD_SPRITES/skin_select_gui.txt", TextureAtlas.class);

        TextureAtlas sprite_atlas_level_gui_1 = instance.get("LOAD_SPRITES/level_sprites.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_level_gui_3 = instance.get("LOAD_SPRITES/level_sprites3.txt", TextureAtlas.class);


        // Regions are gathered into one array first so that a single loop builds the sprites. When
        // two atlases share a region name, the one appended later wins in the map.
        Array<TextureAtlas.AtlasRegion> regionsArray_map = map_atlas_1.getRegions();
        regionsArray_map.addAll(map_atlas_2.getRegions());

        // Each call to getMySpriteFromRegion also sets linear filtering on the region's whole
        // texture page, which affects every region on that page.
        for (TextureAtlas.AtlasRegion region : regionsArray_map) {
            objects_sprites_map.put(region.name,  getMySpriteFromRegion(region));
        }


        // Append order decides name clashes here: a level_sprites3 region would replace a
        // common_sprites region with the same name.
        Array<TextureAtlas.AtlasRegion> regionsArray_sprites = sprite_atlas_common.getRegions();
        regionsArray_sprites.addAll(sprite_pause_atlas_menu.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_skin.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_level_gui_1.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_level_gui_3.getRegions());


        for (TextureAtlas.AtlasRegion region : regionsArray_sprites) {
            gui_pix_sprites_map.put(region.name,  getGUIPixMySpriteFromRegion(region));
        }
    }



    /**
     * Needs loadMenuAssets' queue to be finished, since each get here fails for an asset that is
     * not loaded. Preview regions go to objects_sprites_map in meters; menu, idle soldier and box
     * regions go to gui_pix_sprites_map in pixels; and box_open regions go to boxAnimationRegions.
     */
    public void initAtlasMenu() {
        TextureAtlas sprite_atlas_map_preview_1 = instance.get("LOAD_SPRITES/map_select_preview.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_map_preview_2 = instance.get("LOAD_SPRITES/map_select_preview2.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_map_preview_3 = instance.get("LOAD_SPRITES/map_select_preview3.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_1 = instance.get("LOAD_SPRITES/menu_sprites.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_2 = instance.get("LOAD_SPRITES/menu_sprites2.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_3 = instance.get("LOAD_SPRITES/menu_sprites3.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_4 = instance.get("LOAD_SPRITES/menu_sprites4.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_5 = instance.get("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_6 = instance.get("LOAD_SPRITES/menu_sprites6.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_7 = instance.get("LOAD_SPRITES/menu_sprites7.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_8 = instance.get("LOAD_SPRITES/menu_sprites8.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_menu_9 = instance.get("LOAD_SPRITES/menu_sprites9.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_box_menu = instance.get("LOAD_SPRITES/box_sprites.txt", TextureAtlas.class);

        TextureAtlas sprite_atlas_animation_box_menu_1 = instance.get("box_open/box_open1.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_animation_box_menu_2 = instance.get("box_open/box_open2.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_animation_box_menu_3 = instance.get("box_open/box_open3.txt", TextureAtlas.class);

        TextureAtlas sprite_atlas_soldiers_idle = instance.get("soldiers/soldiers_idle.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_soldiers_idle_2 = instance.get("soldiers/soldiers_idle_2.txt", TextureAtlas.class);


        // The preview regions are the only ones from the menu group that are sized in meters.
        Array<TextureAtlas.AtlasRegion> regionsArray_map = sprite_atlas_map_preview_1.getRegions();
        regionsArray_map.addAll(sprite_atlas_map_preview_2.getRegions());
        regionsArray_map.addAll(sprite_atlas_map_preview_3.getRegions());

        for (TextureAtlas.AtlasRegion region : regionsArray_map) {
            objects_sprites_map.put(region.name,  getMySpriteFromRegion(region));
        }


        // The idle soldier atlases are appended between menu_sprites5 and menu_sprites6. On a
        // shared name they therefore replace earlier menu entries and are replaced by later ones.
        Array<TextureAtlas.AtlasRegion> regionsArray_sprites = sprite_atlas_menu_1.getRegions();
        regionsArray_sprites.addAll(sprite_atlas_menu_2.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_menu_3.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_menu_4.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_menu_5.getRegions());

        regionsArray_sprites.addAll(sprite_atlas_soldiers_idle.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_soldiers_idle_2.getRegions());

        regionsArray_sprites.addAll(sprite_atlas_menu_6.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_menu_7.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_menu_8.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_menu_9.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_box_menu.getRegions());

        for (TextureAtlas.AtlasRegion region : regionsArray_sprites) {
            gui_pix_sprites_map.put(region.name,  getGUIPixMySpriteFromRegion(region));
        }


        // Frame order is box_open1's regions, then box_open2's, then box_open3's, each in its
        // atlas's own region order. These regions are stored as they are, without being turned
        // into MySprite objects.
        boxAnimationRegions = sprite_atlas_animation_box_menu_1.getRegions();
        boxAnimationRegions.addAll(sprite_atlas_animation_box_menu_2.getRegions());
        boxAnimationRegions.addAll(sprite_atlas_animation_box_menu_3.getRegions());
    }

    /**
     * Needs loadLevelAssets' queue to be finished. All 32 soldier atlases become meter-sized
     * sprites in soldiers_sprites_map; the level GUI atlases and menu_sprites5, 6 and 9 become
     * pixel-sized sprites in gui_pix_sprites_map.
     */
    public void initAtlasLevel() {

        TextureAtlas soldiers_b_atlas_1 = instance.get("soldiers/01_Blue_Recruite/blue_recruite_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_b_atlas_2 = instance.get("soldiers/01_Blue_Recruite/blue_recruite_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_b_atlas_3 = instance.get("soldiers/01_Blue_Recruite/blue_recruite_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_b_atlas_4 = instance.get("soldiers/01_Blue_Recruite/blue_recruite_4.txt", TextureAtlas.class);

        TextureAtlas soldiers_g_atlas_1 = instance.get("soldiers/01_Green_Recruite/green_recruite_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_g_atlas_2 = instance.get("soldiers/01_Green_Recruite/green_recruite_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_g_atlas_3 = instance.get("soldiers/01_Green_Recruite/green_recruite_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_g_atlas_4 = instance.get("soldiers/01_Green_Recruite/green_recruite_4.txt", TextureAtlas.class);

        TextureAtlas soldiers_Br_atlas_1 = instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_Br_atlas_2 = instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_Br_atlas_3 = instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_Br_atlas_4 = instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_4.txt", TextureAtlas.class);

        TextureAtlas soldiers_Gr_atlas_1 = instance.get("soldiers/02_Green_Rifleman/green_rifleman_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gr_atlas_2 = instance.get("soldiers/02_Green_Rifleman/green_rifleman_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gr_atlas_3 = instance.get("soldiers/02_Green_Rifleman/green_rifleman_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gr_atlas_4 = instance.get("soldiers/02_Green_Rifleman/green_rifleman_4.txt", TextureAtlas.class);

        TextureAtlas soldiers_Bm_atlas_1 = instance.get("soldiers/03_Blue_MGunner/blue_mgunner_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_Bm_atlas_2 = instance.get("soldiers/03_Blue_MGunner/blue_mgunner_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_Bm_atlas_3 = instance.get("soldiers/03_Blue_MGunner/blue_mgunner_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_Bm_atlas_4 = instance.get("soldiers/03_Blue_MGunner/blue_mgunner_4.txt", TextureAtlas.class);

        TextureAtlas soldiers_Gm_atlas_1 = instance.get("soldiers/03_Green_MGunner/green_mgunner_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gm_atlas_2 = instance.get("soldiers/03_Green_MGunner/green_mgunner_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gm_atlas_3 = instance.get("soldiers/03_Green_MGunner/green_mgunner_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gm_atlas_4 = instance.get("soldiers/03_Green_MGunner/green_mgunner_4.txt", TextureAtlas.class);


        TextureAtlas soldiers_Bs_atlas_1 = instance.get("soldiers/04_Blue_Sniper/blue_sniper_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_Bs_atlas_2 = instance.get("soldiers/04_Blue_Sniper/blue_sniper_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_Bs_atlas_3 = instance.get("soldiers/04_Blue_Sniper/blue_sniper_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_Bs_atlas_4 = instance.get("soldiers/04_Blue_Sniper/blue_sniper_4.txt", TextureAtlas.class);

        TextureAtlas soldiers_Gs_atlas_1 = instance.get("soldiers/04_Green_Sniper/green_sniper_1.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gs_atlas_2 = instance.get("soldiers/04_Green_Sniper/green_sniper_2.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gs_atlas_3 = instance.get("soldiers/04_Green_Sniper/green_sniper_3.txt", TextureAtlas.class);
        TextureAtlas soldiers_Gs_atlas_4 = instance.get("soldiers/04_Green_Sniper/green_sniper_4.txt", TextureAtlas.class);


        TextureAtlas sprite_atlas_level_gui_2 = instance.get("LOAD_SPRITES/level_sprites2.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_level_gui_4 = instance.get("LOAD_SPRITES/level_sprites4.txt", TextureAtlas.class);

        TextureAtlas sprite_atlas_level_gui_menu5 = instance.get("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_level_gui_5 = instance.get("LOAD_SPRITES/level_sprites5.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_level_gui_6 = instance.get("LOAD_SPRITES/level_sprites6.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_level_gui_menu6 = instance.get("LOAD_SPRITES/menu_sprites6.txt", TextureAtlas.class);
        TextureAtlas sprite_atlas_level_gui_menu9 = instance.get("LOAD_SPRITES/menu_sprites9.txt", TextureAtlas.class);


        // The soldier list starts as a new Array copied from the first atlas's regions, then takes
        // the other 31 atlases in turn. Keys are region names, so a frame name repeated across
        // sets keeps only the sprite from the set appended last.
        Array<TextureAtlas.AtlasRegion> regionsArray_soldiers = new Array<>(soldiers_b_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_b_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_b_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_b_atlas_4.getRegions());

        regionsArray_soldiers.addAll(soldiers_g_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_g_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_g_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_g_atlas_4.getRegions());

        regionsArray_soldiers.addAll(soldiers_Br_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_Br_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_Br_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_Br_atlas_4.getRegions());

        regionsArray_soldiers.addAll(soldiers_Gr_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gr_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gr_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gr_atlas_4.getRegions());

        regionsArray_soldiers.addAll(soldiers_Bm_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_Bm_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_Bm_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_Bm_atlas_4.getRegions());

        regionsArray_soldiers.addAll(soldiers_Bs_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_Bs_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_Bs_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_Bs_atlas_4.getRegions());

        regionsArray_soldiers.addAll(soldiers_Gs_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gs_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gs_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gs_atlas_4.getRegions());

        // The green machine gunner set is appended last, after the snipers, so it wins any name
        // clash among soldier frames.
        regionsArray_soldiers.addAll(soldiers_Gm_atlas_1.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gm_atlas_2.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gm_atlas_3.getRegions());
        regionsArray_soldiers.addAll(soldiers_Gm_atlas_4.getRegions());

        for (TextureAtlas.AtlasRegion region : regionsArray_soldiers) {
            soldiers_sprites_map.put(region.name,  getMySpriteFromRegion(region));
        }


        // The level GUI list takes level_sprites2 and 4, menu_sprites5, level_sprites5 and 6, then
        // menu_sprites6 and 9, and later names replace earlier ones.
        Array<TextureAtlas.AtlasRegion> regionsArray_sprites = sprite_atlas_level_gui_2.getRegions();
        regionsArray_sprites.addAll(sprite_atlas_level_gui_4.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_level_gui_menu5.getRegions());

        regionsArray_sprites.addAll(sprite_atlas_level_gui_5.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_level_gui_6.getRegions());

        regionsArray_sprites.addAll(sprite_atlas_level_gui_menu6.getRegions());
        regionsArray_sprites.addAll(sprite_atlas_level_gui_menu9.getRegions());

        for (TextureAtlas.AtlasRegion region : regionsArray_sprites) {
            gui_pix_sprites_map.put(region.name,  getGUIPixMySpriteFromRegion(region));
        }
    }


    /**
     * Removes sprite entries for the menu atlases, then unloads the menu group. Regions are read
     * first because get throws on an unloaded atlas. Each step is guarded by isLoaded, so the
     * method does nothing for assets already gone and can run even if the menu group was never
     * loaded.
     */
    public void clearMenuAssets() {
        Array<TextureAtlas.AtlasRegion> regionsArray = new Array<>();

        // Passing the type makes isLoaded confirm that the asset is a loaded TextureAtlas before
        // get returns it as one.
        if (instance.isLoaded("LOAD_SPRITES/map_select_preview.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/map_select_preview.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/map_select_preview2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/map_select_preview2.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/map_select_preview3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/map_select_preview3.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites2.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites3.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites6.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites6.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites7.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites7.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites8.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites8.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites9.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/menu_sprites9.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/soldiers_idle.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/soldiers_idle.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/soldiers_idle_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/soldiers_idle_2.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/box_sprites.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/box_sprites.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("box_open/box_open1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("box_open/box_open1.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("box_open/box_open2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("box_open/box_open2.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("box_open/box_open3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("box_open/box_open3.txt", TextureAtlas.class).getRegions());
        }


        // Keys are removed from objects_sprites_map only; HashMap.remove ignores names that were
        // never added.
        for (TextureAtlas.AtlasRegion region : regionsArray) {
            objects_sprites_map.remove(region.name);
        }





        // From here on, each unload drops one reference. An asset also queued by another group,
        // such as menu_sprites5, 6 and 9, stays in memory until that group unloads it too.
        if (instance.isLoaded("GameMapTopo.jpg")) {
            instance.unload("GameMapTopo.jpg");
        }
        if (instance.isLoaded("GI_AM_fone.png")) {
            instance.unload("GI_AM_fone.png");
        }
        if (instance.isLoaded("GI_AM_fone_MP.jpg")) {
            instance.unload("GI_AM_fone_MP.jpg");
        }

        // Atlas unloads come after the removal loop above, which already copied the region names
        // it needed.
        if (instance.isLoaded("LOAD_SPRITES/map_select_preview.txt")) {
            instance.unload("LOAD_SPRITES/map_select_preview.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/map_select_preview2.txt")) {
            instance.unload("LOAD_SPRITES/map_select_preview2.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/map_select_preview3.txt")) {
            instance.unload("LOAD_SPRITES/map_select_preview3.txt");
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites2.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites2.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites3.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites3.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites4.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites4.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites5.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites5.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites6.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites6.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites7.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites7.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites8.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites8.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites9.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites9.txt");
        }

        if (instance.isLoaded("LOAD_SPRITES/box_sprites.txt")) {
            instance.unload("LOAD_SPRITES/box_sprites.txt");
        }

        if (instance.isLoaded("soldiers/soldiers_idle.txt")) {
            instance.unload("soldiers/soldiers_idle.txt");
        }
        if (instance.isLoaded("soldiers/soldiers_idle_2.txt")) {
            instance.unload("soldiers/soldiers_idle_2.txt");
        }

        if (instance.isLoaded("box_open/box_open1.txt")) {
            instance.unload("box_open/box_open1.txt");
        }
        if (instance.isLoaded("box_open/box_open2.txt")) {
            instance.unload("box_open/box_open2.txt");
        }
        if (instance.isLoaded("box_open/box_open3.txt")) {
            instance.unload("box_open/box_open3.txt");
        }

        // Menu fonts and the skin are unloaded by name, matching the names loadMenuAssets queued.
        if (instance.isLoaded("fonts/roboto_25.fnt")) {
            instance.unload("fonts/roboto_25.fnt");
        }
        if (instance.isLoaded("fonts/Poplar.fnt")) {
            instance.unload("fonts/Poplar.fnt");
        }
        if (instance.isLoaded("example/uiskin.json")) {
            instance.unload("example/uiskin.json");
        }
        if (instance.isLoaded("fonts/ws_font1.fnt")) {
            instance.unload("fonts/ws_font1.fnt");
        }
        if (instance.isLoaded("sounds/sfx_box.mp3")) {
            instance.unload("sounds/sfx_box.mp3");
        }
    }

    /**
     * Drops the level's sprite entries and unloads the level group. Soldier regions go into one
     * array and GUI regions into a second, each read while its atlas is still loaded; they are
     * then removed from soldiers_sprites_map and gui_pix_sprites_map respectively.
     */
    public void clearLevelAssets() {
        Array<TextureAtlas.AtlasRegion> regionsArray = new Array<>();

        // One guarded read per soldier atlas, 32 in all, so a level group that loaded only in part
        // can still be cleared.
        if (instance.isLoaded("soldiers/01_Blue_Recruite/blue_recruite_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Blue_Recruite/blue_recruite_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/01_Blue_Recruite/blue_recruite_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Blue_Recruite/blue_recruite_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/01_Blue_Recruite/blue_recruite_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Blue_Recruite/blue_recruite_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/01_Blue_Recruite/blue_recruite_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Blue_Recruite/blue_recruite_4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/01_Green_Recruite/green_recruite_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Green_Recruite/green_recruite_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/01_Green_Recruite/green_recruite_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Green_Recruite/green_recruite_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/01_Green_Recruite/green_recruite_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Green_Recruite/green_recruite_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/01_Green_Recruite/green_recruite_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/01_Green_Recruite/green_recruite_4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/02_Blue_Rifleman/blue_rifleman_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/02_Blue_Rifleman/blue_rifleman_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/02_Blue_Rifleman/blue_rifleman_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/02_Blue_Rifleman/blue_rifleman_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Blue_Rifleman/blue_rifleman_4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/02_Green_Rifleman/green_rifleman_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Green_Rifleman/green_rifleman_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/02_Green_Rifleman/green_rifleman_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Green_Rifleman/green_rifleman_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/02_Green_Rifleman/green_rifleman_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Green_Rifleman/green_rifleman_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/02_Green_Rifleman/green_rifleman_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/02_Green_Rifleman/green_rifleman_4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/03_Blue_MGunner/blue_mgunner_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Blue_MGunner/blue_mgunner_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/03_Blue_MGunner/blue_mgunner_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Blue_MGunner/blue_mgunner_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/03_Blue_MGunner/blue_mgunner_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Blue_MGunner/blue_mgunner_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/03_Blue_MGunner/blue_mgunner_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Blue_MGunner/blue_mgunner_4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/03_Green_MGunner/green_mgunner_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Green_MGunner/green_mgunner_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/03_Green_MGunner/green_mgunner_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Green_MGunner/green_mgunner_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/03_Green_MGunner/green_mgunner_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Green_MGunner/green_mgunner_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/03_Green_MGunner/green_mgunner_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/03_Green_MGunner/green_mgunner_4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/04_Green_Sniper/green_sniper_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Green_Sniper/green_sniper_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/04_Green_Sniper/green_sniper_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Green_Sniper/green_sniper_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/04_Green_Sniper/green_sniper_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Green_Sniper/green_sniper_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/04_Green_Sniper/green_sniper_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Green_Sniper/green_sniper_4.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("soldiers/04_Blue_Sniper/blue_sniper_1.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Blue_Sniper/blue_sniper_1.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/04_Blue_Sniper/blue_sniper_2.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Blue_Sniper/blue_sniper_2.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/04_Blue_Sniper/blue_sniper_3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Blue_Sniper/blue_sniper_3.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("soldiers/04_Blue_Sniper/blue_sniper_4.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("soldiers/04_Blue_Sniper/blue_sniper_4.txt", TextureAtlas.class).getRegions());
        }



        // GUI atlas regions are collected separately because their names belong to
        // gui_pix_sprites_map, not the soldier map.
        Array<TextureAtlas.AtlasRegion> regionsArray2 = new Array<>();

        if (instance.isLoaded("LOAD_SPRITES/level_sprites2.txt", TextureAtlas.class)) {
            regionsArray2.addAll(instance.get("LOAD_SPRITES/level_sprites2.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/level_sprites4.txt", TextureAtlas.class)) {
            regionsArray2.addAll(instance.get("LOAD_SPRITES/level_sprites4.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("LOAD_SPRITES/level_sprites5.txt", TextureAtlas.class)) {
            regionsArray2.addAll(instance.get("LOAD_SPRITES/level_sprites5.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("LOAD_SPRITES/level_sprites6.txt", TextureAtlas.class)) {
            regionsArray2.addAll(instance.get("LOAD_SPRITES/level_sprites6.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class)) {
            regionsArray2.addAll(instance.get("LOAD_SPRITES/menu_sprites5.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites10.txt", TextureAtlas.class)) {
            regionsArray2.addAll(instance.get("LOAD_SPRITES/menu_sprites10.txt", TextureAtlas.class).getRegions());
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites11.txt", TextureAtlas.class)) {
            regionsArray2.addAll(instance.get("LOAD_SPRITES/menu_sprites11.txt", TextureAtlas.class).getRegions());
        }


        // The names were copied out above, so these removals no longer need any atlas to be
        // loaded.
        for (TextureAtlas.AtlasRegion region : regionsArray) {
            soldiers_sprites_map.remove(region.name);
        }
        for (TextureAtlas.AtlasRegion region : regionsArray2) {
            gui_pix_sprites_map.remove(region.name);
        }

        // The eight prefixes reproduce the soldier paths queued by loadLevelAssets.
        String[] soldierPrefixes = {"soldiers/01_Blue_Recruite/blue_recruite_",
                "soldiers/01_Green_Recruite/green_recruite_", "soldiers/02_Blue_Rifleman/blue_rifleman_",
                "soldiers/02_Green_Rifleman/green_rifleman_", "soldiers/03_Blue_MGunner/blue_mgunner_",
                "soldiers/03_Green_MGunner/green_mgunner_", "soldiers/04_Green_Sniper/green_sniper_",
                "soldiers/04_Blue_Sniper/blue_sniper_"};
        // Builds the 32 atlas paths as prefix plus 1 to 4 plus .txt. For example, the fourth
        // prefix with i equal to 2 gives soldiers/02_Green_Rifleman/green_rifleman_2.txt.
        for (String prefix : soldierPrefixes) {
            for (int i = 1; i <= 4; i++) {
                if (instance.isLoaded(prefix + i + ".txt")) {
                    instance.unload(prefix + i + ".txt");
                }
            }
        }

        if (instance.isLoaded("tile_asphalt_512.jpg")) {
            instance.unload("tile_asphalt_512.jpg");
        }

        if (instance.isLoaded("tile_sand_512.jpg")) {
            instance.unload("tile_sand_512.jpg");
        }

        if (instance.isLoaded("loading_wheel_white.png")) {
            instance.unload("loading_wheel_white.png");
        }
        if (instance.isLoaded("EOT_animation.png")) {
            instance.unload("EOT_animation.png");
        }


        if (instance.isLoaded("sounds/AK_single.mp3")) {
            instance.unload("sounds/AK_single.mp3");
        }
        if (instance.isLoaded("sounds/M4_single.mp3")) {
            instance.unload("sounds/M4_single.mp3");
        }


        if (instance.isLoaded("sounds/AK_triple.mp3")) {
            instance.unload("sounds/AK_triple.mp3");
        }
        if (instance.isLoaded("sounds/M4_triple.mp3")) {
            instance.unload("sounds/M4_triple.mp3");
        }

        if (instance.isLoaded("sounds/hit1.mp3")) {
            instance.unload("sounds/hit1.mp3");
        }
        if (instance.isLoaded("sounds/hit2.mp3")) {
            instance.unload("sounds/hit2.mp3");
        }
        if (instance.isLoaded("sounds/hit3.mp3")) {
            instance.unload("sounds/hit3.mp3");
        }
        if (instance.isLoaded("sounds/hit4.mp3")) {
            instance.unload("sounds/hit4.mp3");
        }

        if (instance.isLoaded("sounds/ricoshet1.mp3")) {
            instance.unload("sounds/ricoshet1.mp3");
        }
        if (instance.isLoaded("sounds/ricoshet2.mp3")) {
            instance.unload("sounds/ricoshet2.mp3");
        }
        if (instance.isLoaded("sounds/ricoshet3.mp3")) {
            instance.unload("sounds/ricoshet3.mp3");
        }

        if (instance.isLoaded("sounds/step1.mp3")) {
            instance.unload("sounds/step1.mp3");
        }
        if (instance.isLoaded("sounds/step2.mp3")) {
            instance.unload("sounds/step2.mp3");
        }
        if (instance.isLoaded("sounds/step3.mp3")) {
            instance.unload("sounds/step3.mp3");
        }
        if (instance.isLoaded("sounds/step4.mp3")) {
            instance.unload("sounds/step4.mp3");
        }

        if (instance.isLoaded("sounds/wound.mp3")) {
            instance.unload("sounds/wound.mp3");
        }
        if (instance.isLoaded("sounds/kill.mp3")) {
            instance.unload("sounds/kill.mp3");
        }


        if (instance.isLoaded("sounds/start_turn.mp3")) {
            instance.unload("sounds/start_turn.mp3");
        }

        // level_sprites2, 4, 5 and 6 are unloaded only after their regions were read into the
        // second array above.
        if (instance.isLoaded("LOAD_SPRITES/level_sprites2.txt")) {
            instance.unload("LOAD_SPRITES/level_sprites2.txt");
        }

        if (instance.isLoaded("LOAD_SPRITES/level_sprites4.txt")) {
            instance.unload("LOAD_SPRITES/level_sprites4.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/level_sprites5.txt")) {
            instance.unload("LOAD_SPRITES/level_sprites5.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/level_sprites6.txt")) {
            instance.unload("LOAD_SPRITES/level_sprites6.txt");
        }
        // menu_sprites5, 6 and 9 are unloaded here as well as in clearMenuAssets; each unload
        // drops one reference.
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites5.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites5.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites6.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites6.txt");
        }
        if (instance.isLoaded("LOAD_SPRITES/menu_sprites9.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites9.txt");
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites10.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites10.txt");
        }

        if (instance.isLoaded("LOAD_SPRITES/menu_sprites11.txt")) {
            instance.unload("LOAD_SPRITES/menu_sprites11.txt");
        }

        // The level fonts queued at the end of loadLevelAssets, unloaded in any order since none
        // depends on another.
        if (instance.isLoaded("fonts/XC0_20.fnt")) {
            instance.unload("fonts/XC0_20.fnt");
        }
        if (instance.isLoaded("fonts/XC0_35.fnt")) {
            instance.unload("fonts/XC0_35.fnt");
        }
        if (instance.isLoaded("fonts/XC0_30_2.fnt")) {
            instance.unload("fonts/XC0_30_2.fnt");
        }
        if (instance.isLoaded("fonts/XC0_40_2.fnt")) {
            instance.unload("fonts/XC0_40_2.fnt");
        }
        if (instance.isLoaded("fonts/roboto_35.fnt")) {
            instance.unload("fonts/roboto_35.fnt");
        }
    }

    /**
     * Unloads the common sounds, fonts, name lists and GUI atlases, and removes GUI sprite entries
     * for skin_select_gui, level_sprites and level_sprites3. The unload steps are guarded by
     * isLoaded, so repeat calls are no-ops.
     */
    public void clearCommonAssets() {
        if (instance.isLoaded("sounds/beep1.mp3")) {
            instance.unload("sounds/beep1.mp3");
        }
        if (instance.isLoaded("sounds/click_in.mp3")) {
            instance.unload("sounds/click_in.mp3");
        }
        if (instance.isLoaded("sounds/click_out.mp3")) {
            instance.unload("sounds/click_out.mp3");
        }
        if (instance.isLoaded("sounds/connect_sound.mp3")) {
            instance.unload("sounds/connect_sound.mp3");
        }
        if (instance.isLoaded("sounds/disconnect_sound.mp3")) {
            instance.unload("sounds/disconnect_sound.mp3");
        }
        if (instance.isLoaded("loading_wheel_white_big.png")) {
            instance.unload("loading_wheel_white_big.png");
        }
        if (instance.isLoaded("LOAD_SPRITES/common_sprites.txt")) {
            instance.unload("LOAD_SPRITES/common_sprites.txt");
        }

        // Common fonts; each has a language replacement through getLangFontName.
        if (instance.isLoaded("fonts/XC0_40.fnt")) {
            instance.unload("fonts/XC0_40.fnt");
        }
        if (instance.isLoaded("fonts/roboto.fnt")) {
            instance.unload("fonts/roboto.fnt");
        }
        if (instance.isLoaded("fonts/roboto_55.fnt")) {
            instance.unload("fonts/roboto_55.fnt");
        }
        if (instance.isLoaded("fonts/roboto_40.fnt")) {
            instance.unload("fonts/roboto_40.fnt");
        }
        if (instance.isLoaded("fonts/Poplar_30.fnt")) {
            instance.unload("fonts/Poplar_30.fnt");
        }
        if (instance.isLoaded("fonts/Poplar_25.fnt")) {
            instance.unload("fonts/Poplar_25.fnt");
        }
        if (instance.isLoaded("fonts/XC0_65.fnt")) {
            instance.unload("fonts/XC0_65.fnt");
        }
        if (instance.isLoaded("fonts/roboto_45.fnt")) {
            instance.unload("fonts/roboto_45.fnt");
        }
        if (instance.isLoaded("fonts/XC0_30.fnt")) {
            instance.unload("fonts/XC0_30.fnt");
        }
        if (instance.isLoaded("fonts/XC0_40_3.fnt")) {
            instance.unload("fonts/XC0_40_3.fnt");
        }
        if (instance.isLoaded("fonts/XC0_40_4.fnt")) {
            instance.unload("fonts/XC0_40_4.fnt");
        }
        if (instance.isLoaded("fonts/ws_font2.fnt")) {
            instance.unload("fonts/ws_font2.fnt");
        }
        if (instance.isLoaded("fonts/roboto_32.fnt")) {
            instance.unload("fonts/roboto_32.fnt");
        }

        // The two name lists are Text assets; unloading them needs the same names they were queued
        // with.
        if (instance.isLoaded("names/names_rus.txt")) {
            instance.unload("names/names_rus.txt");
        }
        if (instance.isLoaded("names/names_eng.txt")) {
            instance.unload("names/names_eng.txt");
        }


        // These isLoaded checks run before level_sprites and level_sprites3 are unloaded below, so
        // their regions are collected while those atlases are still loaded.
        Array<TextureAtlas.AtlasRegion> regionsArray = new Array<>();

        if (instance.isLoaded("LOAD_SPRITES/level_sprites.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/level_sprites.txt", TextureAtlas.class).getRegions());
        }

        if (instance.isLoaded("LOAD_SPRITES/level_sprites3.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/level_sprites3.txt", TextureAtlas.class).getRegions());
        }

        // Sprite removal sits inside this branch, so names gathered from level_sprites and
        // level_sprites3 are removed from gui_pix_sprites_map only when skin_select_gui is still
        // loaded.
        if (instance.isLoaded("LOAD_SPRITES/skin_select_gui.txt", TextureAtlas.class)) {
            regionsArray.addAll(instance.get("LOAD_SPRITES/skin_select_gui.txt", TextureAtlas.class).getRegions());

            for (TextureAtlas.AtlasRegion region : regionsArray) {
                gui_pix_sprites_map.remove(region.name);
            }

            // Unloaded only after the removal loop has read every collected region name.
            instance.unload("LOAD_SPRITES/skin_select_gui.txt");
        }

        // These two are unloaded last, after their regions were collected at the top of this
        // block.
        if (instance.isLoaded("LOAD_SPRITES/level_sprites.txt")) {
            instance.unload("LOAD_SPRITES/level_sprites.txt");
        }

        if (instance.isLoaded("LOAD_SPRITES/level_sprites3.txt")) {
            instance.unload("LOAD_SPRITES/level_sprites3.txt");
        }

    }


    /**
     * Mirror of loadExtendedFonts for one language. Pass the same lang string that was loaded;
     * otherwise the paths match nothing and every isLoaded check skips its unload.
     */
    public void clearExtendedFonts(String lang) {
        if (instance.isLoaded("fonts/" + lang + "/" + lang + "_20.fnt")) {
            instance.unload("fonts/" + lang + "/" + lang + "_20.fnt");
        }
        if (instance.isLoaded("fonts/" + lang + "/" + lang + "_25.fnt")) {
            instance.unload("fonts/" + lang + "/" + lang + "_25.fnt");
        }
        if (instance.isLoaded("fonts/" + lang + "/" + lang + "_30.fnt")) {
            instance.unload("fonts/" + lang + "/" + lang + "_30.fnt");
        }
        if (instance.isLoaded("fonts/" + lang + "/" + lang + "_35.fnt")) {
            instance.unload("fonts/" + lang + "/" + lang + "_35.fnt");
        }
        if (instance.isLoaded("fonts/" + lang + "/" + lang + "_40.fnt")) {
            instance.unload("fonts/" + lang + "/" + lang + "_40.fnt");
        }
        if (instance.isLoaded("fonts/" + lang + "/" + lang + "_45.fnt")) {
            instance.unload("fonts/" + lang + "/" + lang + "_45.fnt");
        }
        if (instance.isLoaded("fonts/" + lang + "/" + lang + "_55.fnt")) {
            instance.unload("fonts/" + lang + "/" + lang + "_55.fnt");
        }
    }



    /**
     * Builds a world-space sprite. It sets linear min and mag filtering on the region's texture
     * page, sizes the sprite by converting its texture width and height from pixels to meters with
     * GameConstants.pixelsToMeters, and centres its origin.
     */
    private MySprite getMySpriteFromRegion(TextureAtlas.AtlasRegion region) {
        region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        MySprite mySprite = new MySprite(region);
        if (region.rotate) {
            // A rotated region is packed turned in the atlas page, so the sprite gets a 90 degree
            // angle; its size is taken the same way in both branches.
            mySprite.setAngle(90);
            mySprite.setSize(GameConstants.pixelsToMeters(new Vector2(mySprite.getTextureWidth(), mySprite.getTextureHeight())));
        } else {
            mySprite.setSize(GameConstants.pixelsToMeters(new Vector2(mySprite.getTextureWidth(), mySprite.getTextureHeight())));
        }

        // The origin is half the resulting size; for example, a sprite 2 by 1 meters gets origin
        // (1, 0.5), its centre.
        mySprite.setOrigin(new Vector2(mySprite.getWidth() * 0.5f, mySprite.getHeight() * 0.5f));

        return mySprite;
    }

    /**
     * Pixel-space counterpart of getMySpriteFromRegion, with the same rotation and centred origin.
     * The size stays in texture pixels and the texture filter is left unchanged.
     */
    private MySprite getGUIPixMySpriteFromRegion(TextureAtlas.AtlasRegion region) {
        MySprite mySprite = new MySprite(region);
        if (region.rotate) {
            mySprite.setAngle(90);
            mySprite.setSize(new Vector2(mySprite.getTextureWidth(), mySprite.getTextureHeight()));
        } else {
            mySprite.setSize(new Vector2(mySprite.getTextureWidth(), mySprite.getTextureHeight()));
        }

        mySprite.setOrigin(new Vector2(mySprite.getWidth() * 0.5f, mySprite.getHeight() * 0.5f));

        return mySprite;
    }

    /**
     * Disposes every asset this manager holds through AssetManager.dispose, then clears the
     * singleton field.
     */
    @Override
    public synchronized void dispose() {
        super.dispose();
        // The next getInstance then creates a new manager, on which init_new must run again to
        // register TextLoader.
        instance = null;
    }

    /**
     * The static lookups return null for a name not in the map, for example before the matching
     * initAtlas method has run or after a clear method removed the name.
     */
    public static MySprite getSprite(String key) {
        return soldiers_sprites_map.get(key);
    }
    /**
     * Returns meter-sized map-object and preview sprites filled by initAtlasCommon and
     * initAtlasMenu.
     */
    public static MySprite getObjectSprite(String key) { return objects_sprites_map.get(key);}
    /**
     * Returns pixel-sized GUI sprites; a name present in several GUI atlases returns whichever
     * sprite was put last.
     */
    public static MySprite getGuiPixSprite(String key) { return gui_pix_sprites_map.get(key); }

    /**
     * Returns the stored array itself, which stays empty until initAtlasMenu has run.
     */
    public static Array<TextureAtlas.AtlasRegion> getBoxAnimationSprites() {
        return boxAnimationRegions;
    }

    /**
     * Both counters read the singleton directly, so they need getInstance to have run and dispose
     * not to have cleared the field; otherwise instance is null and the call throws
     * NullPointerException.
     */
    public static int getQueuedAssetsCount() {
        return instance.getQueuedAssets();
    }

    public static int getLoadedAssetsCount() {
        return instance.getLoadedAssets();
    }

    /**
     * Maps a base font path to the language file of a similar size. It tests substrings in order,
     * returns on the first match, and falls back to size 30 for names that match none. Example:
     * fonts/roboto_45.fnt with lang xx returns fonts/xx/xx_45.fnt, while fonts/XC0_65.fnt returns
     * fonts/xx/xx_30.fnt.
     */
    public static String getLangFontName(String familyName, String lang) {
        String familyFolder = "fonts/" + lang + "/";
        // Poplar.fnt, without a size suffix, maps to size 40. Because the tests include .fnt,
        // fonts/Poplar_25.fnt does not contain Poplar.fnt and reaches its own case.
        if (familyName.contains("Poplar.fnt")) {
            return familyFolder + lang + "_40.fnt";
        }
        if (familyName.contains("Poplar_25.fnt")) {
            return familyFolder + lang + "_25.fnt";
        }
        if (familyName.contains("Poplar_30.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        // fonts/roboto_25.fnt does not contain roboto.fnt, so each sized roboto font reaches its
        // own test below.
        if (familyName.contains("roboto.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        if (familyName.contains("roboto_25.fnt")) {
            return familyFolder + lang + "_25.fnt";
        }
        if (familyName.contains("roboto_32.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        if (familyName.contains("roboto_35.fnt")) {
            return familyFolder + lang + "_35.fnt";
        }
        if (familyName.contains("roboto_40.fnt")) {
            return familyFolder + lang + "_40.fnt";
        }
        if (familyName.contains("roboto_45.fnt")) {
            return familyFolder + lang + "_45.fnt";
        }
        if (familyName.contains("roboto_55.fnt")) {
            return familyFolder + lang + "_55.fnt";
        }
        if (familyName.contains("ws_font1.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        if (familyName.contains("ws_font2.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        if (familyName.contains("XC0_20.fnt")) {
            return familyFolder + lang + "_20.fnt";
        }
        // XC0_30.fnt and XC0_30_2.fnt need separate tests, because fonts/XC0_30_2.fnt does not
        // contain the text XC0_30.fnt; both give size 30.
        if (familyName.contains("XC0_30.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        if (familyName.contains("XC0_30_2.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        if (familyName.contains("XC0_35.fnt")) {
            return familyFolder + lang + "_35.fnt";
        }
        if (familyName.contains("XC0_40.fnt")) {
            return familyFolder + lang + "_40.fnt";
        }
        if (familyName.contains("XC0_40_2.fnt")) {
            return familyFolder + lang + "_40.fnt";
        }
        if (familyName.contains("XC0_40_3.fnt")) {
            return familyFolder + lang + "_40.fnt";
        }
        if (familyName.contains("XC0_40_4.fnt")) {
            return familyFolder + lang + "_40.fnt";
        }
        if (familyName.contains("XC0_65.fnt")) {
            return familyFolder + lang + "_30.fnt";
        }
        // The default also applies to a name that is already a language file: for example,
        // fonts/xx/xx_40.fnt matches no test and yields fonts/xx/xx_30.fnt.
        return familyFolder + lang + "_30.fnt";
    }

    /**
     * Every get for a name containing .fnt is rewritten when LangUtils reports GameConstants.LANG
     * as extended; other asset types pass through unchanged. The replacement font must already be
     * loaded, so loadExtendedFonts with GameConstants.LANG has to finish before such a get.
     */
    @Override
    public synchronized <T> T get(String fileName, Class<T> type) {
        // A plain substring test, so any path containing .fnt anywhere is treated as a font.
        if (fileName.contains(".fnt")) {
            if (LangUtils.getIsLangExtended(GameConstants.LANG)) { // extended languages use their own font files
                fileName = getLangFontName(fileName, GameConstants.LANG);
            }
        }

        // The name, possibly rewritten, goes to AssetManager.get, which throws if that asset is
        // not loaded.
        return super.get(fileName, type);
    }

}
