package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * An atlas region together with the size, origin and angle it is drawn with. The region itself is
 * handed out by getTexture; size and origin start at zero until GameAssetManager sets them.
 */
public class MySprite {

    TextureAtlas.AtlasRegion region;
    Vector2 size = new Vector2();
    Vector2 origin = new Vector2();
    float angle = 0;

    public MySprite(TextureAtlas.AtlasRegion region) {
        this.region = region;
    }

    public TextureRegion getTexture() {
        return region;
    }

    /**
     * Packed pixel width of the region, as the image was before the packer rotated it.
     */
    public int getTextureWidth() {
        return region.packedWidth;
    }

    public int getTextureHeight() {
        return region.packedHeight;
    }

    /**
     * The values are copied, so the caller's vector stays its own.
     */
    public void setSize(Vector2 size) {
        this.size.set(size);
    }

    public Vector2 getSize() {
        return size;
    }

    public float getWidth() {
        return size.x;
    }

    public float getHeight() {
        return size.y;
    }

    public void setOrigin(Vector2 origin) {
        this.origin.set(origin);
    }

    public float getOriginX() {
        return origin.x;
    }

    public float getOriginY() {
        return origin.y;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }
}
