/*
 * Shows a fortune box panel on the right and a scrollable list of its possible rewards on the
 * left. On construction it subscribes to the controller's two response streams, requests the
 * reward list and checks the stored availability timestamp. While that timestamp is in the future,
 * the box is dimmed and a once-per-second timer shows the remaining time; otherwise an open button
 * is drawn. Releasing a touch on the button requests an opening. The result is handled on the
 * render thread, where it shows a reward modal, stores the new timestamp, restarts the countdown
 * check and notifies the listener.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.extractTextureFromRegion;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameScreens.DefaultContentScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneOpenResponse;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneResponse;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneResponseItem;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.controllers.BoxFortuneController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.MyTimeUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import io.reactivex.rxjava3.internal.observers.BlockingBaseObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BoxFortuneScreen extends DefaultContentScreen {
    private static final String TAG = BoxFortuneScreen.class.toString();
    /**
     * Horizontal space on each side of the box sprite inside its background panel.
     */
    float boxPadding = 130 * RATIO_1920;
    /**
     * Starts true; only checkBoxAvailable sets it to false, and only the countdown sets it back to
     * true.
     */
    boolean isBoxFortuneAvailable = true;
    float boxAlpha = 1f;
    Label timeRemainLabel;
    Label boxFortuneTimerLabel;
    private Timer.Task countdownTask; // Task for timer

    Texture bgTexture;
    Vector2 bgTextureSize;
    MySprite boxSprite;
    Vector2 boxSpriteSize;
    Actor boxImage;
    Vector2 bgBoxSize;
    Vector2 bgBoxPos;
    Vector2 boxSpritePos;
    BoxIcon boxIcon;

    BoxFortuneItemsBlock boxFortuneBlock;
    /**
     * currentPosY and topPosY keep the list's resting top; shiftedValY is the top as the list is
     * scrolled.
     */
    float currentPosY;
    float shiftedValY; //scroll movement variable
    float topPosY;

    MenuButton openButton;

    BoxFortuneController boxFortuneController;
    /**
     * Compared against epoch milliseconds; null means no waiting time is known.
     */
    Long boxFortuneAvailableTimestamp;

    private BoxFortuneListener boxFortuneListener;
    
    ModalBoxFortuneReward modalBoxFortuneReward;

    public BoxFortuneScreen(Long boxFortuneAvailableTimestamp, BoxFortuneListener boxFortuneListener) {
        this.boxFortuneAvailableTimestamp = boxFortuneAvailableTimestamp;
        this.boxFortuneListener = boxFortuneListener;

        setScreenTitle(MainGameActivity.getString("boxScreenTitle"));
        setLabelScreenDescription(MainGameActivity.getString("boxScreenDescription"));

        boxFortuneController = new BoxFortuneController();

        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class); //Font should have 'linear' filter to be rendered nice
        font.setUseIntegerPositions(false);
        font.getData().setScale(RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        float textHeight = GfxUtils.getTextFontHeight(font, "T");

        timeRemainLabel = new Label(MainGameActivity.getString("boxTmeRemain"), labelStyle);
        boxFortuneTimerLabel = new Label("", labelStyle);

        bgTexture = extractTextureFromRegion(GameAssetManager.getGuiPixSprite("green_bg").getTexture());
        bgTextureSize = new Vector2(bgTexture.getWidth() * RATIO_1920, bgTexture.getHeight() * RATIO_1920);

        boxSprite = GameAssetManager.getGuiPixSprite("box_big");
        boxSpriteSize = new Vector2(boxSprite.getWidth() * RATIO_1920, boxSprite.getHeight() * RATIO_1920);
        boxImage = new Image(boxSprite.getTexture());

        // The panel's height is centerHeight minus padding at top and bottom.
        bgBoxSize = new Vector2(boxSpriteSize.x + boxPadding * 2, centerHeight - paddingLeft * 2);
        // Right-aligned, with one padding from the screen's right edge.
        bgBoxPos = new Vector2(SCREEN_WIDTH_PX - bgBoxSize.x - paddingLeft, topBottomPadding + paddingLeft);
        // Centers the sprite in the panel, then raises it 80 scaled pixels to leave room below for
        // the button or the timer.
        boxSpritePos = new Vector2(bgBoxPos.x + bgBoxSize.x * 0.5f - boxSpriteSize.x * 0.5f, bgBoxPos.y + bgBoxSize.y * 0.5f - boxSpriteSize.y * 0.5f + 80 * RATIO_1920);
        boxIcon = new BoxIcon(boxSprite.getTexture(),
                boxSpritePos,
                boxSpriteSize);
        boxImage.setPosition(boxSpritePos.x, boxSpritePos.y);
        boxImage.setScale(RATIO_1920, RATIO_1920);

        // The list gets the rest of the screen width: screen width minus the box panel minus three
        // paddings (left, between, right).
        boxFortuneBlock = new BoxFortuneItemsBlock(
                new Vector2(paddingLeft, topBottomPadding + centerHeight - paddingLeft),
                SCREEN_WIDTH_PX - bgBoxSize.x - paddingLeft * 3);

        currentPosY = boxFortuneBlock.getLeftTopPos().y;
        shiftedValY = currentPosY;
        topPosY = currentPosY;

        timeRemainLabel.setAlignment(Align.center);
        // The countdown labels sit below the sprite and span the panel's width with centered text.
        timeRemainLabel.setBounds(bgBoxPos.x, boxSpritePos.y - textHeight - 70 * RATIO_1920, bgBoxSize.x, textHeight);
        timeRemainLabel.setColor(Color.valueOf("#c0c0c0"));

        boxFortuneTimerLabel.setAlignment(Align.center);
        boxFortuneTimerLabel.setBounds(bgBoxPos.x, timeRemainLabel.getY() - textHeight - paddingLeft, bgBoxSize.x, textHeight);

        openButton = new MenuButton(MainGameActivity.getString("openNow"), 190, 1);
        openButton.setName("openButton");
        // Centers the button horizontally and halfway between the panel's bottom and the sprite's
        // bottom.
        openButton.setPosition(new Vector2(bgBoxPos.x + bgBoxSize.x * 0.5f - openButton.getFullWidth() * 0.5f,
                bgBoxPos.y + (boxSpritePos.y - bgBoxPos.y) * 0.5f - openButton.getHeight() * 0.5f ));

        setClearPrevTouchOnDrag(true);

        // Subscribes before the request is sent so the handlers are already in place when the
        // response is emitted.
        initSubscribers();
        boxFortuneController.requestGetBoxFortuneItems();
        checkBoxAvailable();
    }

    @Override
    public void drawTopContent(Batch batch) {

    }

    @Override
    public void drawContent(Batch batch) {
        // drawContent opens and closes the batch itself.
        batch.begin();
        batch.draw(bgTexture, bgBoxPos.x, bgBoxPos.y,
                0, 0,
                bgBoxSize.x, bgBoxSize.y,
                1, 1, 0, 0, 0,
                (int)bgBoxSize.x, (int)bgTextureSize.y, false,
                false);
        boxFortuneBlock.draw(batch);

        boxIcon.draw(batch, 1);

        // Only one of the open button or the countdown labels is drawn at a time.
        if (isBoxFortuneAvailable) {
            openButton.draw(batch);
        } else {
            timeRemainLabel.draw(batch, 1);
            boxFortuneTimerLabel.draw(batch, 1);
        }

        batch.end();
    }

    private void initSubscribers() {
        boxFortuneController.getBoxFortuneResponseSubject().subscribe(new BlockingBaseObserver<MyResponse<BoxFortuneResponse, ErrorApi>>() {
            @Override
            public void onNext(MyResponse<BoxFortuneResponse, ErrorApi> response) {
                if (response.getResult() != null) {
                    // Success
                    ArrayList<BoxFortuneResponseItem> boxItems = response.getResult().getBoxFortuneResponseItems();
                    // initItems is posted to the libGDX render thread so the tile list is not
                    // replaced while draw is iterating over it.
                    Gdx.app.postRunnable(() ->
                            boxFortuneBlock.initItems(boxItems));

                } else if (response.getError() != null) {
                    Gdx.app.error(TAG, "----------> onError(): " + response.getError().getMessage() + " | code = " + response.getError().getCode());
                } else {
                    Gdx.app.error(TAG, "----------> unknownError(): ");
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

        boxFortuneController.getOpenBoxFortuneSubject().subscribe(new BlockingBaseObserver<MyResponse<BoxFortuneOpenResponse, ErrorApi>>() {
            @Override
            public void onNext(MyResponse<BoxFortuneOpenResponse, ErrorApi> response) {

                if (response.getResult() != null) {
                    Gdx.app.postRunnable(() -> {
                        BoxFortuneOpenResponse actualResponse = response.getResult();

                        modalBoxFortuneReward = new ModalBoxFortuneReward(
                                actualResponse.getShopItem(),
                                stage,
                                actualResponse.getAmount(),
                                actualResponse.isAlreadyReceived());
                        modalBoxFortuneReward.show(stage);

                        // The new timestamp must be stored before checkBoxAvailable, which reads
                        // it.
                        boxFortuneAvailableTimestamp = actualResponse.getBoxFortuneAvailableTimestamp();

                        // If the new timestamp is in the future, this turns availability off, dims
                        // the icon and starts the countdown; otherwise the button stays visible.
                        checkBoxAvailable(); //Start timer

                        boxFortuneListener.onRewardComplete(
                                actualResponse.getShopItem(),
                                actualResponse.getBoxFortuneAvailableTimestamp(),
                                actualResponse.isAlreadyReceived());
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void backButtonTouched() {
        // Stops the per-second task so it no longer updates this screen's labels after leaving it.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
    }

    @Override
    public void touchDown(Vector2 touchPos) {
        // While the modal is showing it takes every touch; the button only takes touches while the
        // box is available.
        if (modalBoxFortuneReward != null && modalBoxFortuneReward.isShowing()) {
            modalBoxFortuneReward.checkTouch(touchPos);
        } else {
            if (isBoxFortuneAvailable) {
                openButton.checkTouch(touchPos);
            }
        }
    }

    @Override
    public void touchUpMy() {
        if (modalBoxFortuneReward != null && modalBoxFortuneReward.isShowing()) {
            modalBoxFortuneReward.touchEnd();
        } else if (isBoxFortuneAvailable && openButton.isTouched()) {
            openButton.endTouch();
            boxFortuneController.requestOpenBoxFortune();
        }
    }

    @Override
    public void touchDragged(float scrollX, float deltaY) {
        makeMoveDy(deltaY);
    }

    @Override
    public void scrolledWheel(float x, float amountY) {
        // Scales the wheel step by 100 and flips its sign to match drag direction; for example
        // amountY 1 becomes dy = -100.
        makeMoveDy(amountY * 100 * -1);
    }

    /**
     * The first branch accepts a move only if it keeps the top at or above topPosY. The move is
     * applied and stored only while the block's current bottom, minus dy, stays below the lower
     * bound set by the paddings. Otherwise the block is placed one padding above the stored top
     * without storing the new value. If the first check fails, the list snaps back to its resting
     * top; for example with top 900 and dy 50, 850 < 900, so it resets to 900.
     */
    private void makeMoveDy(float dy) {
        if (shiftedValY - dy >= topPosY) {
            if (boxFortuneBlock.getLeftBottomPos().y - topBottomPadding - paddingLeft - dy < 0) {
                shiftedValY -= dy;
                boxFortuneBlock.setLeftTopPos(new Vector2(paddingLeft, shiftedValY));
            } else {
                boxFortuneBlock.setLeftTopPos(new Vector2(paddingLeft, shiftedValY + paddingLeft));
            }
        } else {
            shiftedValY = currentPosY;
            boxFortuneBlock.setLeftTopPos(new Vector2(paddingLeft, shiftedValY));
        }
    }

    /**
     * A null timestamp only shows a placeholder and leaves availability unchanged; a timestamp
     * already in the past makes the box available at once.
     */
    public void startCountdown() {
        // Cancel any existing countdown task
        if (countdownTask != null) {
            countdownTask.cancel();
        }

        // Check if boxFortuneAvailableTimestamp is valid
        if (boxFortuneAvailableTimestamp == null) {
            boxFortuneTimerLabel.setText("--:--:--"); // Display placeholder if the timestamp is null
            return;
        }

        // Calculate the remaining time immediately
        long currentTime = System.currentTimeMillis();
        if (currentTime >= boxFortuneAvailableTimestamp) {
            isBoxFortuneAvailable = true;
            enableBoxIcon();
            return;
        }

        // Start a countdown timer
        countdownTask = new Timer.Task() {
            @Override
            public void run() {
                // Calculate remaining time
                long currentTime = System.currentTimeMillis();
                // Reads the field on each tick, so a timestamp replaced after an opening is used
                // on the next tick.
                long remainingTimeMillis = boxFortuneAvailableTimestamp - currentTime;

                // Setting isBoxFortuneAvailable to true makes drawContent show the open button
                // again.
                if (remainingTimeMillis <= 0) {
                    isBoxFortuneAvailable = true;
                    enableBoxIcon();
                    cancel(); // Stop the timer
                    return; // Exit early
                }

                // Format remaining time and update the label
                String formattedTime = MyTimeUtils.formatTime(remainingTimeMillis);
                boxFortuneTimerLabel.setText(formattedTime);
            }
        };

        // libGDX Timer uses seconds: no initial delay and a one-second interval, so the label is
        // filled right away.
        Timer.schedule(countdownTask, 0, 1); // Update every second
    }

    private void disableBoxIcon() {
        // Dims the icon to 60% opacity while the box is locked.
        boxAlpha = 0.6f;
        boxIcon.getColor().a = 0.6f;
    }

    private void enableBoxIcon() {
        boxAlpha = 1f;
        boxIcon.getColor().a = 1f;
    }

    private void checkBoxAvailable() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        // Only switches the box to unavailable; switching back is left to startCountdown.
        if (boxFortuneAvailableTimestamp != null && date.getTime() < boxFortuneAvailableTimestamp) {
            isBoxFortuneAvailable = false;
            disableBoxIcon();
            startCountdown();
        }
    }

    public interface BoxFortuneListener {
        /**
         * Called after a successful opening with the reward item, the next availability timestamp
         * and the already-received flag.
         */
        void onRewardComplete(ShopItem shopItem, Long boxFortuneAvailableTimestamp, boolean alreadyReceived);
    }
}
