/*
 * Draws one card of the army selection list and handles touches on it. With a soldier model, the
 * card shows the soldier sprite, name, level badge, health, steps and experience bars, and an
 * upgrade button, or an edit button in multiplayer; without one, it is a locked or shop slot that
 * can get a buy button. The constructor loads assets and builds every part at the origin, then
 * setPosX and setPosY lay out all parts relative to the card's corner. draw renders them in a
 * fixed layer order. checkTouch records which part a press hit, and endTouch returns that part's
 * name when the press ends. setSoldierType swaps the sprites for a soldier type and lays the card
 * out again vertically.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.StatsBar;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.GlowActor;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import javax.annotation.Nullable;

/**
 * Class is responsible for showing item:
 * Soldier | Shop item | Lock item
 * and perform update for soldier
 */
public class ArmySelectItem {

    /**
     * Null for a shop or locked slot. The constructor, setPosX, setPosY and draw all branch on it,
     * and only a non-null model gets the sprite sizes, level badge and stat bars created.
     */
    SoldierModel soldierModel;

    // number of item on list
    int itemNum;
    /**
     * Text of numberLabel, drawn centred inside numberIcon in the card's top-left corner.
     */
    String itemNumText;

    //for sell/buy
    int priceToBuy = 0;

    Stage stage;

    GameConstants.PlayScreenType screenType;

    Label numberLabel,// number of soldier in army | Disable for shop icon
            nameLabel,
            levelLabel;

    MySprite soldierSprite, // big sprite of a soldier

            cardSprite, // background card
            cardSpriteLock, // background card for locked item
            cardSpriteEmpty, // background card for shop item

            numberIcon, // number on back of label
            levelSprite, // level on left angle
            rankIcon; // rank by soldier type

    /**
     * Kept at alpha 0 until makeGlowLevel pulses it. setPosX and setPosY each re-centre it on the
     * level badge, because each of them updates only one coordinate of the badge.
     */
    GlowActor levelSpriteGlow; //glow level on level up

    Label.LabelStyle labelStyleLevel; // use font and color for level
    BitmapFont levelFont;

    /**
     * Set by the constructor and by setIsLock. It is drawn stretched to width by height whenever
     * isShowBackground is true.
     */
    MySprite currentCardSprite; // 1 of 3 cards of items

    String soldierLevelText; // Level: 70

    // mark if item is locked
    private boolean isLock = true;
    /**
     * Set from screenType in the constructor. When true, the level badge, exp bar, update button
     * and rank icon are hidden, and editButton is drawn, placed and touch-tested instead.
     */
    boolean isMultiplayer = false;

    // for update button
    Button updateSoldierButton;

    // for buy button
    MenuButton buyButton;

    // size of item
    float width, height;

    // item pos x, y
    float xPos, yPos, xPosWas;

    // paddings for inside elements
    float soldierPaddingBottom = 0, textPaddingLeft = 0,
            healthPaddingTop = GameConstants.RATIO_1920 * 30, healthPaddingLeft = GameConstants.RATIO_1920 * 30,
            healthHeight = GameConstants.RATIO_1920 * 45,
            healthPaddingInside = GameConstants.RATIO_1920 * 15;

    // pos for number | rank | sprite | name | label | up_button
    Vector2 soldierNumPos,
            numberIconPos,
            numberIconSize,
            rankIconPos,
            rankIconSize,
            rifleTextureSize,
            soldierTextureSize,
            soldierSpritePos,
            soldierNamePos,
            levelValPos,
            levelSpritePos,
            levelSpriteSize,
            rifleSpritePos;

    /**
     * setPosY stacks these top to bottom under the soldier sprite, all sharing healthBar's x and
     * height. They stay null on cards without a soldier model, which is why the glow and touch
     * helpers check them.
     */
    StatsBar healthBar, stepsBar, expBar;

    // edit button for multiplayer
    Button editButton;

    /**
     * Height of "T" in the card font, measured after scaling. setPosY uses it to drop the number
     * row below the card's top edge and to keep the sprite below the name.
     */
    float wsFontHeight; // for bound name label

    // clickable state for item
    boolean isTouched = false;

    //1)buyButton 2)healthBar 3)updateButton (upgrade army soldier) 4)editButton
    String touchedObject = "";

    // use it to disable background
    boolean isShowBackground = true;

