/*
 * Renders a horizontal value bar of type "health", "steps" or "exp". A dark repeating texture
 * spans the full width, and a bright one covers the fraction currentValue / maxValue. Optional
 * extras are a value text, a title, a left-side icon with glow and level number, and a "heal" cost
 * strip at the right end. updateVal is where the fill width and value text are recomputed, and the
 * max, current, integer and limit setters all pass through it. setPosX and setPosY lay out every
 * sub-element from the slot position. Icon options change paddings and width without moving the
 * bar, so a later positioning call applies them. setRepeatedImage must run before draw, because it
 * builds the shared textures and picks this bar's pair.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.GlowActor;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class StatsBar extends Actor {
	String type;
	
	Vector2 barPosition;
	
	float maxValue;
	float currentValue;
	String currentValueText = "";
	
	boolean isShowInteger = false;
	boolean isShowLimit = false;
	boolean isShowTitle = false;
	
	Label.LabelStyle labelStyle;
	Label.LabelStyle labelStyleLevel;
	
	/**
	 * Offsets scaled by RATIO_1920 are given in units of a 1920-wide layout and converted to the
	 * current screen.
	 */
	float titlePaddingLeft = GameConstants.RATIO_1920 * 10.0f;
	float valPaddingLeft = 0.0f;
	
	/**
	 * These stay zero until an icon option sets them, so at construction the bar starts exactly at
	 * the slot position.
	 */
	float iconWidth = 0.0f;
	float iconPadding = 0.0f;
	float iconPaddingLeft = 0.0f;
	float iconPaddingTop = 0.0f;
	
	boolean isShowIcon = false;
	MySprite statsIcon;
	Vector2 statsIconPos;
	Vector2 statsIconSize = new Vector2();
	Label levelLabel;
	int currentLevel;
	GlowActor statsIconGlow;
	
	boolean isShowValue = true;
	
	boolean isShowHeal = false;
	Label healLabel;
	Label cashLabel;
	MySprite cashSprite;
	Vector2 cashSpritePos;
	Vector2 cashSpriteSize;
	float healTextWidth = 0.0f;
	float cashTextWidth = 0.0f;
	
	Vector2 position; // left low position
	float slotX; // x given to the last setPosX, before iconPaddingLeft
	int width;
	int height;
	
	int current_val_width_px; // current value in px for draw
	
	/**
	 * These static textures are shared by every bar and created once by the first setRepeatedImage
	 * call. rectTexRed being null marks them as not yet created.
	 */
	static Texture rectTexRed;
	static Texture rectTexRedDark;
	
	static Texture rectTexGreen;
	static Texture rectTexGreenDark;
	
	static Texture rectTexYellow;
	static Texture rectTexYellowDark;
	
	Texture rectTex;
	Texture rectTexDark;
	
	Stage stage;
	
	BitmapFont font;
	BitmapFont font2;
	Vector2 titlePos;
	Label titleLabel;
	String title;
	
	Label valLabel; 
	Vector2 textPos;
	
	/**
	 * Width and height are truncated to int, and every later pixel calculation uses these
	 * truncated values.
	 */
	public StatsBar(Vector2 posLeftBottom, float bar_width, float bar_height, String typeOfBar, float max_value, float initialVal) {
		position = posLeftBottom;
		width = (int)bar_width;
		height = (int)bar_height;
		maxValue = max_value;
		currentValue = initialVal;
		
		type = typeOfBar;
		stage = MainGameActivity.getStage();
		
		barPosition = new Vector2(position.x + iconWidth + iconPadding, position.y);
		
		// The fonts are shared asset instances, so the RATIO_1920 scale and the linear filter set
		// here affect every other user of them.
		font = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class); // inside value
		font.setUseIntegerPositions(false);
		font.getData().setScale(GameConstants.RATIO_1920);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		font2 = GameAssetManager.getInstance().get("fonts/Poplar_30.fnt", BitmapFont.class);
		font2.setUseIntegerPositions(false);
		font2.getData().setScale(GameConstants.RATIO_1920);
		font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		labelStyle = new Label.LabelStyle(font, null);
		labelStyleLevel = new Label.LabelStyle(font2, null);
		valLabel = new Label(String.valueOf(currentValue), labelStyle);
		valLabel.setColor(Color.BLACK);
		valLabel.setAlignment(Align.center);
		
		levelLabel = new Label("", labelStyleLevel);
		levelLabel.setColor(Color.RED);
		
		// Only the text and the fill width are computed here, and neither depends on position, so
		// this can run before the position vectors exist.
		updateVal(currentValue);
		
		titlePos = new Vector2();
		textPos = new Vector2();
		statsIconPos = new Vector2();
		
		titleLabel = new Label(title, labelStyle);
		
		// The layout calls need titlePos, textPos and statsIconPos, which are allocated just
		// above, so this order must be kept.
		setPosX(posLeftBottom.x);
		setPosY(posLeftBottom.y);
	}
	
	/**
	 * Only rectTexRed is reset to null. setRepeatedImage tests just that field, so after this it
	 * rebuilds all six textures.
	 */
	public static void dispose () {
		if (rectTexRed == null) return;
		rectTexRed.dispose();
		rectTexRedDark.dispose();
		rectTexGreen.dispose();
		rectTexGreenDark.dispose();
		rectTexYellow.dispose();
		rectTexYellowDark.dispose();
		rectTexRed = null;
	}
	
    public void setRepeatedImage () {
    	// The pixmaps are copied into standalone textures so that Repeat wrap can take effect.
    	// Repeat wrap is what lets draw tile a texture across the bar.
    	if (rectTexRed == null) {
            rectTexRed = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("health_rect").getTexture()));
            rectTexRedDark = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("health_rect_dark").getTexture()));
            
            rectTexGreen = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("steps_rect").getTexture()));
            rectTexGreenDark = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("steps_rect_dark").getTexture()));
            
            rectTexYellow = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("exp_rect").getTexture()));
            rectTexYellowDark = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("exp_rect_dark").getTexture()));
            
            rectTexRed.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            rectTexRedDark.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            
            rectTexGreen.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            rectTexGreenDark.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            
            rectTexYellow.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            rectTexYellowDark.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    	}
    	
    	// A type other than these three leaves rectTex and rectTexDark as they were.
    	if (type.equals("health")) {
    		rectTex = rectTexRed;
    		rectTexDark = rectTexRedDark;
    		
    		titleLabel.setColor(Color.valueOf("#3e0000"));
    	} else if (type.equals("steps")) {
    		rectTex = rectTexGreen;
    		rectTexDark = rectTexGreenDark;
    		
    		titleLabel.setColor(Color.valueOf("#004403"));
    	} else if (type.equals("exp")) {
    		rectTex = rectTexYellow;
    		rectTexDark = rectTexYellowDark;
    		
    		titleLabel.setColor(Color.valueOf("#464700"));
    	}
    }
    
	public void draw(Batch sb) {
		// The source width equals the destination width, so the texture tiles horizontally, while
		// the full texture height is stretched to the bar height. The bright layer uses
		// current_val_width_px for both widths, so its pattern is cropped rather than squeezed.
		sb.draw(rectTexDark, barPosition.x, barPosition.y, 0, 0, width, height, 1, 1, 0, 0, 0, width, rectTex.getHeight(), false, false);
		sb.draw(rectTex, barPosition.x, barPosition.y, 0, 0, current_val_width_px, height, 1, 1, 0, 0, 0, current_val_width_px, rectTex.getHeight(), false, false);
		
		if (isShowIcon) {
			sb.draw(statsIcon.getTexture(), statsIconPos.x, statsIconPos.y, statsIconSize.x, statsIconSize.y);
			levelLabel.draw(sb, 1.0f);
		}
		
		valLabel.draw(sb, 1.0f);
		
		if (isShowTitle) {
			titleLabel.draw(sb, 1.0f);
		}
		
		if (isShowHeal) {
			sb.draw(cashSprite.getTexture(), cashSpritePos.x, cashSpritePos.y, cashSpriteSize.x, cashSpriteSize.y);
			cashLabel.draw(sb, 1.0f);
			healLabel.draw(sb, 1.0f);
		}
	}
    
    /**
     * For example, width 300, current 45 and max 150 give (int)(300 * 0.3) = 90 px. With the limit
     * shown, the text reads "45 / 150". Nothing clamps the result, and a maxValue of 0 makes the
     * ratio infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    public void updateVal (float cur_val) {
    	currentValue = cur_val;
    	
    	if (isShowInteger) {
    		currentValueText = String.valueOf((int)cur_val);
    	} else {
    		currentValueText = String.valueOf(cur_val);
    	}
    	
    	Gdx.app.log("StatsBar", "-----------> updateVal() value = " + cur_val + " | currentValueText = " + currentValue + " | isShowInteger = " + isShowInteger);
    	
    	if (isShowLimit) {
    		currentValueText = currentValueText + " / " + String.valueOf((int)maxValue);
    	}
    	
    	current_val_width_px = (int)((float)width * (currentValue / maxValue)); // relatively max value
    	
    	// The text is recomputed even while hidden, so setIsShowValue(true) can restore the
    	// current text at once.
    	if (isShowValue) valLabel.setText(currentValueText);
    }
    
    public void setMaxValue (float max_v) {
    	maxValue = max_v;
    	updateVal(currentValue);
    }
    
    public void setCurrentValue (float current_v) {
    	currentValue = current_v;
    	updateVal(currentValue);
    }
	
	@Override
	public void setPosition (float x, float y) {
		setPosX(x);
		setPosY(y);
	}
	
	/**
	 * slotX is kept so that setValAlignLeft can rerun this layout. The icon is shifted by
	 * iconPaddingLeft to centre it in its slot, but the bar is measured from the raw x. For
	 * example, at ratio 1 with a 40 px icon in a 50 px slot and a 12 px gap, x = 100 puts the icon
	 * at 105 and the bar at 162.
	 */
	public void setPosX (float x_pos) {
		slotX = x_pos;
		position.x = iconPaddingLeft + x_pos;
		statsIconPos.x = iconPaddingLeft + x_pos;
		if (statsIconGlow != null) {
			statsIconGlow.setPosition(statsIconPos.x + statsIconSize.x * 0.5f, statsIconPos.y + statsIconSize.y * 0.5f);
		}
		
		barPosition.x = x_pos + iconWidth + iconPadding;
		
		textPos.x = position.x + (width - GfxUtils.getTextFontWidth(font, currentValueText)) / 2.0f;
		titlePos.x = position.x + titlePaddingLeft;
		
		titleLabel.setPosition(titlePos.x, titlePos.y);
		// The value label spans the whole bar, so its alignment, centred by default, is applied
		// over the full bar area.
		valLabel.setBounds(barPosition.x + valPaddingLeft, position.y, width, height);
		
		if (isShowIcon) {
			levelLabel.setBounds(statsIconPos.x, statsIconPos.y - GameConstants.RATIO_1920 * 1.0f, statsIconSize.x, statsIconSize.y);
		}
		// The heal strip is right-aligned: the coin sits 10 units in from the bar's right end, the
		// cash text 10 units left of the coin, and the heal text 10 units left of the cash text.
		if (isShowHeal) {
			cashSpritePos = new Vector2(barPosition.x + width - cashSpriteSize.x - GameConstants.RATIO_1920 * 10.0f, position.y + GameConstants.RATIO_1920 * 5.0f);
			cashLabel.setBounds(cashSpritePos.x - cashTextWidth - GameConstants.RATIO_1920 * 10.0f, position.y, cashTextWidth, height);
			healLabel.setBounds(cashLabel.getX() - healTextWidth - GameConstants.RATIO_1920 * 10.0f, position.y, healTextWidth, height);
		}
	}
	
	/**
	 * The icon's y is recomputed from iconPaddingTop, so an icon option's vertical centring is
	 * kept each time the bar moves. The glow is anchored at the icon's centre.
	 */
	public void setPosY (float y_pos) {
		position.y = y_pos;
		statsIconPos.y = iconPaddingTop + y_pos;
		if (statsIconGlow != null) {
			statsIconGlow.setPosition(statsIconPos.x + statsIconSize.x * 0.5f, statsIconPos.y + statsIconSize.y * 0.5f);
		}
		
		barPosition.y = y_pos;
		// Both offsets use the font cap height, which centres a line of capitals in the bar's
		// height.
		textPos.y = position.y - GameConstants.RATIO_1920 * 6.0f + (height - font.getCapHeight()) / 2.0f;
		titlePos.y = position.y + font.getCapHeight() * 0.5f + (height - font.getCapHeight()) / 2.0f;
		
		titleLabel.setPosition(titlePos.x, titlePos.y);
		valLabel.setBounds(barPosition.x + valPaddingLeft, position.y, width, height);
		
		if (isShowIcon) {
			levelLabel.setBounds(statsIconPos.x, statsIconPos.y - GameConstants.RATIO_1920 * 1.0f, statsIconSize.x, statsIconSize.y);
		}
		if (isShowHeal) {
			cashSpritePos = new Vector2(barPosition.x + width - cashSpriteSize.x - GameConstants.RATIO_1920 * 10.0f, position.y + GameConstants.RATIO_1920 * 5.0f);
			cashLabel.setBounds(cashSpritePos.x - cashTextWidth - GameConstants.RATIO_1920 * 10.0f, position.y, cashTextWidth, height);
			healLabel.setBounds(cashLabel.getX() - healTextWidth - GameConstants.RATIO_1920 * 10.0f, position.y, healTextWidth, height);
		}
	}
	
	public void setTitle (String titleText) {
		title = titleText;
		titleLabel.setText(titleText);
	}
	
	public void setIsShowTitle (boolean is_show_title) {
		isShowTitle = is_show_title;
	}
	
	public void setIsShowInteger (boolean is_show_int) {
		isShowInteger = is_show_int;
		updateVal(currentValue);
	}
	
	public void setIsShowLimit (boolean is_show_limit) {
		isShowLimit = is_show_limit;
		updateVal(currentValue);
	}
	
	public void setValColor (Color val_color) {
		valLabel.setColor(val_color);
	}
	
	/**
	 * Rerunning setPosX with the stored slot x rebuilds the value label bounds with the new
	 * padding.
	 */
	public void setValAlignLeft () {
		valPaddingLeft = GameConstants.RATIO_1920 * 10.0f;
		valLabel.setAlignment(Align.left);
		setPosX(slotX); // update
	}
	
	/**
	 * Only a true argument does anything. An icon taller than the bar is scaled down to the bar
	 * height, keeping its aspect ratio, and the glow is shrunk by the same factor. For example, a
	 * 60 px icon in a 40 px bar gives a factor of 0.667. The bar width is reduced by the icon slot
	 * plus the gap, and each call with true subtracts this again. The glow is added to the stage
	 * fully transparent until makeGlowIcon.
	 */
	public void setIconAvailable (boolean is_available) {
		isShowIcon = is_available;
		if (isShowIcon) {
			if (type.equals("health")) {
				statsIcon = GameAssetManager.getGuiPixSprite("health_icon");
				statsIconGlow = new GlowActor("health_icon_glow");
			} else if (type.equals("steps")) {
				statsIcon = GameAssetManager.getGuiPixSprite("steps_icon");
				statsIconGlow = new GlowActor("steps_icon_glow");
			} else if (type.equals("exp")) {
				statsIcon = GameAssetManager.getGuiPixSprite("GI_star");
				statsIconGlow = new GlowActor("GI_star_glow");
			}
			
			iconWidth = GameConstants.RATIO_1920 * 50.0f;
			iconPadding = GameConstants.RATIO_1920 * 12.0f; // distance between icon and bar values
			
			statsIconSize = new Vector2(statsIcon.getWidth() * GameConstants.RATIO_1920, statsIcon.getHeight() * GameConstants.RATIO_1920);
			if (statsIconSize.y > height) { // scaleSize
				float ratioXY = statsIconSize.x / statsIconSize.y;
				float shrink = (float)height / statsIconSize.y;
				statsIconSize.y = (float)height;
				statsIconSize.x = ratioXY * statsIconSize.y;
				
				Vector2 newGlowSize = statsIconGlow.getTextureSize();
				newGlowSize.x *= shrink;
				newGlowSize.y *= shrink;
				statsIconGlow.setTextureSize(newGlowSize);
			}
			if (statsIconSize.x < iconWidth) iconPaddingLeft = (iconWidth - statsIconSize.x) * 0.5f;
			else iconPaddingLeft = 0.0f;
			
			width -= (iconWidth + iconPadding);
			
			updateVal(currentValue);
			stage.addActor(statsIconGlow);
			statsIconGlow.addAction(Actions.alpha(0.0f));
		}
	}
	
	/**
	 * The cash amount shown is always "70". The strip is placed from the current bar position and
	 * width, and setPosX and setPosY re-place it afterwards. isShowHeal is set last; it turns on
	 * both drawing the strip and checkTouch.
	 */
	public void setHealAvailable () {
		// Config of Heal Label
		healLabel = new Label(MainGameActivity.getString("toHeal") + ": ", labelStyle);
		healLabel.setColor(Color.WHITE);
		
		cashLabel = new Label("70", labelStyle);
		cashLabel.setColor(Color.valueOf("#fed849")); // yellow
		
		cashSprite = GameAssetManager.getGuiPixSprite("GI_coins_gold");
		cashSpriteSize = new Vector2(cashSprite.getWidth() * GameConstants.RATIO_1920, cashSprite.getHeight() * GameConstants.RATIO_1920);
		// Unlike the icon, an oversized coin is scaled to the bar height minus 10 units, which
		// leaves a margin.
		if (cashSpriteSize.y > height) { // scaleSize
			float ratioXY = cashSpriteSize.x / cashSpriteSize.y;
			cashSpriteSize.y = height - GameConstants.RATIO_1920 * 10.0f;
			cashSpriteSize.x = ratioXY * cashSpriteSize.y;
		}
		
		healTextWidth = GfxUtils.getTextFontWidth(font, healLabel.getText().toString());
		cashTextWidth = GfxUtils.getTextFontWidth(font, cashLabel.getText().toString());
		
		cashSpritePos = new Vector2(barPosition.x + width - cashSpriteSize.x - GameConstants.RATIO_1920 * 10.0f, position.y + GameConstants.RATIO_1920 * 5.0f);
		
		cashLabel.setBounds(cashSpritePos.x - cashTextWidth - GameConstants.RATIO_1920 * 10.0f, position.y, cashTextWidth, height);
		healLabel.setBounds(cashLabel.getX() - healTextWidth - GameConstants.RATIO_1920 * 10.0f, position.y, healTextWidth, height);
		
		isShowHeal = true;
	}
	
	/**
	 * Has an effect only for "exp" bars. Without a level, the slot is the sprite's own width. With
	 * a level, the icon is fixed at 45 units high inside a 50-unit slot and gets a new level label
	 * built from currentLevel. No glow is created here, so makeGlowIcon depends on
	 * setIconAvailable(true) having been called.
	 */
	public void setIconWithLevel (boolean with_level) {
		if (type.equals("exp")) {
			isShowIcon = true;
			iconPadding = GameConstants.RATIO_1920 * 12.0f; // distance between icon and bar values
			statsIcon = GameAssetManager.getGuiPixSprite("GI_HUD_starontheleftmenu");
			statsIconSize = new Vector2(statsIcon.getWidth() * GameConstants.RATIO_1920, statsIcon.getHeight() * GameConstants.RATIO_1920);
			iconWidth = statsIconSize.x;
			
			if (with_level) {
				iconWidth = GameConstants.RATIO_1920 * 50.0f;
				float ratioXY = statsIconSize.x / statsIconSize.y;
				statsIconSize.y = GameConstants.RATIO_1920 * 45.0f;
				
				statsIconSize.x = ratioXY * statsIconSize.y;
				
				if (statsIconSize.x < iconWidth) iconPaddingLeft = (iconWidth - statsIconSize.x) * 0.5f;
				else iconPaddingLeft = 0.0f;
				
				// Config of Level Label
				font2 = GameAssetManager.getInstance().get("fonts/Poplar_25.fnt", BitmapFont.class);
				font2.setUseIntegerPositions(false);
				font2.getData().setScale(GameConstants.RATIO_1920);
				font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				labelStyleLevel = new Label.LabelStyle(font2, null);
				
				levelLabel = new Label(String.valueOf(currentLevel), labelStyleLevel);
				levelLabel.setColor(Color.RED);
			}
			
			// iconPaddingTop centres the icon vertically, and setPosY reuses it. The direct
			// adjustment below is relative, so it is only correct until the next setPosY resets
			// the value.
			iconPaddingTop = (height - statsIconSize.y) * 0.5f;
			
			statsIconPos.y += (height - statsIconSize.y) * 0.5f;
			if (statsIconGlow != null) {
				statsIconGlow.setPosition(statsIconPos.x + statsIconSize.x * 0.5f, statsIconPos.y + statsIconSize.y * 0.5f);
			}
			
			levelLabel.setBounds(statsIconPos.x, statsIconPos.y, statsIconSize.x, statsIconSize.y);
			levelLabel.setAlignment(Align.center);
			width -= (iconWidth + iconPadding);
			updateVal(currentValue);
		}
	}
	
	/**
	 * levelLabel already exists from the constructor, so this works before setIconWithLevel.
	 * However, setIconWithLevel(true) replaces that label with one built from currentLevel.
	 */
	public void setCurrentLevel (int level) {
		currentLevel = level;
		levelLabel.setText(String.valueOf(currentLevel));
	}
	
	public void setIsShowValue (boolean is_show_value) {
		isShowValue = is_show_value;
		if (isShowValue) {
			valLabel.setText(currentValueText);
		} else {
			valLabel.setText("");
		}
	}
	
	/**
	 * Two fade-in and fade-out cycles of 0.25 s each make the glow blink twice over one second and
	 * end transparent. statsIconGlow must already exist.
	 */
	public void makeGlowIcon () {
		SequenceAction sA = new SequenceAction();
		sA.addAction(Actions.fadeIn(0.25f));
		sA.addAction(Actions.fadeOut(0.25f));
		sA.addAction(Actions.fadeIn(0.25f));
		sA.addAction(Actions.fadeOut(0.25f));
		statsIconGlow.addAction(sA);
	}
	
	/**
	 * This is the bar width after any icon slot and gap have been deducted, so it excludes the
	 * icon.
	 */
	@Override
	public float getWidth() {
		return width;
	}
    
	@Override
	public float getHeight() {
		return height;
	}
    
	public float getPosX() {
		return position.x;
	}
	
	public float getPosY() {
		return position.y;
	}
	
	/**
	 * Returns the drawn icon width, which can be smaller than the iconWidth slot it is centred in.
	 */
	public float getIconWidth() {
		return statsIconSize.x;
	}
	
	/**
	 * Hits are reported only while the heal strip is shown. The test uses the bar rectangle with
	 * inclusive edges, in the same coordinates as barPosition.
	 */
	public boolean checkTouch(Vector2 cc) {
		boolean result = false;
		if (isShowHeal) {
	        if (cc.x >= barPosition.x && cc.x <= barPosition.x + width && cc.y >= barPosition.y && cc.y <= barPosition.y + height) {
	            result = true;
	        }
		}
        return result;
	}
}
