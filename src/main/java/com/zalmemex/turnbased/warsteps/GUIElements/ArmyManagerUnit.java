/*
 * Builds one row of the left-side army list for a single soldier: a background plate, a round
 * avatar, a level star with its number, a name label and two small bars for health and steps. The
 * constructor reads the soldier, sets up the fonts and copies atlas sprites into textures of its
 * own. setRepeatedImage must run next, before draw, because it picks the current textures and
 * computes every size and position that draw uses. Selection swaps the background and avatar
 * between an idle and a selected texture, and the update methods push new soldier values into the
 * level label and the bars.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

public class ArmyManagerUnit {
    private static final String TAG = ArmyManagerUnit.class.toString();
    private int soldierId;
    String name;
    int soldier_level;
    String playerTeam;
    Vector2 avatarPos;
    Vector2 levelSpritePos;
    Vector2 levelSpriteSize;
    Vector2 soldierSpriteSize;

    /**
     * Row size in pixels, scaled from a 1920-wide layout by RATIO_1920; ArmySelectMenu also uses
     * this width as the width of the whole panel.
     */
    int width = (int) (205 * RATIO_1920),
            height = (int) (215 * RATIO_1920),
            padding_inside = (int) (10 * RATIO_1920);
    /**
     * Rows are stacked downward from initialPosY, which sits paddingTop below the top of the
     * screen and leaves room for a top bar.
     */
    float health_width = 50 * RATIO_1920,
            health_height = 10 * RATIO_1920,
            barPaddingInside = 3 * RATIO_1920,
            barPaddingRight = 7 * RATIO_1920,
            paddingTop = 80 * RATIO_1920,
            health_posY,
            paddingInside = 8 * RATIO_1920,
            initialPosY = SCREEN_HEIGHT_PX - paddingTop,
            namePaddingLeft = 10 * RATIO_1920;
    boolean isSelected = false;

    int index;
    float pos_y;
    Label labelName;
    Label labelLevel;
    float health;
    float stepsLeft;
    StatsBar healthBar;
    StatsBar stepsBar;
    private Texture noactiveBackgroundTexture;
    private Texture activeBackgroundTexture;
    Texture currentBackgroundTexture;
    Texture soldierSprite;
    Texture soldierSelectedSprite;
    Texture currentSoldierSprite;
    Texture levelSprite;

    public ArmyManagerUnit(Soldier soldier, int index, String team) {
        this.soldierId = soldier.getId();
        name = soldier.getName();
        soldier_level = soldier.getGameLevel();
        playerTeam = team;
        this.index = index;
        // pos_y is the bottom edge of this row, moved down one row height plus paddingInside per
        // index step. For example, with RATIO_1920 = 1 and index 1, pos_y = SCREEN_HEIGHT_PX - 80
        // - 215 - 8. Since the menu numbers rows from 1, even the first row sits one step below
        // initialPosY.
        pos_y = initialPosY - height * index - (paddingInside * index);

        // Scale, integer positioning and the linear filter are set on the font object the asset
        // manager returns, not on a copy made here.
        BitmapFont nameFont = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        nameFont.setUseIntegerPositions(false);
        nameFont.getData().setScale(RATIO_1920);
        nameFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        BitmapFont levelFont = GameAssetManager.getInstance().get("fonts/Poplar_30.fnt", BitmapFont.class);
        levelFont.setUseIntegerPositions(false);
        levelFont.getData().setScale(RATIO_1920);
        levelFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(nameFont, null);
        labelName = new Label(soldier.getName(), labelStyle);
        labelName.setColor(Color.YELLOW);
        labelStyle = new Label.LabelStyle(levelFont, null);
        labelLevel = new Label(String.valueOf(soldier_level), labelStyle);
        labelLevel.setColor(Color.RED);
        labelLevel.setAlignment(Align.center);
        nameFont.getCapHeight();

        health = soldier.getHealth();
        stepsLeft = soldier.getStepsLeft();
        // The health bar's maximum is fixed at 100, while the steps bar uses the soldier's own
        // maximum steps.
        healthBar = new StatsBar(new Vector2(), health_width, health_height, "health", 100, health);
        stepsBar = new StatsBar(new Vector2(), health_width, health_height, "steps", soldier.getMaxSteps(), stepsLeft);

        // Each atlas sprite is copied to a Pixmap and then into a separate Texture, so the wrap
        // and filter settings applied later affect only that texture. The pixmaps are disposed
        // once the textures are created from them.
        Pixmap setPixmap = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("GI_HUD_left_plashka").getTexture());
        Pixmap act_setPixmap = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("GI_HUD_left_plashka_selected").getTexture());
        noactiveBackgroundTexture = new Texture(setPixmap);
        activeBackgroundTexture = new Texture(act_setPixmap);
        setPixmap.dispose();
        act_setPixmap.dispose();
        // In career mode the icons always use the player's team; the stored team stays unchanged
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            team = GameConstants.PLAYER_TEAM;
        }
        Gdx.app.log(TAG, "------------> soldier.name = " + soldier.getName() + " | soldier.getSpecialtyModel() = " + soldier.getSpecialtyModel().getType() +" | playerTeam = "+team);
        // Icon names depend on the soldier's specialty and on the local team, which may have been
        // replaced by the player's team above.
        String soldierSpriteName = GameConstants.getSoldierRoundIconName(soldier.getSpecialtyModel(), team);
        Gdx.app.log(TAG, "------------> soldierSpriteName (unit) = " + soldierSpriteName);
        String soldierSpriteNameSelected = GameConstants.getSoldierRoundIconSelected(soldier.getSpecialtyModel(), team);
        Gdx.app.log(TAG, "------------> soldierSpriteNameSelected (unit) = " + soldierSpriteNameSelected);
        setPixmap = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite(soldierSpriteName).getTexture());
        act_setPixmap = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite(soldierSpriteNameSelected).getTexture());
        soldierSprite = new Texture(setPixmap);
        soldierSelectedSprite = new Texture(act_setPixmap);
        setPixmap.dispose();
        act_setPixmap.dispose();
        setPixmap = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("GI_HUD_starontheleftmenu").getTexture());
        levelSprite = new Texture(setPixmap);
        setPixmap.dispose();
    }

    /**
     * Must be called after construction and before draw or checkTouch-driven selection. Sprite
     * sizes are the texture pixel sizes times RATIO_1920, and every position below is derived from
     * pos_y, width and height.
     */
    public void setRepeatedImage() {
        healthBar.setRepeatedImage();
        stepsBar.setRepeatedImage();
        noactiveBackgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        activeBackgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        currentBackgroundTexture = noactiveBackgroundTexture;

        soldierSprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        soldierSelectedSprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        levelSprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        currentSoldierSprite = soldierSprite;
        soldierSpriteSize = new Vector2(soldierSprite.getWidth() * RATIO_1920, soldierSprite.getHeight() * RATIO_1920);
        levelSpriteSize = new Vector2(levelSprite.getWidth() * RATIO_1920, levelSprite.getHeight() * RATIO_1920);

        // Centres the avatar in the row. For example, with width 205 and a scaled sprite width of
        // 100, x = (205 - 100) / 2 = 52.5.
        avatarPos = new Vector2((width - soldierSpriteSize.x) * 0.5f, pos_y + (height - soldierSpriteSize.y) * 0.5f);
        labelName.setPosition(namePaddingLeft, pos_y);
        // Puts the star in the row's bottom-right corner, 1 px in from the edges. The level label
        // gets the star's exact bounds, so its centred text lands on the star.
        levelSpritePos = new Vector2(width - levelSpriteSize.x - 1, pos_y + 1);
        labelLevel.setBounds(levelSpritePos.x, levelSpritePos.y, levelSpriteSize.x, levelSpriteSize.y);
        // The health bar's bottom is at pos_y + height - 2 * health_height, which leaves one bar
        // height above it. The steps bar sits directly below it, separated by barPaddingInside.
        healthBar.setPosition(width - health_width - barPaddingRight, pos_y + height - health_height * 2);
        stepsBar.setPosition(healthBar.getPosX(), healthBar.getPosY() - barPaddingInside - health_height);
        healthBar.setIsShowValue(false);
        stepsBar.setIsShowValue(false);
    }

    public void draw(Batch batch) {
        // The source region is width pixels wide and the full texture height. With Repeat wrap, a
        // narrower texture tiles across the row, while its height is stretched to the row height.
        batch.draw(currentBackgroundTexture, 0, pos_y, 0, 0, width, height, 1, 1, 0f, 0, 0, width, currentBackgroundTexture.getHeight(), false, false);
        batch.draw(currentSoldierSprite, avatarPos.x, avatarPos.y, soldierSpriteSize.x, soldierSpriteSize.y);
        batch.draw(levelSprite, levelSpritePos.x, levelSpritePos.y, levelSpriteSize.x, levelSpriteSize.y);
        labelName.draw(batch, 1);
        labelLevel.draw(batch, 1);
        healthBar.draw(batch);
        stepsBar.draw(batch);
    }

    /**
     * Only the y range is tested, with strict bounds. The menu checks x beforehand against the
     * panel width. A hit selects the row at once and plays the click sound.
     */
    public boolean checkTouch(Vector2 touchPoint) {

        if (touchPoint.y > pos_y && touchPoint.y < pos_y + height ) {
            setSelected();
            SoundHelper.getInstance().playSound("click_out");
            return true;
        }
        return false;
    }

    public void updateHealth(float hp) {
        this.health = hp;
        healthBar.updateVal(hp);
    }

    public void updateSteps(float st) {
        // The stored value passes through GameConstants.getScaleDouble with 1, while the bar
        // receives the raw st.
        stepsLeft = (float) GameConstants.getScaleDouble(st, 1);
        stepsBar.updateVal(st);
    }

    /**
     * Only the label text changes; soldier_level keeps the value it had at construction.
     */
    public void updateLevel(int level) {
        labelLevel.setText(String.valueOf(level));
    }

    public void setSelected() {
        isSelected = true;
        currentSoldierSprite = soldierSelectedSprite;
        currentBackgroundTexture = activeBackgroundTexture;
    }

    public void clearSelection() {
        isSelected = false;
        currentSoldierSprite = soldierSprite;
        currentBackgroundTexture = noactiveBackgroundTexture;
    }

    public static void dispose() {

    }

    /**
     * Frees the five textures this row made for itself.
     */
    public void disposeTex() {
        noactiveBackgroundTexture.dispose();
        activeBackgroundTexture.dispose();
        soldierSprite.dispose();
        soldierSelectedSprite.dispose();
        levelSprite.dispose();
    }

    public int getId() {
        return soldierId;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the row's bottom y, which was fixed in the constructor.
     */
    public float getInitPosY() {
        return pos_y;
    }

}
