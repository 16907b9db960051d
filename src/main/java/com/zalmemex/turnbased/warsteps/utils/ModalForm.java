/*
 * Shows a brief notice on a scene2d stage. Modal is an actor that draws a background strip with
 * centered, wrapped text, and showMyToast fades it in, holds it, fades it out and removes it. The
 * background texture sits in a static field shared by every Modal and is replaced each time one is
 * built, choosing the failure or normal background by isSessionFailed.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class ModalForm {
    private static final String TAG = ModalForm.class.toString();
    static class Modal extends Actor {
        private static final String TAG = Modal.class.toString();

        Vector2 pos;
        /**
         * Screen width less 100 scaled units; with pos.x at 50 units, this leaves equal margins on
         * both sides.
         */
        float width = GameConstants.SCREEN_WIDTH_PX - 100f * GameConstants.RATIO_1920;
        float height = GameConstants.RATIO_1920 * 100f;

        Label textLabel;
        Vector2 textLabelPos;

        static Texture bgTexture;

        public Modal(String text, boolean isSessionFailed) {
            pos = new Vector2(GameConstants.RATIO_1920 * 50f, GameConstants.SCREEN_HEIGHT_PX * 0.5f);

            // Every notice draws the newest texture, so the one it replaces is no longer drawn.
            if (bgTexture != null) {
                bgTexture.dispose();
            }
            if (isSessionFailed) {
                bgTexture = GfxUtils.extractTextureFromRegion(GameAssetManager.getGuiPixSprite("pauseFailBlock").getTexture());
            } else {
                bgTexture = GfxUtils.extractTextureFromRegion(GameAssetManager.getGuiPixSprite("pauseBackground").getTexture());
            }
            BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
            font.setUseIntegerPositions(false);
            font.getData().setScale(GameConstants.RATIO_1920);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
            text = GfxUtils.insertNewlineChars(text, this.width, font);
            // Counts newlines as the text length minus its length without them: three lines joined
            // by two newlines give 2.
            int countNewLines = text.length() - text.replace("\n", "").length();
            // One line height per line plus 80 scaled units; three lines with line height 30 at
            // ratio 1 give 30*3+80 = 170, which grows the default 100-unit box.
            float textHeight = GfxUtils.getTextFontHeight(font, "Test") * (countNewLines + 1) + GameConstants.RATIO_1920 * 80f;

            Gdx.app.log(TAG, "---------> countNewLines1 = " + countNewLines + " | textHeight = " + textHeight);

            // Grow the box when the wrapped text does not fit
            if (textHeight > this.height) this.height = textHeight;

            textLabel = new Label(text, labelStyle);
            textLabelPos = new Vector2(pos.x + width * 0.5f - GfxUtils.getTextFontWidth(font, text) * 0.5f, pos.y + height * 0.5f - GfxUtils.getTextFontHeight(font, text));
            // The label fills the whole box and centers its text, so it lines up with the
            // background drawn at the same position and size.
            textLabel.setBounds(pos.x, pos.y, width, height);
            textLabel.setAlignment(Align.center);
            Gdx.app.log(TAG, "-----------> Modal() textLabelPos = " + textLabelPos);
        }

        public void setRepeatedImage() {
            // With repeat wrap, a source width wider than the texture tiles it instead of clamping
            // at the edge.
            bgTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // Copied so the batch color can be restored afterwards; otherwise later draws would
            // keep this modal's fade alpha.
            Color initialColor = batch.getColor().cpy();

            batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
            // Takes a source rectangle width pixels wide and the texture's full height, stretched
            // to the box height; the label gets the actor alpha so the text fades with it.
            batch.draw(bgTexture, pos.x, pos.y, 0, 0, width, height, 1, 1, 0, 0, 0,
                    (int) width, bgTexture.getHeight(), false, false);
            textLabel.draw(batch, getColor().a);

            batch.setColor(initialColor.r, initialColor.g, initialColor.b, initialColor.a);
        }
    }

    public static void showMyToast(Stage stage, String text, boolean isSessionFailed) {
        Modal modal = new Modal(text, isSessionFailed);

        Color color = modal.getColor();
        // Starting at alpha 0 lets fadeIn ramp from invisible to opaque.
        color.a = 0f;
        modal.setColor(color);

        SequenceAction modalSeqAction = new SequenceAction();

        // The visible sequence lasts 0.5 + 2.5 + 0.5 = 3.5 seconds.
        modalSeqAction.addAction(Actions.fadeIn(0.5f));
        modalSeqAction.addAction(Actions.delay(2.5f));
        modalSeqAction.addAction(Actions.fadeOut(0.5f));

        modal.addAction(modalSeqAction);
        stage.addActor(modal);

        // Removal fires at 4 seconds, half a second after the fade-out ends, when the actor is
        // already at alpha 0.
        Timer pauseTimer = new Timer();
        pauseTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                modal.addAction(Actions.removeActor());
            }
        }, 4f);
    }
}
