/*
 * Builds and draws one card of a shop or inventory list for a single ShopItem. The constructor
 * picks the icon, display name and description from the item's name and type, then lays out every
 * sprite, label and the buy button downward from the given top-left corner. draw renders
 * everything with the caller's Batch and briefly switches to the ShapeRenderer for the inventory
 * selection frame. On touch, checkTouch runs on press and endTouch on release, and endTouch
 * reports a buy-button press to the listener. The flags isInventory, isShowButton and
 * isItemAlreadyPurchased decide both what is drawn and what can be hit; setLeftTopPosY redoes the
 * layout after a vertical move.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.shop;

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
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class ShopListItem {

  /**
   * Callback for a released buy-button press; it also gets the current blocked state and display
   * name, so the receiver decides what to do with a blocked item.
   */
  public interface ShopItemClickListener {
    void onBuyButtonClicked(ShopItem shopItem, boolean isBlocked, String itemFullName);
  }

  ShopItemClickListener shopItemClickListener;
  ShopItem shopItem;
  /**
   * When true, the card uses the blocked background and the price and button switch to the blocked
   * colours; the click is still reported.
   */
  boolean isBlocked = false;
  MySprite itemSprite, cashSprite, bgSkinSprite;
  Vector2 itemSpriteSize, leftTopPos, size, cashSpriteSize, cashSpritePos;
  Label itemNameLabel, itemAmountLabel, priceLabel, descriptionLabel, alreadyPurchasedLabel;
  /**
   * Paddings are pixel counts multiplied by GameConstants.RATIO_1920, the same factor every
   * texture size in this class is multiplied by.
   */
  float leftPadding = GameConstants.RATIO_1920 * 50;
  float leftPaddingInside = GameConstants.RATIO_1920 * 20;
  float topPadding = GameConstants.RATIO_1920 * 20;
  Vector2 leftBottomPos, bgTextureActiveSize, buttonSize, leftBorderPos, topBorderPos, rightBorderPos, bottomBorderPos,
          bgSkinSpriteSize, itemSpritePos, alreadyPurchasedPos, bgSkinSpritePos;
  Texture bgTextureActive, bgTextureBlocked;
  /**
   * Card width is half the screen width minus leftPadding on both sides.
   */
  float width = GameConstants.SCREEN_WIDTH_PX * 0.5f - leftPadding * 2;
  Button buttonBuy;
  float priceWidth, fontSmallHeight, fontHeight;
  String itemFullName;
  /**
   * Item count last passed to setAmount; it only changes the amount label and the purchased flag.
   */
  int amount = 0;
  /**
   * isInventory hides the price and buy button and makes the whole card touchable; isShowButton
   * forces the button to show anyway; isChangeButtonColor lets setIsBlocked recolour the button;
   * isShowDescription controls the description line.
   */
  boolean isInventory = false, isTouched = false, isShowButton = false,
                  isChangeButtonColor = true, isShowDescription = true;
  /**
   * Thickness of the selection frame, in the same units as positions.
   */
  int borderWidth = 1;
  /**
   * Only has an effect together with isInventory, where it adds the yellow frame in draw.
   */
  boolean isSelectable = false;
  /**
   * A skin gets a backdrop sprite, no amount label and a shorter card; once owned it shows the
   * purchased label in place of price and button.
   */
  boolean isItemSkin = false, isItemAlreadyPurchased = false;
  ShapeRenderer shapeRenderer;

  /**
   * leftTopPos is stored as given, not copied, so setLeftTopPosY later writes into the caller's
   * vector. The caller keeps ownership of bgTextureActive, and dispose does not free it.
   */
  public ShopListItem(ShopItem shopItem, Texture bgTextureActive, MySprite cashSprite, BitmapFont font, Vector2 leftTopPos) {
    this.shopItem = shopItem;
    this.bgTextureActive = bgTextureActive;
    this.cashSprite = cashSprite;
    this.leftTopPos = leftTopPos;

    // The blocked background comes from a separate texture extracted here, and dispose releases
    // it.
    bgTextureBlocked = GfxUtils.extractTextureFromRegion(
            GameAssetManager.getGuiPixSprite("red_bg").getTexture());

    bgTextureActiveSize = new Vector2(bgTextureActive.getWidth() * GameConstants.RATIO_1920, bgTextureActive.getHeight()
                    * GameConstants.RATIO_1920);
    shapeRenderer = MainGameActivity.getShapeRenderer();

    String itemDescr = "";

    // The type is matched against the enum constant name, so both the type and the name
    // comparisons below are exact, case-sensitive string matches.
    isItemSkin = this.shopItem.getType().equals(ShopItem.ItemType.skin.name());

    // Default icon, kept only if none of the branches below matches. For a name that is not
    // matched, itemFullName stays null and the description stays empty.
    itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_yellow");
    if (shopItem.getName().equals(ShopItem.ItemName.BOOST_AID.name())){
      itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_aid");
      itemFullName = MainGameActivity.getString("fistAidKid");
      // Boost descriptions read as "+ " followed by the increasing value and a localized suffix,
      // e.g. a value of 20 gives "+ 20 " plus the health text.
      itemDescr = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toHealth");
    } else if (shopItem.getName().equals(ShopItem.ItemName.BOOST_HEALTH.name())){
      itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_red");
      itemFullName = MainGameActivity.getString("health");
      itemDescr = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toHealth");
    } else if (shopItem.getName().equals(ShopItem.ItemName.BOOST_WALKS.name())){
      itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_green");
      itemFullName = MainGameActivity.getString("walks");
      itemDescr = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toWalks");
    } else if (shopItem.getName().equals(ShopItem.ItemName.BOOST_AIM.name())){
      itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_blue");
      itemFullName = MainGameActivity.getString("aiming");
      itemDescr = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toAiming");
    } else if (isItemSkin){

          bgSkinSprite = GameAssetManager.getGuiPixSprite("skin_item_bg");
          bgSkinSpriteSize = new Vector2(bgSkinSprite.getWidth() * GameConstants.RATIO_1920,
                  bgSkinSprite.getHeight() * GameConstants.RATIO_1920);

          Gdx.app.log("ShopListItem", "---------> shopItem.getName() = " + shopItem.getName());

          // Skins take their icon from GameConstants.getBoostSprite for the player's team,
          // replacing the default set above.
          itemSprite = GameConstants.getBoostSprite(shopItem.getName(), GameConstants.PLAYER_TEAM);
          if (shopItem.getName().equals(ShopItem.ItemName.SKIN_RECRUIT.name())) {
            itemFullName = MainGameActivity.getString("skin") + " 'Recruit'";
          } else if (shopItem.getName().equals(ShopItem.ItemName.SKIN_RIFLEMAN.name())) {
            itemFullName = MainGameActivity.getString("skin") + " 'Rifleman'";
          } else if (shopItem.getName().equals(ShopItem.ItemName.SKIN_MGUNNER.name())) {
            itemFullName = MainGameActivity.getString("skin") + " 'M.Gunner'";
          } else if (shopItem.getName().equals(ShopItem.ItemName.SKIN_SNIPER.name())) {
            itemFullName = MainGameActivity.getString("skin") + " 'Sniper'";
          }
    }

    itemSpriteSize = new Vector2(itemSprite.getWidth() * GameConstants.RATIO_1920,
            itemSprite.getHeight() * GameConstants.RATIO_1920);

    // The icon sits leftPaddingInside in from the left edge and topPadding below the top, with y
    // as its bottom edge since y grows upward.
    itemSpritePos = new Vector2(this.leftTopPos.x + leftPaddingInside,
            this.leftTopPos.y - itemSpriteSize.y - topPadding);


    // setScale and the texture filter act on the font instance held by the asset manager, not on a
    // copy, so they also affect other users of that font.
    BitmapFont smallFont = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
    smallFont.setUseIntegerPositions(false);
    smallFont.getData().setScale(GameConstants.RATIO_1920);
    smallFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
    Label.LabelStyle labelStyleSmall = new Label.LabelStyle(smallFont, null);

    itemNameLabel = new Label(itemFullName, labelStyle);
    itemAmountLabel = new Label("0 pcs", labelStyleSmall);
    priceLabel = new Label(String.valueOf(shopItem.getPrice()), labelStyle);
    descriptionLabel = new Label(itemDescr, labelStyle);
    descriptionLabel.setColor(Color.valueOf("#c0c0c0"));

    alreadyPurchasedLabel = new Label(MainGameActivity.getString("purchased"), labelStyleSmall);
    alreadyPurchasedLabel.setColor(Color.valueOf("#8e8e8e"));

    // The name sits to the right of the icon, with its top aligned to the icon's top.
    itemNameLabel.setPosition(itemSpritePos.x + itemSpriteSize.x + leftPaddingInside,
            itemSpritePos.y + itemSpriteSize.y - itemNameLabel.getHeight());
    itemNameLabel.setColor(Color.WHITE);
    // The description sits one "T" height plus leftPaddingInside below the name; setLeftTopPosY
    // repeats this with the cached fontHeight.
    descriptionLabel.setPosition(itemNameLabel.getX(), itemNameLabel.getY() - GfxUtils.getTextFontHeight(font, "T") - leftPaddingInside);
    alreadyPurchasedLabel.setPosition(itemNameLabel.getX(), itemSpritePos.y);

    fontSmallHeight = GfxUtils.getTextFontHeight(smallFont, "T");
    fontHeight = GfxUtils.getTextFontHeight(font, "T");
    // The amount label is a strip as wide as the icon, placed topPadding below it, with centred
    // text.
    itemAmountLabel.setBounds(itemSpritePos.x, itemSpritePos.y - fontSmallHeight - topPadding,
            itemSpriteSize.x, fontSmallHeight);
    itemAmountLabel.setAlignment(Align.center);
    itemAmountLabel.setColor(Color.WHITE);

    // The height covers the icon plus padding, and non-skins add room for the amount label. For
    // example, an icon 100 tall, topPadding 20 and a small-font height 25 give 100+40=140 for a
    // skin and 100+60+25=185 otherwise.
    if (isItemSkin) {
      size = new Vector2(width, itemSpriteSize.y + topPadding * 2);
    } else {
      size = new Vector2(width, itemSpriteSize.y + topPadding * 3 + fontSmallHeight);
    }

    leftBottomPos = new Vector2(leftTopPos.x, leftTopPos.y - size.y);

    cashSpriteSize = new Vector2(cashSprite.getWidth() * GameConstants.RATIO_1920 - 0.2f,
            cashSprite.getHeight() * GameConstants.RATIO_1920 - 0.2f);

    // The cash icon is anchored to the top-right corner, inset by leftPaddingInside and
    // topPadding.
    cashSpritePos = new Vector2(leftTopPos.x + size.x - cashSpriteSize.x - leftPaddingInside,
            leftTopPos.y - cashSpriteSize.y - topPadding);

    priceWidth = GfxUtils.getTextFontWidth(font, priceLabel.getText().toString());
    // The price ends leftPadding to the left of the cash icon and is centred vertically on it;
    // priceWidth is measured once, so the layout assumes the price text never changes.
    priceLabel.setPosition(cashSpritePos.x - priceWidth - leftPadding, cashSpritePos.y + cashSpriteSize.y * 0.5f - priceLabel.getHeight() * 0.5f);
    priceLabel.setColor(GameConstants.mpGreenMoneyColor);

    //----- Button
    buttonSize = new Vector2(GameConstants.RATIO_1920 * 300, GameConstants.RATIO_1920 * 70);
    // The buy button goes in the bottom-right corner; the constructor takes its height, and the
    // width is set just after.
    buttonBuy = new Button(MainGameActivity.getString("buy"), leftBottomPos.x + size.x
            - buttonSize.x - leftPaddingInside, leftBottomPos.y + topPadding, buttonSize.y);
    buttonBuy.setColorNoActive(Color.valueOf("#008100"));
    buttonBuy.setColorActive(Color.valueOf("#005d00"));
    buttonBuy.setWidth(buttonSize.x);

    // The four frame rectangles lie just outside the card, so the yellow frame surrounds the card
    // and does not cover it.
    leftBorderPos = new Vector2(leftBottomPos.x - borderWidth, leftBottomPos.y - borderWidth);
    topBorderPos = new Vector2(leftTopPos.x - borderWidth, leftTopPos.y);
    rightBorderPos = new Vector2(leftBottomPos.x + size.x, leftBottomPos.y - borderWidth);
    bottomBorderPos = new Vector2(leftBottomPos.x - borderWidth, leftBottomPos.y - borderWidth);
  }

  /**
   * Expects the batch to be begun already, and leaves it begun on return. Draw order sets the
   * layering: background, skin backdrop, icon, price or purchased label, button, description,
   * frame, then name and amount on top.
   */
  public void draw(Batch batch) {
    if (!isBlocked) {
      // The source rectangle is (int)size.x by (int)bgTextureActiveSize.y texels from the texture
      // origin, drawn into the size.x by size.y card. The blocked texture uses the same source
      // height.
      batch.draw(bgTextureActive, leftBottomPos.x, leftBottomPos.y, 0, 0, size.x, size.y, 1, 1, 0,
              0, 0, (int)size.x, (int)bgTextureActiveSize.y, false, false);
    } else {
      batch.draw(bgTextureBlocked, leftBottomPos.x, leftBottomPos.y, 0, 0, size.x, size.y, 1, 1, 0,
              0, 0, (int)size.x, (int)bgTextureActiveSize.y, false, false);
    }

    if (isItemSkin) {
      // The skin backdrop shares the icon's bottom-left corner but uses its own scaled size.
      batch.draw(bgSkinSprite.getTexture(), itemSpritePos.x, itemSpritePos.y,
              bgSkinSpriteSize.x, bgSkinSpriteSize.y);
    }

    batch.draw(itemSprite.getTexture(), itemSpritePos.x, itemSpritePos.y, itemSpriteSize.x, itemSpriteSize.y);

    if (!isInventory) {
      if (isItemAlreadyPurchased) {
        alreadyPurchasedLabel.draw(batch,1);
      } else{
        batch.draw(cashSprite.getTexture(), cashSpritePos.x, cashSpritePos.y, cashSpriteSize.x, cashSpriteSize.y);
        priceLabel.draw(batch,1);
        buttonBuy.draw(batch);
      }
    }
    // Lets an inventory card show the button, for example with text set through setButtonText.
    if (isShowButton) {
      buttonBuy.draw(batch);
    }

    if (isShowDescription){
      descriptionLabel.draw(batch, 1);
    }

    // Selection border is drawn with the shape renderer, outside the batch
    if (isInventory && isSelectable) {
      // Batch and ShapeRenderer cannot both be active in libGDX, so the batch is ended around the
      // filled rectangles and begun again for the remaining labels.
      batch.end();

      shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
      shapeRenderer.setColor(Color.YELLOW);
      // Left edge: from the card's bottom up to one unit above its top.
      shapeRenderer.rect(leftBorderPos.x, leftBottomPos.y, borderWidth, size.y + borderWidth);
      shapeRenderer.rect(topBorderPos.x, topBorderPos.y, size.x + borderWidth * 2, borderWidth);
      // Right edge: just past the card's right side, covering both corners vertically.
      shapeRenderer.rect(rightBorderPos.x, rightBorderPos.y, borderWidth, size.y + borderWidth * 2);
      shapeRenderer.rect(bottomBorderPos.x, bottomBorderPos.y, size.x + borderWidth * 2, borderWidth);
      shapeRenderer.end();

      batch.begin();
    }


    itemNameLabel.draw(batch, 1);
    if (!isItemSkin) {
      itemAmountLabel.draw(batch, 1);
    }
  }

  public Vector2 getSize() {
    return size;
  }

  public Vector2 getLeftBottomPos() {
    return leftBottomPos;
  }

  /**
   * Recolours the price every time; the button is recoloured only if isChangeButtonColor is true.
   * Any custom colours from setButtonColor are therefore overwritten here unless that flag was
   * cleared first.
   */
  public void setIsBlocked(boolean isBlocked) {
    this.isBlocked = isBlocked;
    if (isBlocked) {
      priceLabel.setColor(GameConstants.mpRedMoneyColor);
      if (isChangeButtonColor) {
        buttonBuy.setColorNoActive(Color.valueOf("#414141"));
        buttonBuy.setColorActive(Color.valueOf("#2a2a2a"));
        buttonBuy.setTextColor(Color.valueOf("#767676"));
      }
    } else {
      priceLabel.setColor(GameConstants.mpGreenMoneyColor);
      if (isChangeButtonColor) {
        buttonBuy.setColorNoActive(Color.valueOf("#008100"));
        buttonBuy.setColorActive(Color.valueOf("#005d00"));
        buttonBuy.setTextColor(Color.WHITE);
      }
    }
  }

  public void setShopItemClickListener(ShopItemClickListener listener) {
    this.shopItemClickListener = listener;
  }

  /**
   * The button test mirrors draw: the button can only be hit when it is drawn, i.e. outside
   * inventory for an unpurchased item, or whenever isShowButton is set. In inventory mode, any
   * point inside the card, edges included, counts as a hit.
   */
  public boolean checkTouch(Vector2 p) {
    if (!isInventory && !isItemAlreadyPurchased || isShowButton) {
      if (buttonBuy.checkTouch(p)) {
        isTouched = true;
        return true;
      }
    }
    if (isInventory) {
      if (   p.x >= leftBottomPos.x && p.x <= leftBottomPos.x + size.x
              && p.y >= leftBottomPos.y && p.y <= leftBottomPos.y + size.y) {
        isTouched = true;
        return true;
      }
    }
    return false;
  }

  public boolean getIsButtonTouched() {
    return buttonBuy.isTouched();
  }

  /**
   * Call on release. A pending button press is ended and reported, so a listener must be set
   * through setShopItemClickListener before any touch ends. isTouched is cleared either way.
   */
  public void endTouch() {
    if (buttonBuy.getIsTouched()) {
      buttonBuy.endTouch();
      shopItemClickListener.onBuyButtonClicked(shopItem, isBlocked, itemFullName);
    }
    if (isTouched) {
      isTouched = false;
    }
  }

  /**
   * The label shows the amount followed by the localized pieces word, e.g. "3 " plus that word.
   * For skins, any positive amount marks the item purchased, and nothing in this class clears that
   * flag.
   */
  public void setAmount(int amount) {
    this.amount = amount;
    itemAmountLabel.setText(amount + " " + MainGameActivity.getString("itemPcs"));

    if (isItemSkin && amount > 0) {
      isItemAlreadyPurchased = true;
    }
  }

  public boolean isTouched(){
    return isTouched;
  }

  public int getAmount() {
    return amount;
  }

  public ShopItem getShopItem(){
    return shopItem;
  }

  public void setIsInventory(boolean isInventory) {
    this.isInventory = isInventory;
  }

  public boolean isBlocked() {
    return isBlocked;
  }

  public void setShowButton(boolean show) {
    this.isShowButton = show;
  }

  public void setButtonText(String text) {
    buttonBuy.setText(text);
  }

  public void setButtonTextColor(Color color) {
    buttonBuy.setTextColor(color);
  }

  /**
   * Argument order matters: the first colour is the pressed (active) colour, the second the idle
   * one.
   */
  public void setButtonColor(Color color1, Color color2) {
    buttonBuy.setColorActive(color1);
    buttonBuy.setColorNoActive(color2);
  }

  public void setIsChangeButtonColor(boolean isChangeButtonColor) {
    this.isChangeButtonColor = isChangeButtonColor;
  }

  /**
   * Only vertical moves are supported, since x positions are left as they are. Every derived
   * position is recomputed from the new top, and the skin backdrop follows because draw places it
   * at itemSpritePos.
   */
  public void setLeftTopPosY(float y) {
    leftTopPos.y = y;
    // Must come first: the button and frame positions below are derived from the updated
    // leftBottomPos.
    leftBottomPos.y = leftTopPos.y - size.y;

    itemSpritePos = new Vector2(leftTopPos.x + leftPaddingInside,
            leftTopPos.y - itemSpriteSize.y - topPadding);

    itemNameLabel.setPosition(itemSpritePos.x + itemSpriteSize.x + leftPaddingInside,
            itemSpritePos.y + itemSpriteSize.y - itemNameLabel.getHeight());

    itemAmountLabel.setBounds(itemSpritePos.x, itemSpritePos.y - fontSmallHeight - topPadding,
            itemSpriteSize.x, fontSmallHeight);

    cashSpritePos = new Vector2(leftTopPos.x + size.x - cashSpriteSize.x - leftPaddingInside,
            leftTopPos.y - cashSpriteSize.y - topPadding);

    priceLabel.setPosition(cashSpritePos.x - priceWidth - leftPadding, cashSpritePos.y + cashSpriteSize.y * 0.5f - priceLabel.getHeight() * 0.5f);
    descriptionLabel.setPosition(itemNameLabel.getX(), itemNameLabel.getY() - fontHeight - leftPaddingInside);

    buttonBuy.setPosition(new Vector2(leftBottomPos.x + size.x
            - buttonSize.x - leftPaddingInside, leftBottomPos.y + topPadding));

    leftBorderPos = new Vector2(leftBottomPos.x - borderWidth, leftBottomPos.y - borderWidth);
    topBorderPos = new Vector2(leftTopPos.x - borderWidth, leftTopPos.y);
    rightBorderPos = new Vector2(leftBottomPos.x + size.x, leftBottomPos.y - borderWidth);
    bottomBorderPos = new Vector2(leftBottomPos.x - borderWidth, leftBottomPos.y - borderWidth);

    alreadyPurchasedLabel.setPosition(itemNameLabel.getX(), itemSpritePos.y);
  }

  public void setIsSelectable(boolean isSlectable) {
    this.isSelectable = isSlectable;
  }

  /**
   * Frees only the texture this card created; the background, cash sprite and fonts belong to
   * their suppliers. Drawing in blocked state after this call would use a null texture.
   */
  public void dispose() {
    if (bgTextureBlocked != null) {
      bgTextureBlocked.dispose();
      bgTextureBlocked = null;
    }
  }
}
