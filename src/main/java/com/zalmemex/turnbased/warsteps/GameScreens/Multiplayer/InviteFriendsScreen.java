/*
 * Builds a referral and promo-code screen. The constructor computes fixed positions for two areas:
 * a left block with the invite bonus items, grouped by name, plus a money tile, and a right column
 * with the player's referral code, copy and share icons, a promo text field and a reward button.
 * drawContent paints these each frame with spriteBatch, then draws and updates the stage, which
 * holds the text field and the reward modal. touchDown records which control was pressed and
 * touchUpMy acts on it when released. A valid promo reply adds to cash and items and opens the
 * modal, and backButtonTouched passes those totals to the listener.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameScreens.DefaultContentScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.PromoCode.ModalPromoReward;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.EnterPromoResponse;
import com.zalmemex.turnbased.warsteps.api.models.user.ReferralCode;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.controllers.ShopController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.zalmemex.turnbased.warsteps.utils.TextUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteFriendsScreen extends DefaultContentScreen {
    private static final String TAG = InviteFriendsScreen.class.toString();

    Stage stage;
    ShopController shopController;
    BackPressedListener backPressedListener;

    /**
     * Holds one entry per rewarded unit from every successful promo reply while this screen lives;
     * it is never cleared here and is handed to the back-pressed listener.
     */
    List<ShopItem> receivedRewardItems;

    ModalPromoReward modalPromoReward;
    // gfx
    Texture bgTexture;
    Vector2 bgTextureSize;
    Label tutorLabel1, tutorLabel2, tutorLabel3, referralCodeTitleLabel, referralCodeLabel, invitedUsersLabel, enterPromoCodeLabel;
    /**
     * Both paddings are values for a 1920-wide design, scaled by RATIO_1920, and they drive nearly
     * every position computed in the constructor.
     */
    float leftPadding = 30 * GameConstants.RATIO_1920, middlePadding = 50 * GameConstants.RATIO_1920;
    MenuButton getRewardButton;
    TextField enterPromoTextField;
    Vector2 bgBlockSize;
    Vector2 bgTextureLeftBottomPos;
    Vector2 referralBgSize;
    Vector2 referralBgPos;
    MySprite copySprite;
    Vector2 copySpriteSize, copySpritePos;
    Button shareButton;

    ArrayList<InviteBonusItem> inviteBonusItems = new ArrayList<>();
    /**
     * While true, touches go to the modal instead of the screen controls; showRewardModal sets it
     * and the modal's close callback clears it.
     */
    boolean isModalShow = false;

    ReferralCode referralCode;

    /**
     * Sum of every "money" amount across all successful promo replies, passed to the listener on
     * back.
     */
    int receivedCash = 0;


    public InviteFriendsScreen(ReferralCode referralCode, BackPressedListener backPressedListener) {
        this.referralCode = referralCode;
        this.backPressedListener = backPressedListener;

        shopController = new ShopController();
        stage = MainGameActivity.getStage();
        receivedRewardItems = new ArrayList<>();
        // init gfx

        bgTexture = GfxUtils.extractTextureFromRegion(
                GameAssetManager.getGuiPixSprite("green_bg").getTexture());
        // Only the y component is used later, as the source height when the background texture is
        // drawn.
        bgTextureSize = new Vector2(bgTexture.getWidth() * GameConstants.RATIO_1920,
                bgTexture.getHeight() * GameConstants.RATIO_1920);


        /** fonts init */
        BitmapFont xc0Font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        // Scale is set on the font data itself, so label sizes and every getLineHeight call below
        // already include RATIO_1920; linear filtering smooths the scaled glyphs.
        xc0Font.setUseIntegerPositions(false);
        xc0Font.getData().setScale(GameConstants.RATIO_1920);
        xc0Font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        BitmapFont robotoFont = GameAssetManager.getInstance().get("fonts/roboto_45.fnt", BitmapFont.class);
        robotoFont.setUseIntegerPositions(false);
        robotoFont.getData().setScale(GameConstants.RATIO_1920);
        robotoFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        /** label init */
        Label.LabelStyle xcoLabelStyle = new Label.LabelStyle(xc0Font, null);
        Label.LabelStyle robotoLabelStyle = new Label.LabelStyle(robotoFont, null);

        tutorLabel1 = new Label(MainGameActivity.getString("referralTutor1"), xcoLabelStyle);
        tutorLabel2 = new Label(MainGameActivity.getString("referralTutor2"), xcoLabelStyle);

        referralCodeTitleLabel = new Label(MainGameActivity.getString("youReferralCode"), xcoLabelStyle);
        referralCodeLabel = new Label(referralCode.getReferralCode(), robotoLabelStyle);
        invitedUsersLabel = new Label(MainGameActivity.formatString("invitedUsers", referralCode.getInvitedUsersCount()), xcoLabelStyle);
        enterPromoCodeLabel = new Label(MainGameActivity.getString("enterPromo"), xcoLabelStyle);
        String getTheRewardText = MainGameActivity.getString("getTheReward");
        getRewardButton = new MenuButton(getTheRewardText, true);

        Skin skin = GameAssetManager.getInstance().get("example/uiskin.json", Skin.class);
        // The skin's TextFieldStyle object is changed in place before it is fetched, so the promo
        // field renders with the roboto font.
        skin.get(TextField.TextFieldStyle.class).font = robotoFont;
        TextField.TextFieldStyle textFieldStyle = skin.get(TextField.TextFieldStyle.class);
        enterPromoTextField = new TextField("", textFieldStyle);

        // The left block takes 60% of the width left after two outer paddings; e.g. with a 1920 px
        // screen and ratio 1 this gives (1920 - 60) * 0.6 = 1116.
        float tutorLabel3Width = (GameConstants.SCREEN_WIDTH_PX - leftPadding * 2) * 0.6f;
        String tutorLabel3Text = MainGameActivity.getString("referralTutor3");
        // The third tutorial text is wrapped to the block width less a further 70 scaled px, and
        // its line count later sets both the label's offset and the block height.
        String tutor3TextNewLine = GfxUtils.insertNewlineChars(tutorLabel3Text, tutorLabel3Width - 70 * GameConstants.RATIO_1920, xc0Font);
        tutorLabel3 = new Label(tutor3TextNewLine, xcoLabelStyle);

        /** Layout constructor */
        // tutor text labels
        tutorLabel1.setPosition(leftPadding * 2,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - leftPadding * 2 - xc0Font.getLineHeight());
        // bonus items initialization
        HashMap<String, Integer> bonusItemsCountMap = new HashMap<>(); // mapping for bonus items count calculation
        // Collapses duplicate items into counts by name; e.g. items [A, A, B] give {A=2, B=1}, so
        // each distinct item gets one tile showing its count.
        for (ShopItem shopItem : referralCode.getReferralBonus().getInviteBonusShopItems()) { // items mapping => count
            if (bonusItemsCountMap.containsKey(shopItem.getName())) {
                bonusItemsCountMap.put(shopItem.getName(), bonusItemsCountMap.get(shopItem.getName()) + 1);
            } else {
                bonusItemsCountMap.put(shopItem.getName(), 1);
            }
        }
        Vector2 bonusItemsPos = new Vector2(leftPadding * 2, tutorLabel1.getY() - middlePadding);
        // Tiles are laid left to right in HashMap iteration order, not the server's order, with x
        // advancing by each tile's width plus leftPadding.
        for (String key : bonusItemsCountMap.keySet()) {
            Gdx.app.log(TAG, "---------> inviteBonusItemName: " + key + " | count = " + bonusItemsCountMap.get(key));
            InviteBonusItem bonusItem = new InviteBonusItem(key, bonusItemsCountMap.get(key), bonusItemsPos);
            inviteBonusItems.add(bonusItem);
            bonusItemsPos.x += bonusItem.getSize().x + leftPadding;
        }
        // add money item
        String inviteMoneyItemName = ShopItem.ItemName.BOOST_AID.name(); // just empty item template
        InviteBonusItem moneyInviteBonusItem = new InviteBonusItem(inviteMoneyItemName, 1, bonusItemsPos);
        moneyInviteBonusItem.setIsMoney(referralCode.getReferralBonus().getInviteMoney());
        inviteBonusItems.add(moneyInviteBonusItem);

        // Places the second label below the tile row, two middle paddings lower plus the money
        // tile's height.
        tutorLabel2.setPosition(leftPadding * 2, bonusItemsPos.y - middlePadding * 2 - moneyInviteBonusItem.getSize().y);

        // A label is positioned by its bottom, so subtracting the full height of the wrapped lines
        // keeps the multi-line third label from overlapping the second.
        tutorLabel3.setPosition(leftPadding * 2, tutorLabel2.getY() -
                (xc0Font.getLineHeight() * countLines(tutor3TextNewLine)) - middlePadding);
        // \ bonus items initialization
        float bgBlockHeight = middlePadding * 5 // paddings multiplier
                + xc0Font.getLineHeight() * 2 // label 1 and label 2 font height
                + inviteBonusItems.get(0).getSize().y // item image height
                + (xc0Font.getLineHeight() * countLines(tutor3TextNewLine)); // label 3 font height
        // Block height is five middle paddings plus two single lines, the first tile's height and
        // the wrapped third label. The list always has the money tile, so get(0) exists. For
        // example, 50 padding, 40 line height, a 150 tile and 3 lines give 250 + 80 + 150 + 120 =
        // 600.
        bgBlockSize = new Vector2(tutorLabel3Width, bgBlockHeight);
        // Bottom-left corner chosen so the block's top sits one leftPadding below the header area.
        bgTextureLeftBottomPos = new Vector2(leftPadding, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - bgBlockSize.y - leftPadding);

        // right bg block init
        referralCodeTitleLabel.setAlignment(Align.center);
        // This title position is provisional; it is recomputed further down once the referral box
        // has been moved.
        referralCodeTitleLabel.setBounds(leftPadding + bgBlockSize.x,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - leftPadding - GfxUtils.getTextFontHeight(xc0Font, "T"),
                GameConstants.SCREEN_WIDTH_PX - leftPadding - tutorLabel3Width,
                GfxUtils.getTextFontHeight(xc0Font, "T"));

        // referral block (where you can see your code)
        float referralBgHeight = 90 * GameConstants.RATIO_1920;
        // The right column fills the remaining width: the screen minus the left block minus three
        // paddings.
        float referralBgWidth = GameConstants.SCREEN_WIDTH_PX - tutorLabel3Width - leftPadding * 3;
        referralBgSize = new Vector2(referralBgWidth, referralBgHeight);
        // First referral box position, based on the provisional title; it is replaced below, and
        // only the size stays.
        referralBgPos = new Vector2(leftPadding * 2 + tutorLabel3Width, referralCodeTitleLabel.getY() - referralBgSize.y - leftPadding);

        referralCodeLabel.setAlignment(Align.center);
        referralCodeLabel.setBounds(
                referralBgPos.x,
                referralBgPos.y,
                referralBgSize.x,
                referralBgSize.y);
        // copy referral code button
        copySprite = GameAssetManager.getGuiPixSprite("copy_ic");
        copySpriteSize = new Vector2(copySprite.getWidth() * GameConstants.RATIO_1920, copySprite.getHeight() * GameConstants.RATIO_1920);
        // The copy icon is right-aligned inside the referral box with a leftPadding inset and
        // centred vertically; touchDown uses these coordinates as its hit zone.
        copySpritePos = new Vector2(referralBgPos.x + referralBgSize.x - copySpriteSize.x - leftPadding,
                referralBgPos.y + referralBgSize.y * 0.5f - copySpriteSize.y * 0.5f);

        invitedUsersLabel.setAlignment(Align.center);
        // Aligns the invited-users line with the bottom edge of the left green block, which
        // anchors the bottom-up restacking below.
        invitedUsersLabel.setBounds(referralBgPos.x,
                bgTextureLeftBottomPos.y,
                referralBgSize.x,
                xc0Font.getLineHeight());

        // -- change positions ---
        // invited users label > referral box > top referral label
        referralBgPos = new Vector2(leftPadding * 2 + tutorLabel3Width, invitedUsersLabel.getY() + xc0Font.getLineHeight() + 20 * GameConstants.RATIO_1920);
        // The right column is restacked from the bottom up: the referral box sits 20 scaled px
        // above the invited-users line. The code label, copy icon and title are then placed again
        // from the new box position.
        referralCodeLabel.setBounds(
                referralBgPos.x,
                referralBgPos.y,
                referralBgSize.x,
                referralBgSize.y);
        copySpritePos = new Vector2(referralBgPos.x + referralBgSize.x - copySpriteSize.x - leftPadding,
                referralBgPos.y + referralBgSize.y * 0.5f - copySpriteSize.y * 0.5f);
        referralCodeTitleLabel.setBounds(leftPadding + bgBlockSize.x,
                referralBgPos.y + referralBgSize.y + 20 * GameConstants.RATIO_1920,
                GameConstants.SCREEN_WIDTH_PX - leftPadding - tutorLabel3Width,
                GfxUtils.getTextFontHeight(xc0Font, "T"));

        // enter promo text field (bottom)
        enterPromoTextField.setWidth(referralBgSize.x);
        // The field takes the referral box's size, so both boxes in the right column share one
        // width and height.
        enterPromoTextField.setHeight(referralBgSize.y);

        enterPromoCodeLabel.setAlignment(Align.center);
        // The promo label takes the top slot of the right column, the same bounds the referral
        // title first had.
        enterPromoCodeLabel.setBounds(leftPadding + bgBlockSize.x,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - leftPadding - GfxUtils.getTextFontHeight(xc0Font, "T"),
                GameConstants.SCREEN_WIDTH_PX - leftPadding - tutorLabel3Width,
                GfxUtils.getTextFontHeight(xc0Font, "T"));

        // The field sits 20 scaled px below the promo label, with its left edge on the referral
        // box's x.
        enterPromoTextField.setPosition(referralBgPos.x, enterPromoCodeLabel.getY() - referralBgSize.y - 20 * GameConstants.RATIO_1920);
        // Only the field goes on the stage, so it is drawn and updated by the stage.draw and
        // stage.act calls in drawContent, not by spriteBatch.
        stage.addActor(enterPromoTextField);
        // get reward button under the promo text field
        getRewardButton.setPosition(new Vector2(referralBgPos.x + referralBgSize.x * 0.5f - getRewardButton.getFullWidth() * 0.5f,
                enterPromoTextField.getY() - 20 * GameConstants.RATIO_1920 - getRewardButton.getHeight()));

        shareButton = new Button("share_icon", "share_icon");
        shareButton.setName("share_icon");
        // The share icon sits 50 scaled px to the left of the copy icon on the same row.
        shareButton.setPosition(new Vector2(copySpritePos.x - shareButton.getWidth() - 50 * GameConstants.RATIO_1920, copySpritePos.y));


        setScreenTitle(MainGameActivity.getString("inviteFriends"));
        setIsShowDescriptionLabel(false);
        cutHeader();

        // Subscribed once here, so promo replies reach this screen from construction on.
        initSubscribers();

        MainGameActivity.logFirebaseEvent("open_online_promo_screen");
    }

    /**
     * Splits on CRLF, CR or LF; "a\nb" gives 2. String.split drops trailing empty parts, so "a\n"
     * gives 1 and an empty string gives 1.
     */
    private static int countLines(String string) {
        return string.split("\r\n|\r|\n").length;
    }

    @Override
    public void drawContent(Batch batch) {
        spriteBatch.begin();
        // The source rectangle starts at the texture origin, with width equal to the destination
        // width and height equal to the scaled texture height, and it is stretched into
        // bgBlockSize; the same pattern is used for the referral box below.
        spriteBatch.draw(bgTexture, bgTextureLeftBottomPos.x, bgTextureLeftBottomPos.y, 0, 0, bgBlockSize.x, bgBlockSize.y, 1.0f, 1.0f, 0,
                0, 0, (int) bgBlockSize.x, (int) bgTextureSize.y, false, false);
        spriteBatch.draw(bgTexture, referralBgPos.x, referralBgPos.y, 0, 0, referralBgSize.x, referralBgSize.y, 1.0f, 1.0f, 0,
                0, 0, (int) referralBgSize.x, (int) bgTextureSize.y, false, false);
        tutorLabel1.draw(spriteBatch, 1.0f);
        tutorLabel2.draw(spriteBatch, 1.0f);
        tutorLabel3.draw(spriteBatch, 1.0f);
        referralCodeTitleLabel.draw(spriteBatch, 1.0f);
        referralCodeLabel.draw(spriteBatch, 1.0f);
        invitedUsersLabel.draw(spriteBatch, 1.0f);
        enterPromoCodeLabel.draw(spriteBatch, 1.0f);
        getRewardButton.draw(batch);
        spriteBatch.draw(copySprite.getTexture(), copySpritePos.x, copySpritePos.y, copySpriteSize.x, copySpriteSize.y);

        // items draw
        for (InviteBonusItem item : inviteBonusItems) item.draw(spriteBatch);

        shareButton.draw(spriteBatch);

        // The batch is ended before stage.draw because the stage begins its own batch pass.
        spriteBatch.end();
        // stage actors: promo text field and reward modal
        stage.draw();
        // Acting after drawing advances stage actions such as the modal fade-in and deferred actor
        // removals, so they show on the next frame.
        stage.act();
    }

    private void initSubscribers() {
        shopController.getEnterPromoSubject().subscribe(new Observer<MyResponse<EnterPromoResponse, ErrorApi>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyResponse<EnterPromoResponse, ErrorApi> enterPromoResponseErrorApiMyResponse) {
                Gdx.app.log(TAG, "----------> onNext()");
                // A result takes priority over an error. E.g. {"money"=100, "X"=2} adds 100 to
                // receivedCash and two ShopItems named X, and the whole map, money included, goes
                // to the modal.
                if (enterPromoResponseErrorApiMyResponse.getResult() != null) {
                    EnterPromoResponse result = enterPromoResponseErrorApiMyResponse.getResult();
                    for (String itemName : result.getPromoItemsRewardMap().keySet()) {
                        Gdx.app.log(TAG, "-----------> itemName: " + itemName + " | amount = " + result.getPromoItemsRewardMap().get(itemName));
                        if (itemName.equals("money")) {
                            receivedCash += result.getPromoItemsRewardMap().get(itemName);
                        } else {
                            for (int i = 0; i < result.getPromoItemsRewardMap().get(itemName); i++) {
                                ShopItem rewardItem = new ShopItem();
                                rewardItem.setName(itemName);
                                receivedRewardItems.add(rewardItem);
                            }
                        }
                    }
                    showRewardModal(result.getPromoItemsRewardMap());

                } else if (enterPromoResponseErrorApiMyResponse.getError() != null) {
                    Gdx.app.error(TAG, "--------> shopItemsResponseResult.getError() " +
                            "code = " + enterPromoResponseErrorApiMyResponse.getError().getCode() +
                            " | message = " + enterPromoResponseErrorApiMyResponse.getError().getMessage());
                    // A 401 logs the user out, and the error toast below is still sent.
                    if (enterPromoResponseErrorApiMyResponse.getError().getCode() == 401) {// unauthorized, logout
                        AuthController.logoutWithError("Authorization required");
                    }
                    MainGameActivity.sendErrorToastMessage(enterPromoResponseErrorApiMyResponse.getError().getMessage());
                } else {
                    Gdx.app.error(TAG, "--------> shopItemsResponseResult unknown error!");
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
        // The screen is disposed and the profile screen is shown before the listener is told the
        // totals. The text field's removal is an action, so it only happens when the stage next
        // acts.
        ScreenManager.getInstance().disposeCurrentScreen();
        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
        enterPromoTextField.addAction(Actions.removeActor());
        backPressedListener.onBackPressed(receivedRewardItems, receivedCash);
    }

    @Override
    public void touchDown(Vector2 vector) {
        // While the modal is flagged, every touch goes to it. The null check covers the gap before
        // the posted runnable in showRewardModal has built it.
        if (isModalShow) {
            if (modalPromoReward != null) {
                modalPromoReward.checkTouch(vector);
            }
        } else {
            // The copy hit zone spans the icon horizontally but the full height of the referral
            // box vertically.
            if (vector.x >= copySpritePos.x && vector.x <= copySpritePos.x + copySpriteSize.x &&
                    vector.y >= referralBgPos.y && vector.y <= referralBgPos.y + referralBgSize.y) {
                MainGameActivity.copyTextToClipboard(referralCode.getReferralCode());
                if (!GameConstants.IS_MOBILE_PLATFORM) {
                    MainGameActivity.sendToastMessage("'" + referralCode.getReferralCode() + "' copied to clipboard");
                }
            } else if (!getRewardButton.checkTouch(vector)) { // reward button not touched
                if (vector.x >= shareButton.getXpos() - 10 * GameConstants.RATIO_1920 &&
                        vector.x <= shareButton.getXpos() + shareButton.getWidth() + 20 * GameConstants.RATIO_1920 &&
                        vector.y >= referralBgPos.y && vector.y <= referralBgPos.y + referralBgSize.y) {
                    shareButton.setTouched();
                }
            }
        }
    }

    @Override
    public void touchUpMy() {
        if (isModalShow) {
            if (modalPromoReward != null) {
                modalPromoReward.touchEnd();
            }
        } else {
            // Buttons are marked on touchDown and only act here on release, which also clears
            // their touched state.
            if (getRewardButton.isTouched()) { // apply promo code
                getRewardButton.endTouch();
                // Only non-empty text is sent; the server reply comes back through the enter-promo
                // subject handled in initSubscribers.
                if (!TextUtils.isEmpty(enterPromoTextField.getText())) {
                    shopController.sendPromoCode(enterPromoTextField.getText());
                    MainGameActivity.hideKeyboard();
                } else {
                    MainGameActivity.sendErrorToastMessage("Promo code is empty!");
                }
            } else if (shareButton.isTouched()) {
                shareButton.endTouch();
                // Sharing runs only on mobile; elsewhere the release just clears the button.
                if (GameConstants.IS_MOBILE_PLATFORM) {
                    MainGameActivity.sharePromoClicked(referralCode.getReferralCode());
                }
            }
        }
    }

    @Override
    public void touchDragged(float pointerX, float pointerY) {

    }

    @Override
    public void scrolledWheel(float x, float y) {

    }

    @Override
    public void drawTopContent(Batch batch) {

    }


    /**
     * The flags are set at once, so screen touches and the back button are blocked before the
     * modal exists. The modal is built on the render thread through postRunnable and fades in from
     * alpha 0 over 0.3 s. A firebase event is logged for each activation.
     */
    private void showRewardModal(HashMap<String, Integer> itemsReward) {
        isModalShow = true;
        isBackButtonTouchable = false;
        Gdx.app.postRunnable(() -> {
            modalPromoReward = new ModalPromoReward(itemsReward, new ModalPromoReward.ModalPromoClickListener() {
                @Override
                public void closeModal() {
                    // Closing removes the modal through a stage action and restores normal touch
                    // routing and the back button.
                    modalPromoReward.addAction(Actions.removeActor());
                    isModalShow = false;
                    isBackButtonTouchable = true;
                }
            });
            Color color = modalPromoReward.getColor();
            color.a = 0;
            modalPromoReward.setColor(color);
            stage.addActor(modalPromoReward);
            SequenceAction sequenceAction = new SequenceAction();
            sequenceAction.addAction(Actions.fadeIn(0.3f));
            modalPromoReward.addAction(sequenceAction);
        });
        MainGameActivity.logFirebaseEvent("online_promo_code_activated");
    }

    /**
     * Receives every item and all the cash gathered from promo codes on this screen when the user
     * goes back.
     */
    public interface BackPressedListener{
        void onBackPressed(List<ShopItem> receivedItems, int cash);
    }
}
