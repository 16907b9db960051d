/*
 * Wraps a list of BoxFortuneResponseItem entries; the no-argument constructor leaves the list null
 * until it is set.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import java.util.ArrayList;

public class BoxFortuneResponse {

    /**
     * No SerializedName, so Gson uses the field name as the JSON key; the getter returns this same
     * list object, not a copy.
     */
    ArrayList<BoxFortuneResponseItem> boxFortuneResponseItems;

    public BoxFortuneResponse(){}

    public BoxFortuneResponse(ArrayList<BoxFortuneResponseItem> boxFortuneResponseItems) {
        this.boxFortuneResponseItems = boxFortuneResponseItems;
    }

    public ArrayList<BoxFortuneResponseItem> getBoxFortuneResponseItems() {
        return boxFortuneResponseItems;
    }

    public void setBoxFortuneResponseItems(ArrayList<BoxFortuneResponseItem> boxFortuneResponseItems) {
        this.boxFortuneResponseItems = boxFortuneResponseItems;
    }
}
