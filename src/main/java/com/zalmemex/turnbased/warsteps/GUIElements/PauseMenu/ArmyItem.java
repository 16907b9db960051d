/*
 * Builds and draws one soldier's summary card for the pause menu: a coloured plate, a face sprite,
 * the nickname, kill and shot counts, health and experience bars, and a revive button for a dead
 * soldier. The constructor picks the sprites and builds the labels and bars from the soldier's
 * stats, but sets no coordinates. setPosition must run before draw, checkTouch or setSoldier,
 * because they read the positions it computes. setSoldier reloads the card for another soldier and
 * then lays it out again at the stored position. Touch handling is split between checkTouch, on
 * press, and endTouch, on release, which share the reviveTouched flag.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.StatsBar;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.SoldierTeam;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

public class ArmyItem {

  /**
   * The soldier shown on the card; its id is also passed on when the revive flow opens the advert
   * loading screen.
   */
  Soldier soldier;

  BitmapFont font, font2;
  LabelStyle dinLabelStyle, bicLabelStyle;
  Label nicknameLabel, killsLabel, shootsLabel, killsLabelNum, shootsLabelNum, hpLabel, expLabel;
  Label numLabel;

  /**
   * The plate is the card background: red for a dead soldier, green for a living one. Its scaled
   * size gives the card's width and height.
   */
  MySprite plashkaSprite,  soldierSprite;

  /**
   * Bottom-left corner of the card, set only by setPosition; it stays null until then.
   */
  Vector2 leftBottomPos;
  Vector2 soldierSpritePos,  nicknamePos;
  Vector2 plashkaSize, soldierSize;

  float width, height;
  float paddingLeft;

  StatsBar healthBar, expBar;
  /**
   * True when the soldier's health is zero or less; only then does the revive button exist, get
   * positioned, drawn or touched.
   */
  boolean isKilled = false;

  float nicknamePadding = 15 * GameConstants.RATIO_1920;// отступ между ником и рамочкой солдата
  float healthHeight = 35 * GameConstants.RATIO_1920;// высота полосы здоровья
  float healthPadding = 20 * GameConstants.RATIO_1920;// отступ между полосами здоровья и опыта
  Button reviveButton;
  /**
   * Set on press when the touch lands on the revive button, and cleared in endTouch; it carries
   * the press over to the release.
   */
  boolean reviveTouched = false;
  boolean isShowRevive = false;


  /**
   * The plate, face and revive button are chosen from the soldier's state here, and both bars are
   * filled from its current and maximum values. Positions are left for setPosition.
   */
  public ArmyItem(Soldier soldier) {
    this.paddingLeft = 30 * GameConstants.RATIO_1920;

    this.soldier = soldier;

    font = GameAssetManager.getInstance().get("fonts/roboto_35.fnt", BitmapFont.class);
      font.setUseIntegerPositions(false);
      // Font metrics are scaled by RATIO_1920, so the text measurements used later in setPosition
      // are already in screen units.
      font.getData().setScale(GameConstants.RATIO_1920);

    font2 = GameAssetManager.getInstance().get("fonts/XC0_20.fnt", BitmapFont.class);
    font2.setUseIntegerPositions(false);
    font2.getData().setScale(GameConstants.RATIO_1920);

    dinLabelStyle = new LabelStyle(font, null);
    bicLabelStyle = new LabelStyle(font2, null);

    nicknameLabel = new Label(soldier.getName(), dinLabelStyle);
    killsLabel = new Label(MainGameActivity.getString("killsTitle") + ":", dinLabelStyle);
    shootsLabel = new Label(MainGameActivity.getString("shootsTitle") + ":", dinLabelStyle);


    killsLabelNum = new Label(String.valueOf(soldier.getKills()), dinLabelStyle);
    shootsLabelNum = new Label(String.valueOf(soldier.getShoots()), dinLabelStyle);

    hpLabel = new Label("", bicLabelStyle);
    expLabel = new Label("", bicLabelStyle);

    // These labels stay empty unless the soldier lost health or gained experience, so a zero
    // change shows no text.
    if(soldier.getLostHealth() > 0) hpLabel.setText("- " + String.valueOf(soldier.getLostHealth()) + " HP");
    if(soldier.getGainedExpirience() > 0) expLabel.setText("+ " + String.valueOf(soldier.getGainedExpirience()) + " EXP");
    hpLabel.setColor(Color.valueOf("#490000"));
    expLabel.setColor(Color.valueOf("#f0ff00"));

    // Zero or negative health counts as dead, so a soldier at exactly 0 HP gets the red plate, the
    // wounded face and a revive button.
    if (soldier.getHealth() <= 0) {

      isKilled = true;

      plashkaSprite = GameAssetManager.getGuiPixSprite("rect_red");
      soldierSprite = GameAssetManager.getGuiPixSprite("wounded");
      reviveButton = new Button("revive_active", "revive_noactive", "revive_noactive", true);

    } else {

      isKilled = false;
      plashkaSprite = GameAssetManager.getGuiPixSprite("rect_green");

      // For a living soldier the face depends on specialty type and team: AI soldiers get the blue
      // art and all others get the green art. A soldier with no specialty gets the plain face.
      if(soldier.getSpecialtyModel() != null) {
        switch (soldier.getSpecialtyModel().getType()){

          case "RECRUIT": {
            if (soldier.getSoldierTeam().equals(SoldierTeam.AI)) {
              soldierSprite = GameAssetManager.getGuiPixSprite("face_1-3_blue");
            } else {
              soldierSprite = GameAssetManager.getGuiPixSprite("face_1-3_green");
            }
          }
            break;

          case "SNIPER": {
            if (soldier.getSoldierTeam().equals(SoldierTeam.AI)) {
              soldierSprite = GameAssetManager.getGuiPixSprite("blue_sniper_win");
            } else {
              soldierSprite = GameAssetManager.getGuiPixSprite("green_sniper_win");
            }
          }
            break;

          case "RIFLEMAN": {
            if (soldier.getSoldierTeam().equals(SoldierTeam.AI)) {
              soldierSprite = GameAssetManager.getGuiPixSprite("blue_rifleman_win");
            } else {
              soldierSprite = GameAssetManager.getGuiPixSprite("green_rifleman_win");
            }
          }
            break;

          case "MGUNNER": {
            if (soldier.getSoldierTeam().equals(SoldierTeam.AI)) {
              soldierSprite = GameAssetManager.getGuiPixSprite("blue_mgunner_win");
            } else {
              soldierSprite = GameAssetManager.getGuiPixSprite("green_mgunner_win");
            }
          }
            break;
        }
      } else {
        if (soldier.getSoldierTeam().equals(SoldierTeam.AI)) {
          soldierSprite = GameAssetManager.getGuiPixSprite("face_1-3_blue");
        } else {
          soldierSprite = GameAssetManager.getGuiPixSprite("face_1-3_green");
        }
      }
    }

    // Drawn sizes are the texture sizes times RATIO_1920. The card's width and height come only
    // from the plate, not from the face.
    plashkaSize = new Vector2(plashkaSprite.getWidth() * GameConstants.RATIO_1920, plashkaSprite.getHeight() * GameConstants.RATIO_1920);

    soldierSize = new Vector2(soldierSprite.getWidth() * GameConstants.RATIO_1920, soldierSprite.getHeight() * GameConstants.RATIO_1920);

    width = plashkaSize.x;
    height = plashkaSize.y;

    // Each bar is as wide as the card minus the left and right padding. For example, a 300-unit
    // card with 30-unit padding gives 240-unit bars, and the experience bar copies the health
    // bar's width and height.
    healthBar = new StatsBar(new Vector2(), width - paddingLeft * 2, healthHeight, "health", soldier.getMaxHealth(), soldier.getHealth());
    expBar = new StatsBar(new Vector2(), healthBar.getWidth(), healthBar.getHeight(), "exp", soldier.getMaxExperience(), soldier.getExperience());

    healthBar.setValColor(Color.valueOf("#ffffff"));

    healthBar.setRepeatedImage();
    expBar.setRepeatedImage();

    healthBar.setIsShowInteger(true);
    expBar.setIsShowInteger(true);
    expBar.setIsShowLimit(true);

    healthBar.setIconAvailable(true);
    // The health bar shows a plain icon, while the experience bar shows an icon with the soldier's
    // current level.
    expBar.setIconWithLevel(true);

    expBar.setCurrentLevel(soldier.getGameLevel());

  }

  /**
   * Switches both font textures to linear filtering so scaled text looks smooth; it has no link to
   * the bars' setRepeatedImage.
   */
  public void setRepeatedImage() {
    font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  }

  /**
   * Draws back to front: the plate first so everything else lies on top, then the face, the text
   * and the bars. The revive button is drawn only for a dead soldier whose revive is enabled.
   */
  public void draw(Batch batch) {

    batch.draw(plashkaSprite.getTexture(), leftBottomPos.x, leftBottomPos.y, plashkaSize.x, plashkaSize.y);
    batch.draw(soldierSprite.getTexture(), soldierSpritePos.x, soldierSpritePos.y, soldierSize.x, soldierSize.y);

    nicknameLabel.draw(batch, 1);
    killsLabel.draw(batch, 1);
    shootsLabel.draw(batch, 1);

    killsLabelNum.draw(batch, 1);
    shootsLabelNum.draw(batch, 1);

    healthBar.draw(batch);
    hpLabel.draw(batch, 1);

    // полоса опыта показывается только в режиме карьеры
    if (GraphicInterface.screenType.equals(PlayScreenType.CAREER)) {
      expBar.draw(batch);

      expLabel.draw(batch, 1);
    }
    if(isKilled && isShowRevive) {
      reviveButton.draw(batch);
    }

  }

  /**
   * The constructor leaves this false, while setSoldier turns it on for a dead soldier, so on a
   * fresh card revive stays hidden and untouchable until this is called.
   */
  public void setIsShowRevive(boolean isShowRevive) {
    this.isShowRevive = isShowRevive;
  }

  /**
   * Lays the card out from top to bottom: nickname centred under the top edge, face below it, the
   * kills row, the shots row, the health bar, then the experience bar. Counts and the HP/EXP texts
   * are right-aligned by taking their measured width away from the right padding edge.
   */
  public void setPosition(Vector2 position) {
    Gdx.app.log("ArmyItem","--------------------> armyItem: setPosition() = " + position);

    // The vector is stored without a copy, so if the caller changes it later, the plate moves but
    // the labels keep their old positions until setPosition runs again.
    leftBottomPos = position;

    nicknamePos = new Vector2(leftBottomPos.x + width * 0.5f - GfxUtils.getTextFontWidth(font, soldier.getName()) * 0.5f,
            leftBottomPos.y + height - font.getLineHeight() - 10 * GameConstants.RATIO_1920);
    soldierSpritePos = new Vector2(leftBottomPos.x + width * 0.5f - soldierSize.x * 0.5f, nicknamePos.y - soldierSize.y - nicknamePadding);


    nicknameLabel.setPosition(nicknamePos.x, nicknamePos.y);

    killsLabel.setPosition(leftBottomPos.x + paddingLeft,  soldierSpritePos.y - font.getLineHeight() - 25 * GameConstants.RATIO_1920);
    shootsLabel.setPosition(leftBottomPos.x + paddingLeft,  killsLabel.getY() - font.getLineHeight() - 10 * GameConstants.RATIO_1920);

    killsLabelNum.setPosition(leftBottomPos.x + width - paddingLeft - GfxUtils.getTextFontWidth(font, killsLabelNum.getText().toString()), killsLabel.getY());
    shootsLabelNum.setPosition(leftBottomPos.x + width - paddingLeft - GfxUtils.getTextFontWidth(font, shootsLabelNum.getText().toString()), shootsLabel.getY());

    healthBar.setPosition(leftBottomPos.x + paddingLeft, shootsLabel.getY() - healthBar.getHeight() - 25 * GameConstants.RATIO_1920);
    expBar.setPosition(leftBottomPos.x + paddingLeft, healthBar.getPosY() - expBar.getHeight() - healthPadding);

    // These texts sit under their bar. Their widths are measured with font2 because they are drawn
    // in that font.
    hpLabel.setPosition(leftBottomPos.x + width - paddingLeft - GfxUtils.getTextFontWidth(font2, hpLabel.getText().toString()), healthBar.getPosY() - font2.getCapHeight() - 5 * GameConstants.RATIO_1920);
    expLabel.setPosition(leftBottomPos.x + width - paddingLeft - GfxUtils.getTextFontWidth(font2, expLabel.getText().toString()), expBar.getPosY() - font2.getCapHeight() - 5 * GameConstants.RATIO_1920);

    // Only a dead soldier has a reviveButton; for a living one this field may be null.
    if(isKilled) {
      reviveButton.setPosition(leftBottomPos.x, expLabel.getY() - reviveButton.getHeight() - 5 * GameConstants.RATIO_1920);
    }
  }

  /**
   * Swaps the card to another soldier and redoes every text, sprite and bar value. A living
   * soldier always gets the plain face for its team here, whatever its specialty. This method
   * needs setPosition to have run once, because it lays the card out again at leftBottomPos so
   * that right-aligned counts fit their new widths.
   */
  public void setSoldier(Soldier soldier){
    this.soldier = soldier;
    nicknameLabel.setText(soldier.getName());

    if (soldier.getHealth() <= 0) {

      isKilled = true;
      isShowRevive = true;
      plashkaSprite = GameAssetManager.getGuiPixSprite("rect_red");
      soldierSprite = GameAssetManager.getGuiPixSprite("wounded");

      // A new button is made for each dead soldier, so any pressed state of the old button is
      // dropped.
      reviveButton = new Button("revive_active", "revive_noactive", "revive_noactive", true);

    } else {

      isKilled = false;
      plashkaSprite = GameAssetManager.getGuiPixSprite("rect_green");

      if (soldier.getSoldierTeam().equals(SoldierTeam.AI)) {
        soldierSprite = GameAssetManager.getGuiPixSprite("face_1-3_blue");
      } else {
        soldierSprite = GameAssetManager.getGuiPixSprite("face_1-3_green");
      }
    }

    killsLabelNum.setText(String.valueOf(this.soldier.getKills()));
    shootsLabelNum.setText(String.valueOf(this.soldier.getShoots()));

    hpLabel.setText(this.soldier.getLostHealth() > 0 ? "- " + String.valueOf(soldier.getLostHealth()) + " HP" : "");
    expLabel.setText(this.soldier.getGainedExpirience() > 0 ? "+ " + String.valueOf(soldier.getGainedExpirience()) + " EXP" : "");

    healthBar.setCurrentValue(soldier.getHealth());
    healthBar.setMaxValue(soldier.getMaxHealth());
    expBar.setCurrentValue(soldier.getExperience());
    expBar.setMaxValue(soldier.getMaxExperience());
    expBar.setCurrentLevel(soldier.getGameLevel());

    setPosition(leftBottomPos);

  }

  public int getSoldierId() {
    return soldier.getId();
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  public Vector2 getPosition() {
    return leftBottomPos;
  }

  /**
   * Returns the stored flag, and it is updated only when revive is both available and shown.
   * Otherwise the last value is returned unchanged.
   */
  public boolean checkTouch(Vector2 tPos) {

    if(isKilled && isShowRevive) reviveTouched = reviveButton.checkTouch(tPos);
    return reviveTouched;

  }

  /**
   * Runs on release. It acts only when the press started on the revive button, resetting the
   * button and the flag before moving to another screen. The return value tells the caller whether
   * the touch was used.
   */
  public boolean endTouch() {

    if(reviveTouched) {
      reviveButton.endTouch();
      reviveTouched = false;

      // Revive needs an internet connection: with one, the advert loading screen opens with this
      // soldier's id; without one, a toast message appears instead. The touch counts as used in
      // both cases.
      if(MainGameActivity.checkInternetConnection())
      {
        ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_ADVERT_SCREEN, soldier.getId());
      } else {
        MainGameActivity.sendToastMessage("Missing internet connection");
      }

      return true;
    }

    return false;
  }

}
