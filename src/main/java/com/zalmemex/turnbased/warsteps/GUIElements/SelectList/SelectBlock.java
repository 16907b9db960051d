/*
 * Wraps one SelectList in a rectangle and, when the list is taller than that rectangle, adds a
 * SelectScroll strip at its right edge. setBluetoothMap or setSoldiersMap builds the list and must
 * run before any other call that reaches it; both then call initScrollList. Touches are checked
 * against the block bounds before they are passed to the list. Dragging is linked both ways:
 * moveScrollY moves the strip and divides its shift by the scroll ratio to move the list, while
 * moveLevelListY moves the list and multiplies by the ratio to move the strip.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SelectList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectBlock {

    private final String TAG = SelectBlock.class.toString();

    /**
     * Width of the scroll strip. It is also taken off the list width and used by the scroll and
     * item hit tests.
     */
    float scrollWidth = 60 * GameConstants.RATIO_1920;
    /**
     * Set to true only by initScrollList and never cleared here. draw and moveScrollY read this
     * flag, while moveLevelListY recomputes the condition through isScrollable().
     */
    boolean isScrollable = false;

    SelectList selectLevelList;
    SelectScroll selectLevelScroll;

    float posX;
    /**
     * Left x of the current list, which the scroll strip is placed against.
     */
    float listX;
    /**
     * Top edge of the block, which spans down to topY - blockHeight.
     */
    float topY;
    float blockWidth;
    float blockHeight;

    ShapeRenderer shapeRenderer;

    /**
     * The list is not created here, so one of the two map setters must follow before draw or any
     * touch call.
     */
    public SelectBlock(float posX, float topY, float blockWidth, float blockHeight){
        this.posX = posX;
        this.topY = topY;
        this.blockWidth = blockWidth;
        this.blockHeight = blockHeight;
        shapeRenderer = MainGameActivity.getShapeRenderer();
    }

    public void draw(Batch batch) {
        selectLevelList.draw(batch);
        if(isScrollable) selectLevelScroll.draw(batch);
    }

    public void initScrollList(){

        // The test is strict, so a list exactly blockHeight tall gets no strip. For example, block
        // 800 and list 1200 builds a strip. Each call that passes the test replaces the strip with
        // a new one.
        if(selectLevelList.getListHeight() > blockHeight){
            isScrollable = true;
            //---------------------------------------------------- creating scroll
            selectLevelScroll = new SelectScroll(listX + blockWidth - scrollWidth, topY,
                    scrollWidth, blockHeight);
            selectLevelScroll.updateHeight(selectLevelList.getListHeight());

            // The list is narrowed by the strip width so its items stop at the strip's left edge.
            selectLevelList.setWidth(blockWidth - scrollWidth);
            selectLevelList.setScrollable();
        }
    }

    /**
     * Reads the current list height rather than the flag, so it reflects items added since the
     * last initScrollList.
     */
    public boolean isScrollable(){
        return (selectLevelList.getListHeight() > blockHeight);
    }


    public void addSearchedDevice(BluetoothModel searchedDevice) {

        selectLevelList.addSearchedDevice(searchedDevice);

        // A new device can make the list taller, so the scroll is rebuilt to match. The list keeps
        // its offset, so the new scroll is moved down by that offset in its own ratio.
        if(isScrollable()){
            initScrollList();
            selectLevelScroll.moveY(-selectLevelList.getScrolledY() * selectLevelScroll.getScrollRatio());
        }

    }

    public void addSoldier(SoldierModel newSoldier) {
        selectLevelList.addSoldier(newSoldier);
    }

    public void removeSoldier(String selectedItemName) {
        selectLevelList.removeItem(selectedItemName);
    }

    public void setBluetoothMap(HashMap<String,BluetoothModel> levelsMap){
        // This list is placed at x 0, so listX (used by the scroll and hit tests) is 0.
        listX = 0;
        selectLevelList = new SelectList(0 , topY,
                blockWidth, blockHeight);
        selectLevelList.setBluetoothModelList(levelsMap);

        initScrollList();
    }

    public void setSoldiersMap(HashMap<String,SoldierModel> levelsMap){
        // Soldier lists start at the block's own x, so scroll placement and hit tests use posX.
        listX = posX;
        selectLevelList = new SelectList(posX , topY,
                blockWidth, blockHeight);
        selectLevelList.setSoldiersModelList(levelsMap);

        initScrollList();
    }

    public float getPaddingLeft(){
        return selectLevelList.getPaddingLeft();
    }

    public String getLastUncompletedLevel() {
        return selectLevelList.getLastUnclompletedLevel();
    }

    public BluetoothModel getSelectedItemModel(){
        return selectLevelList.getSelectedItemModel();
    }

    public String getLastItemName(){
        return selectLevelList.getLastItemName();
    }

    public int getItemsCount() {
        return selectLevelList.getItemsCount();
    }

    public float getTopPosY(){
        return topY;
    }

    public ArrayList<SoldierModel> getSoldiersList() {
        return selectLevelList.getSoldiersList();
    }


    //---------------------------------------------------- interactions
    public String checkTouch(float touchedX, float touchedY){
        // Returns null for touches outside the block. Otherwise it returns whatever the list
        // reports for the touch.
        if(checkMouseOnBlock(touchedX,touchedY)){
            return selectLevelList.checkTouch(touchedX, touchedY);

        }else return null;
    }

    /**
     * Takes no position, so a release anywhere still ends the list's current touch.
     */
    public void touchUp(){
        selectLevelList.touchUp();
    }

    /**
     * All four edges are inclusive. The test uses posX rather than listX, so for a device list at
     * x 0 it can cover a different span than the item and scroll tests.
     */
    public boolean checkMouseOnBlock(float touchedX, float touchedY) {
        if((touchedX >= posX) && (touchedX <= posX + blockWidth) &&
                (touchedY >= topY - blockHeight && touchedY <= topY)){
            return true;
        }else{
            return false;
        }
    }

    public boolean checkMouseOnScroll(float touchedX, float touchedY){
        // The scroll strip is the last scrollWidth of the block measured from the list's x. With
        // list x 0, blockWidth 1000 and scrollWidth 60, that is x 940 to 1000.
        if((touchedX >= listX + blockWidth - scrollWidth) && (touchedX <= listX + blockWidth) &&
                (touchedY >= topY - blockHeight && touchedY <= topY)){
            return true;
        }else{
            return false;
        }
    }

    public boolean checkMouseOnItemsList(float touchedX, float touchedY){
        // Covers from listX to the strip's left edge. With listX 0, blockWidth 1000 and
        // scrollWidth 60 that is 0 to 940, so x 940 also passes checkMouseOnScroll.
        if((touchedX >= listX) && (touchedX <= listX + blockWidth - scrollWidth) &&
                (touchedY >= topY - blockHeight && touchedY <= topY)){
            return true;
        }else{
            return false;
        }
    }

    public void selectLevelItem(String levelName) {
        selectLevelList.selectLevelItem(levelName);
    }

    public void moveScrollY(float moveDY){
        // Logs on every call, including when nothing scrolls.
        Gdx.app.log(TAG, "---------> selectBlock.moveScrollY() moveDY  = " + moveDY + " | isScrollable = " + isScrollable);

        if(isScrollable){

            // The strip's position is read before and after the move, so the list follows the
            // strip's actual change rather than moveDY. For example, a strip going from 500 to 480
            // with ratio 0.5 moves the list by 40.
            float lastScrollY = selectLevelScroll.getPosY();
            selectLevelScroll.moveY(-1 * moveDY);
            float deltaDelta = (lastScrollY - selectLevelScroll.getPosY())
                    / selectLevelScroll.getScrollRatio();
            selectLevelList.moveDY(deltaDelta);
        }
    }
    public void moveLevelListY(float moveDY) {

        Gdx.app.log(TAG, "---------> selectBlock.moveLevelListY() moveDY  = " + moveDY + " | isScrollable = " + isScrollable());


        if(isScrollable()){

            // The list moves against the drag sign, and the strip moves by the same drag scaled by
            // the ratio.
            selectLevelList.moveDYlimited(-1 * moveDY);

            // The strip exists only after initScrollList has seen a tall list. addSoldier does not
            // rebuild it, so it can still be null here.
            if(selectLevelScroll != null)
                selectLevelScroll.moveY( moveDY * selectLevelScroll.getScrollRatio());
        }
    }

    public void setShowEmptyLabel(boolean value){
        selectLevelList.setShowEmptyLabel(value);
    }
}
