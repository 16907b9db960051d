/*
 * Loads a battle field from a JSON text asset, keeps its grid geometry and its three layers of
 * game objects in static fields, draws those layers through libGDX sprite caches, and generates
 * spawn positions for soldier groups. The JSON constructor decodes the level, then initSettings
 * sizes the grid from the world settings and initLines fills the cell-position arrays that other
 * objects read through the static getters. Callers must run initBatches before draw. On its first
 * frame, draw builds all six sprite caches, and drawMiddleLayer and drawTopLayer reuse the caches
 * and projection that draw set up. dispose frees the caches and removes every game object, and a
 * later draw rebuilds the caches once isDispose is cleared again. The spawn methods place soldiers
 * at random points around a formation centre, keep them a minimum distance apart and move them out
 * of Box2D barriers through ArmyManager.
 */
package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.zalmemex.turnbased.warsteps.GameObjects.Barrier;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GameObjects.SimpleObjects.SimpleGameObject;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.Text;
import com.zalmemex.turnbased.warsteps.Settings.WorldSettings;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.HashMap;

/** Класс - игровое поле, сам генерирует линии разметки поля
 * Описание работы: поле представляет собой сетку, все объекты расставляются в клетках сетки
 * Позиции всех клеток сетки рассчитываются и хранятся в двух массивов - xGamePositions[] и yGamePositions[].
 * Отсчет клеток сетки идет от нижнего левого угла. Игровые объекты 'читают' эти данные и
 * устанавливают себя в координаты сетки. Например - лелью НПС-а является танк. НПС берет текущие коордианты сетки
 * по одной из осей и перемещает на них свой центр. */

public class GameField extends Actor {

    /**
     * Log tag for Gdx.app.log; Class.toString gives "class " followed by the full class name.
     */
    private final static String TAG = GameField.class.toString();

    /**
     * Set only by the JSON constructor and only logged in this class; being static, it is shared
     * by every GameField.
     */
    public static GameConstants.PlayScreenType screenType;

    // половина размера игрового поля по оси X. 0 в центре поля
    static int GAME_WORLD_WIDTH;

    // половина размера игрового поля по оси Y. 0 в центре поля
    static int GAME_WORLD_HEIGHT;

    // количество клеток поля по оси Y
    public static int gRows;

    // количество клеток поля по оси X
    public static int gColumns;

    // сумма клеток gRows + gColumns
    static int fieldSize;

    // габариты одной клетки игрового поля
    public static float cellWidth, cellHeight;

    // массив с позициями  - левыми нижними углами каждой клетки игрового поля (по оси X)
    public static float[] xGamePositions;


    // массив с позициями  - левыми нижними углами каждой клетки игрового поля (по оси Y)
    public static float[] yGamePositions;

    // позиции линий игрового поля
    static float[] lineXpos;
    /**
     * initLines fills this array and lineXpos with the far edge of each cell, that is, the start
     * of the next cell. For a half height of 10 with 4 rows the values are -5, 0, 5, 10, so the
     * last entry equals the upper border.
     */
    static float[] lineYpos;

    // цвет для линий разметки поля
    static float[] gridColor = new float[]{0.192156f, 0.592156f, 0f, 1};

    // размер спрайта травы
    static int grassTextureRegionWidthPx, grassTextureRegionHeightPx;
    /**
     * Full field size in world units (twice each half size); initSettings derives the pixel region
     * sizes from it for the grass quad.
     */
    static Vector2 grassTextureRegionSize;

    // каждый объект игрового поля добавляется в свой слой
    static ArrayList<GameObject> actors_bottom, actors_middle, actors_top;

    // нужно создавать кэш-видео (спрайты) в самом первом кадре
    static boolean firstFrame = true;

    // текстура травы (или другого материала игрового поля) для кэша,
    // она всегда лежит самым нижним слоем
    static Texture grassTexture = null;

    // объекты для визуалзиции игрового поля в оптимизированном текстурном виде
    // нижний слой, все, что находится ниже поверхности игрового поля - текстура травы, вода и так далее

    SpriteCache spriteCacheBottom;

    // нижний слой. этот кэш вступает в дело если не влезло все, что должно быть во
    // первом нижнем слое (из-за переполнения OpenGL буфера)
    SpriteCache spriteCacheBottom2;
    /**
     * Third bottom cache, filled only after the second bottom cache has also overflowed.
     */
    SpriteCache spriteCacheBottom3;

    // средний слой, все, что находится на поверхности игрового поля
    SpriteCache spriteCacheMiddle;

    // верхний слой, все, что находится выше поверхности игрового поля (например, листья на дереве)
    SpriteCache spriteCacheTop;
    /**
     * Second top cache; the top layer has just two caches, so an object that overflows this one as
     * well is not added to any cache.
     */
    SpriteCache spriteCacheTop2;

    // используем для проверки заполненности нижнего и верхнего слоев спрайт кэша
    // (проблема переполнения OpenGL буфера заполненными полигонами)
    int isFirstCacheBottomFull = -1;
    /**
     * Overflow counters: -1 while the first cache takes sprites, 0 once it overflowed and the
     * second takes them, 1 (bottom only) once the third does. draw resets both to -1 before each
     * rebuild, and the draw methods read them to choose which extra caches to draw.
     */
    int isFirstCacheTopFull = -1;

    // индексы слоев спрайт кэша
    int spriteCacheBottomLayerIndex = -1;
    /**
     * Each cache holds one cached block between beginCache and endCache; the id that endCache
     * returns is stored here and passed to SpriteCache.draw.
     */
    int spriteCacheBottomLayerIndex2 = -1;
    int spriteCacheBottomLayerIndex3 = -1;
    int spriteCacheMiddleLayerIndex = -1;
    int spriteCacheTopLayerIndex = -1;
    int spriteCacheTopLayerIndex2 = -1;

