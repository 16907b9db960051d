/*
 * Runs an online shop screen with two tabs, a shop list and an inventory list, that share one
 * scrollable area under a header cash box. The constructor lays out the widgets and subscribes to
 * three controller subjects. The first show() requests the item list, and each response fills both
 * blocks, the cash box and the tab state. Touches go to the purchase modal while it is open,
 * otherwise to the tab buttons, otherwise to whichever block's tab is checked. Buying goes through
 * a confirmation modal on the stage, and clearing a boost goes straight from the inventory block.
 * Dragging and the mouse wheel move the buttons and both blocks together through the shared offset
 * shiftedValY.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.LoadingWheel;
import com.zalmemex.turnbased.warsteps.GameScreens.DefaultContentScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemAmount;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemBuyResponse;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemsResponse;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.controllers.ShopController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

/**
 * Drawing, touch routing and scrolling all read shopButton's checked flag to pick the active
 * block, so the two tab buttons must always be switched together.
 */
public class ShopScreen extends DefaultContentScreen {

    private static final String TAG = ShopScreen.class.toString();
    // -------- TOP CONTENT
    float leftPadding = 25 * GameConstants.RATIO_1920;

    /**
     * Only half of this value ends up as the gap between the two tab buttons.
     */
    float paddingBetweenButtons = 5 * GameConstants.RATIO_1920;
    /**
     * Makes show() send the item request once per screen instance, so coming back to the screen
     * does not fetch again.
     */
    boolean isFirstLaunch = true;
    ShopListener shopListener;
    /**
     * Chooses which tab is checked once the items have loaded; it also stops the open event being
     * logged for the inventory view.
     */
    boolean isShowInventory;
    /**
     * The screen shown again when back is pressed.
     */
    ScreenEnum prevScreen;
    Stage stage;
    ShopController shopController;
    /**
     * The fixed item list sent with every item request, including the reload after a failed boost
     * clear.
     */
    ArrayList<String> shopItemNames;
    // -------- END TOP HEADER
    // -------- CASH BOX
    MySprite userCashSprite;
    /**
     * cashBgSize and userCashSpritePosition stay null until initUserCash runs, so nothing may read
     * them before isLoaded is true.
     */
    Vector2 userCashSpriteSize, cashBgSize, cashBgPosition, userCashSpritePosition;
    /**
     * Built from a pixmap copy of the pause background and used only as the cash box backdrop.
     */
    Texture bgTexture;
    Vector2 bgTextureSize;
    /**
     * The latest balance from the server, handed to the listener when the screen is left.
     */
    int userCash;
    BitmapFont font;
    Label userCashLabel;
    // -----------  BUTTONS
    Button shopButton;
    Button inventoryButton;
    // -------- END CASH BOX
    // ---------- Modal
    ModalShopAgreement modalShopAgreement = null;
    /**
     * While true, every touch goes to the modal and the back button does nothing.
     */
    boolean isModalShow = false;
    float padding = 25 * GameConstants.RATIO_1920;

    // ------------- BLOCKS
    float currentPosY, shiftedValY, topPosY; // используем для смещения блоков вверх
    /**
     * Set only after a successful item response, which also runs initUserCash, so the cash box is
     * never drawn with null sizes.
     */
    boolean isLoaded = false;
    ShopBlock shopBlock, inventoryBlock;
    float buttonHeight = 70 * GameConstants.RATIO_1920;
    /**
     * Last drag delta; the wheel handler logs it but never changes it.
     */
    float movedDy = 0f;
    LoadingWheel loadingWheel;

