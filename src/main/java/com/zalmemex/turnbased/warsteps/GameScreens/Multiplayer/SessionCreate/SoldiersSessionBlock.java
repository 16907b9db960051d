/*
 * Lays out one horizontal row for the session setup screen: a title label, then one tile per
 * soldier id in the order list, then a change button after the last tile. The order list holds
 * soldier ids, and each rebuild looks every id up in the info model list, so only ids with a
 * matching model get a tile. Every change to the order or to the anchor goes through
 * updateSoldiersList or setLeftTopPos and then moves the button, because its x depends on the
 * rebuilt list width. A touch runs checkTouch, then endTouch, which calls the listener's
 * onChangeClicked if the button reports it was touched.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

import java.util.ArrayList;

public class SoldiersSessionBlock {
    Vector2 size;
    Vector2 leftTopPos;
    Label soldiersSessionTitle;
    ArrayList<SoldiersSessionItem> userSessionSoldiersList;
    /**
     * Soldier ids in display order; the constructor and updateSoldiersOrder keep the caller's list
     * itself, so updateSoldiersCount changes it in place and getUserSoldiersOrder hands back that
     * same list.
     */
    ArrayList<Integer> userSoldiersOrder;
    ArrayList<SoldierInfoModel> userSoldiersInfoModelsList;
    /**
     * Both heights are taken from the last tile built by updateSoldiersList; they stay 0 while no
     * id in the order has a model, which puts the title and button at the anchor's y.
     */
    float soldierItemHeight = 0;
    float soldierItemHeightWithLabel = 0;
    float soldiersTitleWidth;
    /**
     * Gap after every tile and before the button, scaled by the 1920 ratio like the other sizes.
     */
    float paddingBetween = GameConstants.RATIO_1920 * 40;
    MenuButton changeButton;
    public SoldiersSessionListener soldiersSessionListener;
    boolean isShowChangeButton = true;
    float initialPosX;
    float soldiersListWidth = 0;
    String playerTeam;

    public SoldiersSessionBlock(Vector2 leftTopPos, ArrayList<SoldierInfoModel> userSoldiersInfoModelsList,
                                ArrayList<Integer> userSoldiersOrder, SoldiersSessionListener soldiersSessionListener,
                                String playerTeam) {
        this.leftTopPos = leftTopPos;
        this.userSoldiersInfoModelsList = userSoldiersInfoModelsList;
        this.userSoldiersOrder = userSoldiersOrder;
        this.soldiersSessionListener = soldiersSessionListener;
        this.playerTeam = playerTeam;

        // загружаем bitmap fonts
        BitmapFont bitmapFont = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        // The scale is set before the title width is measured below, so soldiersTitleWidth is in
        // scaled units.
        bitmapFont.setUseIntegerPositions(false);
        bitmapFont.getData().setScale(GameConstants.RATIO_1920);
        bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(bitmapFont, null);

        String title = MainGameActivity.getString("teamSoldiers");
        // считаем бокс для лейбла
        soldiersTitleWidth = GfxUtils.getTextFontWidth(bitmapFont, title);

        // создаем label заголовка
        soldiersSessionTitle = new Label(title, labelStyle);

        // Must run before the title and button are placed, because their y offsets use the item
        // heights this call fills in.
        updateSoldiersList();

        // Label positions are bottom-left, so the title's bottom sits half the tile-plus-name
        // height below the top edge.
        soldiersSessionTitle.setPosition(leftTopPos.x, leftTopPos.y - soldierItemHeightWithLabel * 0.5f);
        changeButton = new MenuButton(MainGameActivity.getString("change"), 400f, 1);

        // Example at ratio 1: anchor x 100, title width 200 and two tiles 150 wide give tiles at
        // 325 and 515, soldiersListWidth 380 and a button x of 100 + 200 + 380 + 40 = 720.
        changeButton.setPosition(new Vector2(leftTopPos.x + soldiersTitleWidth + soldiersListWidth + paddingBetween,
                leftTopPos.y - soldierItemHeight * 0.5f - changeButton.getHeight() * 0.5f));
    }

    public void draw(Batch batch) {
        soldiersSessionTitle.draw(batch, 1.0f);
        for (SoldiersSessionItem item : userSessionSoldiersList) {
            item.draw(batch);
        }

        if (isShowChangeButton)
            changeButton.draw(batch);
    }

    public float getSoldierItemHeightWithLabel() {
        return soldierItemHeightWithLabel;
    }

    /**
     * Moves the roster size by at most one step per call toward newSoldiersCount: a larger count
     * appends the first unused id (nothing if none is left), a smaller one drops the last id,
     * however far apart the two counts are.
     */
    public void updateSoldiersCount(int newSoldiersCount) {
        if (newSoldiersCount != userSoldiersOrder.size()) {
            if (newSoldiersCount > userSoldiersOrder.size()) {
                // добавляем в конец, если ещё возможно
                int newSoldierId = getUnusedSoldierId();
                if (newSoldierId != -1) {
                    userSoldiersOrder.add(newSoldierId);
                }
            } else {
                // убираем последнего воина из списка
                userSoldiersOrder.remove(userSoldiersOrder.size() - 1);
            }

            // The rebuild and button move still run when no unused id was found, leaving the row
            // as it was.
            updateSoldiersList();

            changeButton.setPosition(new Vector2(leftTopPos.x + soldiersTitleWidth + soldiersListWidth + paddingBetween,
                    leftTopPos.y - soldierItemHeight * 0.5f - changeButton.getHeight() * 0.5f));
        }
    }

    /**
     * Replaces the order with the caller's list without copying, then rebuilds the tiles and moves
     * the button to the new row end.
     */
    public void updateSoldiersOrder(ArrayList<Integer> newUserSoldiersOrder) {
        userSoldiersOrder = newUserSoldiersOrder;
        updateSoldiersList();

        changeButton.setPosition(new Vector2(leftTopPos.x + soldiersTitleWidth + soldiersListWidth + paddingBetween,
                leftTopPos.y - soldierItemHeight * 0.5f - changeButton.getHeight() * 0.5f));
    }

    /**
     * Обновляем список солдат
     */
    private void updateSoldiersList() {
        // Tiles are rebuilt from scratch on each call, so earlier SoldiersSessionItem objects are
        // dropped rather than updated.
        userSessionSoldiersList = new ArrayList<>();

        initialPosX = leftTopPos.x + soldiersTitleWidth + GameConstants.RATIO_1920 * 25;
        Vector2 pos = new Vector2(initialPosX, leftTopPos.y);

        soldiersListWidth = 0;

        // The outer loop keeps the order list's sequence; an id with no matching model is skipped,
        // and a model id that occurs twice yields two tiles.
        for (int order: userSoldiersOrder) {
            for (SoldierInfoModel soldierInfoModel: userSoldiersInfoModelsList) {
                if (soldierInfoModel.getId() == order) {
                    SoldiersSessionItem soldiersSessionItem = new SoldiersSessionItem(soldierInfoModel, pos, playerTeam);
                    // pos is shared across tiles, but each tile copies x and y into its own
                    // vector, so advancing pos here does not move tiles already built.
                    pos.x += soldiersSessionItem.getSize().x + paddingBetween;

                    userSessionSoldiersList.add(soldiersSessionItem);
                    soldierItemHeightWithLabel = soldiersSessionItem.getSizeWithLabelHeight().y;
                    soldierItemHeight = soldiersSessionItem.getSize().y;
                    soldiersListWidth += soldiersSessionItem.getSize().x + paddingBetween;
                }
            }
        }

        // The button is hidden exactly when the order has as many ids as there are models, so with
        // three soldiers and three ids it disappears.
        setShowChangeButton(userSoldiersOrder.size() != userSoldiersInfoModelsList.size());
    }

    public ArrayList<Integer> getUserSoldiersOrder() {
        return userSoldiersOrder;
    }

    /**
     * Получаем номер доступного для добавления воина, если такой есть
     */
    public int getUnusedSoldierId() {
        // Returns the id of the first model, in model list order, whose id is absent from the
        // order list, or -1 when every model id is in use; with models 4, 7, 9 and order [7, 4] it
        // returns 9.
        int newSoldierId = -1;

        for (SoldierInfoModel soldierInfoModel: userSoldiersInfoModelsList) {
            boolean isUsed = false;
            for (int order: userSoldiersOrder) {
                if (soldierInfoModel.getId() == order)
                    isUsed = true;
            }

            if (!isUsed) {
                newSoldierId = soldierInfoModel.getId();
                break;
            }
        }

        return newSoldierId;
    }

    /**
     * Кнопка нажата
     */
    public boolean checkTouch(Vector2 touchPos) {
        // A hidden button never reports a touch.
        if (isShowChangeButton)
            return changeButton.checkTouch(touchPos);
        else
            return false;
    }

    public boolean isTouched() {
        return changeButton.isTouched();
    }

    /**
     * Кнопка отпущена
     */
    public void endTouch() {
        // The listener fires only when the button reports isTouched; the button's own endTouch
        // runs in either case.
        if (changeButton.isTouched())
            soldiersSessionListener.onChangeClicked();

        changeButton.endTouch();
    }

    public void setShowChangeButton(boolean showChangeButton) {
        isShowChangeButton = showChangeButton;
    }

    /**
     * Moves the title and button to the new anchor, but tiles only get a new top y; their x values
     * from the last rebuild stay, as does initialPosX.
     */
    public void setLeftTopPos(Vector2 leftTopPos) {
        this.leftTopPos = leftTopPos;
        soldiersSessionTitle.setPosition(leftTopPos.x, leftTopPos.y - soldierItemHeightWithLabel * 0.5f);

        changeButton.setPosition(new Vector2(leftTopPos.x + soldiersTitleWidth + soldiersListWidth + paddingBetween,
                leftTopPos.y - soldierItemHeight * 0.5f - changeButton.getHeight() * 0.5f));

        Vector2 pos = new Vector2(initialPosX, leftTopPos.y);
        for (SoldiersSessionItem item : userSessionSoldiersList) {
            item.setLeftTopPosY(pos.y);
        }
    }

    /**
     * Callback raised from endTouch when the change button is released after being touched.
     */
    public interface SoldiersSessionListener {
        public void onChangeClicked();
    }
}
