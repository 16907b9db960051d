/*
 * Shows tutorial messages in a framed panel with a typewriter effect, plus a skip button above the
 * panel's right edge. Texts are queued with addTutorialText and played by startTextWriting, which
 * passes each one to startTextWritingWithValue; a java.util.Timer thread appends one character per
 * tick to wroteTutorialText and, after a pause, starts the next queued text. draw copies that
 * partial text into the label every frame, so the render thread and the timer thread share the
 * writing state, and the writing methods and timer tasks lock on this instance.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.Tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TutorialBlock {
    /**
     * These layout sizes are in unscaled units, unlike the font, which is scaled by RATIO_1920.
     */
    float height = 70;
    float marginHorizontal = 15;
    float borderPadding = 5;
    float borderLineWidth = 2;
    float textPaddingVertical = 5;
    float textPaddingHorizontal = 9;

    String tutorialText = "Text example";
    String wroteTutorialText = "";
    /**
     * Total time in milliseconds to write one text; it is divided evenly among that text's
     * letters.
     */
    long textWriteDuration = 1500;
    long textWritePauseInterval = 2500; // Means interval between writing the first and the next text block
    long letterWriteSpeed;
    int wroteTextLength = 0;
    int wroteTextIndex = 0;
    Vector2 pos;
    float width;
    ShapeRenderer shapeRenderer;

    ArrayList<String> tutorialTextList;
    Timer textTimer;

    Color bgColor;
    Color borderColor;
    Vector2 borderPos;
    Vector2 borderSize;
    Vector2 borderLinePos;
    Vector2 borderLineBgSize;
    BitmapFont tutorialFont;
    Label tutorialLabel;
    Vector2 textPos;
    Vector2 textBoundsSize;

    Button skipButton;

    public TutorialBlock(Vector2 pos, float width) {
        this.pos = pos;
        this.width = width;

        shapeRenderer = MainGameActivity.getShapeRenderer();

        tutorialTextList = new ArrayList<>();

        bgColor = Color.valueOf("#5b5b5b");
        borderColor = Color.valueOf("#FFFFFF");

        // This shifts the caller's Vector2 itself, because pos is stored by reference.
        pos.x += marginHorizontal;
        // Example: pos.x 0 and width 400 give a panel at x 15 that is 370 wide; the border
        // rectangle is then 360 by 60 at x 20, and the inner background is 356 by 56 at x 22.
        this.width = width - marginHorizontal * 2;
        borderPos = new Vector2(pos.x + this.borderPadding, pos.y + this.borderPadding);
        borderSize = new Vector2(this.width - (this.borderPadding * 2),
                this.height - (this.borderPadding * 2));
        borderLinePos = new Vector2(borderPos.x + this.borderLineWidth,
                borderPos.y + this.borderLineWidth);
        borderLineBgSize = new Vector2(borderSize.x - (this.borderLineWidth * 2),
                borderSize.y - (this.borderLineWidth * 2));

        tutorialFont = GameAssetManager.getInstance().get("fonts/roboto_40.fnt", BitmapFont.class);
        tutorialFont.setColor(Color.WHITE);
        tutorialFont.getData().setScale(GameConstants.RATIO_1920);
        tutorialFont.setUseIntegerPositions(false);
        tutorialFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        Label.LabelStyle labelStyle = new Label.LabelStyle(tutorialFont, null);
        tutorialLabel = new Label("", labelStyle);

        textPos = new Vector2(borderLinePos.x + textPaddingHorizontal, borderLinePos.y + textPaddingVertical);
        textBoundsSize = new Vector2(borderLineBgSize.x - textPaddingHorizontal, borderLineBgSize.y - textPaddingVertical);

        tutorialLabel.setBounds(textPos.x, textPos.y, textBoundsSize.x, textBoundsSize.y);

        // The button is placed at the panel's top edge, pos.y plus height, and then moved so its
        // right edge lines up with the panel's right edge.
        skipButton = new Button(MainGameActivity.getString("buttonSkip"), 0, pos.y + height, 50);
        skipButton.setPosition(pos.x + this.width - skipButton.getShapeWidth(), skipButton.getYpos());
    }

    public void draw(Batch batch) {
        // Three stacked fills (background, a white rectangle, then the background again inset by
        // borderLineWidth) leave a 2-unit white frame.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColor);
        shapeRenderer.rect(pos.x, pos.y, width, height);
        shapeRenderer.setColor(borderColor);
        shapeRenderer.rect(borderPos.x, borderPos.y, borderSize.x, borderSize.y);
        shapeRenderer.setColor(bgColor);
        shapeRenderer.rect(borderLinePos.x, borderLinePos.y, borderLineBgSize.x, borderLineBgSize.y);
        shapeRenderer.end();

        tutorialLabel.setText(wroteTutorialText);

        // The batch is begun and ended here, so it must not already be active when draw is called.
        batch.begin();
        tutorialLabel.draw(batch, 1);
        skipButton.draw(batch);
        batch.end();
    }

    public void addTutorialText(String text) {
        tutorialTextList.add(text);
    }

    public synchronized void startTextWriting() {
        // Restarts from the first queued text; if the queue is empty, nothing is written.
        wroteTextIndex = 0;
        if (!tutorialTextList.isEmpty()) {
            startTextWritingWithValue(tutorialTextList.get(wroteTextIndex));
        }
    }

    public synchronized void startTextWritingWithValue(String newText) {
        // Cancelling the previous timer and replacing textTimer stops any text still being
        // written, so only the newest call drives the label.
        if (textTimer != null) {
            textTimer.cancel();
        }
        final Timer timer = new Timer();
        textTimer = timer;
        tutorialText = newText;
        // Example: 1500 ms over a 30-letter text gives a 50 ms tick. An empty text divides by zero
        // and throws, and a text with more letters than textWriteDuration gives a period of 0,
        // which Timer.schedule rejects.
        letterWriteSpeed = textWriteDuration / tutorialText.length();
        wroteTextLength = 0;
        wroteTutorialText = "";
        tutorialLabel.setText("");

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (TutorialBlock.this) {
                // A tick already queued on a replaced timer is dropped here, so it cannot append
                // letters to another text.
                if (textTimer != timer) {
                    return;
                }
                wroteTutorialText = wroteTutorialText + tutorialText.charAt(wroteTextLength);
                wroteTextLength++;

                if (wroteTutorialText.length() >= tutorialText.length()) {
                    // If more texts are queued, a one-shot task on the same timer starts the next
                    // one after textWritePauseInterval; otherwise the timer is stopped.
                    wroteTextIndex++;
                    if (wroteTextIndex < tutorialTextList.size()) {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (TutorialBlock.this) {
                                    if (textTimer == timer) {
                                        startTextWritingWithValue(tutorialTextList.get(wroteTextIndex));
                                    }
                                }
                            }
                        }, textWritePauseInterval);
                    } else {
                        timer.cancel();
                    }
                    //Stop looping when the last letter is added
                    cancel();
                }
                }
            }
        }, 0, letterWriteSpeed);
    }


    /**
     * Only sets the field; startTextWritingWithValue overwrites it with the text it is given.
     */
    public void setTutorialText(String tutorialText) {
        this.tutorialText = tutorialText;
    }

    /**
     * Read when a text starts writing, so the change applies from the next text onward.
     */
    public void setTextWriteDuration(long textWriteDuration) {
        this.textWriteDuration = textWriteDuration;
    }

    /**
     * Read when the pause before the next text is scheduled.
     */
    public void setTextWritePauseInterval(long textWritePauseInterval) {
        this.textWritePauseInterval = textWritePauseInterval;
    }

    /**
     * Switches the label to the roboto_32 font with the same settings; the label bounds stay
     * unchanged.
     */
    public void changeTextSizeSmall() {
        tutorialFont = GameAssetManager.getInstance().get("fonts/roboto_32.fnt", BitmapFont.class);
        tutorialFont.setColor(Color.WHITE);
        tutorialFont.getData().setScale(GameConstants.RATIO_1920);
        tutorialFont.setUseIntegerPositions(false);
        tutorialFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(tutorialFont, null);
        tutorialLabel.setStyle(labelStyle);
    }

    public boolean checkTouch(Vector2 pos) {
        return skipButton.checkTouch(pos);
    }

    /**
     * Calls endTouch on the button before returning true, so a recorded touch is handled at this
     * point.
     */
    public boolean isSkipTouched() {
        if (skipButton.getIsTouched()) {
            skipButton.endTouch();
            return true;
        }
        return false;
    }
}