    /**
     * Builds every widget up front and subscribes to the controller here, so no request result can
     * arrive before its observer exists.
     */
    public ShopScreen(ShopListener shopListener, boolean isShowInventory, ScreenEnum prevScreen) {
        super();
        this.shopListener = shopListener;
        this.isShowInventory = isShowInventory;
        this.prevScreen = prevScreen;

        setScreenTitle(MainGameActivity.getString("shop"));
        setIsShowDescriptionLabel(false);
        cutHeader();

        stage = MainGameActivity.getStage();
        shopController = new ShopController();

        // Requests four boosts and four skins; the server response decides what is actually
        // listed.
        shopItemNames = new ArrayList<>();
        shopItemNames.add(ShopItem.ItemName.BOOST_AID.name());
        shopItemNames.add(ShopItem.ItemName.BOOST_HEALTH.name());
        shopItemNames.add(ShopItem.ItemName.BOOST_WALKS.name());
        shopItemNames.add(ShopItem.ItemName.BOOST_AIM.name());
        shopItemNames.add(ShopItem.ItemName.SKIN_RECRUIT.name());
        shopItemNames.add(ShopItem.ItemName.SKIN_RIFLEMAN.name());
        shopItemNames.add(ShopItem.ItemName.SKIN_MGUNNER.name());
        shopItemNames.add(ShopItem.ItemName.SKIN_SNIPER.name());

        // --------------- LOAD TEXTURE ASSETS
        userCashSprite = GameAssetManager.getGuiPixSprite("money_ic");
        userCashSpriteSize = new Vector2(
                userCashSprite.getWidth() * GameConstants.RATIO_1920,
                userCashSprite.getHeight() * GameConstants.RATIO_1920
        );
        // The Texture keeps its own copy of the pixel data, so the pixmap can be disposed straight
        // away.
        Pixmap bg = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("pauseBackground").getTexture());
        bgTexture = new Texture(bg);
        bg.dispose();
        bgTextureSize = new Vector2(
                bgTexture.getWidth() * GameConstants.RATIO_1920,
                bgTexture.getHeight() * GameConstants.RATIO_1920
        );
        cashBgPosition = new Vector2(
                getTitleLabelPos().x + getTitleLabelWidth() + padding,
                getTitleLabelPos().y
        );

        // This height matches cashBgSize.y from initUserCash, so the box is centred in the top
        // band; for example, with a band of 200 and a box of 100, y = H - 100 - 50, which puts the
        // box's middle at H - 100.
        float cashBgHeight = userCashSpriteSize.y + padding * 2;
        cashBgPosition = new Vector2(
                getTitleLabelPos().x + getTitleLabelWidth() + padding,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding * .5f - cashBgHeight * .5f
        );

        // Scale and filter are set on the instance the asset manager holds, so they apply wherever
        // that loaded font is used.
        font = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(
                Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear
        );
        Label.LabelStyle minimapNumLblStyle = new Label.LabelStyle(font, null);
        userCashLabel = new Label("", minimapNumLblStyle);
        // ----------- CREATE BUTTONS
        float y = GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - leftPadding - buttonHeight;
        // The y above puts the tab row leftPadding below the header band, measured to the buttons'
        // top edge.
        shopButton = new Button(
                MainGameActivity.getString("shop"),
                leftPadding,
                y,
                buttonHeight
        );
        // The two widths plus the half-gap add up to W - 2 * leftPadding; at a ratio of 1 with W =
        // 1920, each button is (1920 - 50 - 2.5) / 2 = 933.75 wide, the second starts at 961.25
        // and ends at 1895, which is 25 from the edge.
        shopButton.setWidth((GameConstants.SCREEN_WIDTH_PX - leftPadding * 2 - paddingBetweenButtons * .5f) * .5f);
        shopButton.setColorNoActive(Color.valueOf("#75925a"));
        shopButton.setColorActive(Color.valueOf("#567f2d"));
        shopButton.setStaticTouchColor(true);
        // The shop tab is the default until the item response applies isShowInventory.
        shopButton.setChecked(true);

        inventoryButton = new Button(
                MainGameActivity.getString("inventory"),
                shopButton.getXpos() + shopButton.getWidth() + paddingBetweenButtons * .5f,
                shopButton.getYpos(),
                buttonHeight
        );
        inventoryButton.setWidth((GameConstants.SCREEN_WIDTH_PX - leftPadding * 2 - paddingBetweenButtons * .5f) * .5f);
        inventoryButton.setColorNoActive(Color.valueOf("#75925a"));
        inventoryButton.setColorActive(Color.valueOf("#567f2d"));
        inventoryButton.setStaticTouchColor(true);
        inventoryButton.setChecked(false);

        // All three values start at the tab row's y; topPosY is the lowest value the scroll
        // handlers accept for the offset, and currentPosY is the value they reset it to.
        currentPosY = shopButton.getYpos();
        shiftedValY = currentPosY;
        topPosY = currentPosY;

