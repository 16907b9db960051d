/*
 * A row in the multiplayer session list that shows a session's name, map and player count, and in
 * its last column either a join button or a "Running ..." label. pos stays null until setPos is
 * called, so setPos must come before draw or checkTouch; setPos also lays out the labels and the
 * button from the two column widths, while setSessionModel fills in the text. Touches take two
 * steps: checkTouch records a press inside the row, and endTouch acts on it, sending a join
 * message over the web socket and optionally marking the row selected.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionSelect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionShortModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

public class SessionSelectItem {
    Vector2 pos;
    Vector2 size;
    Color selectedColor;
    boolean isTouched;
    boolean isSelected;
    boolean isRunning;
    SessionShortModel sessionShortModel;

    float columnWidth1;
    float columnWidth2;
    Label nameLabel;
    Label mapLabel;
    Label playersLabel;
    Label statusLabel;
    MenuButton joinButton;
    MenuButton touchedButton;

    public Vector2 getPos(){ return  pos; }
    public  Vector2 getSize(){ return size; }
    public SessionShortModel getSessionShortModel(){ return sessionShortModel; }

    /**
     * col1 is the width of the name, map and status columns and col2 the width of the players
     * column; setPos places every label and the join button from these two values.
     */
    public SessionSelectItem(float col1, float col2) {
        this.isTouched = false;
        this.isSelected = false;
        this.isRunning = false;

        this.columnWidth1 = col1;
        this.columnWidth2 = col2;

        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        // Linear filtering plus non-integer positions keep the scaled glyphs smooth when
        // RATIO_1920 gives fractional coordinates.
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        nameLabel = new Label("", labelStyle);
        mapLabel = new Label("", labelStyle);
        playersLabel = new Label("", labelStyle);
        statusLabel = new Label("Running ...", labelStyle);
        mapLabel.setAlignment(Align.center);
        playersLabel.setAlignment(Align.center);
        statusLabel.setAlignment(Align.center);

        joinButton = new MenuButton(MainGameActivity.getString("buttonJoin"), 200, true);
        joinButton.setName("joinButton");
        // The row spans the full screen width and is as tall as the join button plus 20 scaled
        // units above and below it, e.g. a 100 px button with RATIO_1920 = 1 gives a height of
        // 140.
        size = new Vector2( GameConstants.SCREEN_WIDTH_PX, joinButton.getHeight()+20*GameConstants.RATIO_1920*2 );
        selectedColor = Color.valueOf("#056c00");
    }

    public boolean isRunning(){ return isRunning; }

    public void draw(Batch batch, ShapeRenderer shapeRenderer){
        // ShapeRenderer cannot draw while the batch is active, so the batch is ended around the
        // highlight and begun again; the caller must pass a batch that has already begun.
        if(isSelected){
            batch.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(selectedColor);
            shapeRenderer.rect(pos.x, pos.y, size.x, size.y);
            shapeRenderer.end();
            batch.begin();
        }
        nameLabel.draw(batch, 1.0f);
        mapLabel.draw(batch, 1.0f);
        playersLabel.draw(batch, 1.0f);

        // A running session shows the status text in place of the join button, so it offers
        // nothing to press.
        if(isRunning)
            statusLabel .draw(batch, 1.0f);
        else
            joinButton.draw(batch);

    }


    /**
     * Returns true for any point inside the row (edges included), whether or not the button was
     * hit; touchedButton is set only when the session is not running and the join button itself
     * was hit.
     */
    public boolean checkTouch(Vector2 vector2) {
        if(vector2.x >= pos.x && vector2.x <= pos.x + size.x
                && vector2.y >= pos.y && vector2.y <= pos.y + size.y){
            if(!isRunning) {
                if (joinButton.checkTouch(vector2))
                    touchedButton = joinButton;
            }
            isTouched = true;
            return true;
        }
        return false;
    }

    /**
     * A join message for this session's id is sent only if checkTouch recorded a press on the join
     * button; the button is then released. Passing true marks the row selected, but passing false
     * never clears a selection, which only setSelected does.
     */
    public void endTouch(boolean isSelect) {
        if(touchedButton!=null) {
            if(touchedButton.getName().equals(joinButton.getName())){
                Gdx.app.log("SessionSelectItem", "---------> joinButton endTouch | name = "+sessionShortModel.getName());
                // Send message to web socket for join into session:
                MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebJoinSessionMsg(sessionShortModel.getId()));
            }
            touchedButton.endTouch();
            touchedButton = null;
        }
        if(isSelect){
            isSelected = true;
        }
        isTouched = false;
    }

    /**
     * Releases a pressed button without sending a join message or changing selection or isTouched.
     */
    public void endTouchButton(){
        if(touchedButton!=null){
            touchedButton.endTouch();
            touchedButton = null;
        }
    }


    /**
     * Only pos.y is used; the x positions are absolute, starting at 25 for the name column. For
     * col1 = 400 and col2 = 200, map starts at 400, players at 800, and the status column and the
     * join button's centre sit at 1000 and 1200.
     */
    public void setPos(Vector2 vector2){
        this.pos = vector2;
        nameLabel.setBounds(25, pos.y, columnWidth1-25, size.y);
        mapLabel.setBounds(columnWidth1, pos.y, columnWidth1, size.y);
        playersLabel.setBounds(columnWidth1*2, this.pos.y, columnWidth2, size.y);
        joinButton.setPosition(new Vector2(columnWidth1*2+columnWidth2+columnWidth1*0.5f - joinButton.getFullWidth()*0.5f, this.pos.y+20* GameConstants.RATIO_1920));
        statusLabel.setBounds(columnWidth1*2+columnWidth2, this.pos.y, columnWidth1, size.y);
    }
    /**
     * The labels are not laid out again here, so setPos must be called afterwards for a new height
     * to take effect.
     */
    public void setSize(Vector2 vector2){ this.size = vector2; }

    /**
     * The players column reads as "n/2"; two or more players set isRunning, but a smaller count
     * never clears a flag that is already set.
     */
    public void setSessionModel(SessionShortModel sessionModel){
        this.sessionShortModel = sessionModel;
        nameLabel.setText(sessionModel.getName());
        mapLabel.setText(sessionModel.getMap());
        playersLabel.setText(String.valueOf(sessionModel.getPlayers())+"/2");
        if(sessionModel.getPlayers()>=2){
            isRunning = true;
        }
    }

    public boolean isTouched(){
        return isTouched;
    }
    public void setSelected(boolean b) { this.isSelected = b; }
    /**
     * Overwrites the player count text with a fixed "2/2" or "1/2", whatever the model's count is.
     */
    public void setRunning(boolean b) {
        this.isRunning = b;
        if(b){
            playersLabel.setText("2/2");
        }
        else{
            playersLabel.setText("1/2");
        }
    }
}
