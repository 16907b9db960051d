/*
 * Combines a SelectLevelList with an optional SelectLevelScroll into one block spanning x 0 to
 * blockWidth and topY down to topY minus blockHeight. The scroll bar exists only when the list is
 * taller than the block. It then takes the rightmost scrollWidth strip, and the list is narrowed
 * to leave room for it. The two move methods keep list and thumb in step by converting between
 * them with the scroll ratio.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.MapSelect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.HashMap;

public class SelectLevelBlock{

    float topY;
    float blockWidth, blockHeight;
    float scrollWidth = 60*GameConstants.RATIO_1920;
    SelectLevelList selectLevelList;
    SelectLevelScroll selectLevelScroll;
    boolean isScrollable = false;

    public SelectLevelBlock(float topY, float width, float height, HashMap<String, LevelModel> levelList) {

        this.topY = topY;
        blockWidth = width;
        blockHeight = height;

        selectLevelList = new SelectLevelList(this.topY, width, height, levelList);

        // isScrollable guards every later use of selectLevelScroll, which otherwise stays null.
        if(selectLevelList.getListHeight()>blockHeight){
            isScrollable = true;
            selectLevelScroll = new SelectLevelScroll(blockWidth-scrollWidth, this.topY, scrollWidth, height);
            selectLevelScroll.updateHeight(selectLevelList.getListHeight());
            selectLevelList.setWidth(blockWidth-scrollWidth);
        }
    }

    public void draw(Batch batch) {
        selectLevelList.draw(batch);
        if(isScrollable) {
            selectLevelScroll.draw(batch);
        }
    }

    public float getPaddingLeft() {
        return selectLevelList.getPaddingLeft();
    }

    public String getLastUncompletedLevel() {
        return selectLevelList.getLastUnclompletedLevel();
    }

    /**
     * Forwards any point inside the block, scroll strip included, and the list's own hit test
     * decides the result.
     */
    public String checkTouch(float xMouse, float yMouse) {
        if(checkMouseOnBlock(xMouse, yMouse)) {
            return selectLevelList.checkTouch(xMouse, yMouse);
        }
        return null;
    }

    public boolean checkMouseOnBlock(float xMouse, float yMouse) {
        if(xMouse>=0 && xMouse<=blockWidth) {
            if(yMouse>=topY-blockHeight && yMouse<=topY) {
                return true;
            }
        }
        return false;
    }

    public boolean checkMouseOnScroll(float xMouse, float yMouse) {
        if(xMouse>=blockWidth-scrollWidth && xMouse<=blockWidth) {
            if(yMouse>=topY-blockHeight && yMouse<=topY) {
                return true;
            }
        }
        return false;
    }

    public boolean checkMouseOnItemsList(float xMouse, float yMouse) {
        if(xMouse>=0 && xMouse<=blockWidth-scrollWidth) {
            if(yMouse>=topY-blockHeight && yMouse<=topY) {
                return true;
            }
        }
        return false;
    }

    public void selectLevelItem(String levelName) {
        selectLevelList.selectLevelItem(levelName);
    }

    /**
     * Moves the thumb opposite to dY, measures how far it really moved after clamping, and divides
     * by the ratio to get the list shift. With ratio 0.5 and dY 10, an unclamped thumb drops 10,
     * so the list rises 20.
     */
    public void moveScrollY(float dY) {
        if(isScrollable) {
            float lastPosY = selectLevelScroll.getPosY();
            selectLevelScroll.moveY(dY*(-1));
            float scrollDy = lastPosY-selectLevelScroll.getPosY();
            float dYlist = scrollDy/selectLevelScroll.getScrollRatio();
            selectLevelList.moveDY(dYlist);
        }
    }

    /**
     * The list clamps its own move here, and the thumb moves by dY times the ratio under its
     * separate clamp.
     */
    public void moveLevelListY(float dY) {
        if(isScrollable) {
            selectLevelList.moveDYlimited(dY * (-1));
            selectLevelScroll.moveY(dY*selectLevelScroll.getScrollRatio());
        }
    }

}
