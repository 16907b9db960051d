/*
 * A modal actor that shows what a promo code granted: a background texture across the whole
 * screen, a centred panel holding a title, one RewardItem per entry of the rewards map in a single
 * row, and an OK button. The constructor measures and places everything once, so the layout stays
 * fixed for the actor's lifetime. Touches take two steps: checkTouch closes the modal at once
 * through the listener when the touch lands outside the panel, or records a press on OK, and
 * touchEnd then closes the modal for that press.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.PromoCode;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ModalPromoReward extends Actor {

    // -- Colors and sizes:
    Color bgColor;
    Color bgItemColor;
    float padding;
    float paddingTop;

    Vector2 size;
    Vector2 pos;

    // -- Texture:
    ShapeRenderer shapeRenderer;
    Texture bgTexture;
    Vector2 bgTextureSize;

    // -- Components:
    Label rewardTitleLabel;
    ArrayList<RewardItem> rewardItemsList;

    MenuButton okButton;

    ModalPromoClickListener modalClickListener;

    // --- Buttons:
    MenuButton touchedButton;

    // -- Flags:
    boolean isHaveMoney;
    /**
     * rewards maps an item key to its amount. The key "money" is shown with the money icon and
     * every other key is treated as a boost name. Because this is a HashMap, its iteration order,
     * not insertion order, decides the left-to-right order of the items.
     */
    public ModalPromoReward(HashMap<String, Integer> rewards, ModalPromoClickListener modalClickListener)
    {
        this.bgColor = Color.valueOf("#0f2400");
        this.bgItemColor = Color.valueOf("#273a1a");
        this.padding = 60 * GameConstants.RATIO_1920;
        this.paddingTop = 40 * GameConstants.RATIO_1920;

        this.modalClickListener = modalClickListener;
        this.shapeRenderer = MainGameActivity.getShapeRenderer();

        // A new Texture is built from the pixels of the pause background sprite; its scaled width
        // sets how much of it draw samples.
        this.bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("pauseBackground").getTexture()));
        this.bgTextureSize = new Vector2(bgTexture.getWidth()*GameConstants.RATIO_1920,bgTexture.getHeight()*GameConstants.RATIO_1920);

        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        this.rewardTitleLabel = new Label(MainGameActivity.getString("promoRewardTitle"), labelStyle);

        this.rewardItemsList = new ArrayList<>();
        this.isHaveMoney = false;

        float totalItemsWidth = 0;
        float maxItemWidth = 0;
        float maxItemsHeight = 0;
        for(String key : rewards.keySet()) {

            RewardItem item;
            if(key.equals("money")){
                this.isHaveMoney = true;
                item = new RewardItem("money_ic", rewards.get(key));
            }
            else{
                item = new RewardItem(key, rewards.get(key));
            }
            this.rewardItemsList.add(item);

            // Each item adds its width plus one padding, the last one included, so two items 100
            // wide with a padding of 60 give a total of 320.
            totalItemsWidth += item.getSize().x + padding;

            if(item.getSize().x > maxItemWidth){
                maxItemWidth = item.getSize().x;
            }
            if(item.getSize().y > maxItemsHeight){
                maxItemsHeight = item.getSize().y;
            }
        }

        float globalWidth = GfxUtils.getTextFontWidth(font, rewardTitleLabel.getText().toString());
        this.okButton = new MenuButton("OK", true);
        this.okButton.setName("okButton");

        // Width is the wider of the title and the item row, plus a padding on each side. Height
        // stacks the title line, four top paddings, the tallest item and the OK button; e.g. a
        // line height of 50, paddingTop of 40, items 150 tall and a 100 px button give 460.
        this.size = new Vector2(Math.max(globalWidth, totalItemsWidth) + padding*2,
                font.getLineHeight() + paddingTop*4 + maxItemsHeight + okButton.getHeight());

        this.pos = new Vector2( GameConstants.SCREEN_WIDTH_PX *0.5f - size.x*0.5f, GameConstants.SCREEN_HEIGHT_PX *0.5f - size.y*0.5f);

        this.rewardTitleLabel.setAlignment(Align.center);
        // The title's top edge sits paddingTop below the panel's top.
        this.rewardTitleLabel.setBounds(pos.x, pos.y+size.y-font.getLineHeight()-paddingTop, size.x, font.getLineHeight());

        float curItemPosX = pos.x + size.x*0.5f - totalItemsWidth*0.5f;
        // The items' bottom edge is placed so that the tallest item ends paddingTop below the
        // title.
        float curItemPosY = rewardTitleLabel.getY() - paddingTop - maxItemsHeight;
        for(RewardItem item : rewardItemsList){
            item.setPosition(new Vector2(curItemPosX, curItemPosY));
            // Items advance by their own width.
            curItemPosX += padding + item.getSize().x;
        }
        // The OK button is centred horizontally, and its top is paddingTop below the bottom of the
        // items.
        okButton.setPosition(new Vector2(pos.x + size.x*0.5f - okButton.getFullWidth()*0.5f , curItemPosY-paddingTop-okButton.getHeight()));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The batch colour is saved and restored at the end, so the actor's tint applies only to
        // this modal's drawing.
        Color batchColor = batch.getColor().cpy();
        Color actColor = this.getColor();
        batch.setColor(actColor.r, actColor.g, actColor.b, actColor.a);

        // The texture region starting at (0,0), bgTextureSize.x wide and screen-height tall, is
        // stretched over the whole screen behind the panel.
        batch.draw(bgTexture, 0, 0, 0, 0, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX, 1.0f, 1.0f, 0,
                0, 0, (int) bgTextureSize.x, GameConstants.SCREEN_HEIGHT_PX, false, false);

        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColor);

        shapeRenderer.rect(pos.x, pos.y, size.x, size.y);

        shapeRenderer.end();
        batch.begin();

        rewardTitleLabel.draw(batch, 1.0f);

        for(RewardItem item : rewardItemsList){
            item.draw(batch);
        }

        okButton.draw(batch);

        batch.setColor(batchColor.r,batchColor.g,batchColor.b,batchColor.a);
    }

    /**
     * Returns true when the touch is consumed, either as a press on OK or as a touch outside the
     * panel that closes the modal right away. A touch inside the panel that misses OK returns
     * false.
     */
    public boolean checkTouch(Vector2 vector2) {
        if(isMainBlockTouched(vector2)) {
            if(okButton.checkTouch(vector2)){
                touchedButton = okButton;
                return true;
            }
            return false;
        }
        this.modalClickListener.closeModal();
        return true;
    }

    boolean isMainBlockTouched(Vector2 touchedPos){
        return touchedPos.x >= pos.x && touchedPos.x <= pos.x + size.x
                && touchedPos.y >= pos.y && touchedPos.y <= pos.y + size.y;
    }

    /**
     * The modal closes only if checkTouch recorded a press on OK; the button is then released.
     */
    public void touchEnd() {
        if(touchedButton!=null) {
            if(touchedButton.getName().equals(okButton.getName())){
                this.modalClickListener.closeModal();
            }
            touchedButton.endTouch();
            touchedButton = null;
        }
    }

    public interface ModalPromoClickListener{
        void closeModal();
    }
}
