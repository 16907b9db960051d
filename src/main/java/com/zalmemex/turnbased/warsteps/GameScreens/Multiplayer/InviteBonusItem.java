/*
 * Shows one bonus entry: a "+" sign, a boost icon and a count caption under it, laid out downward
 * from a top-left anchor. getSize and getLeftTopPos report its footprint so callers can place
 * several entries. setIsMoney switches to a money icon with the count beside the "+" line, but it
 * leaves size unchanged.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class InviteBonusItem {
	/**
	 * The y of leftTopPos is the top edge; everything is placed below it.
	 */
	Vector2 leftTopPos, size;
	MySprite bonusSprite;
	Vector2 bonusSpritePos, bonusSpriteSize;
	Label labelPlus, labelPcs;
	float padding = 25 * GameConstants.RATIO_1920, padding2 = 50 * GameConstants.RATIO_1920;
	Label labelMoneyCount;

	public InviteBonusItem(String boostName, int count, Vector2 leftTopPos) {
		this.leftTopPos = leftTopPos;

		bonusSprite = GameConstants.getBoostSprite(boostName, "");
		bonusSpriteSize = new Vector2(bonusSprite.getWidth() * GameConstants.RATIO_1920, bonusSprite.getHeight() * GameConstants.RATIO_1920);

		BitmapFont fontX65 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
		fontX65.setUseIntegerPositions(false);
		fontX65.getData().setScale(GameConstants.RATIO_1920);
		fontX65.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// The height of "T" serves as the caption's line height.
		float yellowFontHeight = GfxUtils.getTextFontHeight(fontX65, "T");

		Label.LabelStyle font1Style = new Label.LabelStyle(fontX65, null);
		labelPlus = new Label("+", font1Style);
		// Centres the "+" on the icon's middle: y = top - icon height / 2 - "+" height / 2.
		labelPlus.setPosition(leftTopPos.x, leftTopPos.y - bonusSpriteSize.y * 0.5f - GfxUtils.getTextFontHeight(fontX65, "+") * 0.5f);

		// The icon starts one padding right of the "+" and its top edge is on the anchor's y.
		bonusSpritePos = new Vector2(labelPlus.getX() + padding, leftTopPos.y - bonusSpriteSize.y);

		labelPcs = new Label(count + " " + MainGameActivity.getString("itemPcs"), font1Style);
		labelPcs.setAlignment(Align.center);
		// The caption sits one padding below the icon, centred across the icon's width.
		labelPcs.setBounds(bonusSpritePos.x, bonusSpritePos.y - yellowFontHeight - padding, bonusSpriteSize.x, yellowFontHeight);

		// Example: a 100x100 icon, padding 12.5 and text height 30 give 112.5 x 142.5.
		size = new Vector2(bonusSpriteSize.x + padding, bonusSpriteSize.y + padding + yellowFontHeight);

		Gdx.app.log("InviteBonusItem", "------------> bonusSpriteSize = " + bonusSpriteSize + " | bonusSpritePos = " + bonusSpritePos + " bonusSprite = " + bonusSprite);
	}

	public Vector2 getSize() {
		return size;
	}
	public Vector2 getLeftTopPos() {
		return leftTopPos;
	}

	/**
	 * Moves the count onto the "+" line and puts the money icon after the count text. Example:
	 * count text 60 px wide and padding 12.5 place the icon 85 px right of the "+".
	 */
	public void setIsMoney(int moneyCount) {
		BitmapFont fontX65 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
		fontX65.setUseIntegerPositions(false);
		fontX65.getData().setScale(GameConstants.RATIO_1920);
		fontX65.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		bonusSprite = GameAssetManager.getGuiPixSprite("money_ic");
		bonusSpriteSize = new Vector2(bonusSprite.getWidth() * GameConstants.RATIO_1920, bonusSprite.getHeight() * GameConstants.RATIO_1920);
		labelPcs.setText(moneyCount);
		labelPcs.setPosition(labelPlus.getX(), labelPlus.getY() + 4f * GameConstants.RATIO_1920);
		bonusSpritePos = new Vector2(labelPcs.getX() + GfxUtils.getTextFontWidth(fontX65, String.valueOf(moneyCount)) + padding * 2, labelPcs.getY() - 10f * GameConstants.RATIO_1920);
	}

	/**
	 * The caller must have begun the batch. The icon is drawn last, at its stored scaled size.
	 */
	public void draw(Batch spriteBatch) {
		labelPlus.draw(spriteBatch, 1);
		labelPcs.draw(spriteBatch, 1);
		spriteBatch.draw(bonusSprite.getTexture(), bonusSpritePos.x, bonusSpritePos.y, bonusSpriteSize.x, bonusSpriteSize.y);
	}
}