    // use it to show updateButton
    boolean isShowUpdateButton = true;

    // for rifleman | gunner | sniper use to set texture and check upgrade is available
    String soldierType = "RECRUIT";
    /**
     * Picks between the normal rank icons and their "_na" variants in setSoldierType.
     */
    boolean isSkinAvailable = true;

    /**
     * Builds every part at position (0,0), so setPosX and setPosY must be called afterwards to
     * place the card. A null soldierModel produces a shop or locked card, and size gives the
     * card's width and height.
     */
    public ArmySelectItem(@Nullable SoldierModel soldierModel, int itemNum, int priceToBuy, Vector2 size, GameConstants.PlayScreenType screenType){

        this.soldierModel = soldierModel;
        this.itemNum = itemNum;
        this.itemNumText = String.valueOf(itemNum);
        this.priceToBuy = priceToBuy;

        stage = MainGameActivity.getStage();

        this.screenType = screenType;

        if (soldierModel != null)
        Gdx.app.log("ArmySelectItem","-----------> soldier.name = "+ soldierModel.getName()+" | soldierModel.steps = "+soldierModel.getSteps());

        // The font's colour and scale are set to RATIO_1920 before any label uses it. Linear
        // filtering keeps the scaled glyphs smooth.
        BitmapFont font = GameAssetManager.getInstance().get("fonts/ws_font2.fnt", BitmapFont.class);
        font.setColor(Color.valueOf("#cfde2a"));
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.valueOf("#cfde2a"));

        // Measured after setScale, so it matches the height actually drawn.
        wsFontHeight = GfxUtils.getTextFontHeight(font, "T");

        numberLabel = new Label(itemNumText, labelStyle);
        numberLabel.setAlignment(Align.center);

        nameLabel = new Label("", labelStyle);
        nameLabel.setAlignment(Align.center);

        levelFont = GameAssetManager.getInstance().get("fonts/Poplar.fnt", BitmapFont.class);
        levelFont.setColor(Color.valueOf("#cfde2a"));
        levelFont.getData().setScale(GameConstants.RATIO_1920);
        levelFont.setUseIntegerPositions(false);
        levelFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //setting up soldier body sprite by team
        if (GameConstants.PLAYER_TEAM.equals("Blue"))
            soldierSprite = GameAssetManager.getGuiPixSprite("blue_rifleman_newbie_idle_menu");
        else // by default rifleman will be cadet
            soldierSprite = GameAssetManager.getGuiPixSprite("green_recruit_idle_menu");

        cardSprite = GameAssetManager.getGuiPixSprite("GI_UI_fonebox");
        cardSpriteLock = GameAssetManager.getGuiPixSprite("GI_UI_fonebox_gray");
        cardSpriteEmpty = GameAssetManager.getGuiPixSprite("GI_UI_fonebox_plus");

        levelSprite = GameAssetManager.getGuiPixSprite("GI_LVL");

        levelSpriteGlow = new GlowActor("GI_LVL_glow");

        numberIcon = GameAssetManager.getGuiPixSprite("circle_green");
        rankIcon = GameAssetManager.getGuiPixSprite("icon_cadet");

        // Each icon's size is its sprite's pixel size times RATIO_1920, the same factor used for
        // every sprite size in this class.
        numberIconSize = new Vector2(numberIcon.getWidth() * GameConstants.RATIO_1920, numberIcon.getHeight() * GameConstants.RATIO_1920);
        rankIconSize = new Vector2(rankIcon.getWidth() * GameConstants.RATIO_1920, rankIcon.getHeight() * GameConstants.RATIO_1920);

        labelStyleLevel = new Label.LabelStyle(levelFont, null);

        levelLabel = new Label("", labelStyleLevel);
        levelLabel.setAlignment(Align.center);
        levelLabel.setColor(Color.valueOf("#fe0000"));

        width = size.x;
        height = size.y;

        updateSoldierButton = new Button("update_btn_active", "update_btn_noactive");
        updateSoldierButton.setName("updateButton:");

        // initialization field and create sprites and set size
        soldierNumPos = new Vector2();
        numberIconPos = new Vector2();
        rankIconPos = new Vector2();