    // флаг освобождения памяти спрайт-кэша
    boolean isDispose = false;

    // вспомогательный класс для генерирования псевдо-случайных чисел
    RandomXS128 random;

    // при установке позиций не будем прижимать объекты к самому краю поля
    float padding = 1.5f;
    /**
     * groupRadius limits how far a soldier lands from the formation centre in the player and
     * target-centred spawns; groupRadiusAi does this for the mirrored AI spawn.
     */
    float groupRadius = 10;
    float groupRadiusAi = 15;

    /**
     * A randomly drawn formation centre closer than this to the mission target is redrawn.
     */
    float minDistanceFromTarget = 20;

    /**
     * Replaced by the JSON constructor and by updateWorldSettings, and written back out by
     * getJsonGameObjects.
     */
    static WorldSettings worldSettings;

    // world bounders
    Barrier box1, box2, box3, box4;


    /**
     * Grid-only constructor: gWidth and gHeight are half sizes, because the field spans
     * -gWidth..gWidth. It overwrites the static grid state shared by all instances and loads no
     * objects or world settings.
     */
    public GameField(int gWidth, int gHeight, int gRowsNum, int gColumnsNum) {

        GAME_WORLD_WIDTH = gWidth;
        GAME_WORLD_HEIGHT = gHeight;
        gRows = gRowsNum;
        gColumns = gColumnsNum;

        xGamePositions = new float[gColumns];
        yGamePositions = new float[gRows];

        lineXpos = new float[gColumns];
        lineYpos = new float[gRows];

        // Full width divided by the column count; for example, half width 12 with 6 columns gives
        // 24 / 6 = 4 units per cell.
        cellWidth = (gWidth * 2f) / gColumns;
        cellHeight = (gHeight * 2f) / gRows;

        // A sum of the two counts, not the number of cells; 8 rows and 6 columns give 14.
        fieldSize = gRowsNum + gColumnsNum;

        initLines();
    }

    /**
     * Level constructor: the text asset named fileName holds a map whose four values are
     * themselves JSON strings. If the text is null or empty, nothing is assigned and the previous
     * static state stays in place.
     */
    public GameField(String fileName, boolean box2DEnable, GameConstants.PlayScreenType type) {

        screenType = type;

        Gdx.app.log(TAG, "-----------> GameField constr screenType = " + screenType);

        // The Text asset is looked up in GameAssetManager by fileName.
        Text text = GameAssetManager.getInstance().get(fileName, Text.class);

        String str = text.getString();

        if(str != null && !str.isEmpty()) {
            Json json = new Json();

            Class<ArrayList> arrayType = ArrayList.class;

            // The top level decodes to String keys and String values; each value is nested JSON
            // that is decoded a second time below, the same layout getJsonGameObjects writes.
            HashMap<String, String> objectsMap = json.fromJson(HashMap.class, str);

            // Each list element is a JSON string for one SimpleGameObject, decoded in the loops
            // below.
            ArrayList<String> listActorsBottom = json.fromJson(arrayType, objectsMap.get("actors_bottom"));
            ArrayList<String> listActorsMiddle = json.fromJson(arrayType, objectsMap.get("actors_middle"));
            ArrayList<String> listActorsTop = json.fromJson(arrayType, objectsMap.get("actors_top"));
            WorldSettings settings = json.fromJson(WorldSettings.class, objectsMap.get("world_settings"));

            ArrayList<GameObject> listBottom = new ArrayList<GameObject>();
            for (String actor : listActorsBottom){
                SimpleGameObject simpleGameObject = json.fromJson(SimpleGameObject.class, actor);
                // box2DEnable is handed to each GameObject, so the whole level either has physics
                // bodies or has none.
                GameObject gameObject = new GameObject(simpleGameObject, box2DEnable);
                listBottom.add(gameObject);
            }

            ArrayList<GameObject> listMiddle = new ArrayList<GameObject>();
            for (String actor : listActorsMiddle){
                SimpleGameObject simpleGameObject = json.fromJson(SimpleGameObject.class, actor);
                GameObject gameObject = new GameObject(simpleGameObject, box2DEnable);
                listMiddle.add(gameObject);
            }

            ArrayList<GameObject> listTop = new ArrayList<GameObject>();
            for (String actor : listActorsTop){
                SimpleGameObject simpleGameObject = json.fromJson(SimpleGameObject.class, actor);
                GameObject gameObject = new GameObject(simpleGameObject, box2DEnable);
                listTop.add(gameObject);
            }

            actors_bottom = new ArrayList<GameObject>();
            actors_middle = new ArrayList<GameObject>();
            actors_top = new ArrayList<GameObject>();

            // These lists replace the static ones; objects from an earlier level are released only
            // by clearGameObjects, which dispose calls.
            actors_bottom = listBottom;
            actors_middle = listMiddle;
            actors_top = listTop;

            worldSettings = settings;

            // Must follow the assignment above, since initSettings reads worldSettings for sizes
            // and the tile texture.
            initSettings();

            // Four barriers, 30 pixels thick in meters, sit at x = ±half width (spanning the full
            // height) and at y = ±half height (spanning the full width), framing the field.
            if(box2DEnable)
            {
                box1 = new Barrier(-worldSettings.getWorldWidth(), 0, GameConstants.convertPixelsToMeters(30), worldSettings.getWorldHeight() * 2);
                box1.createBody(0);

                box2 = new Barrier(worldSettings.getWorldWidth(), 0, GameConstants.convertPixelsToMeters(30), worldSettings.getWorldHeight() * 2);
                box2.createBody(0);

                box3 = new Barrier(0, -worldSettings.getWorldHeight(), worldSettings.getWorldWidth() * 2,  GameConstants.convertPixelsToMeters(30));
                box3.createBody(0);

                box4 = new Barrier(0, worldSettings.getWorldHeight(), worldSettings.getWorldWidth() * 2,  GameConstants.convertPixelsToMeters(30));
                box4.createBody(0);
            }

        }

    }