        // --------------- CREATE SHOP BLOCKS
        // first block
        shopBlock = new ShopBlock(
                new Vector2(
                        leftPadding,
                        shopButton.getYpos()
                ),
                new Vector2(
                        GameConstants.SCREEN_WIDTH_PX - leftPadding * 2,
                        GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - leftPadding * 2
                )
        );
        // Both blocks take the same rectangle because only the checked tab's block is drawn and
        // touched.
        shopBlock.setIsInventory(false);
        // second block
        inventoryBlock = new ShopBlock(
                new Vector2(
                        leftPadding,
                        shopButton.getYpos()
                ),
                new Vector2(
                        GameConstants.SCREEN_WIDTH_PX - leftPadding * 2,
                        GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - leftPadding * 2
                )
        );
        inventoryBlock.setIsInventory(true);

        // Loading wheel
        loadingWheel = new LoadingWheel();
        // Centres the wheel on the screen.
        loadingWheel.setPos(new Vector2(GameConstants.SCREEN_WIDTH_PX * .5f - loadingWheel.getSize().x * .5f,
                GameConstants.SCREEN_HEIGHT_PX * .5f - loadingWheel.getSize().y * .5f));
        // ----------------- END BLOCKS

        //-----------------> ADD BUTTONS CLICK LISTENERS
        shopBlock.setShopItemClickListener(new ShopListItem.ShopItemClickListener() {
            // The block decides notEnoughMoney; only affordable items open the confirmation modal.
            @Override
            public void onBuyButtonClicked(ShopItem shopItem, boolean notEnoughMoney, String name) {
                if (notEnoughMoney) {
                    MainGameActivity.sendErrorToastMessage("Not enough money for '" + name + "' !");
                } else {
                    showModalShopBuy(shopItem);
                }
            }
        });
        // In the inventory block the item button clears a boost: the server call and the local
        // removal both start here, before any reply.
        inventoryBlock.setShopItemClickListener(new ShopListItem.ShopItemClickListener() {
            @Override
            public void onBuyButtonClicked(ShopItem shopItem, boolean notEnoughMoney, String name) {
                // clear the boost item
                shopController.clearBoostItem(shopItem.getName());
                inventoryBlock.clearBoostItem(shopItem.getName());
                inventoryBlock.showShopItemsClearButtons();
            }
        });
        // Presumably keeps inventory item buttons from taking the shop's colour states.
        inventoryBlock.setIsChangeButtonColor(false);
        //======================================
        initSubscribers();
        setClearPrevTouchOnDrag(true);

