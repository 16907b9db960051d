/*
 * Leaderboard screen with three tabs (wins, fails, played sessions), each backed by its own
 * LeadersBlock and next-page counter. Pages of up to maxResultsCount users are requested through
 * UserController. The observer from initSubscribers sends each response to the block whose score
 * type matches the response, so a page for a tab that is not shown still lands in the right list.
 * Touch, drag and wheel events go only to the selected tab's block, and a tab change takes effect
 * on touch release. The wins page is fetched in the constructor; each other tab is fetched the
 * first time it is opened while still empty.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.BorderButton;
import com.zalmemex.turnbased.warsteps.GameScreens.DefaultContentScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.LeadersResponse;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.controllers.UserController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.LeadersScoreType;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class LeadersBoardScreen extends DefaultContentScreen {
    private static final String TAG = LeadersBoardScreen.class.toString();
    BorderButton winsButton;
    BorderButton failsButton;
    BorderButton playedSessionsButton;
    LeadersBlock winsBlock;
    LeadersBlock failsBlock;
    LeadersBlock playedSessionsBlock;

    /**
     * Page index to request next for each tab. -1 means there are no more pages; it is also the
     * value before the first response, and it stops that tab's next-page callback from sending a
     * request.
     */
    int nextPageCountWins = -1;
    int nextPageCountFails = -1;
    int nextPageCountPlayedSessions = -1;
    /**
     * Page size sent with every request.
     */
    int maxResultsCount = 50;

    /**
     * Tab button hit at touchDown; it is applied and then cleared in touchUpMy.
     */
    BorderButton touchedButton = null;

    /**
     * Decides which block receives input, and is the score type sent with next-page requests.
     */
    LeadersScoreType leadersScoreTypeSelected = LeadersScoreType.WINS;

    UserController userController;

    Vector2 topRowSize;
    Vector2 topRowPos;
    Color topRowColor;

    Label topNameLabel;
    Label topWinsLabel;

    public LeadersBoardScreen() {
        topRowSize = new Vector2(GameConstants.SCREEN_WIDTH_PX, GameConstants.RATIO_1920 * 80);
        // The header row sits at the top of the content area; every block's topPosY is the
        // header's bottom edge, so the rows start just below it.
        topRowPos = new Vector2(0, topBottomPadding + centerHeight - topRowSize.y);
        topRowColor = Color.valueOf("#353535");

        BitmapFont xC0_65_font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        xC0_65_font.setUseIntegerPositions(false);
        xC0_65_font.getData().setScale(GameConstants.RATIO_1920);
        xC0_65_font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(xC0_65_font, null);

        topNameLabel = new Label(MainGameActivity.getString("nickname"), labelStyle);
        topWinsLabel = new Label(MainGameActivity.getString("wins"), labelStyle);
        final float col1Width = GameConstants.SCREEN_WIDTH_PX * 0.27f;
        final float col2Width = GameConstants.SCREEN_WIDTH_PX * 0.73f;

        // Each listener checks its own tab's counter but sends leadersScoreTypeSelected. The two
        // agree because only the selected tab's block receives touches. userController is assigned
        // later in this constructor, which is fine because the callback only runs on a later
        // touch.
        winsBlock = new LeadersBlock(topBottomPadding + centerHeight - topRowSize.y, col1Width, col2Width, topBottomPadding, new LeadersBlock.ElementClickListener() {
            @Override
            public void onNextPageClicked() {
                if(nextPageCountWins != -1) {
                    userController.requestLeadersBoard(nextPageCountWins, maxResultsCount, leadersScoreTypeSelected);
                }
            }
        }, LeadersScoreType.WINS);

        failsBlock = new LeadersBlock(topBottomPadding + centerHeight - topRowSize.y, col1Width, col2Width, topBottomPadding, new LeadersBlock.ElementClickListener() {
            @Override
            public void onNextPageClicked() {
                if(nextPageCountFails != -1) {
                    userController.requestLeadersBoard(nextPageCountFails, maxResultsCount, leadersScoreTypeSelected);
                }
            }
        }, LeadersScoreType.FAILS);

        playedSessionsBlock = new LeadersBlock(topBottomPadding + centerHeight - topRowSize.y, col1Width, col2Width, topBottomPadding, new LeadersBlock.ElementClickListener() {
            @Override
            public void onNextPageClicked() {
                if(nextPageCountPlayedSessions != -1) {
                    userController.requestLeadersBoard(nextPageCountPlayedSessions, maxResultsCount, leadersScoreTypeSelected);
                }
            }
        }, LeadersScoreType.PLAYED_SESSIONS);

        // The header uses the same 27%/73% column split and 25-pixel name inset as the rows, so
        // its titles line up with the row labels.
        topNameLabel.setBounds(25, topRowPos.y, col1Width - 25, topRowSize.y);
        topWinsLabel.setBounds(col1Width, topRowPos.y, col2Width, topRowSize.y);
        topWinsLabel.setAlignment(Align.center);

        initButtons();
        setScreenTitle("Leaders Board");
        setIsShowDescriptionLabel(false);

        userController = new UserController();

        // The subscription is made before the first request is sent.
        initSubscribers();

        // Only the wins tab is requested up front; fails and played sessions wait until their tab
        // is opened.
        userController.requestLeadersBoard(0, maxResultsCount, leadersScoreTypeSelected);
    }

    @Override
    public void drawContent(Batch batch) {
        // The selected block is drawn first and the header afterwards, so rows scrolled above the
        // top edge are covered by the header rectangle. The batch is ended before the shape
        // renderer begins and started again for the header labels.
        spriteBatch.begin();
        if(winsButton.isSelected()) {
            winsBlock.draw(spriteBatch);
        } else if(failsButton.isSelected()) {
            failsBlock.draw(batch);
        } else if(playedSessionsButton.isSelected()) {
            playedSessionsBlock.draw(batch);
        }
        spriteBatch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(topRowColor);
        shapeRenderer.rect(topRowPos.x, topRowPos.y, topRowSize.x, topRowSize.y);
        shapeRenderer.end();

        spriteBatch.begin();
        topNameLabel.draw(spriteBatch, 1);
        topWinsLabel.draw(spriteBatch, 1);
        spriteBatch.end();
    }

    @Override
    public void drawTopContent(Batch batch) {
        spriteBatch.begin();
        winsButton.draw(spriteBatch);
        failsButton.draw(spriteBatch);
        playedSessionsButton.draw(spriteBatch);
        spriteBatch.end();
    }

    public void initButtons() {
        winsButton = new BorderButton(MainGameActivity.getString("wins"));
        winsButton.setName("winsButton");
        winsButton.setSelected(true);
        failsButton = new BorderButton(MainGameActivity.getString("fails"));
        failsButton.setName("failsButton");
        playedSessionsButton = new BorderButton(MainGameActivity.getString("playedSessions"));
        playedSessionsButton.setName("playedSessionsButton");

        final float buttonsGap = GameConstants.RATIO_1920 * 40;

        // The buttons are laid out right to left, each from the x of the one placed before it.
        // With width 1920, a 40 gap and 300-wide buttons, played sessions lands at 1580, fails at
        // 1240 and wins at 900.
        playedSessionsButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - playedSessionsButton.getSize().x - buttonsGap,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding));

        failsButton.setPosition(new Vector2(playedSessionsButton.getPos().x - buttonsGap - failsButton.getSize().x,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding));

        winsButton.setPosition(new Vector2(failsButton.getPos().x - buttonsGap - winsButton.getSize().x,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding));
    }

    // INIT SUBSCRIBERS -----------------------------------------------------------------------
    public void initSubscribers() {
        // Every leaderboard response from the controller, for any tab, arrives through this
        // observer.
        userController.getLeadersBoardSubject().subscribe(new Observer<MyResponse<LeadersResponse, ErrorApi>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyResponse<LeadersResponse, ErrorApi> myResponse) {
                Gdx.app.log(TAG, "--------> onNext()");
                LeadersResponse leadersResponse = myResponse.getResult();
                // A response without a result is ignored, and the counters and blocks keep their
                // state.
                if(leadersResponse != null) {
                    Gdx.app.log(TAG, "--------> leadersResponse.getShortUserModels().size() = "+leadersResponse.getShortUserModels().size() +
                     " | nextPageCount = " + leadersResponse.getNextPageCount());
                    // The response carries its score type as a string, compared with the enum's
                    // toString to pick the counter and block to update.
                    if (leadersResponse.getLeadersScoreType().equals(LeadersScoreType.WINS.toString())) {
                        nextPageCountWins = leadersResponse.getNextPageCount();
                        winsBlock.addLeadersModels(leadersResponse.getShortUserModels(), leadersResponse.getNextPageCount());
                    } else if(leadersResponse.getLeadersScoreType().equals(LeadersScoreType.FAILS.toString())) {
                        nextPageCountFails = leadersResponse.getNextPageCount();
                        failsBlock.addLeadersModels(leadersResponse.getShortUserModels(), leadersResponse.getNextPageCount());
                    } else if(leadersResponse.getLeadersScoreType().equals(LeadersScoreType.PLAYED_SESSIONS.toString())) {
                        nextPageCountPlayedSessions = leadersResponse.getNextPageCount();
                        playedSessionsBlock.addLeadersModels(leadersResponse.getShortUserModels(), leadersResponse.getNextPageCount());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void backButtonTouched() {
        // The back button always returns to the profile screen.
        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
    }

    @Override
    public void touchDown(Vector2 touchPos) {
        // The block gets the touch first, for its scroll state and "Show more" hit test; the tab
        // buttons are then checked in order, and the first hit wins.
        if (leadersScoreTypeSelected.equals(LeadersScoreType.WINS)) {
            winsBlock.touchDown(touchPos);
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.FAILS)) {
            failsBlock.touchDown(touchPos);
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.PLAYED_SESSIONS)) {
            playedSessionsBlock.touchDown(touchPos);
        }

        if(winsButton.checkTouch(touchPos)) {
            touchedButton = winsButton;
        } else if(failsButton.checkTouch(touchPos)) {
            touchedButton = failsButton;
        } else if(playedSessionsButton.checkTouch(touchPos)) {
            touchedButton = playedSessionsButton;
        }
    }

    @Override
    public void touchUpMy() {
        // The block's touchUp runs before any tab switch, so a pending "Show more" tap still
        // requests with the tab type that was selected when it was pressed.
        if (leadersScoreTypeSelected.equals(LeadersScoreType.WINS)) {
            winsBlock.touchUp();
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.FAILS)) {
            failsBlock.touchUp();
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.PLAYED_SESSIONS)) {
            playedSessionsBlock.touchUp();
        }

        // The tab was hit-tested only at touchDown, so the switch happens wherever the finger is
        // lifted. All three buttons are cleared so that exactly one ends up selected.
        if(touchedButton != null) {
            winsButton.setSelected(false);
            failsButton.setSelected(false);
            playedSessionsButton.setSelected(false);

            // Buttons are told apart by the names given in initButtons.
            if(touchedButton.getName().equals(winsButton.getName())) {
                leadersScoreTypeSelected = LeadersScoreType.WINS;
                winsButton.setSelected(true);
                topWinsLabel.setText(MainGameActivity.getString("wins"));
            } else if(touchedButton.getName().equals(failsButton.getName())) {
                leadersScoreTypeSelected = LeadersScoreType.FAILS;
                failsButton.setSelected(true);
                topWinsLabel.setText(MainGameActivity.getString("fails"));

                // Lazy first load: the tab's page 0 is requested only while its block has no rows.
                // Wins needs no check because the constructor already requested it.
                if(failsBlock.getItemsCount() == 0) {
                    userController.requestLeadersBoard(0, maxResultsCount, leadersScoreTypeSelected);
                }
            } else if(touchedButton.getName().equals(playedSessionsButton.getName())) {
                leadersScoreTypeSelected = LeadersScoreType.PLAYED_SESSIONS;
                playedSessionsButton.setSelected(true);
                topWinsLabel.setText(MainGameActivity.getString("playedSessions"));


                if(playedSessionsBlock.getItemsCount() == 0) {
                    userController.requestLeadersBoard(0, maxResultsCount, leadersScoreTypeSelected);
                }
            }
        }
        // Cleared on every release, so a later touch that misses the buttons cannot reuse an old
        // tab.
        touchedButton = null;
    }

    @Override
    public void touchDragged(float sX, float sY) {
        // The vertical drag value goes straight to moveDy, which measures it against the block's
        // position committed at the last touchUp.
        if (leadersScoreTypeSelected.equals(LeadersScoreType.WINS)) {
            winsBlock.moveDy(sY);
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.FAILS)) {
            failsBlock.moveDy(sY);
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.PLAYED_SESSIONS)) {
            playedSessionsBlock.moveDy(sY);
        }
    }

    @Override
    public void scrolledWheel(float amountX, float amountY) {
        // Each wheel step becomes a 100-unit move with the sign flipped, applied and committed at
        // once. amountY 1 gives scroll -100, moveDy sets the top to currentPosY + 100 and moves
        // every row up by 100, and touchUp commits that so the next step starts from there.
        float scroll = 100 * amountY * (-1);
        Gdx.app.log(TAG, "----------> scrolledWheel() amountX = " + amountX + " | amountY = " + amountY + " | scroll = " + scroll);
        if (leadersScoreTypeSelected.equals(LeadersScoreType.WINS)) {
            winsBlock.moveDy(scroll);
            winsBlock.touchUp();
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.FAILS)) {
            failsBlock.moveDy(scroll);
            failsBlock.touchUp();
        } else if(leadersScoreTypeSelected.equals(LeadersScoreType.PLAYED_SESSIONS)) {
            playedSessionsBlock.moveDy(scroll);
            playedSessionsBlock.touchUp();
        }
    }
}
