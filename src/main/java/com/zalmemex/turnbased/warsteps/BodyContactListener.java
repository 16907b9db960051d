/*
 * Handles Box2D collisions at the moment two bodies start touching: a bullet hitting an AI
 * soldier, a player soldier or any other object, and two bodies that are not bullets meeting. A
 * bullet hit changes the target's health, stops it, makes it visible and deactivates the bullet.
 * Kills and damage are then reported to the static scoring methods of LevelScreen or
 * LevelScreenMultiplayer, chosen by the screen type given at construction. Other collisions either
 * put the soldiers involved back on their last point or stop them.
 */
package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.zalmemex.turnbased.warsteps.GameObjects.Barrier;
import com.zalmemex.turnbased.warsteps.GameObjects.Bullet;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.Soldiers.AISoldier;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class BodyContactListener implements ContactListener {

    /**
     * Class.toString returns "class " followed by the full class name, and that text is the log
     * tag.
     */
    private static final String TAG = BodyContactListener.class.toString();

    /**
     * Chooses which screen's static methods receive kills: CAREER uses LevelScreen, and any other
     * value uses LevelScreenMultiplayer.
     */
    GameConstants.PlayScreenType screenType;

    public BodyContactListener(GameConstants.PlayScreenType playScreenType) {

        this.screenType = playScreenType;
    }

    @Override
    public void beginContact(Contact contact) {

        Body objectA = contact.getFixtureA().getBody();
        Body objectB = contact.getFixtureB().getBody();

        // Both bodies must carry user data, because toString and getClass are called on it without
        // a null check.
        Object userDataA = objectA.getUserData();
        Object userDataB = objectB.getUserData();

        Bullet bullet = null;
        Object objectWasHit = null;

        // A body counts as the bullet when its user data's toString returns "Bullet". Body A is
        // checked first, so if both bodies are bullets, A is the bullet and B is treated as an
        // ordinary hit object, which takes the sound branch.
        if (userDataA.toString().equals("Bullet")) {
            bullet = (Bullet) userDataA;
            objectWasHit = userDataB;
        } else if (userDataB.toString().equals("Bullet")) {
            bullet = (Bullet) userDataB;
            objectWasHit = userDataA;
        }

        // objectWasHit stays null only when neither body is a bullet, and that sends the contact
        // to the soldier-collision branch.
        if (objectWasHit != null) {

            Gdx.app.log(TAG, "--------------------> contact_listener: objectWasHit: " + objectWasHit.getClass().getSimpleName());

            // if a bullet was hit an enemy
            if (objectWasHit.getClass().getSimpleName().equals("AISoldier")) {

                AISoldier aiSoldier = (AISoldier) objectWasHit;

                Gdx.app.log(TAG, "------> soldier was hit by bullet: aiSoldier.name = " + aiSoldier.getName() +
                        " | aiSoldier.getIsShootStarted() = " + aiSoldier.getIsShootStarted() +
                        " | aiSoldier.getHealth() = " + aiSoldier.getHealth() +
                        " | aiSoldier.isDead = " + aiSoldier.getIsDead());

                // An AI soldier that is in the middle of shooting, or already dead, takes no
                // damage, gets no stop and gives no kill. The bullet is still deactivated after
                // the branches.
                if (!aiSoldier.getIsShootStarted() && !aiSoldier.getIsDead()) {

                    // Health is reduced before the death check below, so the kill is reported on
                    // the hit that kills. Later hits on the dead soldier are skipped by the guard
                    // above.
                    aiSoldier.reduceHealth(bullet.getDamage(), bullet.isCriticalDamage());
                    aiSoldier.makeStop();

                    if (!aiSoldier.getIsVisible()) aiSoldier.setIsVisible(true);
                    bullet.setActive(false);

                    // a colleague killed a enemy soldier
                    if (aiSoldier.getIsDead()) {
                        Gdx.app.log(TAG, "------> is dead: aiSoldier");

                        // A career kill goes to LevelScreen with only the shooter id, while
                        // multiplayer also passes the victim's id.
                        if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                            LevelScreen.addMadenKill(bullet.getShooterSoldierId());
                        } else {
                            Gdx.app.log(TAG, "---------> addMadenKill() call #1");
                            LevelScreenMultiplayer.addMadenKill(bullet.getShooterSoldierId(), aiSoldier.getId());
                        }
                    }
                }

            // if a bullet was hit YOUR SOLDIER.
            } else if (objectWasHit.getClass().getSimpleName().equals("Soldier")) {

                Soldier soldier = (Soldier) objectWasHit;

                Gdx.app.log(TAG, "------> soldier was hit by bullet: soldier.name = " + soldier.getName() +
                        " | soldier.getIsShootStarted() = " + soldier.getIsShootStarted() +
                        " | soldier.getHealth() = " + soldier.getHealth() +
                        " | soldier.isDead = " + soldier.getIsDead());

                // Unlike an AI soldier, a player soldier takes damage even while shooting. Once
                // dead it takes no more damage, but it is still stopped and the bullet is still
                // deactivated.
                if (!soldier.getIsDead()) soldier.reduceHealth(bullet.getDamage(), bullet.isCriticalDamage());

                soldier.makeStop();

                // a hit soldier becomes visible to the shooter's side
                if (!LevelScreenMultiplayer.getIsShowingPlayerTurn() && !soldier.getIsVisible()) {
                    // The shooter's side is told about the soldier only while it is hidden, and
                    // setting the flag afterwards makes later hits skip this call.
                    LevelScreenMultiplayer.setSoldierVisible(bullet.getShooterSoldierId(), soldier.getId());
                    soldier.setIsVisible(true);
                }

                bullet.setActive(false);

                // Damage points are recorded only in one-device multiplayer, and there only while
                // the player's turn is not being shown. Otherwise only a log line is written.
                if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {

                    // if enemy player turn was opened, your soldiers wouldn`t give maden points for enemies
                    if (!LevelScreenMultiplayer.getIsShowingPlayerTurn()) {

                        LevelScreenMultiplayer.addMadenDamage(bullet.getShooterSoldierId(),
                                soldier.getMadenDamage(), soldier.getMaxHealth());
                    }
                    else {
                        Gdx.app.log(TAG, "------------> removeSoldierFrom alive list MP hot seat");
                    }
                }

                // an enemy killed our soldier: count the kill for the shooter
                if (soldier.getIsDead()) {
                    Gdx.app.log(TAG, "------> is dead: soldier");

                    // The kill of a player soldier is counted only outside career mode.
                    if (!screenType.equals(GameConstants.PlayScreenType.CAREER))  {
                        Gdx.app.log(TAG, "---------> addMadenKill() call #2");

                      LevelScreenMultiplayer.addMadenKill(bullet.getShooterSoldierId(), soldier.getId());
                    }

                }

            // if a bullet was hit to a barrier, another object (bunker, tree, bush, etc.)
            } else {

                // Any hit on something that is neither an AI soldier nor a player soldier plays
                // the hit sound when sound is on.
                if (GameConstants.IS_SOUND_ON) ArmyManager.playHitSound();

                if (objectWasHit.getClass().getSimpleName().equals("Barrier")) {

                    // if bullets are ENDED
                    if (ArmyManager.getBulletListSize() <= 1) {
                        Barrier wreck = (Barrier) objectWasHit;
                    }
                }
            }

            bullet.setActive(false);

        } else {   // else: soldiers were collided

            Soldier soldierA = null;
            if (userDataA.getClass().getSimpleName().equals("Soldier") ||
                    userDataA.getClass().getSimpleName().equals("AISoldier"))
                soldierA = (Soldier) userDataA;

            Soldier soldierB = null;
            if (userDataB.getClass().getSimpleName().equals("Soldier") ||
                    userDataB.getClass().getSimpleName().equals("AISoldier"))
                soldierB = (Soldier) userDataB;

            // The else belongs to the inner getActionStarted check, so a null soldier is left
            // alone. A soldier in the middle of an action is put back on its last point; any other
            // soldier stops moving and rotating.
            if (soldierA != null)
                if (soldierA.getActionStarted()) soldierA.positionToLastPoint();
                else {
                    soldierA.stopMove();
                    soldierA.stopRotate();
                }

            if (soldierB != null)
                if (soldierB.getActionStarted()) soldierB.positionToLastPoint();
                else {
                    soldierB.stopMove();
                    soldierB.stopRotate();
                }
        }
    }

    /**
     * Only the start of a contact is handled; the end of a contact and both solver callbacks do
     * nothing.
     */
    @Override
    public void endContact(Contact contact) {}

    @Override
    public void preSolve(Contact contact, Manifold manifold) {}

    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {}
}
