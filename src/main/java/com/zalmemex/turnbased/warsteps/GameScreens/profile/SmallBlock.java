/*
 * Renders a fixed-size profile panel: a green background over the block's rectangle, one centered
 * label near the top edge and one near the bottom, and a row of icons between them. One init
 * method fills the icon row for a mode: three boost icons, the last four inventory items, soldier
 * skins, or a single fortune box. Each init records every icon's position and size in lists
 * parallel to the icon list. In box mode a libGDX Timer task rewrites the bottom label every
 * second until the stored timestamp passes, then restores the box's opacity. Touches are
 * hit-tested against the block rectangle and flagged until endTouch.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.MyTimeUtils;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SmallBlock {
    private static final String TAG = SmallBlock.class.toString();
    String name;
    Vector2 size;
    /**
     * The constructor and setLeftTopPos derive leftBottomPos by moving leftTopPos down by size.y.
     * With the top at y 900 and a height of 300, the bottom edge is at y 600, since y grows
     * upward.
     */
    Vector2 leftTopPos, leftBottomPos;
    Label labelTop, labelBottom;
    Texture bgTexture;
    Vector2 bgTextureSize;
    /**
     * paddingTop is used both as the vertical inset of the labels and as the horizontal inset of
     * the first and last icons.
     */
    float paddingTop = 20f * GameConstants.RATIO_1920, fontHeight;
    boolean isTouched = false;
    boolean isInventory = false;
    /**
     * Starts true, and only the box timer code changes it: initTimer sets it false, and
     * startCountdown or its task set it back to true.
     */
    boolean isBoxFortuneAvailable = true;
    /**
     * Epoch milliseconds, compared against the current clock; null means no countdown.
     */
    Long boxFortuneAvailableTimestamp;
    /**
     * iconsSprites, itemsSpritesPosList and itemsSpritesSizeList are filled together, one entry
     * each per icon.
     */
    ArrayList<InventoryIcon> iconsSprites = new ArrayList<>();
    ArrayList<Vector2> itemsSpritesPosList = new ArrayList<>();
    ArrayList<Vector2> itemsSpritesSizeList = new ArrayList<>();
    /**
     * Kept so a new countdown can cancel the running one before rescheduling.
     */
    private Timer.Task countdownTask;

    public SmallBlock(Vector2 leftTopPos, Vector2 size) {
        this.leftTopPos = leftTopPos;
        this.size = size;
        this.leftBottomPos = new Vector2(leftTopPos.x, leftTopPos.y - size.y);
        // Builds a separate Texture from a pixmap taken from the green_bg sprite's texture;
        // bgTextureSize is that texture's pixel size scaled by RATIO_1920.
        bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("green_bg").getTexture()));
        bgTextureSize = new Vector2(bgTexture.getWidth() * GameConstants.RATIO_1920, bgTexture.getHeight() * GameConstants.RATIO_1920);

        // for labels
        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        // Allows fractional text positions, scales glyphs to the screen ratio and uses linear
        // filtering so the scaled text is smoothed.
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        labelTop = new Label("", labelStyle);
        labelBottom = new Label("", labelStyle);
        // The height of "T" sets the height of both label boxes.
        fontHeight = GfxUtils.getTextFontHeight(font, "T");
        // Puts the top label's upper edge paddingTop below the block's top edge. With the top at
        // 900, fontHeight 30 and padding 20, the box starts at y 850 and spans 850 to 880.
        labelTop.setBounds(this.leftTopPos.x, this.leftTopPos.y - fontHeight - paddingTop, this.size.x, fontHeight);
        labelBottom.setBounds(this.leftBottomPos.x, this.leftBottomPos.y + paddingTop, this.size.x, fontHeight);
        labelTop.setAlignment(Align.center);
        labelBottom.setAlignment(Align.center);
        labelTop.setColor(Color.WHITE);
        labelBottom.setColor(Color.WHITE);
    }

    public void draw(Batch batch) {
        // Draws a source rectangle size.x texels wide and bgTextureSize.y texels tall into the
        // block's full rectangle, starting at the texture's origin.
        batch.draw(bgTexture, leftBottomPos.x, leftBottomPos.y, 0, 0, size.x, size.y, 1f, 1f, 0, 0, 0, (int) size.x, (int) bgTextureSize.y, false, false);
        labelTop.draw(batch, 1f);
        labelBottom.draw(batch, 1f);
        // Icons are drawn last, so they appear over the background and the labels.
        for (InventoryIcon iconSprite : iconsSprites) {
            iconSprite.draw(batch, 1f);
        }
    }

    public void setLabelsText(String textTop, String textBottom) {
        labelTop.setText(textTop);
        labelBottom.setText(textBottom);
    }

    public void setLeftTopPos(Vector2 leftTopPos) {
        this.leftTopPos = leftTopPos;
        this.leftBottomPos = new Vector2(leftTopPos.x, leftTopPos.y - this.size.y);
        // Same label formulas as the constructor; keep the two in step.
        labelTop.setBounds(this.leftTopPos.x, this.leftTopPos.y - fontHeight - paddingTop, this.size.x, fontHeight);
        labelBottom.setBounds(this.leftBottomPos.x, this.leftBottomPos.y + paddingTop, this.size.x, fontHeight);
        Gdx.app.log(TAG, "-------> SmallBlock.setLeftTopPos itemsSpritesPosList.isEmpty() = " + itemsSpritesPosList.isEmpty());
        // keep each icon's x, re-center it vertically in the block
        for (InventoryIcon iconSprite : iconsSprites) {
            // Uses the first stored size for every icon. Each init method stores one shared size
            // for all of its icons, so the value fits each of them.
            float y = leftBottomPos.y + size.y * 0.5f - itemsSpritesSizeList.get(0).y * 0.5f;
            iconSprite.setPosition(iconSprite.getX(), y);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector2 getSize() {
        return size;
    }

    public Vector2 getLeftBottomPos() {
        return leftBottomPos;
    }

    public Vector2 getLeftTopPos() {
        return leftTopPos;
    }

    public boolean checkTouch(Vector2 localCoord) {
        // All four edges count as hits; localCoord must be in the same space as leftBottomPos.
        if (localCoord.x >= leftBottomPos.x && localCoord.x <= leftBottomPos.x + size.x &&
                localCoord.y >= leftBottomPos.y && localCoord.y <= leftBottomPos.y + size.y) {
            isTouched = true;
            // The click sound plays on every hit, including repeated hits while already touched.
            SoundHelper.getInstance().playSound("click_out");
            return true;
        } else {
            return false;
        }
    }

    public boolean getIsTouched() {
        return isTouched;
    }

    public void endTouch() {
        if (isTouched) {
            isTouched = false;
        }
    }

    /**
     * Places three boost icons at the left, center and right of the block. All three use the size
     * of the aid icon.
     */
    public void initShopItems() {
        isInventory = false;
        itemsSpritesPosList = new ArrayList<>();
        itemsSpritesSizeList = new ArrayList<>();
        MySprite bootIc = GameAssetManager.getGuiPixSprite("boost_ic_aid");
        // The icon scale is the screen ratio reduced by 0.15. At a ratio of 1.0, a 100 px sprite
        // becomes 85 px.
        Vector2 icBootSize = new Vector2(
                (bootIc.getWidth() * (GameConstants.RATIO_1920 - 0.15f)),
                (bootIc.getHeight() * (GameConstants.RATIO_1920 - 0.15f)));
        Vector2 icBoostPos = new Vector2(leftBottomPos.x + paddingTop, leftBottomPos.y + size.y * 0.5f - icBootSize.y * 0.5f);
        InventoryIcon inventoryIcon = new InventoryIcon(null, bootIc, icBoostPos, false);
        itemsSpritesPosList.add(icBoostPos);
        itemsSpritesSizeList.add(icBootSize);
        iconsSprites.add(inventoryIcon);

        MySprite bootRed = GameAssetManager.getGuiPixSprite("boost_ic_red");
        // Centers the second icon horizontally and keeps the first icon's y.
        icBoostPos = new Vector2(leftBottomPos.x + size.x * 0.5f - icBootSize.x * 0.5f, icBoostPos.y);
        inventoryIcon = new InventoryIcon(null, bootRed, icBoostPos, false);
        itemsSpritesPosList.add(icBoostPos);
        itemsSpritesSizeList.add(icBootSize);
        iconsSprites.add(inventoryIcon);

        MySprite bootBlue = GameAssetManager.getGuiPixSprite("boost_ic_blue");
        // Mirrors the first icon: the right edge sits paddingTop inside the block's right edge.
        icBoostPos = new Vector2(leftBottomPos.x + size.x - icBootSize.x - paddingTop, icBoostPos.y);
        inventoryIcon = new InventoryIcon(null, bootBlue, icBoostPos, false);
        itemsSpritesPosList.add(icBoostPos);
        itemsSpritesSizeList.add(icBootSize);
        iconsSprites.add(inventoryIcon);
    }


    /**
     * Shows at most the last four items of the list, overlapped in a row from the left.
     */
    public void initInventoryItems(List<ShopItem> inventoryItems) {
        isInventory = true;
        itemsSpritesPosList = new ArrayList<>();
        itemsSpritesSizeList = new ArrayList<>();
        iconsSprites = new ArrayList<>();
        int maxElements = 4;
        // With 6 items, i starts at 2, so items 2 to 5 are shown; with 4 or fewer, i starts at 0.
        int i = inventoryItems.size() > maxElements ? inventoryItems.size() - maxElements : 0;

        MySprite bgItem = GameAssetManager.getGuiPixSprite("skin_item_bg");
        // An empty list adds no icons and leaves the top label unchanged.
        if (i < inventoryItems.size()) {
            MySprite firstIcon = GameConstants.getBoostSprite(inventoryItems.get(i).getName(), GameConstants.PLAYER_TEAM);
            // The first shown item's sprite sets the size for every icon.
            Vector2 itemSize = new Vector2(
                    (firstIcon.getWidth() * (GameConstants.RATIO_1920 - 0.15f)),
                    (firstIcon.getHeight() * (GameConstants.RATIO_1920 - 0.15f)));
            Vector2 spritePos = new Vector2(leftBottomPos.x + paddingTop, leftBottomPos.y + size.y * 0.5f - itemSize.y * 0.5f);
            for (; i < inventoryItems.size(); i++) {
                ShopItem shopItem = inventoryItems.get(i);
                Gdx.app.log(SmallBlock.class.getSimpleName(), "---------> initInventory: i = " + i + " | spritePos = " + spritePos + " | shopItem.name = " + shopItem.getName());
                MySprite spriteItem = GameConstants.getBoostSprite(shopItem.getName(), GameConstants.PLAYER_TEAM);
                // The position is copied because spritePos keeps moving after each item.
                Vector2 pos = new Vector2(spritePos.x, spritePos.y);
                InventoryIcon inventoryIcon = new InventoryIcon(bgItem, spriteItem, pos, ShopItem.isSkin(shopItem));
                itemsSpritesPosList.add(pos);
                itemsSpritesSizeList.add(itemSize);
                iconsSprites.add(inventoryIcon);
                // Each step is 0.4 of the icon width, so the icons overlap. With an 85 px width
                // they sit at x, x+34, x+68 and x+102.
                spritePos.x += itemSize.x * 0.4f;
            }
            // The label shows the full list size, not only the number of icons shown.
            labelTop.setText(MainGameActivity.getString("inventory") + ": " + inventoryItems.size());
        }
    }

    /**
     * Lays out one skin icon per soldier, overlapped like the inventory row but with no background
     * frame and no limit on count.
     */
    public void initSoldiersItems(List<SoldierInfoModel> soldiersModel) {
        itemsSpritesPosList = new ArrayList<>();
        itemsSpritesSizeList = new ArrayList<>();
        iconsSprites = new ArrayList<>();

        MySprite bgItem = null;
        // get(0) needs a non-empty list. The size comes from the first soldier's name sprite,
        // while each icon uses that soldier's skin sprite.
        MySprite firstIcon = GameConstants.getBoostSprite(soldiersModel.get(0).getName(), GameConstants.PLAYER_TEAM);
        Vector2 itemSize = new Vector2(
                (firstIcon.getWidth() * (GameConstants.RATIO_1920 - 0.15f)),
                (firstIcon.getHeight() * (GameConstants.RATIO_1920 - 0.15f)));
        Vector2 spritePos = new Vector2(leftBottomPos.x + paddingTop, leftBottomPos.y + size.y * 0.5f - itemSize.y * 0.5f);
        Gdx.app.log(SmallBlock.class.getSimpleName(), "-----------> ");
        for (SoldierInfoModel soldierModel : soldiersModel) {
            ShopItem shopItemSkin = soldierModel.getSkinShopItem();
            Gdx.app.log(SmallBlock.class.getSimpleName(), "-----------> shopItemSkin.getName() = " + shopItemSkin.getName());
            MySprite spriteItem = GameConstants.getBoostSprite(shopItemSkin.getName(), GameConstants.PLAYER_TEAM);
            Vector2 pos = new Vector2(spritePos.x, spritePos.y);
            InventoryIcon inventoryIcon = new InventoryIcon(bgItem, spriteItem, pos, ShopItem.isSkin(shopItemSkin));
            itemsSpritesPosList.add(pos);
            itemsSpritesSizeList.add(itemSize);
            iconsSprites.add(inventoryIcon);
            spritePos.x += itemSize.x * 0.4f;
        }
    }

    public void initBoxFortune(Long boxFortuneTimestamp) {
        boxFortuneAvailableTimestamp = boxFortuneTimestamp;
        Gdx.app.log(TAG,"--------> initBoxFortune()");
        itemsSpritesPosList = new ArrayList<>();
        itemsSpritesSizeList = new ArrayList<>();
        iconsSprites = new ArrayList<>();
        MySprite boxSmall = GameAssetManager.getGuiPixSprite("box_small");
        Vector2 boxSmallSize = new Vector2(
                (boxSmall.getWidth() * (GameConstants.RATIO_1920 - 0.15f)),
                (boxSmall.getHeight() * (GameConstants.RATIO_1920 - 0.15f)));
        // Centers the box in both directions.
        Vector2 boxSmallPos = new Vector2(leftBottomPos.x + size.x * 0.5f - boxSmallSize.x * 0.5f, leftBottomPos.y + size.y * 0.5f - boxSmallSize.y * 0.5f);
        InventoryIcon inventoryIcon = new InventoryIcon(null, boxSmall, boxSmallPos, true);
        itemsSpritesPosList.add(boxSmallPos);
        itemsSpritesSizeList.add(boxSmallSize);
        iconsSprites.add(inventoryIcon);
        // Runs after the box is added to iconsSprites, so disableBoxIcon can dim it.
        initTimer(boxFortuneTimestamp);
    }


    public void initTimer(Long boxFortuneTimestamp) {
        boxFortuneAvailableTimestamp = boxFortuneTimestamp;
        Date currentDate = Calendar.getInstance().getTime();
        Long currentTimestamp = currentDate.getTime();
        // Only a timestamp in the future dims the box and starts the countdown. A null or past
        // timestamp leaves the flag and the bottom label unchanged.
        if (boxFortuneAvailableTimestamp != null && currentTimestamp < boxFortuneAvailableTimestamp) {
            isBoxFortuneAvailable = false;
            disableBoxIcon();
            startCountdown();
        }
    }

    public void startCountdown() {
        // Cancelling first means at most one task from this block updates the label.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (boxFortuneAvailableTimestamp == null) {
            labelBottom.setText("--:--:--");
            return;
        }
        long currentTimestamp = System.currentTimeMillis();
        // If the time has already passed, no task is scheduled and the box is shown as ready at
        // once.
        if (currentTimestamp >= boxFortuneAvailableTimestamp) {
            labelBottom.setText(MainGameActivity.getString("openNow"));
            isBoxFortuneAvailable = true;
            enableBoxIcon();
            return;
        }
        countdownTask = new Timer.Task() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Remaining milliseconds; for example, a target 65 000 ms ahead gives 65000 on the
                // first run.
                long remainingMillis = boxFortuneAvailableTimestamp - now;
                if (remainingMillis <= 0) {
                    labelBottom.setText(MainGameActivity.getString("openNow"));
                    isBoxFortuneAvailable = true;
                    enableBoxIcon();
                    // Cancelling stops the repeating schedule once the box is ready.
                    cancel();
                } else {
                    labelBottom.setText(MyTimeUtils.formatTime(remainingMillis));
                }
            }
        };
        // No first delay and a one-second interval, so the label is updated at once and then every
        // second.
        Timer.schedule(countdownTask, 0, 1);
    }


    private void disableBoxIcon() {
        for (InventoryIcon icon : iconsSprites) {
            Color color1 = icon.getColor();
            // Alpha 0.4 dims each icon; enableBoxIcon restores it to 1.
            color1.a = 0.4f;
            icon.setColor(color1);
        }
    }


    private void enableBoxIcon() {
        for (InventoryIcon icon : iconsSprites) {
            Color color1 = icon.getColor();
            color1.a = 1f;
            icon.setColor(color1);
        }
    }
}
