/*
 * Keeps a vertically scrollable list of session rows, one per server session, with a centred
 * new-session button below the last row. Session changes arrive through the synchronized
 * setServerSessions, addServerSession and removeServerSession, which update the id map at once but
 * build and restack rows inside Gdx.app.postRunnable. A gesture runs touchDown, any number of
 * moveDy calls, then touchUp: moveDy shifts rows through shiftedValY, and touchUp turns a short
 * move into a row selection and commits the scroll into currentPosY.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionSelect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionShortModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionSelectBlock {
    private static final String TAG = SessionSelectBlock.class.toString();
    /**
     * Iterators over this list work on a snapshot, so a loop over it is not disturbed by rows
     * added or removed meanwhile.
     */
    CopyOnWriteArrayList<SessionSelectItem> sessionSelectItemList;
    SessionSelectItem touchedSessionSelectItem;
    /**
     * Row chosen by the last tap, kept so the next tap can clear its selection.
     */
    SessionSelectItem touchedSessionSelectItemOld;
    /**
     * topPosY is the fixed top edge of the list at rest; currentPosY is the top edge committed by
     * the last touchUp and is where rows are stacked when no drag shift is active.
     */
    float topPosY;
    float currentPosY;
    float columnWidth1;
    float columnWidth2;
    float topBottomPadding;
    float movedDy = 0;
    /**
     * Top edge while dragging; it starts at topPosY, touchUp resets it to 0, and a value of 0
     * makes placement fall back to currentPosY.
     */
    float shiftedValY;
    /**
     * Summed height of all rows, recomputed or adjusted with each row change and used for both the
     * button's y and the scroll check.
     */
    float fullHeight = 0;
    HashMap<String, SessionShortModel> serverSessions;
    SessionCreateListener sessionCreateListener;
    MenuButton newSessionButton;
    boolean isScrollable = true;

    public SessionSelectBlock(float topPosY, float columnWidth1, float columnWidth2,
                              float topBottomPadding, SessionCreateListener sessionCreateListener) {
        sessionSelectItemList = new CopyOnWriteArrayList<>();
        this.serverSessions = new HashMap<>();

        this.topPosY = topPosY;
        this.currentPosY = topPosY;
        this.columnWidth1 = columnWidth1;
        this.columnWidth2 = columnWidth2;
        this.topBottomPadding = topBottomPadding;
        this.sessionCreateListener = sessionCreateListener;

        shiftedValY = topPosY;

        newSessionButton = new MenuButton(MainGameActivity.getString("buttonNewSession"), 350f, 1);
        newSessionButton.setText(newSessionButton.getText() + " +");

        updateButtonPos();
    }

    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        for (SessionSelectItem item : sessionSelectItemList) {
            item.draw(batch, shapeRenderer);
        }

        newSessionButton.draw(batch);
    }

    /**
     * If several rows report a touch, the last one in list order wins; the button is only tested
     * when no row was hit.
     */
    public void touchDown(Vector2 touchedPos) {
        for (SessionSelectItem item : sessionSelectItemList) {
            if (item.checkTouch(touchedPos)) {
                touchedSessionSelectItem = item;
            }
        }

        if (touchedSessionSelectItem == null) {
            newSessionButton.checkTouch(touchedPos);
        }

        Gdx.app.log(TAG, "---------> touchDown() fullHeight = " + fullHeight + " (topY-fullHeight) = " + (topPosY - fullHeight) +
                " | topBottomPadding = " + topBottomPadding);

        // Scrolling is off when the list bottom lies more than the padding above y 0: top 900,
        // height 600 and padding 100 give 300 > 100 and no scroll, while height 850 gives 50 and
        // allows it.
        isScrollable = !(topPosY - fullHeight > topBottomPadding);
    }

    public void touchUp() {
        // True on the first touchUp, since shiftedValY starts at topPosY, and after any accepted
        // drag, since moveDy only stores values of at least topPosY.
        if (shiftedValY >= topPosY) {
            // скроллинг уже не активен, сбрасываем шифт
            currentPosY = shiftedValY;
            shiftedValY = 0;
        }

        if (touchedSessionSelectItem != null) {
            // A drag of at most 10 units still counts as a tap: the previous selection is cleared
            // and this row becomes the remembered one; longer drags only end the touch.
            boolean touchedYet = Math.abs(movedDy) <= 10;

            if (touchedYet) {
                if (touchedSessionSelectItemOld != null)
                    touchedSessionSelectItemOld.setSelected(false);

                touchedSessionSelectItemOld = touchedSessionSelectItem;
            }

            touchedSessionSelectItem.endTouch(touchedYet);
            touchedSessionSelectItem = null;
        }

        // The create callback fires on release only when touchDown tested and hit the button,
        // which happens only when no row was hit.
        if (newSessionButton.isTouched()) {
            sessionCreateListener.onSessionCreated();
            newSessionButton.endTouch();
        }

        movedDy = 0;
    }

    public void moveDy(float moveDy) {
        // moveDy is applied to currentPosY, which only changes in touchUp, so the argument acts as
        // the whole offset since the gesture began rather than a per-frame step.
        movedDy = moveDy;

        float checkVal = currentPosY - moveDy;

        Gdx.app.log("SessionSelectBlock", "----------> moveDy() checkVal = " + checkVal + " | currentPosY = " + currentPosY);
        Gdx.app.log(TAG, "---------> isScrollable = " + isScrollable);
        if (isScrollable) {
            // Rows never move below their rest position: with currentPosY and topPosY both 900,
            // moveDy -200 lifts every row by 200, but moveDy 50 gives 850 and is ignored.
            if (checkVal >= topPosY) {
                shiftedValY = currentPosY - moveDy;

                int i = 0;
                for (SessionSelectItem item : sessionSelectItemList) {
                    // Row i, counted from 1, is placed i row heights below the top edge, so rows
                    // stack without gaps only when all share one height.
                    item.setPos(new Vector2(0, shiftedValY - item.getSize().y * ++i));
                }

                float newButtonX = GameConstants.HALF_SCREEN_WIDTH_PX - newSessionButton.getFullWidth() * 0.5f;

                Gdx.app.log(TAG, "---------> newSessionButton.setPosition: shiftedValY = " + shiftedValY);
                newSessionButton.setPosition(new Vector2(newButtonX, shiftedValY - newSessionButton.getHeight() -
                        fullHeight - GameConstants.RATIO_1920 * 20));
            }
        }
    }

    /**
     * serverSessions gets a copy at once, but the posted rebuild reads newServerSessions when it
     * runs; rows follow that map's key order and are stacked from topPosY rather than from the
     * current scroll.
     */
    public synchronized void setServerSessions(final HashMap<String, SessionShortModel> newServerSessions) {
        serverSessions = new HashMap<>(newServerSessions);

        Gdx.app.postRunnable(() -> {
            Gdx.app.log(TAG, "--------> setServerSessions() serverSessions.size = " + newServerSessions.size());
            sessionSelectItemList.clear();
            fullHeight = 0;

            int i = 0;
            for (String id : newServerSessions.keySet()) {
                SessionShortModel sessionShortModel = newServerSessions.get(id);

                SessionSelectItem sessionSelectItem = new SessionSelectItem(columnWidth1, columnWidth2);
                sessionSelectItem.setPos(new Vector2(0, topPosY - sessionSelectItem.getSize().y * ++i));
                sessionSelectItem.setSessionModel(sessionShortModel);

                fullHeight += sessionSelectItem.getSize().y;

                sessionSelectItemList.add(sessionSelectItem);
            }

            updateButtonPos();
        });
    }

    public synchronized void addServerSession(final SessionShortModel sessionShortModel) {
        Gdx.app.log(TAG, "----------> addServerSession() sessionShortModel.name = " + sessionShortModel.getName());

        // A known id adds no row, though the put below still replaces the stored model; since the
        // map is updated before the posted row is built, a repeated add arriving before the row
        // exists is already caught.
        if (serverSessions.containsKey(sessionShortModel.getId())) {
            Gdx.app.log(TAG, "---------> session already exists");
        } else {
            Gdx.app.postRunnable(() -> {
                SessionSelectItem sessionSelectItem = new SessionSelectItem(columnWidth1, columnWidth2);
                // The new row goes one slot below the current last row, measured from the drag
                // shift if one is active and from currentPosY otherwise; with 3 rows of height 100
                // and top 900 it lands at y 500.
                sessionSelectItem.setPos(new Vector2(0, (shiftedValY > 0 ? shiftedValY : currentPosY) - sessionSelectItem.getSize().y * (sessionSelectItemList.size() + 1)));
                sessionSelectItem.setSessionModel(sessionShortModel);

                sessionSelectItemList.add(sessionSelectItem);

                fullHeight += sessionSelectItem.getSize().y;

                updateButtonPos();
            });
        }

        serverSessions.put(sessionShortModel.getId(), sessionShortModel);
    }

    public synchronized void removeServerSession(final String id) {
        Gdx.app.log(TAG, "---------> removeServerSession() sessId = " + id);
        SessionShortModel sessionModel = serverSessions.get(id);

        // Unknown ids do nothing. The remaining rows are restacked from the current scroll
        // offset.
        if (sessionModel != null) {
            serverSessions.remove(id);

            Gdx.app.postRunnable(() -> {
                List<SessionSelectItem> newSessionSelectItemList = new ArrayList<>();

                for (SessionSelectItem item : sessionSelectItemList) {
                    if (!item.getSessionShortModel().getId().equals(id))
                        newSessionSelectItemList.add(item);
                }

                sessionSelectItemList.clear();
                sessionSelectItemList.addAll(newSessionSelectItemList);
                fullHeight = 0;

                int i = 0;
                for (SessionSelectItem item : sessionSelectItemList) {
                    item.setPos(new Vector2(0, (shiftedValY > 0 ? shiftedValY : currentPosY) - item.getSize().y * ++i));
                    fullHeight += item.getSize().y;
                }

                updateButtonPos();
            });
        }
    }

    /**
     * Flags matching rows as running on the calling thread, without posting; an id missing from
     * the map is ignored.
     */
    public synchronized void sessionRunning(String sessId) {
        Gdx.app.log(TAG, "-----------> sessionRunning() sessId = " + sessId);
        SessionShortModel sessionModel = serverSessions.get(sessId);

        if (sessionModel != null) {
            for (SessionSelectItem item : sessionSelectItemList) {
                if (item.getSessionShortModel().getId().equals(sessId))
                    item.setRunning(true);
            }
        }
    }

    /**
     * Centres the button horizontally and places it 20 scaled units below the list bottom: top
     * 900, fullHeight 300 and button height 80 give y 900 - 80 - 300 - 20 = 500.
     */
    private void updateButtonPos() {
        float newButtonX = GameConstants.HALF_SCREEN_WIDTH_PX - newSessionButton.getFullWidth() * 0.5f;

        if (shiftedValY > 0) {
            newSessionButton.setPosition(new Vector2(newButtonX, shiftedValY - newSessionButton.getHeight() -
                    fullHeight - GameConstants.RATIO_1920 * 20));
        }
        else {
            newSessionButton.setPosition(new Vector2(newButtonX, currentPosY - newSessionButton.getHeight() -
                    fullHeight - GameConstants.RATIO_1920 * 20));
        }
    }

    /**
     * Called from touchUp when the new-session button is released after a touch.
     */
    public interface SessionCreateListener {
        void onSessionCreated();
    }
}
