/*
 * Builds the level rows from the LevelModel map, sorted by ascending id and numbered from 1. The
 * rows are stacked downward from topY, so each row's top is the previous row's bottom. listHeight
 * is the sum of row heights, and the owning block uses it to decide whether scrolling is needed.
 * The list keeps a single selected row and moves all rows together.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.MapSelect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SelectLevelList {

    float listWidth, listHeight = 0;
    float topY, blockHeight;
    ArrayList<SelectLevelItem> levelItems;
    SelectLevelItem selectedLevelItem = null;

    public SelectLevelList(float top, float width, float blockHeight, HashMap<String, LevelModel> levelList) {

        topY = top;
        listWidth = width;
        this.blockHeight = blockHeight;

        levelItems = new ArrayList<>();

        ArrayList<LevelModel> listL = new ArrayList<>(levelList.values());
        // Three-way comparison on id; Collections.sort is stable, so equal ids keep their map
        // order.
        Collections.sort(listL, new Comparator<LevelModel>() {
            @Override
            public int compare(LevelModel levelModel, LevelModel t1) {
                if(levelModel.getId()==t1.getId()){
                    return 0;
                }else if(levelModel.getId()<t1.getId()){
                    return -1;
                }else{
                    return 1;
                }
            }
        });

        int itemNum = 1;
        for(LevelModel levelModel:listL){
            addLevelItem(levelModel.getName(), levelModel.getMissionName(), levelModel.getIsLock(), levelModel.getIsComplete(), itemNum);
            itemNum++;
        }


        for(SelectLevelItem selectLevelItem:levelItems) {
            listHeight += selectLevelItem.getItemHeight();
        }
    }

    public void draw(Batch batch) {
        for(SelectLevelItem selectLevelItem:levelItems) {
            selectLevelItem.draw(batch);
        }
    }

    public void setWidth(float newWidth) {
        listWidth = newWidth;
        for(SelectLevelItem selectLevelItem:levelItems) {
            selectLevelItem.setWidth(listWidth);
        }
    }

    public float getListHeight() {
        return listHeight;
    }

    /**
     * Uses the first row's text padding as the list's left padding, or a fixed 20 when there are
     * no rows.
     */
    public float getPaddingLeft() {
        if(levelItems.size()>0) {
            return levelItems.get(0).getTextPadding();
        } else {
            return 20;
        }
    }

    /**
     * The first row containing the point becomes the only selected row and its name is returned; a
     * miss returns null and keeps the old selection.
     */
    public String checkTouch(float xMouse, float yMouse) {
        for (SelectLevelItem selectLevelItem : levelItems) {
            if (selectLevelItem.checkTouch(xMouse, yMouse)) {
                if(selectedLevelItem!=null) {
                    selectedLevelItem.setIsSelected(false);
                }
                selectLevelItem.setIsSelected(true);
                selectedLevelItem = selectLevelItem;
                return selectLevelItem.getLevelName();
            }
        }
        return null;
    }

    public void selectLevelItem(String levelItemName) {

        if(selectedLevelItem == null || !selectedLevelItem.getLevelName().equals(levelItemName)) {
            for(SelectLevelItem selectLevelItem:levelItems) {
                if(selectLevelItem.getLevelName().equals(levelItemName)) {
                    if(selectedLevelItem!=null) {
                        selectedLevelItem.setIsSelected(false);
                    }
                    selectLevelItem.setIsSelected(true);
                    selectedLevelItem = selectLevelItem;
                }
            }
        }
    }

    public void addLevelItem(String levelName,String missionName, boolean isLock, boolean isComplete,  int itemNum) {
        SelectLevelItem selectLevelItem;
        // The first row starts at topY and each later row at the current last row's bottom, so
        // rows must be added in display order.
        if(levelItems.size()==0){
            selectLevelItem = new SelectLevelItem(levelName,missionName,  topY, listWidth, itemNum);
        } else {
            float lastItemBottomY = levelItems.get(levelItems.size()-1).getBottomY();
            selectLevelItem = new SelectLevelItem(levelName,missionName, lastItemBottomY, listWidth, itemNum);
        }
        // Completion is applied only to unlocked levels, matching the precedence in updateColor.
        if(isLock) {
            selectLevelItem.setIsLock(isLock);
        } else {
            if(isComplete) {
                selectLevelItem.setIsComplete(isComplete);
            }
        }
        levelItems.add(selectLevelItem);
    }

    public void moveDY(float dY) {
        for(SelectLevelItem selectLevelItem:levelItems) {
            selectLevelItem.setBottomY(selectLevelItem.getBottomY() + dY);
        }
    }

    /**
     * Clamps so the first top never drops below topY and the last bottom never rises above topY
     * minus blockHeight. With topY 1000, blockHeight 400 and 600 of rows, moving up stops once the
     * last bottom reaches 600. Moving down snaps the first top back to 1000. An empty list makes
     * get(-1) throw.
     */
    public void moveDYlimited(float dY) {
        float lastValueBottom = levelItems.get(levelItems.size()-1).getBottomY();
        float lastValueTop = levelItems.get(0).getTopY();
        if(dY<0 && lastValueTop+dY <= topY) {
            dY = topY - lastValueTop;
            moveDY(dY);
            return;
        }
        // Downward moves that did not reach the top limit also pass through this check.
        if(lastValueBottom+dY >= topY-blockHeight) {
            dY = topY-blockHeight-lastValueBottom;
        }
        moveDY(dY);
    }

    /**
     * Returns the first row in id order that is unlocked and not complete, or null if there is
     * none.
     */
    public String getLastUnclompletedLevel() {
        for(SelectLevelItem selectLevelItem:levelItems) {
            if(!selectLevelItem.getIsLock()) {
                if(!selectLevelItem.getIsComplete()) {
                    return selectLevelItem.getLevelName();
                }
            }
        }
        return null;
    }
}
