/*
 * A libGDX menu button assembled from a left "zebra" end sprite, a horizontally tiled base
 * texture, a centred text label, an optional icon and glow, and a right zebra end. Each
 * constructor picks a font and derives zebraSize, width, baseWidth and height, but no positions.
 * setPosition must run before draw, checkTouch, setIcon or setIsGlow, because those read position
 * and basePos. The zebra sprites and base textures are static and shared by every instance; the
 * first constructor loads them and the static dispose releases them. checkTouch swaps the shared
 * base to the active texture, and endTouch swaps it back.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

public class MenuButton {
	/**
	 * Shared by all buttons. The first constructor builds these from GUI sprites, and only the
	 * static dispose frees them, so disposing them ends their use for every instance.
	 */
	static Texture transparentTexNoactive;
	static Texture transparentTexActive;
	/**
	 * Colour variants of the end piece. Constructors load only the green one; setRed and setGray
	 * load theirs on first use.
	 */
	static MySprite buttonZebraTex;
	static MySprite buttonZebraGrayTex;
	static MySprite buttonZebraRedTex;

	String name;
	String buttonText = "";
	Vector2 fontPos = new Vector2();
	int insidePadding = (int) (20 * GameConstants.RATIO_1920);
	/**
	 * Gap between the icon's right edge and the end of the base, applied in setPosition and
	 * setIcon.
	 */
	int iconPadding = (int) (40 * GameConstants.RATIO_1920);
	boolean touchable = true;
	/**
	 * When true, only one zebra end is drawn, and isZebraRight picks which side. Full width then
	 * counts one end instead of two.
	 */
	boolean isCropButton = false;
	/**
	 * Small buttons draw their left zebra at leftZebraPos and scale the zebra by RATIO_1920
	 * instead of RATIO_1280.
	 */
	boolean isSmall = false;
	Vector2 leftZebraPos = new Vector2();
	MySprite iconSprite;
	Vector2 iconSpritePos;
	Vector2 iconSpriteSize;
	/**
	 * Stays 0 until setIcon. It is then taken off the label bounds, so the centred text stays
	 * clear of the icon.
	 */
	float iconWidth = 0;
	boolean isVisible = true;
	boolean isTouched = false;
	boolean isGlow = false;
	Vector2 glowSpriteLeftPos;
	Vector2 glowSpriteLeftSize;
	MySprite glowSpriteLeft;
	Vector2 glowSpriteMiddlePos;
	Vector2 glowSpriteMiddleSize;
	/**
	 * Stretched width of the middle glow piece, set by setIsGlow to the full width minus one zebra
	 * end.
	 */
	float glowSpriteMiddleWidth = 0;
	Texture glowTextureMiddle;
	Vector2 glowSpriteRightPos;
	MySprite glowSpriteRight;
	String fontName = "";
	
	/**
	 * The textures that draw actually uses. The colour setters replace the zebra, and the touch
	 * methods switch the base between inactive and active.
	 */
	MySprite currentButtonZebraTex;
	Texture currentBaseTexture;

	BitmapFont font;

	Label.LabelStyle labelStyleTitle;
	Label labelTitle;

	Vector2 position;
	Vector2 basePos;
	Vector2 rightZebraPos;

	Vector2 zebraSize;

	/**
	 * width includes the zebra ends, and baseWidth is what remains for the tiled middle. baseWidth
	 * is an int because draw also uses it as the source region width in texels.
	 */
	float width;
	int baseWidth;
	float height;
	/**
	 * Only the crop constructor assigns this; every other constructor leaves it false.
	 */
	boolean isZebraRight;

	/**
	 * Sizes the button to its text. Example with RATIO_1920 = 1, text width 200 and scaled zebra
	 * width 30: width = 200 + 120 + 60 = 380 and baseWidth = 320.
	 */
	public MenuButton(String buttonText) {
		this.buttonText = buttonText;
		// Lazy shared initialisation: the first instance loads the assets, and later instances
		// reuse them until dispose nulls them.
		if (buttonZebraTex == null)
			buttonZebraTex = GameAssetManager.getGuiPixSprite("button_zebra");
		if (transparentTexNoactive == null) {
			// Builds a separate Texture from the sprite's pixels, giving the base its own texture
			// object, so its wrap mode can be changed and the texture disposed here.
			transparentTexNoactive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_noactive").getTexture()));
		}
		if (transparentTexActive == null) {
			transparentTexActive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_active").getTexture()));
		}
		
		currentBaseTexture = transparentTexNoactive;
		currentButtonZebraTex = buttonZebraTex;

		fontName = "fonts/XC0_40_3.fnt";
		font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		// The font object comes from the asset manager, and scale and filter are set on it
		// directly. Every label drawing with that same object therefore sees these settings.
		font.setUseIntegerPositions(false);
		System.out.println("----------> SelectTeamScreen GameConstants.RATIO_1920 = " + GameConstants.RATIO_1920);
		font.getData().setScale(GameConstants.RATIO_1920);
		// Linear filtering keeps the scaled glyphs smooth instead of blocky.
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		labelStyleTitle = new Label.LabelStyle(font, null);
		labelTitle = new Label(this.buttonText, labelStyleTitle);
		labelTitle.setAlignment(Align.center);

		// This variant scales the end piece by RATIO_1280 while the font uses RATIO_1920.
		zebraSize = new Vector2(buttonZebraTex.getWidth() * GameConstants.RATIO_1280, buttonZebraTex.getHeight() * GameConstants.RATIO_1280);

		width = GfxUtils.getTextFontWidth(font, this.buttonText) + 120 * GameConstants.RATIO_1920 + zebraSize.x * 2;
		baseWidth = (int) (width - zebraSize.x * 2);
		height = zebraSize.y;
	}

	/**
	 * Fixed-width variant: buttonWidth is scaled by RATIO_1280, and the base gets whatever is left
	 * after two zebra ends. The text is not measured, so long text may not fit the base.
	 */
	public MenuButton(String buttonText, float buttonWidth) {
		this.buttonText = buttonText;
		width = buttonWidth * GameConstants.RATIO_1280;
		if (buttonZebraTex == null)
			buttonZebraTex = GameAssetManager.getGuiPixSprite("button_zebra");
		if (transparentTexNoactive == null) {
			transparentTexNoactive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_noactive").getTexture()));
		}
		if (transparentTexActive == null) {
			transparentTexActive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_active").getTexture()));
		}
		
		currentBaseTexture = transparentTexNoactive;
		currentButtonZebraTex = buttonZebraTex;

		fontName = "fonts/XC0_40_3.fnt";
		font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		font.setUseIntegerPositions(false);
		System.out.println("----------> SelectTeamScreen GameConstants.RATIO_1920 = " + GameConstants.RATIO_1920);
		font.getData().setScale(GameConstants.RATIO_1920);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		labelStyleTitle = new Label.LabelStyle(font, null);
		labelTitle = new Label(this.buttonText, labelStyleTitle);
		labelTitle.setAlignment(Align.center);

		zebraSize = new Vector2(buttonZebraTex.getWidth() * GameConstants.RATIO_1280, buttonZebraTex.getHeight() * GameConstants.RATIO_1280);

		baseWidth = (int) (width - zebraSize.x * 2);
		height = zebraSize.y;
	}

	/**
	 * Small variant with the 30 font. Both width and zebra are scaled by RATIO_1920, and only one
	 * zebra width is taken off for the base. The third argument only selects this overload.
	 */
	public MenuButton(String buttonText, float buttonWidth, float extraValue) {
		isSmall = true;
		this.buttonText = buttonText;
		width = buttonWidth * GameConstants.RATIO_1920;
		if (buttonZebraTex == null)
			buttonZebraTex = GameAssetManager.getGuiPixSprite("button_zebra");
		if (transparentTexNoactive == null) {
			transparentTexNoactive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_noactive").getTexture()));
		}
		if (transparentTexActive == null) {
			transparentTexActive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_active").getTexture()));
		}
		
		currentBaseTexture = transparentTexNoactive;
		currentButtonZebraTex = buttonZebraTex;

		fontName = "fonts/XC0_30.fnt";
		font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		font.setUseIntegerPositions(false);
		font.getData().setScale(GameConstants.RATIO_1920);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		labelStyleTitle = new Label.LabelStyle(font, null);
		labelTitle = new Label(this.buttonText, labelStyleTitle);
		labelTitle.setAlignment(Align.center);

		zebraSize = new Vector2(buttonZebraTex.getWidth() * GameConstants.RATIO_1920, buttonZebraTex.getHeight() * GameConstants.RATIO_1920);

		baseWidth = (int) (width - zebraSize.x);
		height = zebraSize.y;
	}

	/**
	 * mode 1 sizes the base to the text plus zebra widths. mode 0 uses buttonWidth unscaled and
	 * rounded. Any other mode leaves baseWidth at 0, so no base is drawn. Example with zebra 30
	 * and text 150 in mode 1: isZebraRight is still false here, so baseWidth = 60 + 150 = 210.
	 */
	public MenuButton(String buttonText, float buttonWidth, int mode) {
		isSmall = true;
		this.buttonText = buttonText;
		width = buttonWidth * GameConstants.RATIO_1920;
		if (buttonZebraTex == null)
			buttonZebraTex = GameAssetManager.getGuiPixSprite("button_zebra");
		if (transparentTexNoactive == null) {
			transparentTexNoactive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_noactive").getTexture()));
		}
		if (transparentTexActive == null) {
			transparentTexActive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_active").getTexture()));
		}
		
		currentBaseTexture = transparentTexNoactive;
		currentButtonZebraTex = buttonZebraTex;

		fontName = "fonts/XC0_30.fnt";
		font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		font.setUseIntegerPositions(false);
		font.getData().setScale(GameConstants.RATIO_1920);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		labelStyleTitle = new Label.LabelStyle(font, null);
		labelTitle = new Label(this.buttonText, labelStyleTitle);
		labelTitle.setAlignment(Align.center);
		float textWidth = GfxUtils.getTextFontWidth(font, this.buttonText);

		zebraSize = new Vector2(buttonZebraTex.getWidth() * GameConstants.RATIO_1920, buttonZebraTex.getHeight() * GameConstants.RATIO_1920);

		if (mode == 1) {
			if (isZebraRight) // Адаптиться под размер текста - количество зебр
				baseWidth = (int) (zebraSize.x + textWidth); // ширина основы кнопки
			else
				baseWidth = (int) (zebraSize.x * 2 + textWidth); // ширина основы кнопки	
		} else if (mode == 0)
			baseWidth = Math.round(buttonWidth); // ширина основы кнопки

		height = zebraSize.y;
		System.out.println("--------> MenuButton: text = " + this.buttonText + " | width = " + buttonWidth + " | textWidth = " + textWidth + " | zebraSize.x = " + zebraSize.x + " | baseWidth = " + baseWidth);
	}

	/**
	 * Crop variant with a single zebra end on the side set by isZebraRight.
	 */
	public MenuButton(String buttonText, float buttonWidth, boolean isZebraRight) {
		this.buttonText = buttonText;
		width = buttonWidth * GameConstants.RATIO_1920;
		isCropButton = true;
		this.isZebraRight = isZebraRight;

		if (buttonZebraTex == null)
			buttonZebraTex = GameAssetManager.getGuiPixSprite("button_zebra");
		if (transparentTexNoactive == null) {
			transparentTexNoactive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_noactive").getTexture()));
		}
		if (transparentTexActive == null) {
			transparentTexActive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_active").getTexture()));
		}
		
		currentBaseTexture = transparentTexNoactive;
		currentButtonZebraTex = buttonZebraTex;

		fontName = "fonts/XC0_30.fnt";
		font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		font.setUseIntegerPositions(false);
		font.getData().setScale(GameConstants.RATIO_1920);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		labelStyleTitle = new Label.LabelStyle(font, null);
		labelTitle = new Label(this.buttonText, labelStyleTitle);
		labelTitle.setAlignment(Align.center);

		zebraSize = new Vector2(buttonZebraTex.getWidth() * GameConstants.RATIO_1920, buttonZebraTex.getHeight() * GameConstants.RATIO_1920);

		// This overwrites the width computed from buttonWidth above. The final width is text width
		// plus 100 × RATIO_1920 plus one zebra end, so the buttonWidth argument has no effect on
		// the result.
		width = GfxUtils.getTextFontWidth(font, labelTitle.getText().toString()) + 100 * GameConstants.RATIO_1920 + zebraSize.x;
		baseWidth = (int) (width - zebraSize.x);
		height = zebraSize.y;
	}

	/**
	 * true selects the 30 font with zebra scaled by RATIO_1920; false selects the 40_3 font with
	 * zebra scaled by RATIO_1280. In both cases the width is fitted to the text as in the first
	 * constructor.
	 */
	public MenuButton(String buttonText, boolean isLargeFont) {
		this.buttonText = buttonText;
		if (buttonZebraTex == null)
			buttonZebraTex = GameAssetManager.getGuiPixSprite("button_zebra");
		if (transparentTexNoactive == null) {
			transparentTexNoactive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_noactive").getTexture()));
		}
		if (transparentTexActive == null) {
			transparentTexActive = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_active").getTexture()));
		}
		
		currentBaseTexture = transparentTexNoactive;
		currentButtonZebraTex = buttonZebraTex;

		if (isLargeFont) {
			fontName = "fonts/XC0_30.fnt";
			font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		} else {
			fontName = "fonts/XC0_40_3.fnt";
			font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		}
		font.setUseIntegerPositions(false);
		System.out.println("----------> SelectTeamScreen GameConstants.RATIO_1920 = " + GameConstants.RATIO_1920);
		font.getData().setScale(GameConstants.RATIO_1920);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		labelStyleTitle = new Label.LabelStyle(font, null);
		labelTitle = new Label(this.buttonText, labelStyleTitle);
		labelTitle.setAlignment(Align.center);

		if (isLargeFont)
			zebraSize = new Vector2(buttonZebraTex.getWidth() * GameConstants.RATIO_1920, buttonZebraTex.getHeight() * GameConstants.RATIO_1920);
		else
			zebraSize = new Vector2(buttonZebraTex.getWidth() * GameConstants.RATIO_1280, buttonZebraTex.getHeight() * GameConstants.RATIO_1280);

		width = GfxUtils.getTextFontWidth(font, this.buttonText) + 120 * GameConstants.RATIO_1920 + zebraSize.x * 2;
		baseWidth = (int) (width - zebraSize.x * 2);
		height = zebraSize.y;
	}
	
	/**
	 * Changes the wrap mode on the shared static textures, so it affects every button. With
	 * Repeat, a source width of baseWidth wider than the texture tiles it in draw instead of
	 * clamping it.
	 */
	public void setRepeatedImage() {
		transparentTexNoactive.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		transparentTexActive.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
	}

	/**
	 * Drawing order, back to front: glow, left zebra, base, label, icon, right zebra.
	 */
	public void draw(Batch batch) {
		if (isVisible) {
			if (isGlow) {
				batch.draw(glowSpriteLeft.getTexture(), glowSpriteLeftPos.x, glowSpriteLeftPos.y, glowSpriteLeftSize.x, glowSpriteLeftSize.y);
				// The source region is the whole middle texture, so it is stretched horizontally
				// to glowSpriteMiddleWidth rather than tiled.
				batch.draw(glowTextureMiddle, glowSpriteMiddlePos.x, glowSpriteMiddlePos.y, 0, 0, glowSpriteMiddleWidth, glowSpriteMiddleSize.y, 1, 1, 0, 0, 0, glowTextureMiddle.getWidth(), glowTextureMiddle.getHeight(), false, false);
				// The right glow piece is drawn at the left piece's size.
				batch.draw(glowSpriteRight.getTexture(), glowSpriteRightPos.x, glowSpriteRightPos.y, glowSpriteLeftSize.x, glowSpriteLeftSize.y);
			}
			if (isSmall) {
				batch.draw(currentButtonZebraTex.getTexture(), leftZebraPos.x, leftZebraPos.y, zebraSize.x, zebraSize.y); // Левый элемент зебры кнопки
			} else {
				// A normal button always gets a left end; a crop button gets one only when its
				// zebra sits on the left.
				if (!isCropButton || !isZebraRight)
					batch.draw(currentButtonZebraTex.getTexture(), position.x, position.y, zebraSize.x, zebraSize.y);
			}
			// The source width is baseWidth texels while the source height is the full texture
			// height. Horizontally the texture tiles when wrap is Repeat; vertically it is scaled
			// to height.
			batch.draw(currentBaseTexture, basePos.x, basePos.y, 0, 0, baseWidth, height, 1, 1, 0, 0, 0, baseWidth, currentBaseTexture.getHeight(), false, false); // Тайлинг кнопки

			labelTitle.draw(batch, 1);

			if (iconSprite != null) {
				batch.draw(iconSprite.getTexture(), iconSpritePos.x, iconSpritePos.y, iconSpriteSize.x, iconSpriteSize.y); // Иконка
			}
			// A crop button with its zebra on the left skips this right end; every other button
			// draws it.
			if (!isCropButton || isZebraRight)
				batch.draw(currentButtonZebraTex.getTexture(), rightZebraPos.x, rightZebraPos.y, zebraSize.x, zebraSize.y);
		}
	}

	/**
	 * Releases the shared base textures and drops the shared references; the next constructor or
	 * colour setter loads them again.
	 */
	public static void dispose() {
		buttonZebraTex = null;
		if (transparentTexNoactive != null)
			transparentTexNoactive.dispose();
		transparentTexNoactive = null;
		if (transparentTexActive != null)
			transparentTexActive.dispose();
		transparentTexActive = null;
	}

	/**
	 * Hit test in coordinates relative to position, with inclusive edges against getFullWidth and
	 * getHeight. Example with position (100, 50), full width 380 and height 60: a touch at (480,
	 * 110) gives local (380, 60) and counts as a hit. A hit plays the click sound and sets
	 * isTouched even when touchable is false; only the base highlight depends on touchable.
	 */
	public boolean checkTouch(Vector2 touchPos) {
		if (isVisible) {
			float localX = touchPos.x - getXpos();
			float localY = touchPos.y - getYpos();
			if (localX >= 0 && localY >= 0 && localX <= getFullWidth() && localY <= getHeight()) {
				if (touchable) {
					currentBaseTexture = transparentTexActive;
				}
				SoundHelper.getInstance().playSound("click_out");
				isTouched = true;
			} else {
				isTouched = false;
				return false;
			}
			return true;
		}
		isTouched = false;
		return false;
	}

	/**
	 * Restores the inactive base whatever touchable is, undoing the swap made by checkTouch.
	 */
	public void endTouch() {
		isTouched = false;
		currentBaseTexture = transparentTexNoactive;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores the caller's vector itself, so later changes to it move getXpos and getYpos and the
	 * hit area. The drawn pieces stay where this method placed them until it is called again.
	 */
	public void setPosition(Vector2 pos) {
		this.position = pos;
		if (isSmall)
			basePos = new Vector2(this.position.x + zebraSize.x, this.position.y); // Смещение основы, если есть левая зебра
		// Only a crop button with its zebra on the right starts the base at the button's origin;
		// all others shift the base right by one zebra width.
		if (isCropButton && isZebraRight) {
			basePos = new Vector2(this.position.x, this.position.y);
		} else {
			basePos = new Vector2(this.position.x + zebraSize.x, this.position.y); // Смещение основы, если есть левая зебра
		}

		if (isCropButton || isSmall)
			fontPos = new Vector2(basePos.x + (width - zebraSize.x) * 0.5f - GfxUtils.getTextFontWidth(font, buttonText) * 0.5f, basePos.y + font.getCapHeight() + (height - font.getCapHeight()) * 0.5f);
		else
			fontPos = new Vector2(this.position.x + width * 0.5f - GfxUtils.getTextFontWidth(font, buttonText) * 0.5f, this.position.y + font.getCapHeight() + (height - font.getCapHeight()) * 0.5f); // Отцентрировать надпись
		// The right end follows the base directly; its x is basePos.x + baseWidth.
		rightZebraPos = new Vector2(basePos.x + baseWidth, this.position.y);
		leftZebraPos = new Vector2(this.position.x, this.position.y);
		// The label is centred within the base, narrowed by any icon width.
		labelTitle.setBounds(basePos.x, basePos.y, baseWidth - iconWidth, height);

		// Keeps an icon that was set earlier aligned with the new base.
		if (iconSprite != null) {
			iconSpritePos = new Vector2(basePos.x + baseWidth - iconSpriteSize.x - iconPadding, basePos.y + (height - iconSpriteSize.y) * 0.5f);
		}
	}

	/**
	 * Changes only the label text. width and baseWidth keep their old values, and the text is
	 * re-centred within the existing bounds.
	 */
	public void setText(String text) {
		this.buttonText = text;
		labelTitle.setText(text);
	}

	public String getText() {
		return buttonText;
	}

	/**
	 * Reloads the sprite if the static dispose cleared it.
	 */
	public void setGreen() {
		if (buttonZebraTex == null)
			buttonZebraTex = GameAssetManager.getGuiPixSprite("button_zebra");
		currentButtonZebraTex = buttonZebraTex;
	}

	public void setRed() {
		if (buttonZebraRedTex == null)
			buttonZebraRedTex = GameAssetManager.getGuiPixSprite("button_zebra_red");
		currentButtonZebraTex = buttonZebraRedTex;
	}

	public void setGray() {
		if (buttonZebraGrayTex == null)
			buttonZebraGrayTex = GameAssetManager.getGuiPixSprite("button_zebra_grey");
		currentButtonZebraTex = buttonZebraGrayTex;
	}

	/**
	 * Requires basePos, so setPosition must be called first. The icon is right-aligned inside the
	 * base, iconPadding from its end, and centred vertically. Example: base x 130, baseWidth 320,
	 * icon width 32, padding 40 gives icon x 378 and label width 248.
	 */
	public void setIcon(MySprite iconSprite) {
		this.iconSprite = iconSprite;
		iconSpriteSize = new Vector2(iconSprite.getWidth() * GameConstants.RATIO_1920, iconSprite.getHeight() * GameConstants.RATIO_1920);
		iconSpritePos = new Vector2(basePos.x + baseWidth - iconSpriteSize.x - iconPadding, basePos.y + (height - iconSpriteSize.y) * 0.5f);
		iconWidth = iconSpriteSize.x + iconPadding;
		labelTitle.setBounds(basePos.x, basePos.y, baseWidth - iconWidth, height);
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * The width passed here is used as given, with no scaling applied. Positions are not updated
	 * until setPosition runs again.
	 */
	public void setWidth(float width) {
		this.width = width;
		baseWidth = (int) (width - zebraSize.x * (isCropButton ? 1 : 2));
	}

	public String getName() {
		return name;
	}

	public float getXpos() {
		return position.x;
	}

	public float getYpos() {
		return position.y;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Width used for hit testing and glow: the base plus one zebra end for crop buttons, or two
	 * ends otherwise.
	 */
	public float getFullWidth() {
		return baseWidth + zebraSize.x * (isCropButton ? 1 : 2);
	}

	public boolean isTouched() {
		return isTouched;
	}

	public float getHeight() {
		return height;
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Requires position, so it must follow setPosition. Each enable disposes the previous middle
	 * glow texture before extracting a new one.
	 */
	public void setIsGlow(boolean isGlow) {
		this.isGlow = isGlow;

		if (isGlow) {
			glowSpriteLeft = GameAssetManager.getGuiPixSprite("bt_glow_left");
			glowSpriteRight = GameAssetManager.getGuiPixSprite("bt_glow_right");
			if (glowTextureMiddle != null)
				glowTextureMiddle.dispose();
			glowTextureMiddle = GfxUtils.extractTextureFromRegion(GameAssetManager.getGuiPixSprite("bt_glow_middle").getTexture());

			glowSpriteLeftSize = new Vector2(glowSpriteLeft.getWidth() * GameConstants.RATIO_1280, glowSpriteLeft.getHeight() * GameConstants.RATIO_1280);
			glowSpriteMiddleSize = new Vector2(glowTextureMiddle.getWidth() * GameConstants.RATIO_1280, glowTextureMiddle.getHeight() * GameConstants.RATIO_1280);

			// The left glow is centred on the button's left edge, half of it outside, and centred
			// vertically on the zebra height.
			glowSpriteLeftPos = new Vector2(position.x - glowSpriteLeftSize.x * 0.5f, position.y - (glowSpriteLeftSize.y - zebraSize.y) * 0.5f);
			glowSpriteMiddlePos = new Vector2(glowSpriteLeftPos.x + glowSpriteLeftSize.x, glowSpriteLeftPos.y);
			glowSpriteMiddleWidth = getFullWidth() - zebraSize.x;
			// The right piece starts one pixel before the middle piece ends, so the two overlap.
			glowSpriteRightPos = new Vector2(glowSpriteMiddlePos.x + glowSpriteMiddleWidth - 1, glowSpriteLeftPos.y);
		}
	}
	
	/**
	 * Fetches the font again by the stored fontName, reapplies the current RATIO_1920 scale and
	 * linear filter, and gives the label a new style. The button's sizes and positions are not
	 * recomputed.
	 */
	public void updateButtonStyle() {
		font = GameAssetManager.getInstance().get(fontName, BitmapFont.class);
		font.setUseIntegerPositions(false);
		font.getData().setScale(GameConstants.RATIO_1920);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		labelStyleTitle = new Label.LabelStyle(font, null);
		labelTitle.setStyle(labelStyleTitle);
	}
}