        // Only the shop-tab entry is logged as an open event.
        if (!isShowInventory) {
            MainGameActivity.logFirebaseEvent("open_online_shop_screen");
        }
    }

    /**
     * The loading wheel stays visible until the item observer gets a response, an error or
     * completion.
     */
    @Override
    public void show() {
        super.show();
        if (isFirstLaunch) {
            isFirstLaunch = false;
            isLoaded = false;
            loadingWheel.setShow(true);
            shopController.requestShopItems(null, shopItemNames);
        }
    }

    /**
     * The checked tab's block is drawn first, so the wheel and tab buttons are painted over it.
     */
    @Override
    public void drawContent(Batch batch) {
        batch.begin();
        if (shopButton.getChecked()) {
            shopBlock.draw(batch);
        } else {
            inventoryBlock.draw(batch);
        }
        loadingWheel.draw(spriteBatch);
        shopButton.draw(batch);
        inventoryButton.draw(batch);
        batch.end();
    }

    /**
     * The cash box needs sizes that only exist after loading; the stage carrying the purchase
     * modal is drawn afterwards, so the modal covers the cash box.
     */
    @Override
    public void drawTopContent(Batch batch) {
        if (isLoaded) {
            // ---------CASH BOX DRAW ---------
            batch.begin();
            // draw bg
            batch.draw(bgTexture,
                    cashBgPosition.x, cashBgPosition.y,
                    0f, 0f, // originX, originY
                    cashBgSize.x, cashBgSize.y, // width, height
                    1f, 1f, // scaleX, scaleY
                    0f,
                    0, 0,
                    (int) bgTextureSize.x, (int) cashBgSize.y,
                    false, false);
            // draw cash label
            userCashLabel.draw(batch, 1f);

            // draw sprite
            batch.draw(
                    userCashSprite.getTexture(),
                    userCashSpritePosition.x,
                    userCashSpritePosition.y,
                    userCashSpriteSize.x,
                    userCashSpriteSize.y
            );
            batch.end();
            // ---------END CASH BOX DRAW ---------
        }
        // draw stage
        stage.draw();
        // Acting after drawing means modal fades and removals show up on the next frame.
        stage.act();
    }

    /**
     * Each subject feeds one observer: the item list fills the screen, a purchase result updates
     * counts and balance, and a clear result reloads everything on error.
     */
    public void initSubscribers() {
        shopController.getShopItemsSubject().subscribe(new io.reactivex.rxjava3.core.Observer<MyResponse<ShopItemsResponse, ErrorApi>>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
            }

            @Override
            public void onNext(MyResponse<ShopItemsResponse, ErrorApi> shopItemsResponseResult) {
                Gdx.app.log(TAG, "----------> getShopItemsSubject().subscribe.onNext()");
                // Any response ends loading, whether or not it holds data.
                loadingWheel.setShow(false);
                if (shopItemsResponseResult != null) {
                    Gdx.app.log(TAG, "----------> jwtResponse is ok");
                    if (shopItemsResponseResult.getResult() != null) {
                        Gdx.app.log(TAG, "----------> shopItemsResponseResult.getResult() is ok");
                        ShopItemsResponse result = shopItemsResponseResult.getResult();
                        Gdx.app.log(TAG, "----------> account = " + result.getAccount() + " | items.size = "
                                + result.getShopItems().size());

                        for (ShopItemAmount amount : result.getShopItems()) {
                            ShopItem item = amount.getShopItem();
                            Gdx.app.log(TAG, "--------> item.name = " + item.getName() +
                                    " | price = " + item.getPrice() + " | increasingValue = " + item.getIncreasingValue() +
                                    "" +
                                    "" +
                                    "");
                        }

                        // The balance is applied at once, but block filling is posted to the
                        // render thread, where libGDX runs it at the start of the next frame.
                        initUserCash(result.getAccount());
                        Gdx.app.postRunnable(() -> {
                            shopBlock.initShopItems(result.getShopItems(), result.getAccount());
                            // The inventory holds only owned items; for example, amounts of 0 and
                            // 2 leave just the second item.
                            ArrayList<ShopItemAmount> inventoryShopItems = new ArrayList<>();
                            for (ShopItemAmount item : result.getShopItems()) {
                                if (item.getAmount() > 0) {
                                    inventoryShopItems.add(item);
                                }
                            }

                            inventoryBlock.initShopItems(inventoryShopItems, result.getAccount());
                            // Marks which boosts are already active for the session, so the block
                            // can show clear buttons for them.
                            inventoryBlock.initSessionBoostItems(result.getSessionBoostItemsNames());
                        });
                        // --------------- BUTTONS ----------
                        shopButton.setChecked(!isShowInventory);
                        inventoryButton.setChecked(isShowInventory);
                        // set load finished (draw blocks)
                        isLoaded = true;
                    } else if (shopItemsResponseResult.getError() != null) {
                        Gdx.app.error(TAG, "--------> shopItemsResponseResult.getError() code = " + shopItemsResponseResult.getError().getCode() +
                                " | message = " + shopItemsResponseResult.getError().getMessage());
                        // A 401 logs the user out, and the error message is still shown as a toast
                        // after that.
                        if (shopItemsResponseResult.getError().getCode() == 401) {
                            // LOGOUT
                            AuthController.logoutWithError("Authorization required");
                        }
                        // todo: show some info message for getShopItemsSubject().subscribe().onNext()
                        MainGameActivity.sendErrorToastMessage(shopItemsResponseResult.getError().getMessage());
                        isLoaded = false;
                    } else {
                        Gdx.app.error(TAG, "--------> shopItemsResponseResult unknown error!");
                        isLoaded = false;
                    }
                } else {
                    Gdx.app.error(TAG, "---------> shopItemsResponseResult is null !");
                    isLoaded = false;
                }

            }

            // isLoaded is left as it was, so a failure after an earlier load keeps the old content
            // on screen.
            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                // todo: show some info message for getShopItemsSubject().subscribe().onError()
                Gdx.app.error(TAG, "--------> onError() e = " + e.getMessage());
                loadingWheel.setShow(false);
            }

            @Override
            public void onComplete() {
                loadingWheel.setShow(false);
            }
        });
        //-----------------------------------------
        shopController.getItemBuySubject().subscribe(new io.reactivex.rxjava3.core.Observer<MyResponse<ShopItemBuyResponse, ErrorApi>>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            // Order matters: the item is looked up before counts change, the balance is applied
            // before the blocks' affordability is refreshed, and the modal is closed before the
            // listener hears about the purchase.
            @Override
            public void onNext(MyResponse<ShopItemBuyResponse, ErrorApi> shopItemBuyResponseResult) {
                if (shopItemBuyResponseResult != null) {
                    if (shopItemBuyResponseResult.getResult() != null) {
                        ShopItemBuyResponse result = shopItemBuyResponseResult.getResult();
                        // получаем объект покупки по полю name, которое пришло с ответом.
                        ShopItem buyItem = shopBlock.getShopItemByName(result.getName());
                        //--> обновляем значение полей count в списках покупок !
                        shopBlock.updateItemsCount(result.getName(), result.getAmount());
                        // обновляем баланс пользователя
                        initUserCash(result.getAccount());
                        // обновляем блоки "неактивности"
                        shopBlock.updateBlockStatus(result.getAccount());
                        // покупка совершена успешно -> доб.в блок Инвентарь !
                        inventoryBlock.addInventoryItem(buyItem);
                        // закрываем окно
                        modalShopAgreement.setShowLoadingWheel(false);
                        closeModalShopAgreement(true);
                        // Дополнительное действие в игре (учет активированного буста или покупка скина !)
                        shopListener.onBuyShopItem(buyItem);

                        // Only the types "boost" and "skin" are logged; any other type sends no
                        // event.
                        if (buyItem.getType().equals("boost")) {
                            MainGameActivity.logFirebaseEvent("buy_online_item_boost");
                        } else if (buyItem.getType().equals("skin")) {
                            MainGameActivity.logFirebaseEvent("buy_online_item_skin");
                        }
                    } else {
                        // Непредвиденное поведение сервера
                        Gdx.app.error(TAG, "--------> shopItemBuyResponseResult unknown error!");
                        // The modal stays open with its wheel stopped, so the user can try again
                        // or close it.
                        modalShopAgreement.setShowLoadingWheel(false);
                        if (shopItemBuyResponseResult.getError() != null) {
                            MainGameActivity.sendErrorToastMessage(shopItemBuyResponseResult.getError().getMessage());
                        }
                    }
                } else {
                    Gdx.app.error(TAG, "---------> shopItemBuyResponseResult is null !");
                }
            }

            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                // Only the modal's wheel is stopped; the modal itself stays open.
                modalShopAgreement.setShowLoadingWheel(false);
            }

            @Override
            public void onComplete() {
            }
        });

        // A successful clear needs no local work, because the inventory block was already updated
        // when the button was pressed.
        shopController.getClearBoostItemSubject().subscribe(new io.reactivex.rxjava3.core.Observer<MyResponse<SuccessDto, ErrorApi>>() {

            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.rxjava3.annotations.NonNull MyResponse<SuccessDto, ErrorApi> response) {
                Gdx.app.log(TAG, "---------> onNext()");
                // The item was already removed from the inventory block when the clear button was
                // pressed, so on an error the items are reloaded to match the server again.
                if (response.getResult() != null) {
                    Gdx.app.log(TAG, "-----------> getClearBoostItemSubject() success ! msg = " + response.getResult().getStatus());
                } else if (response.getError() != null) {
                    Gdx.app.error(TAG, "---------> getClearBoostItemSubject() error ! msg = " + response.getError().getMessage());
                    MainGameActivity.sendErrorToastMessage(response.getError().getMessage());
                    // The reload goes through the item observer, which rebuilds both blocks and
                    // resets the balance and the tab selection.
                    shopController.requestShopItems(null, shopItemNames);
                } else {
                    Gdx.app.error(TAG, "---------> getClearBoostItemSubject() unknown error !");
                }
            }

            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Ignored while the modal is open; the listener gets the session boosts and the balance before
     * this screen is disposed and the previous one shown.
     */
    @Override
    public void backButtonTouched() {
        if (!isModalShow) {
            shopListener.onBackPressed(inventoryBlock.getSessionBoostItems(), userCash);
            ScreenManager.getInstance().disposeCurrentScreen();
            ScreenManager.getInstance().showScreen(prevScreen);
        }
    }

    /**
     * Only one target takes each touch, checked in order: the modal, then the two tab buttons,
     * then the active block.
     */
    @Override
    public void touchDown(Vector2 touchPos) {
        // MODAL
        if (isModalShow) {
            modalShopAgreement.checkTouch(touchPos);
        } else {
            // BUTTONS
            if (shopButton.checkTouch(touchPos)) {
                shopButton.setChecked(true);
                inventoryButton.setChecked(false);
            } else if (inventoryButton.checkTouch(touchPos)) {
                shopButton.setChecked(false);
                inventoryButton.setChecked(true);
            } else {
                if (shopButton.getChecked()) {
                    shopBlock.checkTouch(touchPos);
                } else {
                    inventoryBlock.checkTouch(touchPos);
                }
            }
        }
    }

    /**
     * Ends the touch on the same target touchDown would pick now, so switching tabs mid-touch ends
     * the touch on the newly selected block.
     */
    @Override
    public void touchUpMy() {
        // MODAL
        if (isModalShow) {
            modalShopAgreement.touchEnd();
        }
        // SHOP BLOCK
        else if (shopButton.getChecked()) {
            shopBlock.endTouch();
        }
        // INVENTORY BLOCK
        else {
            inventoryBlock.endTouch();
        }
    }

    /**
     * A negative dy raises the offset; for example, offset 900, topPosY 900 and dy -30 give
     * checkVal 930, and the content moves up 30 only while the block's bottom, raised by 30, is
     * still below the bottom margin (topBottomPadding + leftPadding).
     */
    @Override
    public void touchDragged(float dx, float dy) {
        movedDy = dy;
        float checkVal = shiftedValY - movedDy;
        Gdx.app.log(TAG, "----------> moveDy() movedDy =  " + movedDy + " | dy = " + dy + " | checkVal = " + checkVal + " | currentPosY = " + currentPosY);
        Gdx.app.log(TAG, "---------> isScrollable = true");
        if (checkVal >= topPosY) {
            float shopCheckY = shopBlock.getLeftBottomPos().y - topBottomPadding - leftPadding;
            Gdx.app.log(TAG, "---------> shopCheckY = " + shopCheckY);

            // shopCheckY is the block's bottom measured from the top band and side margins;
            // scrolling stops once the raised bottom would reach that margin.
            if (shopCheckY - movedDy < 0) {
                shiftedValY = shiftedValY - movedDy;
                // move buttons
                shopButton.setPosition(shopButton.getXpos(), shiftedValY);
                inventoryButton.setPosition(new Vector2(inventoryButton.getXpos(), shiftedValY));
                // move blocks
                shopBlock.setLeftTopPosY(shiftedValY);
                inventoryBlock.setLeftTopPosY(shiftedValY);
            }
        } else {
            // A move below the starting row resets only the stored offset; the widgets stay where
            // they are until the next accepted move.
            shiftedValY = currentPosY;
        }
    }

    @Override
    public void scrolledWheel(float dx, float dy) {

        // Wheel steps are scaled by -100, so one step of +1 becomes -100 and raises the content by
        // 100.
        dy = dy * 100 * -1;
        float checkVal = shiftedValY - dy;
        Gdx.app.log(TAG, "----------> moveDy() movedDy =  " + movedDy + " | dy = " + dy + " | checkVal = " + checkVal + " | currentPosY = " + currentPosY);
        Gdx.app.log(TAG, "---------> isScrollable = true");
        if (checkVal >= topPosY) {
            float shopCheckY = shopBlock.getLeftBottomPos().y - topBottomPadding - leftPadding;
            Gdx.app.log(TAG, "---------> shopCheckY = " + shopCheckY);

            if (shopCheckY - dy < 0) {
                shiftedValY = shiftedValY - dy;
                // move buttons
                shopButton.setPosition(shopButton.getXpos(), shiftedValY);
                inventoryButton.setPosition(new Vector2(inventoryButton.getXpos(), shiftedValY));
                // move blocks
                shopBlock.setLeftTopPosY(shiftedValY);
                inventoryBlock.setLeftTopPosY(shiftedValY);
            } else {
                // When the bottom limit is reached, the widgets are placed at offset +
                // topBottomPadding, and shiftedValY itself keeps its value.
                dy = shiftedValY + topBottomPadding;

                // move buttons
                shopButton.setPosition(shopButton.getXpos(), dy);
                inventoryButton.setPosition(new Vector2(inventoryButton.getXpos(), dy));
                // move blocks
                shopBlock.setLeftTopPosY(dy);
                inventoryBlock.setLeftTopPosY(dy);

            }
        } else {
            // Scrolling below the start snaps both the offset and the widgets back to the initial
            // row.
            shiftedValY = currentPosY;
            // move buttons
            shopButton.setPosition(shopButton.getXpos(), shiftedValY);
            inventoryButton.setPosition(new Vector2(inventoryButton.getXpos(), shiftedValY));
            // move blocks
            shopBlock.setLeftTopPosY(shiftedValY);
            inventoryBlock.setLeftTopPosY(shiftedValY);
        }
    }

    /**
     * Every call in this file passes true, which removes the modal on the next stage.act(); the
     * other path starts a 2 s fade but removes the actor after 0.2 s.
     */
    private void closeModalShopAgreement(boolean instantly) {
        isModalShow = false;
        isBackButtonTouchable = true;
        if (instantly) {
            modalShopAgreement.addAction(Actions.removeActor());
        } else {
            SequenceAction sequenceAction = new SequenceAction();
            sequenceAction.addAction(Actions.fadeOut(2.f));
            modalShopAgreement.addAction(sequenceAction);
            Timer t = new Timer();
            t.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    modalShopAgreement.addAction(Actions.removeActor());
                }
            }, 0.2f);
        }
    }

    /**
     * Box layout: padding, text, padding, icon, padding; for example, text 200, icon 40 and
     * padding 25 give width 315, with the label at x + 25 and the icon at x + 250, which leaves a
     * 25 gap after the text.
     */
    public void initUserCash(int cash) {
        userCash = cash;
        String langCash = MainGameActivity.getString("userAccount") + " " + cash;
        userCashLabel.setText(langCash);

        cashBgSize = new Vector2(
                GfxUtils.getTextFontWidth(font, langCash) + padding * 3 + userCashSpriteSize.x,
                userCashSpriteSize.y + padding * 2
        );
        userCashLabel.setPosition(
                cashBgPosition.x + padding,
                cashBgPosition.y + cashBgSize.y * .5f - userCashLabel.getHeight() * .5f
        );
        userCashSpritePosition = new Vector2(
                cashBgPosition.x + cashBgSize.x - userCashSpriteSize.x - padding,
                cashBgPosition.y + cashBgSize.y * .5f - userCashSpriteSize.y * .5f
        );

    }

    /**
     * A new modal is made for each purchase; agreeing only sends the request, and the buy observer
     * closes the modal on success.
     */
    private void showModalShopBuy(ShopItem shopItem) {
        isModalShow = true;
        isBackButtonTouchable = false;
        modalShopAgreement = new ModalShopAgreement(shopItem, new ModalShopAgreement.ModalClickListener() {
            @Override
            public void agreeClicked() {
                shopController.buyItem(shopItem);
            }

            @Override
            public void closeModal() {
                closeModalShopAgreement(true);
            }
        });
        // --------- START FADE ANIMATION -----------
        Color c = modalShopAgreement.getColor();
        // Starts the modal fully transparent so the 0.3 s fade-in begins from zero.
        c.a = .0f;
        modalShopAgreement.setColor(c);
        stage.addActor(modalShopAgreement);
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.fadeIn(.3f));
        modalShopAgreement.addAction(sequenceAction);
    }

    /**
     * onBackPressed receives the inventory's session boosts and the last known balance;
     * onBuyShopItem fires once per successful purchase with the item found in the shop block.
     */
    public interface ShopListener {
        void onBackPressed(ArrayList<ShopItem> boostToAdd, int totalMoney);

        void onBuyShopItem(ShopItem shopItem);
    }

}
