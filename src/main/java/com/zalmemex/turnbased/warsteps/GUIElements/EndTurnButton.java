/*
 * Draws the end-of-turn button with a 25-frame animation and a countdown label, and ends the
 * current turn when the countdown reaches zero. The constructor derives the turn length from the
 * soldier count. setRepeatedImage must run before draw or checkTouch, because it builds the
 * animation and sets the position and size. startTurn and resumeTimerTurn schedule a
 * once-per-second task that lowers timeLeft and calls endTurn at zero. pauseTimerTurn,
 * endTimerTurn and endTurn cancel those ticks by clearing the shared Timer, and the timerStarted
 * flag controls whether draw advances the animation.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class EndTurnButton {

    Animation<TextureRegion> animation;
    Vector2 position;
    Vector2 animationSize;
    float elapsed;
    /**
     * Base turn length in seconds; the constructor raises it when there are more than two
     * soldiers.
     */
    int secondsForTurn = 49;

    float frameDuration = 1;
    Timer timer = null;

    boolean timerStarted = false;

    float timerTitlePadding = GameConstants.RATIO_1920 * 10;

    int soldiersCount;

    MySprite backgroundSprite;

    BitmapFont timerFont;
    Label.LabelStyle labelStyleTimer;
    Label labelTimer;
    int timeLeft;

    public EndTurnButton(int soldiersCount) {

        this.soldiersCount = soldiersCount;
        backgroundSprite = GameAssetManager.getGuiPixSprite("GI_HUD_EOT_fone");

        timerFont = GameAssetManager.getInstance().get("fonts/roboto_45.fnt", BitmapFont.class);
        timerFont.setUseIntegerPositions(false);
        timerFont.getData().setScale(GameConstants.RATIO_1920);
        timerFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        labelStyleTimer = new Label.LabelStyle(timerFont, null);
        labelTimer = new Label("", labelStyleTimer);
        labelTimer.setColor(Color.YELLOW);
        labelTimer.setAlignment(Align.center);

        // Each soldier beyond two adds 12 seconds; for example, 4 soldiers give 49 + 12 * 2 = 73.
        if (soldiersCount > 2) {
            secondsForTurn = 49 + (12 * (soldiersCount - 2));
        }
        // Spreading the turn over the 25 frames makes one full pass of the animation last exactly
        // one turn; for 73 seconds each frame lasts 2.92 s.
        frameDuration = secondsForTurn / 25f;
        timeLeft = secondsForTurn;
    }

    public void setRepeatedImage() {
        initAnimation();
        // Places the button flush with the right screen edge and centred vertically, and puts the
        // timer label one padding step beyond the button's far y edge.
        position = new Vector2(GameConstants.SCREEN_WIDTH_PX - animationSize.x,
                GameConstants.HALF_SCREEN_HEIGHT_PX - animationSize.y * 0.5f);

        labelTimer.setBounds(position.x, position.y + animationSize.y + timerTitlePadding, animationSize.x, timerFont.getCapHeight() + timerTitlePadding);
    }

    //Отрисовка кнопки окончания хода
    public void draw(Batch batch) {

        if (timerStarted) {
            // The animation advances only while the countdown runs, so a paused turn freezes the
            // frame that matches the time already used.
            elapsed += Gdx.graphics.getDeltaTime();
        }

        batch.draw(backgroundSprite.getTexture(), position.x, position.y, animationSize.x, animationSize.y);
        batch.draw(animation.getKeyFrame(elapsed, true), position.x, position.y, animationSize.x, animationSize.y);
        labelTimer.draw(batch, 1);
    }

    public Timer getTimer() {
        return timer;
    }

    //Инициализация анимации кнопки
    public void initAnimation() {
        Texture sheet = GameAssetManager.getInstance().get("EOT_animation.png", Texture.class);
        // Cuts the sheet into a 5 by 5 grid and copies it row by row into 25 frames.
        TextureRegion[][] tmp = TextureRegion.split(sheet,
                sheet.getWidth() / 5,
                sheet.getHeight() / 5);
        TextureRegion[] frames = new TextureRegion[5 * 5];
        int index = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                tmp[i][j].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                frames[index] = tmp[i][j];
                index++;
            }
        }
        // The initial 0.05 s frame time is replaced just below by the duration derived from the
        // turn length.
        animation = new Animation<>(0.05f, frames);
        // The on-screen size comes from one frame scaled by RATIO_1920, so every frame is assumed
        // to be the same size.
        animationSize = new Vector2(animation.getKeyFrame(1).getRegionWidth() * GameConstants.RATIO_1920, animation.getKeyFrame(1).getRegionHeight() * GameConstants.RATIO_1920);
        animation.setFrameDuration(frameDuration);
        elapsed = 0;
    }

    //Старт таймера
    public void startTurn() {
        System.out.println("--------> startTurn: GameConstants.GAME_TIMER_ON = " + GameConstants.GAME_TIMER_ON);
        // Because && binds tighter than ||, the timer runs either in career mode with
        // GAME_TIMER_ON set, or in any other mode when the multiplayer timer is on; otherwise this
        // method does nothing.
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER) && GameConstants.GAME_TIMER_ON
                || (!GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER) && LevelScreenMultiplayer.getIsTimerOn())) {

            //Если до этого был запущен таймер - сбрасываем
            if (timer != null) {
                // Clearing cancels any task from an earlier turn, so only one countdown decrements
                // timeLeft at a time.
                timer.clear();
            }

            //Обнуляем таймер
            if (timer == null) {
                timer = new Timer();
            }

            elapsed = 0;
            timerStarted = true;

            //Каждую секунду декреминтируем оставшееся время
            timeLeft = secondsForTurn;
            labelTimer.setText(String.valueOf(timeLeft) + " sec");
            // With a delay of 0 and an interval of 1 the first decrement comes on the timer's
            // first pass, then once per second after that.
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    timeLeft--;
                    labelTimer.setText(String.valueOf(timeLeft) + " sec");
                    if (timeLeft <= 0) {
                        endTurn();
                    }
                }
            }, 0, 1);
        }
    }

    public void endTouch() {
    }

    //Обработка касания кнопки окончания хода
    public boolean checkTouch(Vector2 touchDownPosition) {

        // Uses inclusive bounds on the rectangle that setRepeatedImage set, in the same coordinate
        // space as the drawing.
        boolean inButtonRange =
                (touchDownPosition.x >= position.x) && (touchDownPosition.x <= (position.x + animationSize.x))
                        && (touchDownPosition.y >= position.y) && (touchDownPosition.y <= (position.y + animationSize.y));

        return inButtonRange;
    }

    //Завершение хода в соответствии с типом игры
    private void endTurn() {
        // Ends the turn of whichever player is active for the current mode; the Bluetooth and web
        // socket modes use the send variants. If neither player's turn is in progress, no turn is
        // ended, but the timer is still cleared.
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            LevelScreen.endPlayerTurn();
        } else if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                LevelScreenMultiplayer.endP1Turn();
            } else if (LevelScreenMultiplayer.getP2TurnInProcess()) {
                LevelScreenMultiplayer.endP2Turn();
            }
        } else if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                LevelScreenMultiplayer.endP1TurnBluetoothSend();
            } else if (LevelScreenMultiplayer.getP2TurnInProcess()) {
                LevelScreenMultiplayer.endP2TurnBluetoothSend();
            }
        }

        if (timer != null) {
            timer.clear();
        }
    }


    /**
     * Stops the ticks without resetting timerStarted, so draw keeps advancing the animation.
     */
    public void endTimerTurn() {
        if (timer != null) {
            timer.clear();
        }
    }

    //Пауза таймера
    public void pauseTimerTurn() {
        // timeLeft is kept, so resumeTimerTurn can continue from the same second.
        timerStarted = false;
        if (timer != null) {
            timer.clear();
        }
    }

    //Возобновление таймера
    public void resumeTimerTurn() {
        if (timer != null) {
            timer.clear();
        }

        if (timer == null) {
            timer = new Timer();
        }

        timerStarted = true;

        // Adds back one second because the rescheduled task decrements at once; for example, 30
        // left at pause becomes 31, then the first tick shows 30 again.
        if (timeLeft < secondsForTurn) {
            timeLeft += 1;
        }

        // Resyncs the animation with the seconds already used; since one full pass lasts
        // secondsForTurn seconds, elapsed in seconds maps straight to the frame.
        elapsed = secondsForTurn - timeLeft;

        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                timeLeft--;
                labelTimer.setText(String.valueOf(timeLeft) + " sec");
                if (timeLeft <= 0) {
                    endTurn();
                }
            }
        }, 0, 1);
    }

}
