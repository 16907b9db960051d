/*
 * Lays out one ArmyItem per soldier in a left-to-right row and passes drawing and touches on to
 * them. A static flag shared by every list records whether a revive has been used, and once it is
 * set, newly built items hide their revive option. getStats adds up kills for both multiplayer
 * sides from the level screen's static soldier lists and counts deaths in its own list.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.api.models.user.Stats;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

public class ArmyHorizontalList {
    ArrayList<Soldier> soldiersList;
    ArrayList<ArmyItem> armyItemsList;
    float topPosY;
    float height = 0;

    /**
     * Static, so its value carries over between instances until setIsSoldierRevived changes it; it
     * starts false.
     */
    static boolean isSoldierRevived;

    float paddingLeft = 80 * GameConstants.RATIO_1920;

    public ArmyHorizontalList(ArrayList<Soldier> soldiersList) {
        this.soldiersList = soldiersList;

        armyItemsList = new ArrayList<>();

        for (Soldier soldier : soldiersList) {
            ArmyItem item = new ArmyItem(soldier);
            armyItemsList.add(item);
        }

        // The row height comes from the first item alone, and an empty list keeps 0.
        if (armyItemsList.size() > 0) {
            height = armyItemsList.get(0).getHeight();
        }

    }

    public void setRepeatedImage() {
        for (ArmyItem item : armyItemsList) {
            item.setRepeatedImage();
        }
    }

    public void draw(Batch batch) {
        for (ArmyItem armyItem : armyItemsList) {
            armyItem.draw(batch);
        }
    }

    public static void setIsSoldierRevived(boolean is) {
        isSoldierRevived = is;
    }

    /**
     * Aligns each item's top with posY using the shared row height and chains the x positions:
     * with 80 px padding and 200 px wide items, x is 80, 360, 640. Items are placed in list order
     * because each position depends on the one before.
     */
    public void setTopPosY(float posY) {
        topPosY = posY;

        for (int i=0; i<armyItemsList.size(); i++) {
            Vector2 position;

            if (i==0) {
                position = new Vector2(paddingLeft, posY - getHeight());
            } else {
                int index = i - 1;
                position = new Vector2(armyItemsList.get(index).getPosition().x + armyItemsList.get(index).getWidth() + paddingLeft , posY - getHeight());
            }

            armyItemsList.get(i).setPosition(position);
        }

    }

    /**
     * Items are built anew rather than updated, so they have no position until setTopPosY runs
     * again, and the row height is not recomputed.
     */
    public void setSoldiersList(ArrayList<Soldier> soldiers) {
        soldiersList = soldiers;

        if (armyItemsList != null) {
            armyItemsList.clear();
        }

        boolean noneAlive = true;

        for (Soldier soldier : soldiers) {
            ArmyItem item = new ArmyItem(soldier);
            armyItemsList.add(item);

            if (soldier.getHealth() > 0) {
                noneAlive = false;
            }

            // Revive shows on every item, dead or alive, until the shared flag is set.
            item.setIsShowRevive(!isSoldierRevived);

        }

        // with no soldier alive, reviving is no longer offered
        if (noneAlive) {

            for (ArmyItem armyItem : armyItemsList) {
                armyItem.setIsShowRevive(false);
            }
            // Marking the revive as used also hides it in lists built later; an empty soldier list
            // ends up here too, since noneAlive starts true.
            isSoldierRevived = true;
        }

    }

    public float getHeight() {
        return height;
    }

    public static boolean getIsSoldierRevived() {
        return isSoldierRevived;
    }

    /**
     * Deaths count the soldiers in this list that are flagged dead, whatever their health;
     * commonKills only goes to the log.
     */
    public Stats getStats() {
        Stats stats = new Stats();
        int killsP1 = 0, killsP2 = 0;
        int commonKills = 0, commonDeaths = 0;

        Gdx.app.log("ArmyHorizontalList", "------> getStats()");

        for (Soldier soldier : soldiersList) {
            commonKills += soldier.getKills();

            if (soldier.getIsDead()) {
                commonDeaths++;
            }

            Gdx.app.log("ArmyHorizontalList()", "-------> soldier.name = " + soldier.getName() + " | soldier.getIsDead() = " + soldier.getIsDead() + " | health = " + soldier.getHealth());

        }

        // Adding up each side's live and dead lists counts the kills of every soldier of that side
        // that the level screen holds.
        for (Soldier soldier : LevelScreenMultiplayer.getP1SoldiersList()) {
            killsP1 += soldier.getKills();
        }

        for (Soldier soldier : LevelScreenMultiplayer.getP1DeadSoldiers()) {
            killsP1 += soldier.getKills();
        }

        for (Soldier soldier : LevelScreenMultiplayer.getP2SoldiersList()) {
            killsP2 += soldier.getKills();
        }

        for (Soldier soldier : LevelScreenMultiplayer.getP2DeadSoldiers()) {
            killsP2 += soldier.getKills();
        }

        stats.setKillsP1(killsP1);
        stats.setKillsP2(killsP2);
        stats.setDeaths(commonDeaths);

        Gdx.app.log("ArmyHorizontalList", "------> getStats() commonKills = " + commonKills + " | commonDeaths = " + commonDeaths);
        Gdx.app.log("ArmyHorizontalList", "------> getStats() killsP1 = " + killsP1 + " | killsP2 = " + killsP2);

        return stats;
    }

    /**
     * Stops at the first item that reports a hit, so at most one item takes the touch.
     */
    public boolean checkTouch(Vector2 touchPosition) {
        boolean isTouched = false;

        for (ArmyItem item : armyItemsList) {
            if (item.checkTouch(touchPosition)) {
                isTouched = true;
                break;
            }
        }

        return isTouched;
    }

    /**
     * The release follows the same rule, and the first item that reports it ends the search.
     */
    public boolean endTouch() {
        boolean isTouched = false;

        for (ArmyItem item : armyItemsList) {
            if (item.endTouch()) {
                isTouched = true;
                break;
            }
        }

        return isTouched;
    }
}
