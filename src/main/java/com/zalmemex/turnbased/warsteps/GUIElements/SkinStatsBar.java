/*
 * Draws a titled progress bar with a shared ShapeRenderer: a white outer rectangle, a green inner
 * rectangle inset by half the border width on every side, and a white fill whose width is
 * progressVal percent of the bar width. All geometry is computed once in the constructor. draw
 * interrupts the caller's sprite batch to draw the shapes, then resumes it to draw the title above
 * the bar. setProgressVal recomputes only the fill width.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

public class SkinStatsBar extends Actor {
	float borderWidth = 6f;
	Vector2 position; // left low point
	Vector2 barSize;
	float progressVal;
	
	Vector2 position2;
	Vector2 barSize2;
	
	Vector2 progressSize;
	
	ShapeRenderer shapeRenderer;
	Color color;
	Color insideColor;
	
	float fullHeight;
	
	Label titleLabel;
	public SkinStatsBar (String title, Vector2 pos, Vector2 size, float progress) {
		position = pos;
		barSize = size;
		progressVal = progress;
		
		position2 = new Vector2(pos.x + borderWidth * 0.5f, pos.y + borderWidth * 0.5f);
		barSize2 = new Vector2(barSize.x - borderWidth, size.y - borderWidth);
		
		// progress is a percentage of the full bar width, not a 0..1 fraction. For example, width
		// 200 and progress 40 give 200 / 100 * 40 = 80 px. No clamping is applied.
		progressSize = new Vector2(barSize.x / 100.0f * progressVal, barSize.y);
		
		shapeRenderer = MainGameActivity.getShapeRenderer();
		color = Color.valueOf("#ffffff"); // white
		
		insideColor = Color.valueOf("#577128"); // green
		
		// The asset manager hands out a shared font instance, so the colour, scale and filter set
		// here also apply wherever else this font is used.
		BitmapFont fontBold = GameAssetManager.getInstance().get("fonts/ws_font2.fnt", BitmapFont.class);
		fontBold.setColor(Color.valueOf("#ffffff"));
		fontBold.setUseIntegerPositions(false);
		fontBold.getData().setScale(1.0f);
		fontBold.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		float titPadT = GameConstants.RATIO_1920 * 10.0f;
		float titleHeight = GfxUtils.getTextFontHeight(fontBold, title);
		// getHeight reports this total, so a layout that stacks these bars also reserves room for
		// the padding and the title line above the bar.
		fullHeight = barSize.y + titPadT + titleHeight;
		
		Label.LabelStyle titleStyle = new Label.LabelStyle(fontBold, Color.valueOf("#ffffff"));
		titleLabel = new Label(title, titleStyle);
		titleLabel.setPosition(pos.x, pos.y + barSize.y + titPadT);
	}
	
	public void draw(Batch sb) {
		
		// The batch passed in must already be begun. It is ended so the ShapeRenderer can draw,
		// and it is begun again afterwards so the label and the caller can keep using it.
		sb.end();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(color);
		shapeRenderer.rect(position.x, position.y, barSize.x, barSize.y);
		shapeRenderer.setColor(insideColor);
		shapeRenderer.rect(position2.x, position2.y, barSize2.x, barSize2.y);
		shapeRenderer.setColor(color);
		// The fill is drawn last and starts at the outer corner with full bar height, so it covers
		// both the border and the green interior up to its width.
		shapeRenderer.rect(position.x, position.y, progressSize.x, progressSize.y);
		shapeRenderer.end();
		sb.begin();
        
        titleLabel.draw(sb, 1f);
	}
	
	@Override
	public float getHeight() {
		return fullHeight;
	}
	
	public Vector2 getPosition() {
		return position;
	}
	
	public Vector2 getBarSize() {
		return barSize;
	}
	
	/**
	 * Uses the same percent rule as the constructor. Only the fill size changes, so the bar keeps
	 * its position and size.
	 */
	public void setProgressVal (int progress) {
		progressVal = progress;
		progressSize = new Vector2(barSize.x / 100.0f * progressVal, barSize.y);
	}
}
