/*
 * Keeps a vertical list of SelectItem rows built from Bluetooth device or soldier models, draws
 * them, tracks one selected row and scrolls the rows by touch. The list is created by
 * setBluetoothModelList or setSoldiersModelList, which sort the models by id and stack rows
 * downward from the top-left point, each new row starting at the previous row's bottom. The other
 * methods read levelItems, so one of these setters must run first. listHeight holds the summed row
 * heights and is updated by adds and removals, and selectedLevelItem is shared by touch handling
 * and selection by name.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SelectList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Класс для создания списка элементов BluetoothModel или SoldierModel;
 * Схема работы: задаем полям листа позицию, ширину и тип элементов списка (BluetoothModel или SoldierModel);
 * Добавляем в него элементы или назначаем их (SelectItem) всем сразу через передачу HashMap;
 *
 */
public class SelectList {

    ArrayList<SelectItem> levelItems; // Соержит в себе итемы (SelectItem), он же список;
    float posX, topY; // Верхняя левая точка списка;
    float listWidth; // Ширина элемента в списке (по умолчанию совпадает с параметрами списка);
    float blockHeight; // Высота видимого блока списка;
    float listHeight = 0; // Высота всего списка;

    SelectItem selectedLevelItem = null; // Выбранный элемент;
    Label emptyLabel;
    boolean isShowEmptyLabel = false;
    /**
     * Once set, soldier rows are made scrollable as they are added; Bluetooth rows are not.
     */
    boolean isScrollable = false;



    // Конструктор
    public SelectList(float x, float y, float width, float height){

        posX = x;
        topY = y;
        listWidth = width;
        blockHeight = height;

        // Создаем Label который будет добавлен, если список пустой (вообще не содержит элементов);
        BitmapFont font30 = (BitmapFont) GameAssetManager.getInstance().get("fonts/XC0_30.fnt");
        // The font is styled before the label style is built, so the label uses the white colour,
        // the GameConstants.RATIO_1920 scale and linear filtering.
        font30.setColor(Color.WHITE);
        font30.getData().setScale(GameConstants.RATIO_1920);
        font30.setUseIntegerPositions(false);
        font30.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); // LINEAR
        Label.LabelStyle labelStyle30 = new Label.LabelStyle(font30, null);

