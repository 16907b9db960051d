/*
 * Draws a full-screen turn handover panel: a grey background split by a thin black vertical line,
 * with the player's name above the turn title on the left half and two description lines on the
 * right half. The constructor builds all four labels from one font and fixes their bounds once.
 * draw must be called while the given batch is active: it ends the batch to fill the shapes, then
 * begins it again and leaves it begun for the caller. setPlayerName sets the name text and its
 * team colour; the opened flag is only stored and read back.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class StartTurnScreen {

    /**
     * Stays null until setPlayerName is called.
     */
    String playerTeam;

    Label labelPlayerName, labelTurnTitle, labelDescription1, labelDescription2;

    float buttonsPaddingLeft = GameConstants.RATIO_1920 * 50f;
    /**
     * Scaled by RATIO_1920 like the other paddings; the bottom padding is the vertical gap used
     * above and below the screen's middle when the labels are placed.
     */
    float buttonsPaddingBottom = GameConstants.RATIO_1920 * 30f;
    float buttonsPaddingTop = GameConstants.RATIO_1920 * 100f;

    Vector2 lineSize, linePos;
    boolean isOpened = false;

    ShapeRenderer shapeRenderer;
    Color backgroundColor;
    Color greenTeamColor;
    Color blueTeamColor;

    public StartTurnScreen(){

        //get static shape renderer from activity
        shapeRenderer = MainGameActivity.getShapeRenderer();

        backgroundColor = Color.valueOf("#cccccc");
        greenTeamColor = Color.valueOf("#006800");
        blueTeamColor = Color.valueOf("#0800a8");

        // Create default font for header texts
        BitmapFont redZoneFontBase = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);

        // Floating positions and linear filtering keep glyphs smooth once the font is scaled by
        // RATIO_1920.
        redZoneFontBase.setUseIntegerPositions(false);
        redZoneFontBase.getData().setScale(GameConstants.RATIO_1920);
        redZoneFontBase.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle redZoneStyle = new Label.LabelStyle(redZoneFontBase, null);

        //load localized strings
        labelPlayerName = new Label("", redZoneStyle);
        labelTurnTitle = new Label(MainGameActivity.getString("turn"), redZoneStyle);
        labelDescription1 = new Label(MainGameActivity.getString("tapTo"), redZoneStyle);
        labelDescription2 = new Label(MainGameActivity.getString("toStart"), redZoneStyle);

        //set labels colors
        labelTurnTitle.setColor(Color.BLACK);
        labelDescription1.setColor(Color.valueOf("#686868"));
        labelDescription2.setColor(Color.valueOf("#686868"));

        // The name sits just above the vertical middle and the title just below it, both centred
        // in the left half; the description labels mirror this in the right half, starting at
        // HALF_SCREEN_WIDTH_PX.
        labelPlayerName.setBounds(0, GameConstants.HALF_SCREEN_HEIGHT_PX + buttonsPaddingBottom, GameConstants.HALF_SCREEN_WIDTH_PX , redZoneFontBase.getLineHeight());
        labelPlayerName.setAlignment(Align.center);

        labelTurnTitle.setBounds(0, GameConstants.HALF_SCREEN_HEIGHT_PX - buttonsPaddingBottom - redZoneFontBase.getCapHeight(), GameConstants.HALF_SCREEN_WIDTH_PX , redZoneFontBase.getLineHeight());
        labelTurnTitle.setAlignment(Align.center);

        labelDescription1.setBounds(GameConstants.HALF_SCREEN_WIDTH_PX, GameConstants.HALF_SCREEN_HEIGHT_PX + buttonsPaddingBottom, GameConstants.HALF_SCREEN_WIDTH_PX, redZoneFontBase.getLineHeight());
        labelDescription1.setAlignment(Align.center);

        labelDescription2.setBounds(GameConstants.HALF_SCREEN_WIDTH_PX, GameConstants.HALF_SCREEN_HEIGHT_PX - buttonsPaddingBottom - redZoneFontBase.getCapHeight(), GameConstants.HALF_SCREEN_WIDTH_PX, redZoneFontBase.getLineHeight());
        labelDescription2.setAlignment(Align.center);

        //init line separator
        lineSize = new Vector2(3f, GameConstants.SCREEN_HEIGHT_PX);
        // Shifting left by the line width makes the 3-pixel line end exactly at the horizontal
        // centre.
        linePos = new Vector2(GameConstants.HALF_SCREEN_WIDTH_PX - lineSize.x, 0);

    }

    public void draw(Batch batch){

        // The batch and the ShapeRenderer cannot both be drawing, so the batch is ended before the
        // filled rectangles and begun again afterwards.
        batch.end();

        // Draw background
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(backgroundColor);
        shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);

        // draw separator
        shapeRenderer.setColor(Color.BLACK);
        shapeRenderer.rect(linePos.x, linePos.y, lineSize.x, lineSize.y);
        shapeRenderer.end();

        batch.begin();
        labelPlayerName.draw(batch, 1.0f);
        labelTurnTitle.draw(batch, 1.0f);
        labelDescription1.draw(batch, 1.0f);
        labelDescription2.draw(batch, 1.0f);

    }

    public void setPlayerName(String playerName, String playerTeam){
        labelPlayerName.setText(playerName);
        this.playerTeam = playerTeam;

        // Any team string other than "green" gets the blue colour; a null team throws a
        // NullPointerException here.
        if(playerTeam.equals("green")){
            //set greenTeamColor
            labelPlayerName.setColor(greenTeamColor);
        }else{
            //set blueTeamColor
            labelPlayerName.setColor(blueTeamColor);
        }
    }

    public void setOpened(boolean val){
        isOpened = val;
    }

    public boolean getIsOpened(){
        return isOpened;
    }

    public String getPlayerTeam(){
        return playerTeam;
    }
}
