/*
 * Shows a modal for one soldier: its name, a large preview of its current skin, and a grid of the
 * user's skins to choose from. The constructor builds the whole layout once, from font heights,
 * sprite sizes and fixed margins scaled by RATIO_1920, and centres the box on screen. Input works
 * in two steps. checkTouch only records whether a skin item or the area outside the box was hit.
 * touchEnd then acts on those flags: it either switches the preview and stores the chosen skin, or
 * calls the listener's cancel callback. Callers read the outcome through checkSoldierSkinChanged
 * and getSelectedSkinShopItem.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.HALF_SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.HALF_SCREEN_WIDTH_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PLAYER_TEAM;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.extractPixmapFromTextureRegion;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.getTextFontHeight;

public class ModalEditSoldier extends Actor {

    private final String TAG = ModalEditSoldier.class.toString();
    private Texture bgTexture;
    private Vector2 bgTextureSize;
    /**
     * Fill colours: the first is for the whole box, the second for the preview panel and the skin
     * list panel.
     */
    private Color bgColor = Color.valueOf("#0f2400");
    private Color bgColor2 = Color.valueOf("#273a1a");
    private Vector2 pos;
    private Vector2 size;
    Vector2 skinBgPos;
    Vector2 skinBgSize;
    Vector2 cSkinPos;
    /**
     * Replaced by initCurrentSkinSprite whenever a skin is picked, together with cSkinSize and the
     * x of cSkinPos.
     */
    MySprite currentSkinSprite;
    Vector2 cSkinSize;

    private ShapeRenderer shapeRenderer;

    private ModalClickListener modalClickListener;
    /**
     * These flags carry one touch from checkTouch to touchEnd. touchEnd clears them after acting
     * on them.
     */
    boolean isTouchedOutside = false;
    boolean isShowing = false;
    boolean isSkinItemTouched = false;
    Vector2 selectSkinBgPos;
    Vector2 selectSkinBgSize;

    Label soldierNameLabel;
    Label skinNameLabel;
    Label changeNameLabel;
    Label selectSkinLabel;
    ArrayList<SoldierSkinItem> userSkinItems;

    MySprite closeSprite;
    Vector2 closeSpriteSize;
    Vector2 closeSpritePos;

    SoldierInfoModel soldierInfoModel;
    ShopItem currentSkinShopItem;
    /**
     * Stays null until a skin item is tapped. checkSoldierSkinChanged treats null as no change.
     */
    ShopItem selectedSkinShopItem = null;


    public ModalEditSoldier(SoldierInfoModel soldierInfoModel, ArrayList<ShopItem> availableUserSkins, ModalClickListener modalClickListener) {
        this.soldierInfoModel = soldierInfoModel;


        this.modalClickListener = modalClickListener;
        shapeRenderer = MainGameActivity.getShapeRenderer();
        // new Texture makes a separate GPU texture from the extracted pixmap, and this modal holds
        // that texture.
        bgTexture = new Texture(extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("pauseBackground").getTexture()));
        bgTextureSize = new Vector2(bgTexture.getWidth() * RATIO_1920, bgTexture.getHeight() * RATIO_1920);

        // The asset manager hands back its shared font instances, so the scale, positioning and
        // filter set here also apply everywhere else these fonts are used.
        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont font1 = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        font1.setUseIntegerPositions(false);
        font1.getData().setScale(RATIO_1920);
        font1.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle style1 = new Label.LabelStyle(font, null);
        Label.LabelStyle style2 = new Label.LabelStyle(font1, null);

        soldierNameLabel = new Label(soldierInfoModel.getName(), style1);
        changeNameLabel = new Label("[Change name]", style2);
        selectSkinLabel = new Label(MainGameActivity.getString("selectSoldierSkin"), style2);


        // All spacing is a fixed value multiplied by RATIO_1920, the same factor applied to the
        // fonts and sprites.
        float margin1 = RATIO_1920 * 20;
        float margin2 = RATIO_1920 * 50;
        float openingMarginX = RATIO_1920 * 40;
        float openingMarginY = RATIO_1920 * 40;
        float betweenSkinItemMarginX = RATIO_1920 * 100;
        float skinItemInnerMargin = RATIO_1920 * 30;
        currentSkinShopItem = soldierInfoModel.getSkinShopItem();
        // At this point skinBgPos is still null, so the call sets only currentSkinSprite and
        // cSkinSize.
        initCurrentSkinSprite(currentSkinShopItem);

        cSkinSize = new Vector2(currentSkinSprite.getWidth() * RATIO_1920, currentSkinSprite.getHeight() * RATIO_1920);

        userSkinItems = new ArrayList<>();
        // Used as the column width when the user has no skins. Otherwise the loop overwrites it
        // with each item's width, so the last item's width sizes the box and the list panel.
        float skinItemSpriteWidth = RATIO_1920 * 100;
        ShopItem currenctUserSkinShopItem = soldierInfoModel.getSkinShopItem();
        Gdx.app.log(TAG, "--------> availableUserSkins.size = " + availableUserSkins.size());
        for (ShopItem shopItem : availableUserSkins) {



            SoldierSkinItem skinItem = new SoldierSkinItem(shopItem);

            // Skins other than the soldier's current one start at 0.6 alpha, so the current one
            // stands out at full opacity. The match is by name, not by object identity.
            if (!shopItem.getName().equals(currenctUserSkinShopItem.getName())) {
                Color c = skinItem.getColor();
                c.a = 0.6f;
                skinItem.setColor(c);
            }

            userSkinItems.add(skinItem);
            skinItemSpriteWidth = skinItem.getSpriteSize().x;
        }

        // Height stacks the bottom inset, the preview panel (sprite height plus two
        // openingMarginY), and the two text lines with three margin1 gaps above them.
        float modalHeight = margin1 * 3 + getTextFontHeight(font, "T") + getTextFontHeight(font1, "T") + openingMarginY * 2 + cSkinSize.y + skinItemInnerMargin;
        // Equals margin2 + preview panel (sprite width + 2 openingMarginX) + margin2 + list panel
        // (3 item widths + 2 gaps + 2 openingMarginX) + margin2. As a result, the list panel ends
        // exactly margin2 short of the right edge.
        float modalWidth = openingMarginX * 4 + cSkinSize.x + margin2 * 3 + skinItemSpriteWidth * 3 + betweenSkinItemMarginX * 2;

        // Centres the box by subtracting half its size from the screen's half-size point.
        pos = new Vector2(HALF_SCREEN_WIDTH_PX - modalWidth * 0.5f, HALF_SCREEN_HEIGHT_PX - modalHeight * 0.5f);
        size = new Vector2(modalWidth, modalHeight);
        skinBgPos = new Vector2(pos.x + margin2, pos.y + skinItemInnerMargin);
        skinBgSize = new Vector2(cSkinSize.x + openingMarginX * 2, cSkinSize.y + openingMarginY * 2);
        // The preview is centred horizontally and sits openingMarginY above the panel's bottom.
        // Later skin changes keep this y and only recentre x.
        cSkinPos = new Vector2(skinBgPos.x + skinBgSize.x * 0.5f - cSkinSize.x * 0.5f, skinBgPos.y + openingMarginY);

        // Placed directly above the preview panel and just as wide. The name label is positioned
        // from this label's y.
        changeNameLabel.setBounds(skinBgPos.x, skinBgPos.y + skinBgSize.y, skinBgSize.x, openingMarginY + getTextFontHeight(font1, "T"));
        changeNameLabel.setAlignment(Align.center);
        changeNameLabel.setColor(Color.valueOf("#808080"));

        // The name sits one font1 line plus 20 scaled units above the bottom of the change-name
        // label.
        soldierNameLabel.setBounds(skinBgPos.x, changeNameLabel.getY() + getTextFontHeight(font1, "T") + 20 * RATIO_1920, skinBgSize.x, getTextFontHeight(font, "T"));
        soldierNameLabel.setAlignment(Align.center);

        selectSkinBgPos = new Vector2(skinBgPos.x + skinBgSize.x + margin2, skinBgPos.y);
        // Same height and bottom as the preview panel, so the two panels line up side by side.
        selectSkinBgSize = new Vector2(skinItemSpriteWidth * 3 + betweenSkinItemMarginX * 2 + openingMarginX * 2, skinBgSize.y);

        // The list heading shares the name's row and is left-aligned to the list panel.
        selectSkinLabel.setPosition(selectSkinBgPos.x, soldierNameLabel.getY());

        float nextSpriteX = selectSkinBgPos.x + openingMarginX;
        // The first row starts one openingMarginX below the list panel's top, so the X margin also
        // serves as vertical spacing.
        float nextSpriteY = selectSkinBgPos.y + selectSkinBgSize.y - openingMarginX;

        // lay out skin items three per row
        int rowItem = 1;
        for (SoldierSkinItem skinItem : userSkinItems) {
            skinItem.setSpritePos(new Vector2(nextSpriteX, nextSpriteY));
            nextSpriteX += skinItem.getSpriteSize().x + betweenSkinItemMarginX;

            // On the third item, x goes back to the inner left edge and y drops by that item's
            // height plus two openingMarginX.
            if (rowItem == 3) {
                nextSpriteX = selectSkinBgPos.x + openingMarginX;
                nextSpriteY -= skinItem.getSpriteSize().y + openingMarginX * 2;
            }

            rowItem++;
        }

        closeSprite = GameAssetManager.getGuiPixSprite("ic_close");
        closeSpriteSize = new Vector2(closeSprite.getWidth() * RATIO_1920, closeSprite.getHeight() * RATIO_1920);
        // Right-aligned to the box, with its bottom on the box's top edge, so the icon sits above
        // the box. isMainBlockTouched does not include it, so a tap on the icon, except on its
        // exact bottom edge, counts as outside and cancels.
        closeSpritePos = new Vector2(pos.x + modalWidth - closeSpriteSize.x, pos.y + modalHeight);

    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        Color c = batch.getColor().cpy();
        batch.setColor(this.getColor().r, getColor().g, getColor().b, getColor().a);
        // Covers the screen from 0,0 with the backdrop, sampling a source region bgTextureSize.x
        // texels wide and SCREEN_HEIGHT_PX texels high.
        batch.draw(bgTexture, 0, 0, 0, 0, SCREEN_WIDTH_PX, SCREEN_HEIGHT_PX, 1, 1, 0, 0, 0, (int) bgTextureSize.x, SCREEN_HEIGHT_PX, false, false);

        // libGDX lets only one of SpriteBatch and ShapeRenderer draw at a time, so the batch is
        // ended here. It is begun again below so the rest of the stage can keep drawing.
        batch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColor);
        shapeRenderer.rect(pos.x, pos.y, size.x, size.y);
        shapeRenderer.setColor(bgColor2);
        // The panels are filled after the box so they appear on top of it.
        shapeRenderer.rect(skinBgPos.x, skinBgPos.y, skinBgSize.x, skinBgSize.y);
        shapeRenderer.rect(selectSkinBgPos.x, selectSkinBgPos.y, selectSkinBgSize.x, selectSkinBgSize.y);

        shapeRenderer.end();

        batch.begin();


        batch.draw(closeSprite.getTexture(), closeSpritePos.x, closeSpritePos.y, closeSpriteSize.x, closeSpriteSize.y);
        batch.draw(currentSkinSprite.getTexture(), cSkinPos.x, cSkinPos.y, cSkinSize.x, cSkinSize.y);

        // The labels are drawn with alpha 1 whatever the modal's current alpha.
        soldierNameLabel.draw(batch, 1);
        selectSkinLabel.draw(batch, 1);

        for (SoldierSkinItem skinItem : userSkinItems) {
            skinItem.draw(batch);
        }


        batch.setColor(c.r, c.g, c.b, c.a);


    }

    /**
     * Returns true when the touch is used: a hit on a skin item, or anywhere outside the box. A
     * touch inside the box that hits no item returns false. The loop stops at the first item that
     * reports a hit.
     */
    public boolean checkTouch(Vector2 touch) {
        Gdx.app.log(TAG, "-----------> checkTouch() ModalAgreement");

        if (isMainBlockTouched(touch)) {
            for (SoldierSkinItem skinItem : userSkinItems) {
                if (skinItem.checkTouch(touch)) {
                    isSkinItemTouched = true;
                    return true;
                }
            }

            Gdx.app.log(TAG, "-----------> checkTouch() return false");
            return false;
        } else {
            isTouchedOutside = true;
            return true;
        }

    }

    public boolean isMainBlockTouched(Vector2 touch) {
        // Every edge counts as inside.
        return touch.x >= pos.x && touch.x <= pos.x + size.x &&
                touch.y >= pos.y && touch.y <= pos.y + size.y;
    }

    public void touchEnd() {
        Gdx.app.log(TAG, "-----------> touchEnd() ModalAgreement");

        // With no earlier checkTouch hit, neither branch runs and nothing changes.
        if (isSkinItemTouched) {
            // Every item is first reset to 0.6 alpha, and then any item whose isTouched flag is
            // set is raised to full. Afterwards only the tapped item is highlighted.
            for (SoldierSkinItem skinItem : userSkinItems) {
                Color c = skinItem.getColor();
                c.a = 0.6f;
                skinItem.setColor(c);

                if (skinItem.isTouched) {
                    c.a = 1;
                    skinItem.setColor(c);
                    skinItem.isTouched = false;

                    // The tapped item's ShopItem drives both the new preview and the stored
                    // selection.
                    initCurrentSkinSprite(skinItem.skinShopItem);
                    selectedSkinShopItem = skinItem.skinShopItem;

                }
            }

            isSkinItemTouched = false;
        }

        if (isTouchedOutside) {
            // The flag is cleared before the callback, so a later touchEnd cannot cancel a second
            // time.
            isTouchedOutside = false;
            modalClickListener.onCancelClicked();
        }
    }


    public void show(Stage stage) {
        isShowing = true;
        stage.addActor(this);

        SequenceAction sequenceAction = new SequenceAction();
        // fadeIn moves alpha from its current value up to 1 over 0.3 seconds.
        sequenceAction.addAction(Actions.fadeIn(0.3f));

        this.addAction(sequenceAction);
    }

    public void hide() {
        isShowing = false;
        // isShowing is already false, but the removeActor action only takes effect the next time
        // the stage acts on this actor.
        this.addAction(Actions.removeActor());
    }

    public boolean isShowing() {
        return isShowing;
    }

    public boolean checkSoldierSkinChanged() {
        if(selectedSkinShopItem == null) return false;

        // Compared with the skin the modal opened with, so choosing that same skin again reports
        // no change.
        return !selectedSkinShopItem.getName().equals(currentSkinShopItem.getName());
    }

    /**
     * Chooses the preview sprite from the skin name and the team. A team equal to blue, ignoring
     * case, gets blue sprites; any other team gets green ones. A name matching none of the four
     * skins leaves currentSkinSprite as it was. On the constructor's first call that means null,
     * and the size line below then throws NullPointerException.
     */
    private void initCurrentSkinSprite(ShopItem skinShopItem) {

        if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_RECRUIT.name())) {
            if (PLAYER_TEAM.equalsIgnoreCase("blue")) {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("blue_rifleman_newbie_idle_menu");
            } else {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("green_recruit_idle_menu");
            }
        } else if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_RIFLEMAN.name())) {
            if (PLAYER_TEAM.equalsIgnoreCase("blue")) {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("blue_rifleman_idle_menu");
            } else {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("green_rifleman_idle_menu");

            }

        } else if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_MGUNNER.name())) {

            if (PLAYER_TEAM.equalsIgnoreCase("blue")) {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("blue_m-gunner_idle_menu");
            } else {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("green_m-gunner_idle_menu");
            }


        } else if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_SNIPER.name())) {
            if (PLAYER_TEAM.equalsIgnoreCase("blue")) {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("blue_sniper_idle_menu");
            } else {
                currentSkinSprite = GameAssetManager.getGuiPixSprite("green_sniper_idle_menu");
            }

        }
        cSkinSize = new Vector2(currentSkinSprite.getWidth() * RATIO_1920, currentSkinSprite.getHeight() * RATIO_1920);
        // layout not built yet during construction
        if (skinBgPos == null) return;
        // Keeps the previous y, so a skin of a different size is recentred only horizontally.
        cSkinPos = new Vector2(skinBgPos.x + skinBgSize.x * 0.5f - cSkinSize.x * 0.5f, cSkinPos.y);
    }

    /**
     * touchEnd calls onCancelClicked after a touch that landed outside the box.
     */
    public interface ModalClickListener {
        void onCancelClicked();
    }

    public SoldierInfoModel getSoldierInfoModel() {
        return soldierInfoModel;
    }

    public ShopItem getSelectedSkinShopItem() {
        return selectedSkinShopItem;
    }
}
