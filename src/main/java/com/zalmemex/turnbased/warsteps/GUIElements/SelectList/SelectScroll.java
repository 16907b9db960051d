/*
 * Draws a scroll-bar thumb whose height is the visible share of the content, and moves it within a
 * track from topPosY down to bottomPosY. updateHeight must run before drawing to size the thumb
 * and place it at the top; moveY then clamps each move to the track.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SelectList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Класс для создания пролистывания списков;
 * Содержит шкалу, размер которой определяем в зависимости от содержимого;
 *
 */

public class SelectScroll {

    Color backgroundColor;
    Color scrollColor;

    float posX, topPosY;
    float posY;
    float scrollWidth;
    float scrollHeight;
    float lineHeight;
    float bottomPosY;
    float scrollRatio;

    ShapeRenderer shapeRenderer;

    public SelectScroll(float x, float topY, float width, float height) {
        posX = x;
        scrollWidth = width;
        lineHeight = height;
        scrollHeight = height;
        topPosY = topY;
        bottomPosY = topPosY - lineHeight;

        shapeRenderer = new ShapeRenderer();

        backgroundColor = Color.valueOf("#333300");
        scrollColor = Color.valueOf("#252500");
    }

    public void draw (Batch batch) {

        // Рисуем полосу прокрутки:
        batch.end();

        // The sprite batch is ended so the ShapeRenderer can draw and is restarted afterwards, so
        // the caller must be between batch.begin and batch.end.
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

    public void updateHeight(float contentHeight) {

        if (contentHeight > lineHeight) {
            // E.g. track 400, content 1000: ratio 0.4 and thumb 160, placed at the track's top;
            // content that fits leaves everything unchanged.
            scrollRatio = lineHeight / contentHeight;
            scrollHeight = lineHeight * scrollRatio;
            posY = topPosY - scrollHeight;
        }

    }

    public void moveY(float dY){
        // The thumb's bottom is kept between bottomPosY and topPosY - scrollHeight.
        if (dY < 0 && ((posY + dY) <= bottomPosY)) {
            posY = bottomPosY;
        } else if ((posY + dY) >= (topPosY - scrollHeight)){
            posY = topPosY - scrollHeight;
        } else {
            posY += dY;
        }
    }
} // SelectScroll
