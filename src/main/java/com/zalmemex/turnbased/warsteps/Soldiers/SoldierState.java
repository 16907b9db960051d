/*
 * Drives a Soldier as a gdx-ai state machine whose states act mostly on entry: only GO_TO_TARGET
 * does per-update work, and every state ignores messages. STAND clears movement flags, stops and
 * ends the action; SHOOT and SHOOT_THREE start an action and fire one or three shots; DEATH hands
 * over to makeDie. When a shot fails, a single-player soldier outside the player's turn skips its
 * turn.
 */
package com.zalmemex.turnbased.warsteps.Soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;

public enum SoldierState implements State<Soldier> {
    STAND() {
        public void enter(Soldier soldier) {
            // Clearing these flags first means a later GO_TO_TARGET starts with no climb or
            // rotation in progress.
            soldier.goingUp = false;
            soldier.goingDown = false;
            soldier.ROTATE_STARTED = false;

            soldier.stopMove();
            soldier.makeStand();
            soldier.actionEnd();
        }
    },
    GO_TO_TARGET() {
        public void enter(Soldier soldier) {
            soldier.startAction();
        }

        @Override
        public void update(Soldier soldier) {
            // Nothing moves while a rotation runs; goingUp is read again after moveUp because
            // moveUp may set it, and rotation happens only when no climb is under way.
            if (!soldier.ROTATE_STARTED) {
                if (!soldier.goingUp) {
                    if (soldier.destinationPoint != null)
                        soldier.moveUp();
                }

                if (!soldier.goingUp && soldier.getNextPoint() != null) {
                    soldier.rotateToPoint(soldier.getNextPoint());
                }
            }
        }
    },
    SHOOT() {
        @Override
        public void enter(Soldier soldier) {
            Gdx.app.log("SoldierState", "----------> SHOOT_THREE() state | _soldier.ACTION_STARTED = " + soldier.ACTION_STARTED);

            soldier.startAction();
            if (!soldier.startShoot(1, true)) {
                Gdx.app.error("SoldierState", "---------> SHOOT not success !");
                // The cast requires a single-player soldier acting outside the player's turn to be
                // an AISoldier, or it throws ClassCastException.
                if(soldier.isSinglePlayer && !LevelScreen.getPlayerTurnInProcess()){
                    ((AISoldier)soldier).skipTurn();
                }
            }
        }
    },
    SHOOT_THREE {
        @Override
        public void enter(Soldier soldier) {
            Gdx.app.log("SoldierState", "----------> SHOOT_THREE() state | _soldier.ACTION_STARTED = " + soldier.ACTION_STARTED);

            soldier.startAction();
            if (!soldier.startShoot(3, false)) {
                Gdx.app.error("SoldierState", "---------> SHOOT_THREE not success !");
                if(soldier.isSinglePlayer && !LevelScreen.getPlayerTurnInProcess()){
                    ((AISoldier)soldier).skipTurn();
                }
            }
        }
    },
    DEATH() {
        public void enter(Soldier soldier) {
            soldier.makeDie();
        }
    };

    /**
     * Empty defaults, so constants that override only enter do nothing on update or exit.
     */
    public void enter(Soldier entity) {
    }

    public void update(Soldier entity) {
    }

    public void exit(Soldier entity) {
    }

    @Override
    public boolean onMessage(Soldier entity, Telegram telegram) {
        return false;
    }
}
