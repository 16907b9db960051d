/*
 * Plays a one-shot box-opening frame animation at a fixed spot, advancing its own clock on each
 * draw call. The drawn size comes from the first frame, scaled by RATIO_1920.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;

public class BoxFortuneAnimation {
    private Animation<TextureRegion> boxAnimation;
    private TextureAtlas atlas;

    private float elapsedTime = 0;
    Vector2 pos;
    Vector2 size;

    public BoxFortuneAnimation(Vector2 pos){
        this.pos = pos;

        // Frames change every 0.03 s. NORMAL play mode stops on the last frame once elapsedTime
        // passes the end, so later draws keep showing the final frame.
        boxAnimation = new Animation<TextureRegion>(0.03f, GameAssetManager.getBoxAnimationSprites(), Animation.PlayMode.NORMAL);
        size = new Vector2(boxAnimation.getKeyFrame(0).getRegionWidth() * RATIO_1920, boxAnimation.getKeyFrame(0).getRegionHeight() * RATIO_1920);
    }

    public void draw(Batch batch){
        // Time moves on only while draw is called, so the animation pauses whenever this object
        // isn't drawn.
        elapsedTime += Gdx.graphics.getDeltaTime();
        batch.draw(boxAnimation.getKeyFrame(elapsedTime), pos.x, pos.y, size.x, size.y);
    }

    public Vector2 getSize(){
        return size;
    }
    public Vector2 getPosition(){return pos;}
    public void setPosition(Vector2 pos){
        this.pos = pos;
    }
}