    /**
     * Rebuilds the grid and grass values from the new settings; the sprite caches are rebuilt only
     * on a later draw after firstFrame is set again by initBatches or dispose.
     */
    public void updateWorldSettings(WorldSettings settings) {

        worldSettings = settings;
        initSettings();
    }

    private void initSettings() {

        // A new generator on every call, shared by all the spawn methods of this instance.
        random = new RandomXS128();

        GAME_WORLD_WIDTH = worldSettings.getWorldWidth();
        GAME_WORLD_HEIGHT = worldSettings.getWorldHeight();

        // Row and column counts come from GameConstants, not from the settings, so only the cell
        // size follows the world size: a half width of 20 with 10 columns gives cells 4 wide.
        gRows = GameConstants.gRows;
        gColumns = GameConstants.gColumns;

        xGamePositions = new float[gColumns];
        yGamePositions = new float[gRows];

        lineXpos = new float[gColumns];
        lineYpos = new float[gRows];

        cellWidth = (GAME_WORLD_WIDTH * 2f) / gColumns;
        cellHeight = (GAME_WORLD_HEIGHT * 2f) / gRows;

        fieldSize = gRows + gColumns;

        // берем текстуру травы в качестве основной текстуры, в левом нижнем углу поля
        grassTexture = GameAssetManager.getInstance().get(worldSettings.getTileFilename(), Texture.class);
        // The grass quad covers the whole field. Its source region in pixels is the field size
        // converted and truncated to int, and the Repeat wrap set in initBatches makes a smaller
        // texture tile across it.
        grassTextureRegionSize = new Vector2(GAME_WORLD_WIDTH * 2, GAME_WORLD_HEIGHT * 2);
        grassTextureRegionWidthPx = (int) GameConstants.convertMetersToPixels(grassTextureRegionSize.x);
        grassTextureRegionHeightPx = (int) GameConstants.convertMetersToPixels(grassTextureRegionSize.y);

        initLines();
    }

    /**
     * Call this before draw. It re-enables drawing after dispose, forces the caches to be rebuilt,
     * and sets Repeat wrap so the oversized grass region tiles.
     */
    public void initBatches() {

        isDispose = false;
        firstFrame = true;

        grassTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    }

    /**
     * The bottom and top companion caches are freed together with the first cache of their layer,
     * because draw always creates all six at once. firstFrame is set so that a later draw, once
     * initBatches clears isDispose, rebuilds everything.
     */
    public void dispose() {

        isDispose = true;
        if(spriteCacheBottom != null) {
            spriteCacheBottom.clear();
            spriteCacheBottom.dispose();
            spriteCacheBottom = null;

            spriteCacheBottom2.clear();
            spriteCacheBottom2.dispose();
            spriteCacheBottom2 = null;

            spriteCacheBottom3.clear();
            spriteCacheBottom3.dispose();
            spriteCacheBottom3 = null;
        }

        if(spriteCacheMiddle != null) {
            spriteCacheMiddle.clear();
            spriteCacheMiddle.dispose();
            spriteCacheMiddle = null;
        }

        if(spriteCacheTop != null) {
            spriteCacheTop.clear();
            spriteCacheTop.dispose();
            spriteCacheTop = null;

            spriteCacheTop2.clear();
            spriteCacheTop2.dispose();
            spriteCacheTop2 = null;
        }

        clearGameObjects();
        firstFrame = true;
    }

