/*
 * Shows a floating damage number as two labels: a coloured one and a black copy offset slightly
 * down and to the right to act as an outline. showDamage sets both texts and positions, then gives
 * each the same animation, rising 220 pixels converted to meters over 1.5 seconds while fading out
 * over 2 seconds, after which each label removes itself. The caller adds both actors from the
 * getters to a stage, and whichever is added later draws on top.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.Widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class DamageLabel {
    private Label damageLabel;
    private Label outlineLabel; // Метка для обводки

    public DamageLabel() {
        // Стандартная метка для отображения урона
        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        font.setColor(Color.WHITE); // Основной цвет
        font.setUseIntegerPositions(false); // Отключение целочисленной отрисовки
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); // Линейная фильтрация
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, GameConstants.damageColor);

        // Метка для обводки шрифта
        BitmapFont fontOutline = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        fontOutline.setColor(Color.BLACK); // Цвет обводки
        fontOutline.setUseIntegerPositions(false);
        fontOutline.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyleOutline = new Label.LabelStyle(fontOutline, Color.BLACK);

        damageLabel = new Label("", labelStyle);
        damageLabel.setColor(GameConstants.damageColor);
        // The tiny scale shrinks the glyphs to world units in meters, matching the meter-based
        // positions and movement.
        damageLabel.setFontScale(0.02f);

        outlineLabel = new Label("", labelStyleOutline);
        outlineLabel.setFontScale(0.02f);
    }

    public void showDamage(float damageLabelX, float damageLabelY, String damageText) {
        Gdx.app.log("DamageLabel", "---------> showDamage() damageText = " + damageText);
        Gdx.app.log("DamageLabel","---------> x = " + damageLabelX + " | y = " + damageLabelY);
        damageLabel.setText(damageText);
        // The given point becomes the centre of the main label.
        damageLabel.setPosition(damageLabelX, damageLabelY, Align.center);
        // Replaces the colour that a previous fadeOut changed, so a reused label shows again.
        damageLabel.setColor(GameConstants.damageColor);

        outlineLabel.setText(damageText);
        // Offset from the main label's bottom-left corner after centring: 0.03 to the right and
        // 0.03 down.
        outlineLabel.setPosition(damageLabel.getX() + 0.03f, damageLabel.getY() - 0.03f);
        // Color.BLACK has full alpha, which undoes any earlier fade on the outline.
        outlineLabel.setColor(Color.BLACK);

        // Создаем эффекты для основной метки
        damageLabel.addAction(Actions.parallel(
            Actions.moveBy(0, GameConstants.convertPixelsToMeters(220), 1.5f),
            Actions.fadeOut(2f))
        );

        // Создаем те же эффекты для метки обводки
        outlineLabel.addAction(Actions.parallel(
            Actions.moveBy(0, GameConstants.convertPixelsToMeters(220), 1.5f),
            Actions.fadeOut(2f))
        );

        // Удаляем метки после завершения анимации
        damageLabel.addAction(Actions.after(Actions.run(() -> damageLabel.remove())));
        outlineLabel.addAction(Actions.after(Actions.run(() -> outlineLabel.remove())));
    }

    public Actor getDamageLabel() {
        return damageLabel;
    }

    public Actor getOutlineLabel() {
        return outlineLabel;
    }
}
