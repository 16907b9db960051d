/*
 * Checks that a MySprite made from a rotated atlas region takes its size from the packed size and
 * not from the region's size on the page. It also checks that the origin ends up at the sprite's
 * centre.
 */
package com.zalmemex.turnbased.warsteps.utils;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GdxTestSupport;

import org.junit.Test;

public class MySpriteTest {

    @Test
    public void rotatedRegionIsSizedFromItsPackedSizeWithTheOriginAtTheCentre() {
        // libGDX must be running before the Texture below can be created.
        GdxTestSupport.startGdx();
        // The packer stored a 64 by 32 image rotated, so it takes 32 by 64 on the page.
        TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(
                new Texture(new Pixmap(128, 128, Pixmap.Format.RGBA8888)), 10, 20, 32, 64);
        region.rotate = true;
        region.packedWidth = 64;
        region.packedHeight = 32;

        // The steps of GameAssetManager.getGUIPixMySpriteFromRegion.
        MySprite sprite = new MySprite(region);
        sprite.setAngle(90);
        sprite.setSize(new Vector2(sprite.getTextureWidth(), sprite.getTextureHeight()));
        sprite.setOrigin(new Vector2(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f));

        // The size is 64 by 32, the packed size, not the 32 by 64 that the region takes on the
        // page.
        assertEquals(new Vector2(64, 32), sprite.getSize());
        // The origin is half of 64 by 32, so it is (32, 16).
        assertEquals(32f, sprite.getOriginX(), 0f);
        assertEquals(16f, sprite.getOriginY(), 0f);
    }
}
