/*
 * Renders one prize entry of a box: the item icon, which money and skin items centre on a
 * background panel, the name with a count, a grey description, and a filled chance badge. The
 * constructor builds the labels and sizes, then setLeftTopPos lays everything out downward from a
 * top-left corner; calling it again moves the whole entry. draw expects the caller's batch to be
 * begun. It ends the batch to fill the badge with the shared ShapeRenderer and begins it again, so
 * the batch is still open on return.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PLAYER_TEAM;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;

public class BoxFortuneItem {
    Vector2 leftTopPos, bgChancePos;
    ShapeRenderer shapeRenderer;
    MySprite itemSprite;
    Vector2 itemSpriteSize, itemSpritePos;
    ShopItem shopItem;
    float textHeight;
    float paddingTitle = RATIO_1920 * 20f;
    float verticalPadding = RATIO_1920 * 20f;

    Label nameLabel, aboutLabel, chanceLabel;
    String itemFullName, itemDescription;

    Vector2 bgChanceSize;
    Color bgChanceColor = Color.valueOf("#3c5225");

    boolean isShowEmptyBg = false;
    MySprite bgEmptySprite;
    Vector2 bgEmptySpriteSize, bgEmptySpritePos;


    /**
     * leftTopPos is a top-left corner in y-up coordinates, so each element's y is the top minus
     * its height. The chance value is formatted through the "boxChance" string, and a count above
     * 1 appends " (n)" to the name.
     */
    public BoxFortuneItem(ShopItem shopItem, Vector2 leftTopPos, float chance, int count){
        this.shopItem = shopItem;
        this.leftTopPos = leftTopPos;
        shapeRenderer = MainGameActivity.getShapeRenderer();
        itemSprite = GameConstants.getBoostSprite(shopItem.getName(), PLAYER_TEAM);
        itemSpriteSize = new Vector2(itemSprite.getWidth() * RATIO_1920, itemSprite.getHeight() * RATIO_1920);
        itemSpritePos = new Vector2(leftTopPos.x, leftTopPos.y - itemSpriteSize.y);

        BitmapFont infoFont = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        infoFont.setUseIntegerPositions(false);
        infoFont.getData().setScale(RATIO_1920);
        Texture texture = infoFont.getRegion().getTexture();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle infoLabelStyle = new Label.LabelStyle(infoFont, null);
        // The height of "T" serves as one text line for all vertical spacing below.
        textHeight = GfxUtils.getTextFontHeight(infoFont, "T");

        initNames();

        nameLabel = new Label(itemFullName, infoLabelStyle);
        aboutLabel = new Label(itemDescription, infoLabelStyle);
        chanceLabel = new Label(MainGameActivity.formatString("boxChance", chance), infoLabelStyle);
        if(count > 1){
            nameLabel.setText(nameLabel.getText().toString() + " (" + count + ")");
        }
        aboutLabel.setColor(Color.valueOf("#c0c0c0"));
        float paddingX = RATIO_1920 * 50f;
        float paddingY = RATIO_1920 * 15f;
        // The badge is the chance text width plus 50*RATIO_1920 on each side, and one text line
        // plus 15*RATIO_1920 above and below. With a ratio of 1 and text 120 wide, it is 220 wide
        // and textHeight+30 tall.
        float w = GfxUtils.getTextFontWidth(infoFont, chanceLabel.getText().toString()) + 2f * paddingX;
        float h = textHeight + 2f * paddingY;
        bgChanceSize = new Vector2(w, h);
        chanceLabel.setAlignment(Align.center);

        // Item names containing the MONEY_MP name or "SKIN" get a background panel, and the icon
        // is centred in it. A panel 200 wide at x 0 with an icon 100 wide puts the icon at
        // 0+100-50 = 50.
        if(shopItem.getName().contains(ShopItem.ItemName.MONEY_MP.name())){
            isShowEmptyBg = true;
            bgEmptySprite = GameAssetManager.getGuiPixSprite("bg_empty_item");
            bgEmptySpriteSize = new Vector2(bgEmptySprite.getWidth() * RATIO_1920, bgEmptySprite.getHeight() * RATIO_1920);
            bgEmptySpritePos = new Vector2(leftTopPos.x, leftTopPos.y - bgEmptySpriteSize.y);


            itemSpritePos = new Vector2(
                    bgEmptySpritePos.x + bgEmptySpriteSize.x * 0.5f - itemSpriteSize.x * 0.5f,
                    bgEmptySpritePos.y + bgEmptySpriteSize.y * 0.5f - itemSpriteSize.y * 0.5f
            );
        }else if(shopItem.getName().contains("SKIN")){
            isShowEmptyBg = true;
            bgEmptySprite = GameAssetManager.getGuiPixSprite("skin_item_bg");
            bgEmptySpriteSize = new Vector2(bgEmptySprite.getWidth() * RATIO_1920, bgEmptySprite.getHeight() * RATIO_1920);
            bgEmptySpritePos = new Vector2(leftTopPos.x, leftTopPos.y - bgEmptySpriteSize.y);


            itemSpritePos = new Vector2(
                    bgEmptySpritePos.x + bgEmptySpriteSize.x * 0.5f - itemSpriteSize.x * 0.5f,
                    bgEmptySpritePos.y + bgEmptySpriteSize.y * 0.5f - itemSpriteSize.y * 0.5f
            );
        }
        // This places the labels, which nothing above has done, and recomputes the icon and panel
        // positions. It reads isShowEmptyBg and the panel size, so it must run after the branches
        // above.
        setLeftTopPos(leftTopPos);
    }

    public void draw(Batch batch){
        if(isShowEmptyBg) {
            batch.draw(bgEmptySprite.getTexture(), bgEmptySpritePos.x, bgEmptySpritePos.y, bgEmptySpriteSize.x, bgEmptySpriteSize.y);
        }
        batch.draw(itemSprite.getTexture(), itemSpritePos.x, itemSpritePos.y, itemSpriteSize.x, itemSpriteSize.y);
        nameLabel.draw(batch, 1);
        aboutLabel.draw(batch, 1);

        // The batch is ended so the ShapeRenderer can fill the badge. It is begun again afterwards
        // so the chance text lands on top of the badge.
        batch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgChanceColor);
        shapeRenderer.rect(bgChancePos.x, bgChancePos.y, bgChanceSize.x, bgChanceSize.y);
        shapeRenderer.end();

        batch.begin();
        chanceLabel.draw(batch, 1);
    }

    private void initNames(){
        // The first entry of the returned list is taken as the full name and the second as the
        // description.
        ArrayList<String> itemNames = GameConstants.initBoostNames(shopItem);
        itemFullName = itemNames.get(0);
        itemDescription = itemNames.get(1);
    }

    /**
     * Returns the size of the left column: the panel when one is shown, otherwise the icon.
     */
    public Vector2 getSize(){
        if(isShowEmptyBg){
            return bgEmptySpriteSize;
        }
        return itemSpriteSize;
    }

    public void setLeftTopPos(Vector2 leftTopPos){
        this.itemSpritePos = new Vector2(leftTopPos.x, leftTopPos.y - itemSpriteSize.y);
        if(isShowEmptyBg){
            bgEmptySpritePos = new Vector2(leftTopPos.x, leftTopPos.y - bgEmptySpriteSize.y);
            itemSpritePos = new Vector2(
                    bgEmptySpritePos.x + bgEmptySpriteSize.x * 0.5f - itemSpriteSize.x * 0.5f,
                    bgEmptySpritePos.y + bgEmptySpriteSize.y * 0.5f - itemSpriteSize.y * 0.5f
            );
        }
        if(isShowEmptyBg) {
            // The name sits paddingTitle to the right of the panel or icon, with its bottom one
            // text line plus 5*RATIO_1920 below that element's top.
            nameLabel.setPosition(bgEmptySpritePos.x + bgEmptySpriteSize.x + paddingTitle, bgEmptySpritePos.y + bgEmptySpriteSize.y - textHeight - RATIO_1920 * 5f);
        }else{
            nameLabel.setPosition(itemSpritePos.x + itemSpriteSize.x + paddingTitle, itemSpritePos.y + itemSpriteSize.y - textHeight - RATIO_1920 * 5f);
        }
        // The description is one text line plus verticalPadding below the name.
        aboutLabel.setPosition(nameLabel.getX(), nameLabel.getY() - textHeight - verticalPadding);
        // The badge lines up on the left with the name and on the bottom with the panel or icon.
        bgChancePos = new Vector2(nameLabel.getX(), isShowEmptyBg?bgEmptySpritePos.y:itemSpritePos.y);
        // The label bounds equal the badge rectangle, so the centre alignment set in the
        // constructor centres the chance text inside the badge.
        chanceLabel.setBounds(bgChancePos.x, bgChancePos.y, bgChanceSize.x, bgChanceSize.y);
    }
}
