/*
 * Loads every file in an internal folder as a linearly filtered Texture through its own
 * AssetManager, then turns them into TextureRegions. loadFramesAsync only queues the files and
 * stores the callback. update must then be called repeatedly, for example once per frame, because
 * AssetManager.update loads a piece per call and returns true once the queue is empty. At that
 * point each texture is wrapped in a region, the regions are sorted and onComplete runs.
 * getProgress reports the queue's 0-to-1 fraction, and dispose releases the manager together with
 * the textures it loaded.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.async.AsyncExecutor;

public class AsyncTextureLoader implements Disposable {
    private final AssetManager assetManager = new AssetManager();
    private final AsyncExecutor executor = new AsyncExecutor(2);
    private final Array<String> texturePaths = new Array<>();
    private final Array<TextureRegion> regions = new Array<>();

    /**
     * Highest loaded-asset count seen so far; update only ever raises it.
     */
    private int loadedCount = 0;
    private int totalCount = 0;
    private Runnable onComplete;

    public AsyncTextureLoader() {
    }

    public void loadFramesAsync(String folderPath, Runnable onComplete) {
        this.onComplete = onComplete;

        FileHandle folder = Gdx.files.internal(folderPath);
        FileHandle[] files = folder.list();
        totalCount = files.length;

        // An empty listing is logged and nothing is queued.
        if (totalCount == 0) {
            Gdx.app.error("AsyncLoader", "No files found in: " + folderPath);
            return;
        }

        // Параметры текстуры
        TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
        params.minFilter = Texture.TextureFilter.Linear;
        params.magFilter = Texture.TextureFilter.Linear;

        for (FileHandle file : files) {
            String path = file.path();
            texturePaths.add(path);
            assetManager.load(path, Texture.class, params);
        }
    }

    public void update() {
        if (assetManager.update()) {
            // Все текстуры загружены
            for (String path : texturePaths) {
                // Regions are first appended in texturePaths order, which is the folder listing
                // order.
                Texture texture = assetManager.get(path);
                regions.add(new TextureRegion(texture));
            }

            // Сортировка по строковому представлению текстуры
            regions.sort((a, b) -> a.getTexture().toString().compareTo(b.getTexture().toString()));

            if (onComplete != null) onComplete.run();
        }

        // Обновляем счетчик загруженных
        int currentLoaded = assetManager.getLoadedAssets();
        if (currentLoaded > loadedCount) {
            loadedCount = currentLoaded;
        }
    }

    public float getProgress() {
        return assetManager.getProgress();
    }

    public Array<TextureRegion> getRegions() {
        return regions;
    }

    @Override
    public void dispose() {
        assetManager.dispose();
        executor.dispose();
    }
}
