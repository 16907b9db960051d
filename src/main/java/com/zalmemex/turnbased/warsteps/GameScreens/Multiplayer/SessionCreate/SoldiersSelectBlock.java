/*
 * Stacks one SoldiersSelectItem per soldier model downward from a top-left point and keeps at most
 * one of them selected. checkTouch selects the touched item and setSoldierItemSelected selects by
 * index. switchItems replaces a model in the list and rebuilds every item so the new soldier comes
 * back selected.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;

import java.util.ArrayList;

public class SoldiersSelectBlock {

    Vector2 leftTopPos;
    /**
     * The caller's list is stored as is, so switchItems edits it in place and the caller sees the
     * change.
     */
    ArrayList<SoldierInfoModel> soldierInfoModels;
    float width;

    ArrayList<SoldiersSelectItem> soldierSelectItems;

    /**
     * The selected item, or null when nothing is selected.
     */
    SoldiersSelectItem soldierItemSelected = null;

    public SoldiersSelectBlock(Vector2 leftTopPos, ArrayList<SoldierInfoModel> soldierInfoModels, float width) {
        this.leftTopPos = leftTopPos;
        this.soldierInfoModels = soldierInfoModels;
        this.width = width;

        soldierSelectItems = new ArrayList<>();

        // This works on a copy so leftTopPos stays fixed. Each item is placed at sPos, then sPos
        // moves down by that item's height: a top of 800 with rows 100 high gives rows starting at
        // 800, 700 and 600.
        Vector2 sPos = new Vector2(leftTopPos);
        SoldiersSelectItem sItem;
        for (SoldierInfoModel model:soldierInfoModels) {
            sItem = new SoldiersSelectItem(model, sPos, width);
            soldierSelectItems.add(sItem);
            sPos.y -= sItem.getSize().y;
        }
    }

    public void draw(Batch batch) {
        for (SoldiersSelectItem si:soldierSelectItems)
            si.draw(batch);
    }

    private void cleanAlLSelection() {
        for (SoldiersSelectItem si:soldierSelectItems)
            si.setIsSelected(false);
        soldierItemSelected = null;
    }

    /**
     * The first item hit wins. Its own checkTouch already flagged it, so every flag is cleared and
     * it is set again, leaving exactly one selected. A miss returns false and keeps the current
     * selection.
     */
    public boolean checkTouch(Vector2 touchPos) {
        for (SoldiersSelectItem si:soldierSelectItems)
            if (si.checkTouch(touchPos)) {
                cleanAlLSelection();
                si.setIsSelected(true);
                soldierItemSelected = si;
                return true;
            }
        return false;
    }

    public SoldiersSelectItem getSoldierItemSelected() {
        return soldierItemSelected;
    }

    public void setSoldierItemSelected(int posInGroup) {
        // An index outside the list is ignored, leaving the selection unchanged.
        if (posInGroup < 0 || posInGroup >= soldierSelectItems.size())
            return;
        cleanAlLSelection();
        soldierItemSelected = soldierSelectItems.get(posInGroup);
        soldierItemSelected.setIsSelected(true);
    }

    public void switchItems(SoldierInfoModel oldInfoModel, SoldierInfoModel newInfoModel) {
        // Every entry whose id matches the old model is replaced, not just the first.
        for (int i=0; i < soldierInfoModels.size(); ++i)
            if (soldierInfoModels.get(i).getId() == oldInfoModel.getId())
                soldierInfoModels.set(i, newInfoModel);

        int newId = newInfoModel.getId();

        // The rebuild drops all previous selection flags. Items whose id equals the new model's id
        // come back selected, and soldierItemSelected ends on the last of them.
        soldierSelectItems =  new ArrayList<>();
        Vector2 sPos = new Vector2(leftTopPos);
        SoldiersSelectItem sItem;
        for (SoldierInfoModel model:soldierInfoModels) {
            sItem = new SoldiersSelectItem(model, sPos, width);
            if (model.getId() == newId) {
                sItem.setIsSelected(true);
                soldierItemSelected = sItem;
            }
            soldierSelectItems.add(sItem);
            sPos.y -= sItem.getSize().y;
        }
    }
}
