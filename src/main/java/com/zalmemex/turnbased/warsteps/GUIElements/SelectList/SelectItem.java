/*
 * One row of a select list, in one of two kinds: a Bluetooth device row with a JOIN button, or a
 * soldier row with plus and minus buttons and a star showing the soldier's level. The constructor
 * used fixes the kind, and later methods branch on which model field is non-null. Fonts are loaded
 * lazily into static fields shared by every row and dropped by dispose. Touch handling has two
 * phases: checkTouch lets the row's buttons record a touch, and touchUp acts on the recorded
 * button by changing the soldier level or starting a client session.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SelectList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class SelectItem {

    private final String TAG = SelectItem.class.toString();

    /**
     * Shared by all rows. The first constructor that needs a font loads and configures it, and
     * later rows reuse that same font object.
     */
    static BitmapFont font;
    static BitmapFont font2;

    /**
     * Stays 0 for device rows, whose constructor takes no x.
     */
    float posX = 0;
    float topPosY;
    float bottomPosY;
    float itemWidth;
    Label.LabelStyle itemLabelStyle;
    Label labelItemTitle;
    Label labelLevel;
    BluetoothModel itemBluetoothModel = null;
    SoldierModel itemSoldierModel = null;
    /**
     * For device rows this is 120 scaled by RATIO_1920. For soldier rows it is the scaled star
     * height plus 30 scaled.
     */
    float itemHeight; // dynamic height value
    /**
     * Shown as the "N. " prefix of the title.
     */
    int itemNum;
    /**
     * Half of the row height left over after the font's cap height.
     */
    float textPadding;
    Color colorSelected;



    /**
     * isLock and isComplete are stored and returned, but updateColor and draw do not read them.
     */
    boolean isLock = false;
    boolean isComplete = false;
    boolean isSelected = false;

    ShapeRenderer shapeRenderer;


    //----------------------------------------------bluetooth stuff
    Vector2 titlePos;
    /**
     * Assigned only while the row is selected, and read by draw only in that case, so it stays
     * null until the first selection.
     */
    Color currentColor;
    Button joinButton;
    //----------------------------------------------for level stuff
    MySprite levelSprite;
    Vector2 levelSpriteSize;
    Button plusLevelButton;
    Button minusLevelButton;
    Vector2 levelSpritePos;





    //********************************************* Constructor for bluetooh devices list
    public SelectItem(BluetoothModel itemBluetoothModel, float topPosY, float itemWidth, int itemNum) {

        Gdx.app.log(TAG, "------------> SelectItem() constructor #1");

        shapeRenderer = MainGameActivity.getShapeRenderer();

        this.itemBluetoothModel = itemBluetoothModel;
        this.topPosY = topPosY;
        this.itemWidth = itemWidth;

        this.itemNum = itemNum;

        // Loaded once for all rows. Scaling by RATIO_1920 and linear filtering apply to the shared
        // font object.
        if(font == null) {
            font = GameAssetManager.getInstance().get("fonts/XC0_30.fnt");
            font.setColor(Color.WHITE);
            font.getData().setScale(GameConstants.RATIO_1920);
            font.setUseIntegerPositions(false);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        itemLabelStyle = new Label.LabelStyle(font, null);
        labelItemTitle = new Label(itemNum + ". " + itemBluetoothModel.getName(), itemLabelStyle);

        itemHeight = 120 * GameConstants.RATIO_1920;; //- сделали более, что бы остался отступ.
        bottomPosY = topPosY - itemHeight;
        // Example: an itemHeight of 120 with a cap height of 30 gives a padding of 45.
        textPadding = (itemHeight - font.getCapHeight() )/2;
        titlePos = new Vector2();
        colorSelected = Color.valueOf("#62972e");
        updateColor();

        labelItemTitle.setBounds(posX + textPadding, bottomPosY, itemWidth, itemHeight);

        joinButton = new Button("JOIN",0,0,70);

        float xPos = posX + itemWidth - joinButton.getWidth() - 20;
        // Bottom edge plus half the spare height. With itemHeight 120 and a button height of 70,
        // the button sits 25 above the bottom edge.
        float yPos = topPosY - itemHeight + (itemHeight - joinButton.getHeight() ) * 0.5f;

        joinButton.setPosition(xPos,yPos);

    }

    //********************************************* Constructor for soldiers list
    public SelectItem(SoldierModel itemSoldierModel, float posX, float topPosY, float itemWidth, int itemNum) {

        Gdx.app.log(TAG, "------------> SelectItem() constructor #2");

        shapeRenderer = MainGameActivity.getShapeRenderer();

        this.itemSoldierModel = itemSoldierModel;
        this.posX = posX;
        this.topPosY = topPosY;
        this.itemWidth = itemWidth;
        this.itemNum = itemNum;


        if(font2 == null) {
            font2 = GameAssetManager.getInstance().get("fonts/Poplar_30.fnt", BitmapFont.class);
            font2.setUseIntegerPositions(false);
            font2.getData().setScale(GameConstants.RATIO_1920);
            font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        if(font == null) {
            font = GameAssetManager.getInstance().get("fonts/XC0_30.fnt");
            font.setColor(Color.WHITE);
            font.getData().setScale(GameConstants.RATIO_1920);
            font.setUseIntegerPositions(false);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        itemLabelStyle = new Label.LabelStyle(font, null);
        labelItemTitle = new Label(itemNum + ". " + this.itemSoldierModel.getName(), itemLabelStyle);

        Label.LabelStyle font2Style = new Label.LabelStyle(font2,null);
        labelLevel = new Label(String.valueOf(this.itemSoldierModel.getLevel()),font2Style);
        labelLevel.setColor(Color.RED);
        labelLevel.setAlignment(Align.center);

        // The star's scaled height sets this row's height below.
        levelSprite = GameAssetManager.getGuiPixSprite("GI_star");
        //------------------------------------------------------ new sprite bounds
        levelSpriteSize = new Vector2(levelSprite.getWidth() * GameConstants.RATIO_1920,
                                      levelSprite.getHeight() * GameConstants.RATIO_1920);
        //-- with small additive value
        itemHeight = levelSpriteSize.y + 30 * GameConstants.RATIO_1920; //- сделали более, что бы остался отступ.
        bottomPosY = topPosY - itemHeight;
        // The plus and minus buttons sit at unscaled offsets of 120 and 60 from the right edge, 5
        // above the row bottom, with itemHeight - 10 as their last argument.
        plusLevelButton = new Button("+", posX + itemWidth - 120, topPosY - itemHeight + 5,
                itemHeight-10);
        minusLevelButton = new Button("-", posX + itemWidth - 60, topPosY - itemHeight + 5,
                itemHeight-10);
        // The star is placed 10 left of the plus button and centred vertically. The level label is
        // then laid over the star's bounds and centred on it.
        levelSpritePos = new Vector2(plusLevelButton.getXpos() - levelSpriteSize.x - 10,
                topPosY-itemHeight + (itemHeight - levelSpriteSize.y ) * 0.5f);

        textPadding = (itemHeight - font.getCapHeight() ) / 2;
        labelLevel.setBounds(levelSpritePos.x, levelSpritePos.y,
                                levelSpriteSize.x, levelSpriteSize.y);
        labelItemTitle.setBounds(posX + textPadding, bottomPosY, itemWidth, itemHeight);

        colorSelected = Color.valueOf("#62972e");
        updateColor();

    }


    /**
     * Clears only the static references, so the next constructor fetches the fonts from
     * GameAssetManager again.
     */
    public static void dispose() {

        font = null;
        font2 = null;
    }

    /**
     * Expects the batch to be open. Because a Batch and a ShapeRenderer cannot draw at the same
     * time, the batch is ended around the selection fill and begun again, so it is still open on
     * return.
     */
    public void draw(Batch batch) {


        //------------------------------------------------- selection background
        if(isSelected){

            //------------------------------------- shapeRenderer switch
            batch.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(currentColor);
            shapeRenderer.rect(posX,bottomPosY,itemWidth,itemHeight);
            shapeRenderer.end();
            batch.begin();

        }

        labelItemTitle.draw(batch, 1);


        //-------------------------------------------------------------------------- draw Soldiers buttons -----
        if(itemSoldierModel != null) {
            plusLevelButton.draw(batch);
            minusLevelButton.draw(batch);

            // The sprite's texture is stretched to the scaled star size at the position computed
            // in the constructor.
            batch.draw(levelSprite.getTexture(),
                    levelSpritePos.x, levelSpritePos.y, levelSpriteSize.x, levelSpriteSize.y);

            labelLevel.draw(batch, 1);
        }else if(itemBluetoothModel != null){
            joinButton.draw(batch);
        }



    }

    /**
     * Only the stored width changes. The title and JOIN button keep their bounds until setBottomY
     * recomputes them.
     */
    public void setWidth(float width){
        itemWidth = width;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
        updateColor();
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
        updateColor();
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected  = isSelected;
        updateColor();
    }

    /**
     * Derives the top edge from the given bottom and repositions the title and JOIN button from
     * it. JOIN exists only in device rows, so this expects a device row.
     */
    public void setBottomY(float bottomY){
        bottomPosY = bottomY;
        topPosY = bottomPosY + itemHeight;
        titlePos.set(posX + textPadding, bottomPosY);
        labelItemTitle.setBounds(posX + textPadding,bottomPosY,itemWidth,itemHeight);

        float xPos = posX + itemWidth - joinButton.getWidth() - 20;
        float yPos = topPosY - itemHeight + (itemHeight - joinButton.getHeight() ) * 0.5f;

        joinButton.setPosition(xPos,yPos);
    }

    public boolean getIsLock(){
        return isLock;
    }

    public boolean getIsComplete(){
        return isComplete;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public float getTopY() {
        return topPosY;
    }

    public float getBottomY() {
        return bottomPosY;
    }

    /**
     * Returns the model's name, or an empty string when the row has neither model.
     */
    public String getLevelName(){
        if(itemBluetoothModel != null)
            return itemBluetoothModel.getName();
        if(itemSoldierModel != null)
            return itemSoldierModel.getName();
        return "";
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public float getTextPadding() {
        return textPadding;
    }

    public BluetoothModel getBluetoothModel() {
        return itemBluetoothModel;
    }

    public SoldierModel getSoldierModel() {
        return itemSoldierModel;
    }

    /**
     * Inclusive bounds. The row reports a hit even when no button is under the touch, since each
     * button does its own hit test.
     */
    public boolean checkTouch(float touchedX, float touchedY) {
        if((touchedX >= posX) && (touchedX <= posX + itemWidth) &&
                (touchedY >= bottomPosY) && (touchedY <= bottomPosY + itemHeight)){

            if(itemSoldierModel != null){
                plusLevelButton.checkTouch(new Vector2(touchedX,touchedY));
                minusLevelButton.checkTouch(new Vector2(touchedX,touchedY));

            }else if(itemBluetoothModel != null){
                joinButton.checkTouch(new Vector2(touchedX,touchedY));
            }

            return true;
        }else{
            return false;
        }
    }

    /**
     * Only one button acts per release, and plus is checked before minus. The level stays within 1
     * to MAX_SOLDIER_LEVEL: pressing plus at the maximum or minus at 1 changes nothing, though the
     * button's touch is still ended.
     */
    public void touchUp() {

        if(itemSoldierModel != null) {


            if (plusLevelButton.getIsTouched()) {
                plusLevelButton.endTouch();

                if (itemSoldierModel.getLevel() < GameConstants.MAX_SOLDIER_LEVEL) {
                    itemSoldierModel.setLevel(itemSoldierModel.getLevel() + 1);
                    labelLevel.setText(itemSoldierModel.getLevel());

                }

            } else if (minusLevelButton.getIsTouched()) {
                minusLevelButton.endTouch();

                if (itemSoldierModel.getLevel() > 1) {
                    itemSoldierModel.setLevel(itemSoldierModel.getLevel() - 1);
                    labelLevel.setText(itemSoldierModel.getLevel());

                }
            }
        }else if(itemBluetoothModel != null){
            if(joinButton.getIsTouched()){
                joinButton.endTouch();

                // A client session is started with the device's name and MAC address.
                BluetoothModel bluetoothModel = getBluetoothModel();
                if(bluetoothModel != null) {
                    MainGameActivity.createClientSession(
                            bluetoothModel.getName(),
                            bluetoothModel.getDeviceMacAddress());
                }

            }
        }


    }

    /**
     * Only selection changes the colour. On deselect currentColor keeps its old value, which draw
     * does not use while isSelected is false.
     */
    public void updateColor() {

        if(isSelected) currentColor = colorSelected;
    }

    /**
     * Moves the JOIN button 30 scaled units left, clear of the scroll strip. Only device rows have
     * this button, and each call shifts it again.
     */
    public void setScrollable() {
        joinButton.setPosition(new Vector2(joinButton.getXpos() - 30 * GameConstants.RATIO_1920, joinButton.getYpos()));
    }
}
