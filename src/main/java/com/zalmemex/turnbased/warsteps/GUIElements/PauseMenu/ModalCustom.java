/*
 * A base Actor for modal windows. Its draw tints a full-screen background texture with the actor
 * colour, so fades apply to it. It then fills the window rectangle given by pos and size and hands
 * off to drawContent for subclass content. Input takes two steps: checkTouch on touch down either
 * hands touches inside the window to checkMainBlockTouched or marks an outside touch and consumes
 * it. touchEnd on release then either hides the window and calls onCancelClicked, or calls
 * touchEndInside. Subclasses override the content and touch hooks and replace pos and size in
 * their constructors.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

public class ModalCustom extends Actor {
    private final String TAG = ModalAgreement.class.toString();
    private Color bgColor = Color.valueOf("#0f2400");

    boolean isShowing = false;
    boolean isTouchedOutside = false;

    protected ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * By default the window is 0.7 of half the screen in each dimension (35% of the screen), and
     * pos centres it.
     */
    protected Vector2 size = new Vector2(GameConstants.HALF_SCREEN_WIDTH_PX * 0.7f, GameConstants.HALF_SCREEN_HEIGHT_PX * 0.7f);
    protected Vector2 pos = new Vector2((GameConstants.SCREEN_WIDTH_PX * 0.5f) - size.x * 0.5f, (GameConstants.SCREEN_HEIGHT_PX * 0.5f) - size.y * 0.5f);
    private Texture bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("pauseBackground").getTexture()));
    /**
     * Width and height scaled by RATIO_1920. Only the width is used, as the source width of the
     * full-screen background draw.
     */
    private Vector2 bgTextureSize = new Vector2(bgTexture.getWidth() * GameConstants.RATIO_1920, bgTexture.getHeight() * GameConstants.RATIO_1920);

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Copied so the batch tint can be put back after this actor draws with its own colour.
        Color prevColor = new Color(batch.getColor());

        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
        // Stretches a source region (scaled texture width by screen height) over the whole screen,
        // tinted by the actor colour set just above.
        batch.draw(bgTexture, 0, 0, 0, 0, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX, 1, 1, 0, 0, 0, (int) bgTextureSize.x, GameConstants.SCREEN_HEIGHT_PX, false, false);

        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColor);
        shapeRenderer.rect(pos.x, pos.y, size.x, size.y);
        shapeRenderer.end();
        batch.begin();
        drawContent(batch);        // Draw Content of this modal window

        // Restoring the tint keeps actors drawn later from inheriting this modal's alpha.
        batch.setColor(prevColor.r, prevColor.g, prevColor.b, prevColor.a);
    }

    public void drawContent(Batch batch){

    }
    public boolean checkTouch(Vector2 touchPosition){
        Gdx.app.log(TAG, "-----------> checkTouch() ModalCustom");
        if (isMainBlockTouched(touchPosition)) {
            return checkMainBlockTouched(touchPosition);
        } else {
            // Any touch outside the window is consumed, which blocks input to whatever lies behind
            // the modal until release closes it.
            isTouchedOutside=true;
            return true;
        }
    }

    public boolean checkMainBlockTouched(Vector2 touchPosition) {
        return false;
    }

    public void touchEnd(){
        if (isTouchedOutside){
            isTouchedOutside=false;
            hide();
            onCancelClicked();
        } else {
            touchEndInside();
        }
    }

    public void touchEndInside(){

    }
    public void onCancelClicked(){

    }

    public boolean isMainBlockTouched(Vector2 touchPosition) {
        // Edges are inclusive, so a touch exactly on the border counts as inside.
        return (touchPosition.x>=pos.x && touchPosition.x<=(pos.x+size.x) && touchPosition.y>=pos.y && touchPosition.y<=(pos.y+size.y));
    }

    /**
     * Add Modal|Custom to Game Stage and change alpha of this modal from 0 to 1
     * @param stage to add this modal custom to
     */
    public void show (Stage stage){
        // Marked as showing at once, before the 0.3 s fade-in finishes.
        isShowing = true;
        stage.addActor(this);
        SequenceAction sequence = new SequenceAction();
        sequence.addAction(Actions.fadeIn(0.3f));
        this.addAction(sequence);
    }

    /**
     * Removes Modal|Custom from its Stage
     */
    public void hide (){
        isShowing = false;
        // Removal is queued as an action, so the actor leaves the stage on its next act() while
        // isShowing turns false at once.
        this.addAction(Actions.removeActor());
    }

    public boolean isShowing() {
        return isShowing;
    }
}
