/*
 * Lets an AssetManager load Text assets. loadAsync builds the Text from the file handle off the
 * render thread and parks it in a field. loadSync then hands that instance back and clears the
 * field, so the two calls must run in that order for each asset.
 */
package com.zalmemex.turnbased.warsteps.GameObjects.Text;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class TextLoader extends AsynchronousAssetLoader<Text, TextLoader.TextParameter> {

    Text text;

    public TextLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextParameter parameter) {
        text = null;
        text = new Text(file);
    }

    @Override
    public Text loadSync(AssetManager manager, String fileName, FileHandle file, TextParameter parameter) {
        Text loadedText = text;
        text = null;
        return loadedText;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextParameter parameter) {
        // Null means no dependencies, so nothing else is loaded first.
        return null;
    }

    public static class TextParameter extends AssetLoaderParameters<Text> {

    }

}