        emptyLabel = new Label(MainGameActivity.getString("waitForServer"), labelStyle30);
        // Places the message 25 units right of the list's left edge and 25 units plus one capital
        // height below its top, so the capitals end about 25 units below the top.
        emptyLabel.setPosition(x + 25, y - 25 - font30.getCapHeight());
        emptyLabel.setColor(Color.BLACK);


    }

    public void draw(Batch batch){

        // With no rows, the empty message is drawn only if enabled; otherwise nothing is drawn.
        if (levelItems.size() == 0) {
            if (isShowEmptyLabel){
                emptyLabel.draw(batch, 1f);
            }

        } else {
            for (SelectItem levelItem : levelItems) {
                levelItem.draw(batch);
            }
        }

    }

    public void setWidth(float width) {
        listWidth = width;

        // Existing rows are resized too, and rows added later take the new width from listWidth.
        for (SelectItem item: levelItems) {
            item.setWidth(listWidth);
        }
    }

    public void addSearchedDevice (BluetoothModel model) {
        // Row numbers are 1-based, so the next row gets the current count plus one; a repeated MAC
        // address is dropped by addLevelItem and its number goes unused.
        int index = this.levelItems.size() + 1;
        addLevelItem(model, index);
    }

    public void addSoldier (SoldierModel model) {
        int index = this.levelItems.size() + 1;
        addLevelItem(model, index);
        // The soldier overload of addLevelItem does not add to listHeight, so the new last row's
        // height is added here.
        listHeight += levelItems.get(levelItems.size() - 1).getItemHeight();
    }

    public void removeItem(String levelName){

        int index = -1;
        // The loop does not stop at a match, so with duplicate names the last matching row is
        // removed; an unknown name changes nothing.
        for (int i = 0; i < levelItems.size(); i++) {
            if (levelItems.get(i).getLevelName().equals(levelName)) {
                index = i;
            }
        }

        if (index != -1) {
            listHeight -= levelItems.remove(index).getItemHeight();
        }

    }

    public void setPosX(float x) {
        posX = x;
    }

    public void setBluetoothModelList(HashMap<String, BluetoothModel> levelDataList) {

        listHeight = 0;
        levelItems = new ArrayList<>();

        ArrayList<BluetoothModel> sessionList = new ArrayList<>();
        for (BluetoothModel item: levelDataList.values()) {
            sessionList.add(item);
        }

        // Sorts by ascending id so row numbers follow id order whatever the map's iteration order,
        // e.g. ids 7, 3, 5 become rows 1, 2, 3 for ids 3, 5, 7.
        Collections.sort(sessionList, new Comparator<BluetoothModel>() {
            @Override
            public int compare(BluetoothModel c1, BluetoothModel c2) {
                if (c1.getId() == c2.getId()) return 0;
                return c1.getId() < c2.getId() ? -1 : 1;
            }
        });

        int index = 1;
        for (BluetoothModel item: sessionList) {
            addLevelItem(item, index);
            index++;
        }

        // addLevelItem has already added each row's height, so the total is reset and summed again
        // from the rows, which counts each row once.
        listHeight = 0;
        for (SelectItem it: levelItems) {
            listHeight += it.getItemHeight();
        }

    }

    public void setSoldiersModelList(HashMap<String, SoldierModel> levelDataList) {

        listHeight = 0;
        levelItems = new ArrayList<>();

        ArrayList<SoldierModel> sessionList = new ArrayList<>();
        for (SoldierModel item: levelDataList.values()) {
            sessionList.add(item);
        }

        Collections.sort(sessionList, new Comparator<SoldierModel>() {
            @Override
            public int compare(SoldierModel c1, SoldierModel c2) {
                if (c1.getId() == c2.getId()) return 0;
                return c1.getId() < c2.getId() ? -1 : 1;
            }
        });

        int index = 1;
        for (SoldierModel item: sessionList) {
            // Each call resets the soldier's health, max health, steps and experience, so the
            // models held in the passed map change too.
            addLevelItem(item, index);
            index++;
        }

        // The soldier addLevelItem does not touch listHeight, so this sum is the only place the
        // total is built.
        for (SelectItem it: levelItems) {
            listHeight += it.getItemHeight();
        }
    }

    public float getListHeight() {
        return listHeight;
    }

    /**
     * How far the list is scrolled up: the first item's top above the list's top. This needs at
     * least one item.
     */
    public float getScrolledY() {
        return levelItems.get(0).getTopY() - topY;
    }

    public float getPaddingLeft() {
        float padding = 20f;

        // Uses the first row's text padding; an empty list falls back to 20.
        if (levelItems.size() > 0) {
            padding = levelItems.get(0).getTextPadding();
        }

        return padding;
    }

    public String getLastItemName() {

        // Returns an empty string, not null, when there are no rows.
        String lastItem = "";

        if (this.levelItems.size() > 0) {
            lastItem = this.levelItems.get(this.levelItems.size() - 1).getLevelName();
        }

        return lastItem;
    }

    public int getItemsCount() {

        return this.levelItems.size();

    }

    public ArrayList<SoldierModel> getSoldiersList() {

        ArrayList<SoldierModel> souldierList = new ArrayList<>();

        for (SelectItem item : levelItems) {
            souldierList.add(item.getSoldierModel());
        }

        return souldierList;
    }


    // Функция обрабатывающая клики на кнопки экрана выбора уровней;
    public String checkTouch(float x, float y) {

        // The first row that reports a hit becomes the only selected row, with the old one cleared
        // first. Returns that row's name, or null when no row was hit, leaving the selection as it
        // was.
        for (SelectItem levelItem : levelItems) {
            if (levelItem.checkTouch(x, y)) {
                if (selectedLevelItem != null){
                    selectedLevelItem.setIsSelected(false);
                }
                levelItem.setIsSelected(true);
                selectedLevelItem = levelItem;
                return levelItem.getLevelName();
            }
        }

        return null;

    }

    public void touchUp(){
        for (SelectItem levelItem : levelItems) {
            levelItem.touchUp();
        }
    }

    public void selectLevelItem(String levelName){

        // Does nothing when that row is already selected. Otherwise every matching row is selected
        // in turn, so with duplicate names the last one stays selected; an unknown name keeps the
        // old selection.
        if (selectedLevelItem == null || !selectedLevelItem.getLevelName().equals(levelName)) {
            for (SelectItem levelItem : levelItems) {
                if (levelItem.getLevelName().equals(levelName)) {
                    if(selectedLevelItem != null){
                        selectedLevelItem.setIsSelected(false);
                    }
                    levelItem.setIsSelected(true);
                    selectedLevelItem = levelItem;
                }
            }
        }

    }

    // Добавить блок с уровнем;
    public void addLevelItem(BluetoothModel sessionModel, int index){

        // Проверяем на уникальность объект по MacAddres;

        boolean isRepeat = false;
        // A device whose MAC address already appears in the list is ignored, so a device found
        // twice yields one row.
        for (SelectItem item: levelItems) {
            if (item.getBluetoothModel().getDeviceMacAddress().equals(sessionModel.getDeviceMacAddress())) {
                isRepeat = true;
            }
        }

        if (!isRepeat) {
            SelectItem selectItem;
            // The first row starts at the list's top; each later one starts at the previous row's
            // bottom, stacking rows downward.
            if (levelItems.isEmpty()){
                selectItem = new SelectItem(sessionModel, topY, listWidth, index);
            } else {
                selectItem = new SelectItem(sessionModel, levelItems.get(levelItems.size() - 1).getBottomY(), listWidth, index);
            }

            // Height is counted only for rows actually added.
            listHeight += selectItem.getItemHeight();
            levelItems.add(selectItem);
        }
    } // addLevelItem

    // Добавить блок с уровнем;
    public void addLevelItem(SoldierModel soldierModel, int index){
        Gdx.app.log("WebSession: ", "--------> addLevelItem: " + soldierModel.getName());

        // Сбрасываем параметры бойца на начальные;
        soldierModel.setMaxHealth(100);
        soldierModel.setHealth(100);
        soldierModel.setSteps(GameConstants.getSoldierLevelSteps(1));
        soldierModel.setExperience(0);

        SelectItem selectItem;
        if (levelItems.isEmpty()){
            selectItem = new SelectItem(soldierModel, posX, topY, listWidth, index);
        } else {
            selectItem = new SelectItem(soldierModel, posX, levelItems.get(levelItems.size() - 1).getBottomY(), listWidth, index);
        }

        // Keeps rows added after setScrollable consistent with the existing ones.
        if (isScrollable) {
            selectItem.setScrollable();
        }

        levelItems.add(selectItem);
    } // addLevelItem

    // Двигаем список по касанию;
    public void moveDY(float dY){

        // Shifts each row by the same amount; a positive dY moves rows up.
        for (SelectItem levelItem : levelItems) {
            levelItem.setBottomY(levelItem.getBottomY() + dY);
        }

    }

    public void moveDYlimited(float dY){

        // Needs at least one row. Two clamps keep the content in the visible block: a downward
        // move may not bring the first row's top below topY, and the last row's bottom may not
        // rise above topY - blockHeight.
        float bottomY = levelItems.get(levelItems.size() - 1).getBottomY();
        float topItemY = levelItems.get(0).getTopY();

        // E.g. topY 500, first top 520, dY -30: 490 <= 500, so dY becomes -20 and the first row's
        // top lands exactly on 500.
        if (dY < 0 && (topItemY + dY) <= topY) {
            dY = topY - topItemY;
            moveDY(dY);
            return;
        }

        // E.g. topY 500, blockHeight 300, last bottom 150, dY 80: 230 >= 200, so dY becomes 50 and
        // the last bottom stops at 200.
        if ((bottomY + dY) >= (topY - blockHeight)){
            dY = (topY - blockHeight) - bottomY;

        }

        moveDY(dY);

    }

    public String getLastUnclompletedLevel() {

        // Scans top to bottom and returns the first row that is neither locked nor complete, or
        // null if there is none.
        for (SelectItem item: levelItems) {
            if (!item.getIsLock() && !item.getIsComplete()) return item.getLevelName();
        }

        return null;
    }



    public BluetoothModel getSelectedItemModel() {

        // Null when nothing has been selected yet.
        if (selectedLevelItem != null) {
            return selectedLevelItem.getBluetoothModel();
        } else {
            return null;
        }

    } // getSelectedItemModel

    public void setShowEmptyLabel(boolean showEmptyLabel) {
        this.isShowEmptyLabel = showEmptyLabel;
    }

    public void setScrollable() {
        // Only the first call does anything: it marks the existing rows, and the flag covers
        // soldier rows added later.
        if (!isScrollable) {
            isScrollable = true;

            for (SelectItem item: levelItems) {
                item.setScrollable();
            }
        }
    }


} // SelectList
