/*
 * Draws the scroll thumb as a filled rectangle in a vertical track from topPosY down to
 * bottomPosY, with posY as the thumb's bottom edge. updateHeight sizes the thumb to the visible
 * share of the list, and moveY keeps the thumb inside the track.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.MapSelect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class SelectLevelScroll {

    float posX, posY, topPosY, bottomPosY;
    float scrollWidth, scrollHeight, lineHeight;
    float scrollRatio;
    ShapeRenderer shapeRenderer;
    Color backgroundColor, scrollColor;

    public SelectLevelScroll(float posX, float topPosY, float scrollWidth, float lineHeight) {
        this.posX = posX;
        this.scrollWidth = scrollWidth;
        this.lineHeight = lineHeight;
        scrollHeight = lineHeight;
        this.topPosY = topPosY;
        bottomPosY = topPosY-lineHeight;
        posY = bottomPosY;
        shapeRenderer = new ShapeRenderer();
        backgroundColor = Color.valueOf("#333300");
        scrollColor = Color.valueOf("#252500");
    }

    public void draw(Batch batch) {
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(scrollColor);
        shapeRenderer.rect(posX, posY, scrollWidth, scrollHeight);
        shapeRenderer.end();
        batch.begin();
    }

    public float getScrollRatio() {
        return scrollRatio;
    }

    public float getPosY() {
        return posY;
    }

    /**
     * A 400 track over an 800 list gives ratio 0.5 and a 200-high thumb at the top. If the list
     * fits, the ratio stays 0 and the thumb fills the track.
     */
    public void updateHeight(float listHeight) {
        if(listHeight>lineHeight) {
            scrollRatio = (lineHeight/listHeight);
            scrollHeight = lineHeight * scrollRatio;
            posY = topPosY-scrollHeight;
        }
    }

    /**
     * A move that would pass either end of the track lands exactly on that end.
     */
    public void moveY(float dY) {
        if(dY<0) {
            if(posY+dY <= bottomPosY) {
                posY = bottomPosY;
                return;
            }
        }
        if(posY+dY >= topPosY-scrollHeight) {
            posY = topPosY - scrollHeight;
            return;
        }
        posY += dY;
    }

}