        if (soldierModel!=null){
            currentCardSprite = cardSprite;
            textPaddingLeft = width / 2;
            soldierLevelText = "Level: "+String.valueOf(soldierModel.getLevel());

            soldierTextureSize = new Vector2(soldierSprite.getWidth() * GameConstants.RATIO_1920,
                    soldierSprite.getHeight() * GameConstants.RATIO_1920);

            //texture for level sprite
            levelSpriteSize = new Vector2(levelSprite.getWidth() * GameConstants.RATIO_1920,
                    levelSprite.getHeight() * GameConstants.RATIO_1920);
            levelSpritePos = new Vector2();

            soldierSpritePos = new Vector2();
            soldierNamePos = new Vector2();
            levelValPos = new Vector2();

            // set soldier stats
            healthBar = new StatsBar(new Vector2(), width-healthPaddingLeft*2, healthHeight,
                    "health", soldierModel.getMaxHealth(), soldierModel.getHealth());

            stepsBar = new StatsBar(new Vector2(), width-healthPaddingLeft*2, healthHeight,
                    "steps", soldierModel.getSteps(), soldierModel.getSteps());

            expBar = new StatsBar(new Vector2(), width-healthPaddingLeft*2, healthHeight,
                    "exp", soldierModel.getMaxExperience(), soldierModel.getExperience());

            healthBar.setValColor(Color.WHITE);

            stepsBar.setValColor(Color.WHITE);

            expBar.setValColor(Color.valueOf("#663200"));

            healthBar.setIconAvailable(true);
            stepsBar.setIconAvailable(true);
            expBar.setIconAvailable(true);

            healthBar.setValAlignLeft();
            stepsBar.setValAlignLeft();
            expBar.setValAlignLeft();

            healthBar.setIsShowInteger(true);
            stepsBar.setIsShowInteger(true);
            expBar.setIsShowInteger(true);
            expBar.setIsShowLimit(true);

            // Healing is offered whenever health is below the fixed value 100, independent of
            // getMaxHealth.
            if (soldierModel.getHealth() < 100)
                healthBar.setHealAvailable();


            levelLabel.setText(String.valueOf(soldierModel.getLevel()));

            if (soldierModel.getType()!=null){
                if (soldierModel.getType().equals("RIFLEMAN"))
                    rankIcon = GameAssetManager.getGuiPixSprite("icon_gunner");
                if (soldierModel.getType().equals("MGUNNER"))
                    rankIcon = GameAssetManager.getGuiPixSprite("icon_m_gunner");
                if (soldierModel.getType().equals("SNIPER"))
                    rankIcon = GameAssetManager.getGuiPixSprite("icon_sniper");

                // calc is update available
                boolean upgradeRifleman = (soldierModel.getLevel() >= GameConstants.getLevelToUnlockSkin("RIFLEMAN")) &&
                        soldierModel.getType().equals("RECRUIT");

                boolean upgradeMGunner = (soldierModel.getLevel() >= GameConstants.getLevelToUnlockSkin("MGUNNER")) &&
                        soldierModel.getType().equals("RIFLEMAN");

                boolean upgradeSniper = (soldierModel.getLevel() >= GameConstants.getLevelToUnlockSkin("SNIPER")) &&
                        soldierModel.getType().equals("MGUNNER");

                updateSoldierButton.setIsAvailable(upgradeRifleman || upgradeMGunner || upgradeSniper);

            }else
                rankIcon = GameAssetManager.getGuiPixSprite("icon_gunner");

            nameLabel.setText(soldierModel.getName().toUpperCase());

            Gdx.app.log("ArmySelectItem", "---------> armySelectItem.name = "+soldierModel.getName()+" | type = "+soldierModel.getType());
            // Reselects the team sprite and rank icon for the type, replacing the rankIcon picked
            // above. Through initSoldierSpriteSize it then runs setPosY, so the bars and position
            // vectors must already exist. isMultiplayer is still false at this point, so setPosY
            // skips editButton, which is not yet created.
            setSoldierType(soldierModel.getType(), true);

            // The glow starts fully transparent; makeGlowLevel fades it in and out.
            levelSpriteGlow.addAction(Actions.alpha(0));

        } else { // init shop icon
            // isLock starts as true, so a new shop card always shows the gray card until
            // setIsLock(false) is called.
            if (isLock)
                currentCardSprite = cardSpriteLock;
            else currentCardSprite = cardSpriteEmpty;
        }

