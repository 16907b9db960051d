/*
 * Keeps one vertically scrolling leaderboard column: a list of LeadersItem rows stacked downward
 * from topPosY, plus a "Show more users" label under the last row. addLeadersModels appends a page
 * of users on the render thread, numbering ranks on from the existing rows and growing fullHeight.
 * A touch runs touchDown, then any number of moveDy calls, then touchUp. touchDown decides whether
 * scrolling is allowed and whether the label was hit, moveDy re-lays the rows from the committed
 * currentPosY, and touchUp commits the new top and calls the listener for the next page.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.api.models.user.ShortUserModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.LeadersScoreType;

import java.util.ArrayList;
import java.util.List;

public class LeadersBlock {
    private static final String TAG = LeadersBlock.class.toString();

    /**
     * Top edge of the first row when unscrolled; moveDy rejects any move that would put the first
     * row's top below this value.
     */
    float topPosY;
    /**
     * Top edge committed at the last touchUp. moveDy measures from here and it changes only in
     * touchUp, so within one touch dy acts as the total offset since the touch began.
     */
    float currentPosY;
    float columnWidth1;
    float columnWidth2;
    /**
     * Top edge from the last accepted moveDy. touchUp resets it to 0, so a later touchUp without a
     * move commits nothing whenever topPosY is positive.
     */
    float shiftedValY;
    float movedDy = 0;
    /**
     * Sum of the heights of every row added so far; touchDown compares it with the available
     * space.
     */
    float fullHeight = 0f;
    float topBottomPadding = 0;

    ArrayList<LeadersItem> leadersItems = new ArrayList<>();

    boolean isScrollable = true;

    /**
     * Set from the last page's nextPageCount; only controls whether the label is drawn.
     */
    boolean isShowNextPage = false;
    boolean isNextPageTouched = false;
    ElementClickListener elementClickListener;

    Label nextPageLabel;
    float nextPageWidth;

    LeadersScoreType leadersScoreType;

    public LeadersBlock(float topPosY, float columnWidth1, float columnWidth2, float topBottomPadding, ElementClickListener elementClickListener, LeadersScoreType leadersScoreType) {
        this.topPosY = topPosY;
        this.currentPosY = topPosY;
        this.columnWidth1 = columnWidth1;
        this.columnWidth2 = columnWidth2;
        this.topBottomPadding = topBottomPadding;
        this.elementClickListener = elementClickListener;
        this.leadersScoreType = leadersScoreType;

        BitmapFont nextPageFont = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        nextPageFont.setUseIntegerPositions(false);
        nextPageFont.getData().setScale(GameConstants.RATIO_1920);
        nextPageFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(nextPageFont, null);
        nextPageLabel = new Label("Show more users", labelStyle);
        nextPageWidth = GfxUtils.getTextFontWidth(nextPageFont, nextPageLabel.getText().toString());
        nextPageLabel.setX(GameConstants.SCREEN_WIDTH_PX * 0.5f - nextPageWidth * 0.5f);
    }

    public void draw(Batch batch) {
        for(LeadersItem item : leadersItems) {
            item.draw(batch);
        }

        if(isShowNextPage) {
            nextPageLabel.draw(batch, 1);
        }
    }

    public void touchDown(Vector2 touchPos) {
        // Scrolling is turned off when all rows fit above the bottom padding, e.g. topPosY 1000,
        // fullHeight 600 and padding 100 give 400 > 100, so moveDy leaves the rows alone.
        isScrollable = !((topPosY - fullHeight) > topBottomPadding);

        // The hit box reaches RATIO_1920 * 20 above the label, which covers the gap left between
        // the label and the last row.
        if(touchPos.x >= nextPageLabel.getX() && touchPos.x <= nextPageLabel.getX() + nextPageWidth &&
                touchPos.y >= nextPageLabel.getY() && touchPos.y <= nextPageLabel.getY() + nextPageLabel.getHeight() + GameConstants.RATIO_1920 * 20) {
            isNextPageTouched = true;
        }
    }

    public void touchUp() {
        // Commits the dragged position so the next touch's moveDy starts from it.
        if(shiftedValY >= topPosY) {
            currentPosY = shiftedValY;
            shiftedValY = 0;
        }

        // The listener runs after the commit, and the flag is cleared first so one tap gives one
        // callback.
        if(isNextPageTouched) {
            isNextPageTouched = false;
            elementClickListener.onNextPageClicked();
        }
        movedDy = 0;
    }

    public void moveDy(float dy) {
        movedDy = dy;
        float prevVal = currentPosY;
        if(isScrollable) {
            // A move is accepted only while the first row's top stays at or above topPosY, so the
            // list cannot be pulled down past its starting place.
            if (prevVal - dy >= topPosY) {
                shiftedValY = prevVal - dy;

                // Every row is re-laid from scratch. The n-th row (counting from 1) gets its
                // bottom at shiftedValY - n * height; with shiftedValY 1200 and rows 100 high, row
                // 1 sits at 1100 and row 3 at 900.
                int currentCount = 0;
                for (LeadersItem item : leadersItems) {
                    currentCount++;
                    Vector2 updatedPos = new Vector2(0, shiftedValY - item.getSize().y * (currentCount));
                    item.setPos(updatedPos);
                }

                // Keeps the label RATIO_1920 * 20 below the bottom edge of the last row.
                nextPageLabel.setY(leadersItems.get(leadersItems.size() - 1).getPos().y - nextPageLabel.getHeight() - GameConstants.RATIO_1920 * 20);
            }
        }
    }

    public void addLeadersModels(final List<ShortUserModel> shortUserModels, final int nextPageCount) {
        Gdx.app.log(TAG, "--------> addLeadersModels() shortUserModels.size() = " + shortUserModels.size() + " | nextPageCount = " + nextPageCount);
        // The list change is posted to the libGDX render thread, which also runs draw and input
        // handling, so it takes effect on a later frame.
        Gdx.app.postRunnable(() -> {
            float topY = topPosY;
            // New rows start at the current bottom of the last row, so they follow whatever scroll
            // offset the existing rows have.
            if(!leadersItems.isEmpty()) {
                topY = leadersItems.get(leadersItems.size() - 1).getPos().y;
            }

            int count = 0;
            final float curTopY = topY;
            // A nextPageCount of -1 marks the last page and hides the label.
            isShowNextPage = (nextPageCount != -1);
            // Rows are added to a copy, and the copy replaces leadersItems in a single assignment
            // once the page is complete.
            ArrayList<LeadersItem> newArray = new ArrayList<>(leadersItems);
            for (ShortUserModel shortUserModel : shortUserModels) {
                LeadersItem leadersItem = new LeadersItem(columnWidth1, columnWidth2);
                if(leadersScoreType.equals(LeadersScoreType.WINS)) {
                    // The rank is the number of rows so far plus one, so with 50 rows already
                    // present the first new row reads "51 name". A score type matching none of the
                    // branches leaves both labels empty.
                    leadersItem.setUserStats(String.valueOf(newArray.size() + 1) + " " + shortUserModel.getName(), shortUserModel.getWins());
                } else if(leadersScoreType.equals(LeadersScoreType.FAILS)) {
                    leadersItem.setUserStats(String.valueOf(newArray.size() + 1) + " " + shortUserModel.getName(), shortUserModel.getFails());
                } else if(leadersScoreType.equals(LeadersScoreType.PLAYED_SESSIONS)) {
                    leadersItem.setUserStats(String.valueOf(newArray.size() + 1) + " " + shortUserModel.getName(), shortUserModel.getPlayedSessions());
                }

                count++;
                // The bottom of the count-th new row is curTopY - count * height, matching the
                // layout moveDy uses.
                Vector2 leadersItemPos = new Vector2(0, curTopY - leadersItem.size.y * (count));
                leadersItem.setPos(leadersItemPos);

                // A row is highlighted when its name equals GameConstants.USER_NAME exactly.
                if(shortUserModel.getName().equals(GameConstants.USER_NAME)) {
                    leadersItem.setCurrentUser(true);
                }

                fullHeight += leadersItem.getSize().y;

                newArray.add(leadersItem);
            }
            leadersItems = newArray;

            // The label is placed again because the last row may have changed.
            if(!leadersItems.isEmpty()) {
                nextPageLabel.setY(leadersItems.get(leadersItems.size() - 1).getPos().y - nextPageLabel.getHeight() - GameConstants.RATIO_1920 * 20);
            }
        });
    }

    public int getItemsCount() {
        return leadersItems.size();
    }

    public interface ElementClickListener {
        void onNextPageClicked();
    }
}
