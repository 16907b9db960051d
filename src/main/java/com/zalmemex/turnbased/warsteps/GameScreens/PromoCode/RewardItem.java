/*
 * A single reward tile in the promo modal: an icon with its amount label centred below it. The
 * constructor chooses the sprite and the text and fixes the size. setPosition must run before
 * draw, because it is the only place that sets the sprite position.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.PromoCode;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class RewardItem {

    // -- Components
    Label amountLabel;
    MySprite itemSprite;

    String itemName;
    int amount;

    float padding;
    Vector2 pos;
    Vector2 itemSpritePos;
    Vector2 itemSpriteSize;
    Vector2 size;

    // -- Flags
    boolean isMoney;

    /**
     * The name "money_ic" selects the money sprite and a bare number. Any other name looks up the
     * player team's boost sprite and shows the amount followed by the localised pieces suffix.
     */
    public RewardItem(String itemName, int amount){

        this.padding = 20 * GameConstants.RATIO_1920;
        this.isMoney = false;

        this.itemName = itemName;
        this.amount = amount;
        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        if(itemName.equals("money_ic")){
            this.itemSprite = GameAssetManager.getGuiPixSprite("money_ic");
            this.amountLabel = new Label(String.valueOf(amount), labelStyle);
            this.isMoney = true;
        }
        else{
            this.itemSprite = GameConstants.getBoostSprite(itemName, GameConstants.PLAYER_TEAM );
            this.amountLabel = new Label(amount + " " + MainGameActivity.getString("itemPcs") , labelStyle);
        }
        this.amountLabel.setAlignment(Align.center);

        this.itemSpriteSize = new Vector2(itemSprite.getWidth()*GameConstants.RATIO_1920, itemSprite.getHeight()*GameConstants.RATIO_1920);
        // The width is the scaled sprite width. The height is one font line plus the sprite height
        // plus padding, e.g. 50 + 100 + 20 = 170 when RATIO_1920 is 1.
        this.size = new Vector2(itemSpriteSize.x, font.getLineHeight() +itemSpriteSize.y +padding);
    }

    public void draw(Batch batch){
        batch.draw(this.itemSprite.getTexture(), itemSpritePos.x, itemSpritePos.y, itemSpriteSize.x, itemSpriteSize.y);

        amountLabel.draw(batch, 1.0f);
    }



    /**
     * The label sits at the bottom and the sprite above it, at label height plus padding; with
     * pos.y = 100, a label 50 tall and padding 20, the sprite starts at y = 170. Money items are
     * shifted 30 scaled units to the right.
     */
    public void setPosition(Vector2 pos){
        this.pos = pos;

        if(isMoney){
            this.amountLabel.setBounds(this.pos.x+ GameConstants.RATIO_1920*30, this.pos.y, this.itemSpriteSize.x, amountLabel.getHeight());
            this.itemSpritePos = new Vector2(pos.x+ GameConstants.RATIO_1920*30, this.pos.y + amountLabel.getHeight() + padding);
        }
        else{
            this.amountLabel.setBounds(this.pos.x, this.pos.y, this.itemSpriteSize.x, amountLabel.getHeight());
            this.itemSpritePos = new Vector2(this.pos.x, this.pos.y + amountLabel.getHeight() + padding);
        }
    }

    public Vector2 getPos(){return pos;}
    public Vector2 getSize(){return size;}
}