        isMultiplayer = screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER);

        // editButton takes its width from the health bar plus its icon, so this multiplayer path
        // needs a non-null soldier model. It is placed at the still-zero xPos and yPos; setPosX
        // and setPosY move it later.
        if (isMultiplayer){
            editButton = new Button(MainGameActivity.getString("editButton"), xPos, yPos, GameConstants.RATIO_1920*80);
            editButton.setWidth(healthBar.getWidth()+healthBar.getIconWidth());
            editButton.setColorActive(Color.valueOf("#495023"));
            editButton.setColorNoActive(Color.valueOf("#343917"));
        }

    }

    /**
     * Gives the bars their repeated images and adds the glow actor to the stage. It does nothing
     * for shop cards; removeGlowActors undoes the stage part.
     */
    public void setRepeatedImage(){
        if (soldierModel != null){
            healthBar.setRepeatedImage();
            stepsBar.setRepeatedImage();
            expBar.setRepeatedImage();
            stage.addActor(levelSpriteGlow);
        }
    }

    /**
     * Layers from back to front: card, soldier sprite, level badge and number, name, bars,
     * buttons, then the number circle, rank icon and number text, and the buy button last.
     */
    public void draw(Batch spriteBatch){

        if (isShowBackground)
            spriteBatch.draw(currentCardSprite.getTexture(), xPos, yPos, width, height);

        if (soldierModel != null){
            // draw soldier sprite
            spriteBatch.draw(soldierSprite.getTexture(), soldierSpritePos.x, soldierSpritePos.y, soldierTextureSize.x, soldierTextureSize.y);

            // In multiplayer, the level badge and exp bar are skipped, and editButton takes the
            // update button's place.
            if (!isMultiplayer) {
                // draw level sprite
                spriteBatch.draw(levelSprite.getTexture(), levelSpritePos.x, levelSpritePos.y, levelSpriteSize.x, levelSpriteSize.y);
                // draw level text
                levelLabel.draw(spriteBatch, 1);
            }

            // draw text
            nameLabel.draw(spriteBatch, 1);

            healthBar.draw(spriteBatch);
            stepsBar.draw(spriteBatch);
            // draw exp bar only outside multiplayer
            if (!isMultiplayer)
                expBar.draw(spriteBatch);

            if (isShowUpdateButton && !isMultiplayer)
                updateSoldierButton.draw(spriteBatch);

            if (isMultiplayer)
                editButton.draw(spriteBatch);

        }//end if


        // draw number icon
        spriteBatch.draw(numberIcon.getTexture(), numberIconPos.x, numberIconPos.y, numberIconSize.x, numberIconSize.y);

        // The rank icon appears only once the card is unlocked. Because isLock defaults to true,
        // soldier cards show it only after setIsLock(false).
        if (!isLock && !isMultiplayer)
            spriteBatch.draw(rankIcon.getTexture(), rankIconPos.x, rankIconPos.y, rankIconSize.x, rankIconSize.y);

        // print number text
        numberLabel.draw(spriteBatch, 1);

        // buyButton exists only after setMenuButton has been called.
        if (buyButton != null)
            buyButton.draw(spriteBatch);

    }//end draw

    /**
     * Sets every horizontal coordinate from the card's left edge. The glow, levelLabel and update
     * button also read y values that setPosY writes, so calling setPosY as well keeps both axes
     * consistent.
     */
    public void setPosX(float xPos){
        this.xPos = xPos;

        soldierNumPos.x = xPos + GameConstants.RATIO_1920 * 29; // 29 is padding for text
        numberIconPos.x = this.xPos + GameConstants.RATIO_1920 * 20;
        rankIconPos.x = numberIconPos.x;

        if (soldierModel != null){
            soldierSpritePos.x = this.xPos + (width - soldierTextureSize.x) / 2;
            soldierNamePos.x = this.xPos;

            // Right-aligns the level badge inside the side padding. For example, with xPos 100,
            // width 300, badge width 60 and padding 30, the badge lands at x 310.
            levelSpritePos.x = width + xPos - levelSpriteSize.x - healthPaddingLeft;
            levelSpriteGlow.setPosition(levelSpritePos.x + (levelSpriteSize.x * 0.5f), levelSpritePos.y + (levelSpriteSize.y * 0.5f));

            healthBar.setPosX(this.xPos + healthPaddingLeft);
            stepsBar.setPosX(healthBar.getPosX());
            expBar.setPosX(healthBar.getPosX());

            levelLabel.setBounds(levelSpritePos.x,
                    levelSpritePos.y,
                    levelSpriteSize.x,
                    levelSpriteSize.x - GameConstants.RATIO_1920 * 7);

            // The update button shares the badge's x and sits 40 scaled units above the sprite's
            // bottom edge.
            updateSoldierButton.setPosition(levelSpritePos.x, soldierSpritePos.y + GameConstants.RATIO_1920*40);

            // update label bounds
            nameLabel.setBounds(this.xPos,
                    soldierNamePos.y,
                    width,
                    GameConstants.RATIO_1920*20 - wsFontHeight - GameConstants.RATIO_1920 * 14 );// up padding
        }

        // Centres the buy button horizontally, 110 scaled units above the card's bottom.
        if (buyButton != null)
            buyButton.setPosition(new Vector2(this.xPos+(width - buyButton.getFullWidth())*0.5f, yPos + GameConstants.RATIO_1920 * 110));

        // set bound for number
        numberLabel.setBounds(numberIconPos.x, numberIconPos.y, numberIconSize.x, numberIconSize.y);

        if (isMultiplayer)
            editButton.setPosition(new Vector2(xPos+((width-editButton.getWidth())*.5f),editButton.getYpos()));

    }//end setPosX

    /**
     * Lays out parts from the top edge downward: number row, name, sprite, level badge, then the
     * three bars. If the last bar falls below the card's bottom, the sprite is shrunk and the
     * chain is recomputed once. The sprite's x is recomputed afterwards, since shrinking changes
     * its width.
     */
    public void setPosY(float yPos){
        this.yPos = yPos;

        // The top row sits one font height below the card's top edge.
        soldierNumPos.y = yPos + height - wsFontHeight;

        // The number circle's top edge sits 10 scaled units above that row. The rank icon goes one
        // circle height plus 20 scaled units lower, directly beneath the circle.
        numberIconPos.y = soldierNumPos.y + GameConstants.RATIO_1920*10 - numberIconSize.y;

        rankIconPos.y = numberIconPos.y - numberIconSize.y - GameConstants.RATIO_1920 * 20;

        if (soldierModel != null){
            soldierNamePos.y = soldierNumPos.y;
            // The sprite's top sits healthPaddingTop plus one font height below the name row. In
            // multiplayer, both the sprite and the bar stack are lifted.
            soldierSpritePos.y = soldierNamePos.y - healthPaddingTop - soldierTextureSize.y - wsFontHeight;
            if (isMultiplayer)
                soldierSpritePos.y+=GameConstants.RATIO_1920*30;

            // Aligns the level badge's top edge with the sprite's top edge.
            levelSpritePos.y = soldierSpritePos.y + soldierTextureSize.y - levelSpriteSize.y;
            levelSpriteGlow.setPosition(levelSpritePos.x + (levelSpriteSize.x * 0.5f), levelSpritePos.y + (levelSpriteSize.y * 0.5f));

            float mpPadding = isMultiplayer? 20: 0;
            // Each bar sits below the previous one by healthBar's height plus healthPaddingInside,
            // so all three bars are treated as equally tall.
            healthBar.setPosY(soldierSpritePos.y - healthBar.getHeight() - healthPaddingTop + mpPadding );
            stepsBar.setPosY(healthBar.getPosY() - healthBar.getHeight() - healthPaddingInside);
            expBar.setPosY(stepsBar.getPosY() - healthBar.getHeight() - healthPaddingInside);

            levelLabel.setBounds(levelSpritePos.x,
                    levelSpritePos.y,
                    levelSpriteSize.x,
                    levelSpriteSize.x - GameConstants.RATIO_1920 * 7);

            //change size of sprite if size is too height

            if (expBar.getPosY()<yPos){

                // Shrinks the sprite by the overflow plus 20 and keeps its aspect ratio. For
                // example, a 200 by 300 sprite with the exp bar 40 below yPos becomes 160 by 240.
                // Because the bars hang below the sprite, this raises them by 60 and leaves the
                // exp bar 20 above the card's bottom. The smaller size persists until
                // initSoldierSpriteSize restores it.
                float newH = soldierTextureSize.y - (yPos - expBar.getPosY()) - 20;
                float newW = (soldierTextureSize.x / soldierTextureSize.y) * newH;
                soldierTextureSize = new Vector2(newW, newH);

                // This recomputation applies the same multiplayer offsets as the first pass
                // above.
                soldierSpritePos.y = soldierNamePos.y - healthPaddingTop - soldierTextureSize.y - wsFontHeight;
                if (isMultiplayer)
                    soldierSpritePos.y+=GameConstants.RATIO_1920*30;

                levelSpritePos.y = soldierSpritePos.y + soldierTextureSize.y - levelSpriteSize.y;
                levelSpriteGlow.setPosition(levelSpritePos.x + (levelSpriteSize.x * 0.5f), levelSpritePos.y + (levelSpriteSize.y * 0.5f));

                healthBar.setPosY(soldierSpritePos.y - healthBar.getHeight() - healthPaddingTop + mpPadding);
                stepsBar.setPosY(healthBar.getPosY() - healthBar.getHeight() - healthPaddingInside);
                expBar.setPosY(stepsBar.getPosY() - healthBar.getHeight() - healthPaddingInside);

                levelLabel.setBounds(levelSpritePos.x,
                        levelSpritePos.y,
                        levelSpriteSize.x,
                        levelSpriteSize.x - GameConstants.RATIO_1920 * 7);

            }//end if

            // Re-centres the sprite horizontally, because a shrink may have changed its width.
            soldierSpritePos.x = xPos + (width - soldierTextureSize.x) / 2;

            // set position of update button
            updateSoldierButton.setPosition(levelSpritePos.x, soldierSpritePos.y + GameConstants.RATIO_1920*40);

            nameLabel.setBounds(xPos,
                    soldierNamePos.y,
                    width,
                    GameConstants.RATIO_1920*20 - wsFontHeight - GameConstants.RATIO_1920 * 14 );// up padding
        }//end if

        if (buyButton != null)
            buyButton.setPosition(new Vector2(xPos+((width - buyButton.getFullWidth())*.5f), this.yPos + GameConstants.RATIO_1920 * 110));

        numberLabel.setBounds(numberIconPos.x, numberIconPos.y, numberIconSize.x, numberIconSize.y);

        if (isMultiplayer)
            editButton.setPosition(new Vector2(xPos+((width-editButton.getWidth())*.5f),this.yPos+(healthPaddingInside*2)));

    }//end setPosY

    /**
     * Locking switches to the gray card and gray number circle. Unlocking a shop card shows the
     * plus card and green circle. Unlocking a soldier card only clears the flag, which reveals the
     * rank icon and lets the buy hit test pass. An existing buy button is not restyled.
     */
    public void setIsLock(boolean isLock){
        System.out.println("----> setIsLock = "+isLock);
        this.isLock = isLock;

        if (isLock){
            currentCardSprite = cardSpriteLock;
            numberIcon = GameAssetManager.getGuiPixSprite("circle_gray");
        }
        else {
            if (soldierModel == null){
                currentCardSprite = cardSpriteEmpty;
                numberIcon = GameAssetManager.getGuiPixSprite("circle_green");
            }

        }

    }

    // will show button only for shop item: MenuButton
    public void setMenuButton(){

        //creates button narrower than card by side paddings
        buyButton = new MenuButton(String.valueOf(priceToBuy), width - (healthPaddingLeft * 2), 1);
        // The button's colour and coin icon follow isLock at the moment of creation, so setIsLock
        // should be called before this method. The position uses the same formula as setPosX and
        // setPosY, so the button only ends up in place if those ran first or run afterwards.
        buyButton.setRepeatedImage();
        buyButton.setPosition(new Vector2(xPos + ((width - buyButton.getFullWidth()) * 0.5f),yPos + GameConstants.RATIO_1920 * 110) );

        if (isLock){
            buyButton.setGray();
            buyButton.setIcon(GameAssetManager.getGuiPixSprite("GI_coins_grey"));
        }else {
            buyButton.setGreen();
            buyButton.setIcon(GameAssetManager.getGuiPixSprite("GI_coins_gold"));
        }

    }

    /**
     * Only stores the new size. The layout stays unchanged until setPosX or setPosY runs, and the
     * bars keep the width they were given in the constructor.
     */
    public void setSize(Vector2 size){
        width = size.x;
        height = size.y;
    }

    public void setIsShowBackground(boolean b){
        isShowBackground = b;
    }

    public void setIsShowUpdateButton(boolean b){
        isShowUpdateButton = b;
    }

    /**
     * Needs a soldier model, as does getSoldierName.
     */
    public int getSoldierId(){
        return soldierModel.getId();
    }

    public String getSoldierName(){
        return soldierModel.getName();
    }

    public float getWidth(){
        return width;
    }

    public float getHeight(){
        return height;
    }

    public float getPosX(){
        return xPos;
    }

    public float getPosY(){
        return  yPos;
    }

    /**
     * Reports the result of the most recent checkTouch, as does getTouchedObject.
     */
    public boolean getIsTouched(){
        return isTouched;
    }

    public String getTouchedObject(){
        return touchedObject;
    }

    public int getItemNum(){ return itemNum; }

    //check touch on descendant objects
    public boolean checkTouch(Vector2 touchPos){
        // Clears the previous result and remembers xPos, so endTouch can tell whether the card
        // moved during the press.
        isTouched = false;
        touchedObject = null;

        xPosWas = xPos;


        // The buy test uses the whole card rectangle rather than the button's bounds, and passes
        // only on unlocked cards that have a buy button.
        if (!isLock && buyButton != null &&
                touchPos.x >= xPos && touchPos.x <= xPos + width &&
                touchPos.y >= yPos && touchPos.y <= yPos + height){

            isTouched = true;
            touchedObject = "buyButton";

        } else if (healthBar != null) {

                // Uses the bar's own hit test. touchedObject is set to "healthBar" even on a miss,
                // so callers should check the returned flag first.
                isTouched = healthBar.checkTouch(touchPos);
                touchedObject = "healthBar";
        }

        // The update button is tried only when nothing else was hit, it is shown, and the screen
        // is not multiplayer.
        if (!isTouched && !isMultiplayer && isShowUpdateButton){
            if (updateSoldierButton != null && updateSoldierButton.checkTouch(touchPos)) {
                    isTouched = true;
                    touchedObject = "updateButton";
            }
        }

        // The edit button is tested last, so a hit on it overrides any earlier result.
        if (isMultiplayer )
            if ( editButton.checkTouch(touchPos)) {
                isTouched = true;
                touchedObject = "editButton";
            }

        return isTouched;
    }

    /**
     * Releases the pressed buttons and returns the name of the part that was hit.
     */
    public String endTouch(){

        if (buyButton != null){
            buyButton.endTouch();

        }

        if (isMultiplayer)
            if (editButton.isTouched())
                editButton.endTouch();

        isTouched = false;

        // Drops a buy press if the card moved between press and release; for example, pressing at
        // xPos 100 and releasing after the list scrolled to 80 returns null.
        if (xPosWas != xPos && touchedObject.equals("buyButton"))
            touchedObject = null;

        return touchedObject;
    }

    /**
     * Removal is queued as an actor action, so it happens on the stage's next act.
     */
    public void removeGlowActors(){
        levelSpriteGlow.addAction(Actions.removeActor());
    }

    /**
     * Runs two fade-in, fade-out pulses of 0.25 seconds each, one second in total, ending
     * transparent again.
     */
    public void makeGlowLevel(){
        SequenceAction sequence = new SequenceAction();

        sequence.addAction(Actions.fadeIn(.25f));
        sequence.addAction(Actions.fadeOut(.25f));

        sequence.addAction(Actions.fadeIn(.25f));
        sequence.addAction(Actions.fadeOut(.25f));

        levelSpriteGlow.addAction(sequence);
    }

    /**
     * Does nothing on shop cards, where the bars are null; the same holds for the steps and exp
     * variants.
     */
    public void makeGlowHealth(){
        if (healthBar != null)
        healthBar.makeGlowIcon();
    }

    public void makeGlowSteps(){
        if (stepsBar != null)
        stepsBar.makeGlowIcon();
    }

    public void makeGlowExp(){
        if (expBar != null)
        expBar.makeGlowIcon();
    }

    /**
     * Re-applies the model's own type with the skin marked available. Unlike setSoldierType, it
     * does nothing when the type is null.
     */
    public void initSoldierType(){
        if (soldierModel != null && soldierModel.getType() != null)
        setSoldierType(soldierModel.getType(), true);
    }

    /**
     * Maps the type to a Blue or other-team sprite and a normal or "_na" rank icon. An
     * unrecognised type string leaves both unchanged, while null is treated as RECRUIT. Every call
     * ends by resizing the sprite and re-running setPosY.
     */
    public void setSoldierType(String type, boolean isSkinAvailable){

            this.soldierType = type;
            this.isSkinAvailable = isSkinAvailable;

            if (type != null)
            switch (type){
                case "RECRUIT":
                    if (GameConstants.PLAYER_TEAM.equals("Blue"))
                        soldierSprite = GameAssetManager.getGuiPixSprite("blue_rifleman_newbie_idle_menu");
                    else
                        soldierSprite = GameAssetManager.getGuiPixSprite("green_recruit_idle_menu");

                    if (isSkinAvailable)
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_cadet");
                    else
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_cadet_na");

                    break;
                case "RIFLEMAN":
                    if (GameConstants.PLAYER_TEAM.equals("Blue"))
                        soldierSprite = GameAssetManager.getGuiPixSprite("blue_rifleman_idle_menu");
                    else
                        soldierSprite = GameAssetManager.getGuiPixSprite("green_rifleman_idle_menu");

                    if (isSkinAvailable)
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_gunner");
                    else
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_gunner_na");

                    break;
                case "MGUNNER":
                    if (GameConstants.PLAYER_TEAM.equals("Blue"))
                        soldierSprite = GameAssetManager.getGuiPixSprite("blue_m-gunner_idle_menu");
                    else
                        soldierSprite = GameAssetManager.getGuiPixSprite("green_m-gunner_idle_menu");

                    if (isSkinAvailable)
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_m_gunner");
                    else
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_m_gunner_na");

                    break;
                case "SNIPER":
                    if (GameConstants.PLAYER_TEAM.equals("Blue"))
                        soldierSprite = GameAssetManager.getGuiPixSprite("blue_sniper_idle_menu");
                    else
                        soldierSprite = GameAssetManager.getGuiPixSprite("green_sniper_idle_menu");


                    if (isSkinAvailable)
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_sniper");
                    else
                        rankIcon = GameAssetManager.getGuiPixSprite("icon_sniper_na");
                    break;
            }else{
                if (GameConstants.PLAYER_TEAM.equals("Blue"))
                    soldierSprite = GameAssetManager.getGuiPixSprite("blue_rifleman_newbie_idle_menu");
                else
                    soldierSprite = GameAssetManager.getGuiPixSprite("green_recruit_idle_menu");


                if (isSkinAvailable)
                    rankIcon = GameAssetManager.getGuiPixSprite("icon_cadet");
                else
                    rankIcon = GameAssetManager.getGuiPixSprite("icon_cadet_na");
            }

        initSoldierSpriteSize();
    }

    /**
     * Returns a new vector on each call; the same holds for the other position and size getters.
     */
    public Vector2 getUpdateButtonPos(){
        return new Vector2(updateSoldierButton.getXpos(), updateSoldierButton.getYpos());
    }

    public Vector2 getUpdateButtonSize(){
        return new Vector2(updateSoldierButton.getWidth(), updateSoldierButton.getHeight());
    }

    /**
     * Needs setMenuButton to have been called first, as does getBuyButtonSize.
     */
    public Vector2 getBuyButtonPos(){
        return new Vector2(buyButton.getXpos(), buyButton.getYpos());
    }

    public Vector2 getBuyButtonSize(){
        return new Vector2(buyButton.getWidth(), buyButton.getHeight());
    }

    public boolean getIsLock(){
        return isLock;
    }

    /**
     * Restores the sprite's natural scaled size, undoing any shrink from setPosY. It then lays the
     * card out again at the current yPos, which may shrink the sprite again.
     */
    public void initSoldierSpriteSize(){
        soldierTextureSize = new Vector2(soldierSprite.getWidth() * GameConstants.RATIO_1920,
                soldierSprite.getHeight() * GameConstants.RATIO_1920);

        setPosY(yPos);
    }

    public boolean isMultiplayer() {
        return isMultiplayer;
    }

    /**
     * Besides the flag, only healthPaddingTop changes, to 60 scaled units, and it takes effect at
     * the next setPosY.
     */
    public void setMultiplayer(boolean multiplayer) {
        isMultiplayer = multiplayer;

        if (isMultiplayer){ // padding for inside elements
            healthPaddingTop =  60 * GameConstants.RATIO_1920;
        }

    }
}
