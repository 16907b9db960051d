package com.zalmemex.turnbased.warsteps.GameObjects.Text;

import com.badlogic.gdx.files.FileHandle;

/**
 * A whole text file held as one string, the asset type that TextLoader loads. The file is read as
 * UTF-8, so the Russian names list comes through on any platform charset.
 */
public class Text {

    String string;

    public Text(FileHandle file) {
        string = file.readString("UTF-8");
    }

    public String getString() {
        return string;
    }
}