    /**
     * Draws the bottom layer with the given camera matrix. On the first frame after construction,
     * initBatches or dispose, it also recreates all six caches and fills them from the three
     * object lists.
     */
    public void draw(Matrix4 cameraMatrix) {

        // Blending is enabled so that transparent parts of sprites show the layers below.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        if(!isDispose) {

            // dispose sets the caches to null, so a null cache here forces a full rebuild.
            if(spriteCacheBottom == null) {
                firstFrame = true;
            }

            // Old caches are disposed before they are replaced so that their GL resources are
            // released.
            if (firstFrame) {
                if (spriteCacheBottom != null) {
                    spriteCacheBottom.dispose();
                    spriteCacheBottom2.dispose();
                    spriteCacheBottom3.dispose();
                }
                if (spriteCacheMiddle != null) spriteCacheMiddle.dispose();
                if (spriteCacheTop != null) {
                    spriteCacheTop.dispose();
                    spriteCacheTop2.dispose();
                }
                spriteCacheBottom = new SpriteCache();
                spriteCacheBottom2 = new SpriteCache();
                spriteCacheBottom3 = new SpriteCache();
                spriteCacheMiddle = new SpriteCache();
                spriteCacheTop = new SpriteCache();
                spriteCacheTop2 = new SpriteCache();
            }

            // установим текущую камеру для всех слоев кэша
            spriteCacheBottom.setProjectionMatrix(cameraMatrix);
            spriteCacheBottom2.setProjectionMatrix(cameraMatrix);
            spriteCacheBottom3.setProjectionMatrix(cameraMatrix);

            spriteCacheMiddle.setProjectionMatrix(cameraMatrix);

            spriteCacheTop.setProjectionMatrix(cameraMatrix);
            spriteCacheTop2.setProjectionMatrix(cameraMatrix);

            // начальная (самая первая) загрузка всех спрайтов в кэш
            if (firstFrame) {

                // Only the first cache of each layer is cleared; the companion caches were just
                // created empty above.
                spriteCacheBottom.clear();

                spriteCacheMiddle.clear();
                spriteCacheTop.clear();

                firstFrame = false;
                // Filling starts again from the first bottom and top caches.
                isFirstCacheBottomFull = -1;
                isFirstCacheTopFull = -1;

                // All three bottom caches are opened at once, because addBottomCacheGameObject may
                // spill into any of them, and each beginCache needs a matching endCache even if
                // the cache stays empty.
                spriteCacheBottom.beginCache();
                spriteCacheBottom2.beginCache();
                spriteCacheBottom3.beginCache();

                // Added first so it lies beneath every bottom object, with its lower-left corner
                // at (-half width, -half height). With half sizes of 20 the quad spans 40 by 40
                // units and samples the texture from pixel (0,0).
                spriteCacheBottom.add(grassTexture, 0 - GAME_WORLD_WIDTH, 0 - GAME_WORLD_HEIGHT,
                        grassTextureRegionSize.x, grassTextureRegionSize.y,
                        0, 0, grassTextureRegionWidthPx, grassTextureRegionHeightPx,
                        false, false);

                for (GameObject gameObject : actors_bottom) {
                    addBottomCacheGameObject(gameObject);
                }


                // The ids returned here are what the draw calls below and the other draw methods
                // use.
                spriteCacheBottomLayerIndex = spriteCacheBottom.endCache();
                spriteCacheBottomLayerIndex2 = spriteCacheBottom2.endCache();
                spriteCacheBottomLayerIndex3 = spriteCacheBottom3.endCache();



                spriteCacheMiddle.beginCache();

                for (GameObject gameObject : actors_middle) {
                    addMiddleCacheGameObject(gameObject);
                }

                spriteCacheMiddleLayerIndex = spriteCacheMiddle.endCache();




                // As with the bottom layer, both top caches are opened because
                // addTopCacheGameObject may switch to the second.
                spriteCacheTop.beginCache();
                spriteCacheTop2.beginCache();

                for (GameObject gameObject : actors_top) {
                    addTopCacheGameObject(gameObject);
                }

                spriteCacheTopLayerIndex = spriteCacheTop.endCache();
                spriteCacheTopLayerIndex2 = spriteCacheTop2.endCache();
            }

            // The first bottom cache is always drawn; it holds the grass and every bottom object
            // added before the first overflow.
            spriteCacheBottom.begin();

            spriteCacheBottom.draw(spriteCacheBottomLayerIndex);

            spriteCacheBottom.end();

            // загрузим в OpenGL второй слой нижнего кэша спрайтов
            if(isFirstCacheBottomFull > -1) {

                // Drawn once the counter reaches 0 or more, that is, after the first bottom cache
                // overflowed.
                spriteCacheBottom2.begin();

                spriteCacheBottom2.draw(spriteCacheBottomLayerIndex2);

                spriteCacheBottom2.end();

            }

            // загрузим в OpenGL третий слой нижнего кэша спрайтов
            if(isFirstCacheBottomFull > 0) {

                // Drawn once the counter reaches 1 or more, that is, after the second bottom cache
                // also overflowed.
                spriteCacheBottom3.begin();

                spriteCacheBottom3.draw(spriteCacheBottomLayerIndex3);

                spriteCacheBottom3.end();
            }
        }

    }

    /**
     * Uses the middle cache and projection matrix that draw built and set, so draw must have run
     * at least once since the last dispose.
     */
    public void drawMiddleLayer() {

        if(!isDispose) {

            Gdx.gl.glEnable(GL20.GL_BLEND);

            spriteCacheMiddle.begin();

            spriteCacheMiddle.draw(spriteCacheMiddleLayerIndex);

            spriteCacheMiddle.end();
        }

    }

    /**
     * Like drawMiddleLayer, it relies on draw having created the caches and set their projection
     * matrix.
     */
    public void drawTopLayer() {

        if(!isDispose) {

            Gdx.gl.glEnable(GL20.GL_BLEND);

            spriteCacheTop.begin();

            spriteCacheTop.draw(spriteCacheTopLayerIndex);

            spriteCacheTop.end();

            // загрузим в OpenGL второй слой кэша спрайтов
            if(isFirstCacheTopFull >= 0) {

                // Drawn only after the first top cache overflowed, that is when
                // isFirstCacheTopFull is 0 or more.
                spriteCacheTop2.begin();

                spriteCacheTop2.draw(spriteCacheTopLayerIndex2);

                spriteCacheTop2.end();
            }
        }
    }

    // добавим спрайт в спрайт кэш нижнего слоя
    // спрайт кэш делится на три слоя, если в текущем кэше спрайтов не хватило
    // места под все полигоны, то объект добавляется в следующий слой
    private void addBottomCacheGameObject(GameObject cachedObject) {

        // SpriteCache.add writes into a fixed-size vertex buffer, and a full buffer surfaces here
        // as BufferOverflowException. Trace: with the counter at -1 the first cache overflows, the
        // counter becomes 0 and this same object goes into the second cache, so it is not lost;
        // later objects go straight to the second. If the second overflows too, the counter
        // becomes 1 and the third cache takes over.
        try {

            if (isFirstCacheBottomFull == -1) {
                spriteCacheBottom.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            } else if (isFirstCacheBottomFull == 0) {
                spriteCacheBottom2.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            }

            // A separate if, not an else-if: with the counter at 1 the object goes to the third
            // cache.
            if (isFirstCacheBottomFull == 1) {
                spriteCacheBottom3.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            }

            } catch (BufferOverflowException e) {

            // нет места в спрайт кэше для нового объекта, переходим на следующий слой кэша
            isFirstCacheBottomFull++;

            if (isFirstCacheBottomFull == 0) {
                spriteCacheBottom2.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            } else if (isFirstCacheBottomFull == 1) {
                spriteCacheBottom3.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            }
        }
    }

    // добавим спрайт в спрайт кэш среднего слоя
    private void addMiddleCacheGameObject(GameObject cachedObject) {

        // The middle layer has a single cache and no overflow handling, so a
        // BufferOverflowException from this add propagates out of draw.
        spriteCacheMiddle.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                cachedObject.getOriginX(), cachedObject.getOriginY(),
                cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
    }

    // добавим спрайт в спрайт кэш верхнего слоя
    private void addTopCacheGameObject(GameObject cachedObject) {

        // Same spill logic as the bottom layer, but with two caches. If the second one also
        // overflows, the counter becomes 1, the object goes into no cache, and the value is
        // printed to standard output.
        try {
            if (isFirstCacheTopFull == -1) {
                spriteCacheTop.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            } else if (isFirstCacheTopFull == 0) {
                spriteCacheTop2.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            }
        } catch (BufferOverflowException e) {

            isFirstCacheTopFull++;
            if (isFirstCacheTopFull == 0) {
                spriteCacheTop2.add(cachedObject.getTexture(), cachedObject.getX(), cachedObject.getY(),
                        cachedObject.getOriginX(), cachedObject.getOriginY(),
                        cachedObject.getWidth(), cachedObject.getHeight(), 1, 1, cachedObject.getAngle());
            }
            System.out.println("--------> BufferOverflowException isFirstCacheTopFull = " + isFirstCacheTopFull);
        }
    }

    @Override
    public void act(float delta) {
        // Only delegates to Actor.act; the field has no per-frame logic of its own.
        super.act(delta);
    }

    // заполним массивы с данными о координатах игровых клеток
    static void initLines() {

        // Walks from the left border by whole cells. With half width 10, 4 columns and cellWidth
        // 5, xGamePositions becomes -10, -5, 0, 5 and lineXpos becomes -5, 0, 5, 10. The arrays
        // and cell sizes must already be set, and both constructors do that first.
        float currentX = -GAME_WORLD_WIDTH;

        for(int i = 0; i < gColumns; i++) {
            xGamePositions[i] = currentX;
            currentX += cellWidth;

            lineXpos[i] = currentX;
        }

        float currentY = -GAME_WORLD_HEIGHT;

        for(int i = 0; i < gRows; i++) {
            yGamePositions[i] = currentY;
            currentY += cellHeight;

            lineYpos[i] = currentY;
        }

    }

    /**
     * For each object on every layer, Box2D is turned off and the object is removed from its
     * stage, after which the lists are emptied. The static lists must exist, which only the JSON
     * constructor guarantees.
     */
    public static void clearGameObjects() {

        for (GameObject obj : actors_bottom) {

            obj.disableBox2D();
            obj.remove();
        }

        actors_bottom.clear();

        for (GameObject obj : actors_middle) {

            obj.disableBox2D();
            obj.remove();
        }

        actors_middle.clear();

        for (GameObject obj : actors_top) {

            obj.disableBox2D();
            obj.remove();
        }

        actors_top.clear();
    }

    // методы позволяют другим объектам находить свое место в игровом поле.
    public static float getXposCenter(int coord) {

        // Centre = left edge + half a cell; with cellWidth 5, coord 2 gives 0 + 2.5 = 2.5. For
        // coord outside 0..gColumns-1 the result is -1, which on a field centred at 0 is also an
        // ordinary coordinate.
        float tx_pos;

        if((coord >= 0) && (coord < xGamePositions.length)) {
            tx_pos = xGamePositions[coord] + (cellWidth / 2);
        } else {
            // нет такой клетки в игровом поле
            return -1;
        }

        return tx_pos;
    }

    public static float getYposCenter(int coord) {

        // Same as getXposCenter on the Y axis; with cellHeight 4, coord 0 on a half height of 8
        // gives -8 + 2 = -6.
        float ty_pos;

        if((coord >= 0) && (coord < yGamePositions.length)) {
            ty_pos = yGamePositions[coord] + (cellHeight / 2);

        } else {
            // нет такой клетки в игровом поле
            return -1;
        }

        return ty_pos;
    }

    // позиции левого нижнего угла игровой клетки
    public static float getXpos(int coord) {

        // Returns the raw left edge from xGamePositions, or -1 for a column index out of range.
        float tx_pos;

        if((coord >= 0) && (coord < xGamePositions.length)) {
            tx_pos = xGamePositions[coord];
        } else {
            // нет такой клетки в игровом поле
            return -1;
        }

        return tx_pos;
    }

    public static float getYpos(int coord) {

        // Returns the raw bottom edge from yGamePositions, or -1 for a row index out of range.
        float ty_pos;

        if((coord >= 0) && (coord < yGamePositions.length)) {
            ty_pos = yGamePositions[coord];

        } else {
            // нет такой клетки в игровом поле
            return -1;
        }

        return ty_pos;
    }

    /**
     * Returns the half width, the same value as getWorldWidth, converted from int to float.
     */
    public static float getGameWorldWidth() {
            return GAME_WORLD_WIDTH;
    }

    public static float getGameWorldHeight() {

            return GAME_WORLD_HEIGHT;

    }

    /**
     * The settings last loaded or set; null until the JSON constructor or updateWorldSettings has
     * run.
     */
    public static WorldSettings getWorldSettings() {

        return worldSettings;
    }

    public static float getWorldWidth() {

        return GAME_WORLD_WIDTH;
    }

    public static float getWorldHeight() {

        return GAME_WORLD_HEIGHT;
    }

    /**
     * Encodes each object through getSimpleGameObject, wraps each layer list as a JSON string, and
     * puts those strings with the settings into one map. This is the double-encoded layout the
     * JSON constructor reads back.
     */
    public static String getJsonGameObjects() {

        HashMap<String, String> objectsMap = new HashMap<String, String>();

        Json json = new Json();

        ArrayList<String> listActorsBottom = new ArrayList<String>();
        for (GameObject gameObject : actors_bottom){
            listActorsBottom.add(json.toJson(gameObject.getSimpleGameObject()));
        }
        objectsMap.put("actors_bottom", json.toJson(listActorsBottom));

        ArrayList<String> listActorsMiddle = new ArrayList<String>();
        for (GameObject gameObject : actors_middle){
            listActorsMiddle.add(json.toJson(gameObject.getSimpleGameObject()));
        }
        objectsMap.put("actors_middle", json.toJson(listActorsMiddle));

        ArrayList<String> listActorsTop = new ArrayList<String>();
        for (GameObject gameObject : actors_top){
            listActorsTop.add(json.toJson(gameObject.getSimpleGameObject()));
        }
        objectsMap.put("actors_top", json.toJson(listActorsTop));

        objectsMap.put("world_settings", json.toJson(worldSettings));

        return json.toJson(objectsMap);
    }


    // спавн группы солдат игрока в случайном месте поля, не слишком близко к цели миссии
    public ArrayList<GameObject> getSoldiersGameObjectsList(int amount, Vector2 missionTarget, String soldierType, float distance) {

        // Player spawn: picks a random formation centre at least minDistanceFromTarget from the
        // target. It then places each soldier within groupRadius of that centre and at least
        // distance from the soldiers already placed, moves it out of barriers and turns it toward
        // the target. A final pass replaces any position that ended up out of bounds.
        ArrayList<GameObject> soldiersList = new ArrayList<GameObject>();

        float minX, maxX, minY, maxY;

        // distance also serves as a margin from the borders. With half sizes of 50, padding 1.5
        // and distance 3, this branch gives x in -45.5..45.5 and y in -47..45.5.
        if(GAME_WORLD_WIDTH <= GAME_WORLD_HEIGHT) {
            minX = -GAME_WORLD_WIDTH + padding + distance;
            maxX = GAME_WORLD_WIDTH - padding - distance;

            minY = -GAME_WORLD_HEIGHT + distance;
            maxY = GAME_WORLD_HEIGHT - padding - distance;
        } else {
            minX = -GAME_WORLD_WIDTH + padding + distance;
            maxX = GAME_WORLD_WIDTH - padding - distance;

            minY = -GAME_WORLD_HEIGHT + padding + distance;
            maxY = GAME_WORLD_HEIGHT - padding - distance;
        }

        // This soldier type is confined to the lower half: with half height 50 and padding 1.5, y
        // runs from -48.5 to 0.
        if(soldierType.equals("Mareika")) {
            minY = -1 * (GAME_WORLD_HEIGHT - padding);
            maxY = 0;
        }

        Gdx.app.log(TAG, "----------> soldiersAmount = " + amount);

        // не спавнимся слишком близко к цели
        float currentX;
        float currentY;

        Vector2 newPosition;

        do {

            // The span is cast to int, so the centre lies a whole number of units from min; a span
            // of 37.6 becomes 37. The loop redraws until the centre is at least 20 from the
            // target.
            currentX = random.nextInt((int) (maxX - minX)) + minX;
            currentY = random.nextInt((int) (maxY - minY)) + minY;

            newPosition = new Vector2(currentX, currentY);

        } while (newPosition.dst(missionTarget) < minDistanceFromTarget);

        // выбираем случайный центр для формации
        float centerX = currentX;
        float centerY = currentY;

        Vector2 formationCenter = new Vector2(centerX, centerY);

        // case when all soldier in group is sections members and they all facing to one mission target
        for (int i = 0; i < amount; ) {

            GameObject soldier = new GameObject();

            // Генерируем случайные смещения
            float offsetX;
            float offsetY;

            // distances between soldiers too small
            boolean isAlreadyInOthersArea = false;

            // Redraws a random angle and radius until the point, clamped to the bounds, keeps at
            // least distance from every soldier placed so far.
            do {

                float angle = (float) (random.nextFloat() * 2 * Math.PI);
                float distanceOffset = random.nextFloat() * groupRadius;
                offsetX = formationCenter.x + distanceOffset * (float) Math.cos(angle);
                offsetY = formationCenter.y + distanceOffset * (float) Math.sin(angle);

                // Ограничиваем позицию внутри границ игрового поля
                currentX = Math.max(minX, Math.min(maxX, offsetX));
                currentY = Math.max(minY, Math.min(maxY, offsetY));

                newPosition = new Vector2(currentX, currentY);

                isAlreadyInOthersArea = false;

                for (GameObject curSoldier : soldiersList) {
                    // Проверяем, чтобы не слишком близко к другим солдатам
                    Vector2 other = new Vector2(curSoldier.getXCenter(), curSoldier.getYCenter());

                    float distanceBetween = newPosition.dst(other);

                    if (distanceBetween < distance) {
                        isAlreadyInOthersArea = true;
                        break;
                    }
                }

            } while (isAlreadyInOthersArea);

            // The spacing check above used the unmoved point; this step may move it onto a
            // barrier's first outer vertex, possibly outside minX..maxY, which the pass after this
            // loop catches.
            newPosition = checkBox2DRaycasted(newPosition);

            soldier.setCenterX(newPosition.x);
            soldier.setCenterY(newPosition.y);

            // The soldier's heading is the angle that GameConstants.angleBetweenVectors gives
            // between the up axis (0,1) and the unit vector from the soldier to the target.
            Vector2 direction = new Vector2(
                    missionTarget.x - newPosition.x,
                    missionTarget.y - newPosition.y
            );

            float angle = GameConstants.angleBetweenVectors(new Vector2(0, 1),
                    GameConstants.normalizeVector(direction));

            soldier.setAngle(angle);

            soldiersList.add(soldier);
            i++;
        }

        Gdx.app.log(TAG, "------------> minX = " + minX + " | maxX = " + maxX  + "  | minY = " + minY + " | maxY = " + maxY);

        for(GameObject soldier : soldiersList) {

            Vector2 soldierPos = new Vector2(soldier.getXCenter(), soldier.getYCenter());
            Gdx.app.log(TAG, "---------> soldierPos.x = " + soldierPos.x + " | soldierPos.y = " + soldierPos.y);


            // Any soldier outside the bounds gets a fresh position from findNewPosition, which
            // does not check spacing to the other soldiers.
            if(soldierPos.x < minX || soldierPos.x > maxX || soldierPos.y < minY || soldierPos.y > maxY) {

                soldierPos = findNewPosition(minX, maxX , minY, maxY, missionTarget);

                Gdx.app.error(TAG, "----------> !! soldierPos is out of gameField, find new soldierPos = " + soldierPos);

                soldier.setCenterX(soldierPos.x);
                soldier.setCenterY(soldierPos.y);
            }

        }

        return soldiersList;
    }

    /**
     * Moves a point out of Box2D bodies. While the point is inside a Barrier or CircleBarrier that
     * has outer vertices, the point jumps to that barrier's first outer vertex and is checked
     * again; inside any other body it stays where it is. The result is a new vector, and the
     * argument is not changed.
     */
    public Vector2 checkBox2DRaycasted(Vector2 chekingPoint) {

        boolean isPointInsideBox2D;

        Object objectRaycasted = null;

        Vector2 newVectorPoint = new Vector2(chekingPoint.x, chekingPoint.y);

        do {

            isPointInsideBox2D =
                    ArmyManager.getIsPointInsideBox2D(newVectorPoint);

            if (isPointInsideBox2D) {

                // получим объект, в котором находится наш спавнящийся на старом месте корабль
                // и обработаем его особым образом
                objectRaycasted = ArmyManager.getObjectRaycasted();

            }

            if(objectRaycasted != null &&
                    (objectRaycasted.toString().equals("Barrier") || objectRaycasted.toString().equals("CircleBarrier"))) {

                Barrier targetBarrier = (Barrier) objectRaycasted;

                if(!targetBarrier.getOuterVertices().isEmpty())
                    newVectorPoint = (Vector2) targetBarrier.getOuterVertices().get(0);

                isPointInsideBox2D =
                        ArmyManager.getIsPointInsideBox2D(newVectorPoint);

            } else {
                break;
            }

        } while (isPointInsideBox2D);

        return newVectorPoint;
    }

    /**
     * Draws a random centre at least minDistanceFromTarget from the target, then repeatedly takes
     * one random point within groupRadius of it, clamps it, and moves it out of barriers. It stops
     * once that point lies inside the given bounds. The spans are cast to int as in
     * getSoldiersGameObjectsList.
     */
    public Vector2 findNewPosition(float minX, float maxX, float minY, float maxY, Vector2 missionTarget) {

        // не спавнимся слишком близко к цели
        Vector2 newPosition;

        float currentX;
        float currentY;

        do {

            currentX = random.nextInt((int) (maxX - minX)) + minX;
            currentY = random.nextInt((int) (maxY - minY)) + minY;

            newPosition = new Vector2(currentX, currentY);

        } while (newPosition.dst(missionTarget) < minDistanceFromTarget);

        // выбираем случайный центр для формации
        float centerX = currentX;
        float centerY = currentY;

        Vector2 formationCenter = new Vector2(centerX, centerY);

        // Генерируем случайные смещения
        float offsetX;
        float offsetY;

        do {

            float angle = (float) (random.nextFloat() * 2 * Math.PI);
            float distanceOffset = random.nextFloat() * groupRadius;
            offsetX = formationCenter.x + distanceOffset * (float) Math.cos(angle);
            offsetY = formationCenter.y + distanceOffset * (float) Math.sin(angle);

            // Ограничиваем позицию внутри границ игрового поля
            currentX = Math.max(minX, Math.min(maxX, offsetX));
            currentY = Math.max(minY, Math.min(maxY, offsetY));

            newPosition = new Vector2(currentX, currentY);

            newPosition = checkBox2DRaycasted(newPosition);

        } while (newPosition.x < minX || newPosition.x > maxX  || newPosition.y < minY || newPosition.y > maxY);

        return newPosition;
    }

    /**
     * AI spawn around the point mirrored through the field centre. Offsets are not clamped, only
     * one barrier step is applied, and every soldier faces angle 0; only the pass at the end
     * enforces the bounds.
     */
    public ArrayList<GameObject> getAISoldiersGameObjectsList(int amount, Vector2 missionTarget, float distance) {

        ArrayList<GameObject> soldiersList = new ArrayList<GameObject>();

        // Flips the sign of each coordinate: a target at (30, -20) gives a formation centre at
        // (-30, 20), and a target at (0, 5) gives (0, -5).
        float centerX = (missionTarget.x < 0) ? Math.abs(missionTarget.x) : -Math.abs(missionTarget.x);
        float centerY = (missionTarget.y < 0) ? Math.abs(missionTarget.y) : -Math.abs(missionTarget.y);

        // центр формирования - точка, зеркальная цели миссии относительно центра поля
        Vector2 formationCenter = new Vector2(centerX, centerY);

        float minX, maxX, minY, maxY;

        if(GAME_WORLD_WIDTH <= GAME_WORLD_HEIGHT) {
            minX = -GAME_WORLD_WIDTH + padding + distance;
            maxX = GAME_WORLD_WIDTH - padding - distance;

            minY = -GAME_WORLD_HEIGHT + distance;
            maxY = GAME_WORLD_HEIGHT - padding - distance;
        } else {
            minX = -GAME_WORLD_WIDTH + padding + distance;
            maxX = GAME_WORLD_WIDTH - padding - distance;

            minY = -GAME_WORLD_HEIGHT + padding + distance;
            maxY = GAME_WORLD_HEIGHT - padding - distance;
        }

        for (int i = 0; i < amount; ) {

            GameObject soldier = new GameObject();

            float offsetX;
            float offsetY;

            boolean isAlreadyInOthersArea = false;

            // Генерируем случайные смещения
            do {

                float angle = (float) (random.nextFloat() * 2 * Math.PI);
                float distanceOffset = random.nextFloat() * groupRadiusAi;
                offsetX = formationCenter.x + distanceOffset * (float) Math.cos(angle);
                offsetY = formationCenter.y + distanceOffset * (float) Math.sin(angle);

                Vector2 newPosition = new Vector2(offsetX, offsetY);

                isAlreadyInOthersArea = false;

                for (GameObject curSoldier : soldiersList) {

                    Vector2 other = new Vector2(curSoldier.getXCenter(), curSoldier.getYCenter());

                    float distanceBetween = newPosition.dst(other);

                    if (distanceBetween < distance) {
                        isAlreadyInOthersArea = true;
                        break;
                    }

                }

                // The barrier check runs and the soldier is added only once the spacing test
                // passes. i is advanced here, so the for header has no update clause.
                if(!isAlreadyInOthersArea) {

                    Object objectRaycasted = null;

                    boolean isPointInsideBox2D =
                            ArmyManager.getIsPointInsideBox2D(newPosition);

                    if(isPointInsideBox2D) {

                        // получим объект, в котором находится наш спавнящийся на старом месте корабль
                        // и обработаем его особым образом
                        objectRaycasted = ArmyManager.getObjectRaycasted();

                    }

                    // One jump to the first outer vertex, without the repeated check that
                    // checkBox2DRaycasted makes.
                    if(objectRaycasted != null &&
                            (objectRaycasted.toString().equals("Barrier") || objectRaycasted.toString().equals("CircleBarrier"))) {

                        Barrier targetBarrier = (Barrier) objectRaycasted;

                        if(!targetBarrier.getOuterVertices().isEmpty())
                            newPosition = (Vector2) targetBarrier.getOuterVertices().get(0);

                    }

                    soldier.setCenterX(newPosition.x);
                    soldier.setCenterY(newPosition.y);
                    soldier.setAngle(0);
                    soldiersList.add(soldier);
                    i++;
                }

            } while(isAlreadyInOthersArea);

        }

        Gdx.app.log(TAG, "------------> minX = " + minX + " | maxX = " + maxX  + "  | minY = " + minY + " | maxY = " + maxY);

        for(GameObject soldier : soldiersList) {

            Vector2 soldierPos = new Vector2(soldier.getXCenter(), soldier.getYCenter());
            Gdx.app.log(TAG, "---------> soldierPos.x = " + soldierPos.x + " | soldierPos.y = " + soldierPos.y);


            // Out-of-bounds soldiers are moved with findNewPosition, which keeps them at least 20
            // from missionTarget, so they need not stay near the mirrored formation centre.
            if(soldierPos.x < minX || soldierPos.x > maxX || soldierPos.y < minY || soldierPos.y > maxY) {

                soldierPos = findNewPosition(minX, maxX , minY, maxY, missionTarget);

                Gdx.app.error(TAG, "----------> !! soldierPos is out of gameField, find new soldierPos = " + soldierPos);

                soldier.setCenterX(soldierPos.x);
                soldier.setCenterY(soldierPos.y);
            }

        }

        return soldiersList;
    }

    // Алгоритм центрированного спавна вокруг местоположения цели для армий НПС
    public ArrayList<GameObject> getAISoldiersGameObjectsListMissionTarget(int amount, Vector2 missionTarget, float distance) {

        // Target-centred AI spawn: the same placement loop as getAISoldiersGameObjectsList, but
        // around missionTarget itself with groupRadius 10. Bounds are neither computed nor
        // enforced, so positions can fall outside the field.
        ArrayList<GameObject> soldiersList = new ArrayList<GameObject>();

        // центр формирования - местоположение цели
        Vector2 formationCenter = new Vector2(missionTarget.x, missionTarget.y);

        // Each soldier is retried until it keeps at least distance from the earlier ones, then
        // moved out of a barrier once, set to angle 0 and added.
        for (int i = 0; i < amount; ) {

            GameObject soldier = new GameObject();

            float offsetX;
            float offsetY;

            boolean isAlreadyInOthersArea = false;

            // Генерируем случайные смещения
            do {

                float angle = (float) (random.nextFloat() * 2 * Math.PI);
                float distanceOffset = random.nextFloat() * groupRadius;
                offsetX = formationCenter.x + distanceOffset * (float) Math.cos(angle);
                offsetY = formationCenter.y + distanceOffset * (float) Math.sin(angle);

                Vector2 newPosition = new Vector2(offsetX, offsetY);

                isAlreadyInOthersArea = false;

                for (GameObject curSoldier : soldiersList) {

                    Vector2 other = new Vector2(curSoldier.getXCenter(), curSoldier.getYCenter());

                    float distanceBetween = newPosition.dst(other);

                    if (distanceBetween < distance) {
                        isAlreadyInOthersArea = true;
                        break;
                    }

                }

                if(!isAlreadyInOthersArea) {

                    Object objectRaycasted = null;

                    boolean isPointInsideBox2D =
                            ArmyManager.getIsPointInsideBox2D(newPosition);

                    if(isPointInsideBox2D) {

                        // получим объект, в котором находится наш спавнящийся на старом месте корабль
                        // и обработаем его особым образом
                        objectRaycasted = ArmyManager.getObjectRaycasted();

                    }

                    if(objectRaycasted != null &&
                            (objectRaycasted.toString().equals("Barrier") || objectRaycasted.toString().equals("CircleBarrier"))) {

                        Barrier targetBarrier = (Barrier) objectRaycasted;

                        if(!targetBarrier.getOuterVertices().isEmpty())
                            newPosition = (Vector2) targetBarrier.getOuterVertices().get(0);

                    }

                    soldier.setCenterX(newPosition.x);
                    soldier.setCenterY(newPosition.y);
                    soldier.setAngle(0);
                    soldiersList.add(soldier);
                    i++;
                }

            } while(isAlreadyInOthersArea);

        }

        return soldiersList;
    }
}
