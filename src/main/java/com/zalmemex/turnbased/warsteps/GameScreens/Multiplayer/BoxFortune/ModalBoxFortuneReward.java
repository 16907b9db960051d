/*
 * Shows a centered reward panel for an item from a fortune box. The constructor sizes the panel
 * from the box animation and the text rows, then places every element from the top edge downward.
 * When the item was already owned, it also adds a price line with a money icon. drawContent paints
 * the heading, the box animation and the close icon each frame. The item icon and the lower labels
 * are stage actors instead: show adds them fully transparent, plays a sound, and one second later
 * fades them in while the icon jumps. hide schedules those same actors for removal.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalCustom;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.InventoryIcon;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

import java.util.ArrayList;

public class ModalBoxFortuneReward extends ModalCustom {

    private static final String TAG = ModalBoxFortuneReward.class.toString();
    ShopItem shopItem;
    Stage stage;
    boolean isAlreadyReceived;

    Label youGotLabel;

    BoxFortuneAnimation boxFortuneAnimation;
    InventoryIcon inventoryIcon;
    Label nameLabel;
    Label aboutLabel;

    MySprite moneySprite;
    Vector2 moneySpriteSize;
    Label alreadyReceivedLabel;
    Label moneyLabel;
    Vector2 moneySpritePos;
    Image moneyImage;

    MySprite closeSprite;
    Vector2 closeSpriteSize;
    Vector2 closeSpritePos;

    public ModalBoxFortuneReward(ShopItem shopItem, Stage stage, int usersShopItemsCount, boolean isAlreadyReceived) {
        super();
        this.shopItem = shopItem;
        this.stage = stage;
        this.isAlreadyReceived = isAlreadyReceived;

        Gdx.app.log(TAG, "----------> ModalBoxFortuneReward() isAlreadyReceived = " + isAlreadyReceived);

        // BITMAP FONT ----------------------------------------------------------------------------
        size = new Vector2(GameConstants.HALF_SCREEN_WIDTH_PX, GameConstants.HALF_SCREEN_HEIGHT_PX);
        pos = new Vector2(GameConstants.SCREEN_WIDTH_PX * 0.5f - size.x * 0.5f,
                GameConstants.SCREEN_HEIGHT_PX * 0.5f - size.y * 0.5f);

        BitmapFont XC0_40Font = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        XC0_40Font.setUseIntegerPositions(false);
        // Scale and filter are set on the font object returned by the asset manager, not on a
        // copy. Every size here is multiplied by the same RATIO_1920 factor, so text and layout
        // scale together.
        XC0_40Font.getData().setScale(GameConstants.RATIO_1920);
        XC0_40Font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle40 = new Label.LabelStyle(XC0_40Font, null);

        BitmapFont XC0_30Font = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        XC0_30Font.setUseIntegerPositions(false);
        XC0_30Font.getData().setScale(GameConstants.RATIO_1920);
        XC0_30Font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle30 = new Label.LabelStyle(XC0_30Font, null);

        // The height of a capital "T" serves as the row height for every text row in the layout.
        float textFontHeight = GfxUtils.getTextFontHeight(XC0_40Font, "T");
        float betweenPadding = GameConstants.RATIO_1920 * 30f;

        ArrayList<String> boostNames = GameConstants.initBoostNames(shopItem);

        // Index 0 becomes the title and index 1 the description, so the list must hold at least
        // two entries or get throws.
        String boosterName = boostNames.get(0);
        String aboutInfo = boostNames.get(1);

        // CREATE TEXTS ---------------------------------------------------------------------------
        youGotLabel = new Label(MainGameActivity.getString("youGot"), labelStyle40);
        nameLabel = new Label(boosterName, labelStyle40);
        aboutLabel = new Label(aboutInfo, labelStyle30);
        aboutLabel.setColor(Color.valueOf("#c0c0c0"));
        // The owned count is appended only above one, so a count of 3 turns "Name" into "Name
        // (3)".
        if (usersShopItemsCount > 1) {
            nameLabel.setText(nameLabel.getText() + " (" + usersShopItemsCount + ")");
        }

        // DROP ANIM ------------------------------------------------------------------------------
        boxFortuneAnimation = new BoxFortuneAnimation(new Vector2());

        // LAYOUT ELEMENTS ------------------------------------------------------------------------
        float edgePaddingX = GameConstants.RATIO_1920 * 80f;
        float edgePaddingY = GameConstants.RATIO_1920 * 20f;
        // Height is the animation plus six gaps, three text rows and the top edge padding. For
        // example, with a ratio of 1 and text height h, that is animation + 180 + 3h + 20. Width
        // is the animation plus 80 on each side.
        size = new Vector2(
                boxFortuneAnimation.getSize().x + edgePaddingX * 2,
                boxFortuneAnimation.getSize().y
                        + betweenPadding * 6 + 3 * textFontHeight + edgePaddingY
        );
        // Adds one more text row for the price line shown below the notice.
        if (isAlreadyReceived) {
            size.y += textFontHeight;
        }
        // The panel is re-centered here because its final size is only known now.
        pos = new Vector2(GameConstants.SCREEN_WIDTH_PX * 0.5f - size.x * 0.5f,
                GameConstants.SCREEN_HEIGHT_PX * 0.5f - size.y * 0.5f);

        // Layout runs downward from the panel's top edge, and each label's y is its bottom edge.
        // The heading goes one row, one gap and the edge padding below the top. Labels span the
        // full panel width and are center-aligned, so their text is centered.
        float drawnPosY = pos.y + size.y;
        // YOU GOT LABEL
        youGotLabel.setBounds(pos.x, drawnPosY - textFontHeight - betweenPadding - edgePaddingY, size.x, textFontHeight);
        youGotLabel.setAlignment(Align.center);

        // BOX, BOOSTER NAME AND ABOUT
        boxFortuneAnimation.setPosition(new Vector2(
                pos.x + edgePaddingX,
                youGotLabel.getY() - boxFortuneAnimation.getSize().y - betweenPadding
        ));

        inventoryIcon = new InventoryIcon(new Vector2(), shopItem);
        // Centers the icon on the box animation, for example x = box.x + box.width / 2 -
        // icon.width / 2.
        inventoryIcon.setPosition(
                boxFortuneAnimation.getPosition().x + boxFortuneAnimation.getSize().x * 0.5f - inventoryIcon.getSpriteSize().x * 0.5f,
                boxFortuneAnimation.getPosition().y + boxFortuneAnimation.getSize().y * 0.5f - inventoryIcon.getSpriteSize().y * 0.5f
        );
        // The name row's bottom sits one row plus one gap below the bottom of the box animation.
        drawnPosY = boxFortuneAnimation.getPosition().y - textFontHeight - betweenPadding;

        // NAME LABEL
        nameLabel.setBounds(pos.x, drawnPosY, size.x, textFontHeight);
        // Steps down one row and one gap for the description row.
        drawnPosY -= textFontHeight + betweenPadding;

        // ABOUT LABEL
        aboutLabel.setBounds(pos.x, drawnPosY, size.x, textFontHeight);

        nameLabel.setAlignment(Align.center);
        aboutLabel.setAlignment(Align.center);

        // IS ALREADY RECEIVED
        if (isAlreadyReceived) {
            // MONEY SPRITE
            moneySprite = GameAssetManager.getGuiPixSprite("money_ic");
            moneySpriteSize = new Vector2(moneySprite.getWidth() * GameConstants.RATIO_1920,
                    moneySprite.getHeight() * GameConstants.RATIO_1920);

            // ALREADY RECEIVED (placed on the same row as the about label)
            alreadyReceivedLabel = new Label(MainGameActivity.getString("alreadyReceived"), labelStyle30);
            alreadyReceivedLabel.setColor(Color.valueOf("#777038"));
            alreadyReceivedLabel.setBounds(pos.x, drawnPosY, size.x, textFontHeight);
            // Steps down again so the price line sits below the notice.
            drawnPosY -= textFontHeight + betweenPadding;

            alreadyReceivedLabel.setAlignment(Align.center);

            // MONEY LABEL
            String prizeString = "+ " + shopItem.getPrice();
            // Only the text is centered, because its left edge is the panel center minus half the
            // text width. The money icon then starts at the text's right end and hangs past the
            // center line. Its y centers it on the "T" height of the smaller font and adds a
            // scaled 5-unit lift.
            float textWidth = GfxUtils.getTextFontWidth(XC0_30Font, prizeString);
            moneyLabel = new Label(prizeString, labelStyle30);
            moneyLabel.setPosition(
                    pos.x + size.x * 0.5f - textWidth * 0.5f,
                    drawnPosY
            );
            moneyLabel.setColor(Color.valueOf("#50b400"));

            // MONEY SPR POS
            moneySpritePos = new Vector2(
                    moneyLabel.getX() + textWidth,
                    moneyLabel.getY() + GfxUtils.getTextFontHeight(XC0_30Font, "T") * 0.5f - moneySpriteSize.y * 0.5f + GameConstants.RATIO_1920 * 5f
            );

            // MONEY IMAGE
            moneyImage = new Image(moneySprite.getTexture());
            // The icon is wrapped in an Image actor so it can be faded on the stage together with
            // the labels.
            moneyImage.setSize(moneySpriteSize.x,moneySpriteSize.y);
            moneyImage.setPosition(moneySpritePos.x,moneySpritePos.y);
        }

        // CLOSE BUTTON  --------------------------------------------------------------------------
        closeSprite = GameAssetManager.getGuiPixSprite("ic_close");
        closeSpriteSize = new Vector2(closeSprite.getWidth() * GameConstants.RATIO_1920,
                closeSprite.getHeight() * GameConstants.RATIO_1920);
        // The close icon's bottom edge is the panel's top edge, so it sits above the top-right
        // corner, outside the panel.
        closeSpritePos = new Vector2(pos.x + size.x - closeSpriteSize.x,
                pos.y + size.y);

    }

    @Override
    public void drawContent(Batch batch) {
        // Only these three items are batch-drawn here; the icon and the lower labels are drawn by
        // the stage they were added to.
        super.drawContent(batch);

        youGotLabel.draw(batch, 1f);

        boxFortuneAnimation.draw(batch);

        batch.draw(closeSprite.getTexture(), closeSpritePos.x, closeSpritePos.y, closeSpriteSize.x, closeSpriteSize.y);
    }

    @Override
    public void hide() {
        super.hide();
        // Removal runs as an action, so each actor leaves the stage on its next act, not at once.
        inventoryIcon.addAction(Actions.removeActor());
        nameLabel.addAction(Actions.removeActor());
        aboutLabel.addAction(Actions.removeActor());

        // These fields are set only when isAlreadyReceived is true; otherwise they are null.
        if (isAlreadyReceived) {
            alreadyReceivedLabel.addAction(Actions.removeActor());
            moneyLabel.addAction(Actions.removeActor());
            moneyImage.addAction(Actions.removeActor());
        }
    }

    @Override
    public void show(Stage stage) {
        // Actors go onto the stage passed to show, which may differ from the stage given to the
        // constructor.
        super.show(stage);

        stage.addActor(inventoryIcon);
        stage.addActor(nameLabel);
        stage.addActor(aboutLabel);

        SequenceAction sequenceAction = new SequenceAction();
        ParallelAction parallelAction = new ParallelAction();

        Color iconColor = inventoryIcon.getColor();
        Color nameColor = nameLabel.getColor();
        Color aboutColor = aboutLabel.getColor();

        // getColor returns the actor's own Color, so setting alpha to 0 already hides it. fadeIn
        // later raises only alpha to 1, which keeps tints such as the grey description.
        iconColor.a = 0f;
        nameColor.a = 0f;
        aboutColor.a = 0f;

        inventoryIcon.setColor(iconColor);
        nameLabel.setColor(nameColor);
        aboutLabel.setColor(aboutColor);

        if (isAlreadyReceived) {
            stage.addActor(alreadyReceivedLabel);
            stage.addActor(moneyLabel);
            stage.addActor(moneyImage);
            Color alertColor = alreadyReceivedLabel.getColor();
            Color mColor = moneyLabel.getColor();
            Color moneyImgColor = moneyImage.getColor();

            alertColor.a = 0f;
            mColor.a = 0f;
            moneyImgColor.a = 0f;
        }

        SoundHelper.getInstance().playSound("sfx_box");

        // The libGDX Timer runs the task on the rendering thread after a 1-second delay, so it may
        // add actions to stage actors.
        Timer timer = new Timer();
        timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Only the icon both jumps and fades; the ParallelAction runs both at once, so the
                // fade takes 0.2 s of the 0.4 s jump.
                parallelAction.addAction(createJumpAction(40f));
                parallelAction.addAction(Actions.fadeIn(0.2f));
                inventoryIcon.addAction(parallelAction);

                nameLabel.addAction(Actions.fadeIn(0.2f));
                aboutLabel.addAction(Actions.fadeIn(0.2f));

                if (isAlreadyReceived) {
                    alreadyReceivedLabel.addAction(Actions.fadeIn(0.2f));
                    moneyLabel.addAction(Actions.fadeIn(0.2f));
                    moneyImage.addAction(Actions.fadeIn(0.2f));
                }
            }
        }, 1f);

    }


    /**
     * Returns a two-step vertical hop: up by height over 0.32 s with sineOut, then back down over
     * 0.08 s with bounceOut.
     */
    public Action createJumpAction(float height) {
        SequenceAction sequenceAction = new SequenceAction();

        MoveByAction moveByAction = new MoveByAction();
        moveByAction.setAmountY(height);
        moveByAction.setDuration(0.32000002f);
        moveByAction.setInterpolation(Interpolation.sineOut);

        MoveByAction moveByAction2 = new MoveByAction();
        // Moving by exactly -height makes the net shift zero, so the actor ends where it started;
        // with 40, it rises 40 and drops 40.
        moveByAction2.setAmountY(-height);
        moveByAction2.setDuration(0.08f);
        moveByAction2.setInterpolation(Interpolation.bounceOut);

        sequenceAction.addAction(moveByAction);
        sequenceAction.addAction(moveByAction2);

        return sequenceAction;
    }
}
