/*
 * Defines the AI-level states an AISoldier's gdx-ai machine moves through, each doing its work
 * only in enter when changeState selects it. FIND_COVER lays out cover-search points, RUN_AWAY and
 * GO_TO_AIM_POINT start a move through runToPoint, SHOOT recentres the camera, and STAND does
 * nothing. update, exit and onMessage are empty for every state.
 */
package com.zalmemex.turnbased.warsteps.Soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;

import java.util.ArrayList;

public enum AISoldierState implements State<AISoldier> {
    STAND() {
        @Override
        public void enter(AISoldier aiSoldier) {
        }
    },


    FIND_COVER() {
        @Override
        public void enter(AISoldier aiSoldier) {
            aiSoldier.circleVertices = new ArrayList<Vector2>();

            // With step 3 the spacing is 30 degrees and there are 12 points, with r as
            // visibilityDistance. Traced through both branches, the points fall every 30 degrees
            // around the whole circle at radius r/2. They start straight above the soldier and run
            // round through its left: i=3 lands at (-r/2, 0). 0.017453292 converts degrees to
            // radians.
            float step = 3;
            float stepAngle = 90f / step;
            Vector2 checkVectors[] = new Vector2[(int) step * 4];
            float coverCheckRadius = aiSoldier.visibilityDistance;
            float angle = 90f;

            // точки вокруг солдата на половине дистанции видимости
            for (int i = 0; i < 4 * step; i++) {
                float x, y;
                if (i < step) {
                    x = coverCheckRadius * (float) Math.cos((double) (angle * 0.017453292f));
                    y = coverCheckRadius * (float) Math.sin((double) (angle * 0.017453292f));
                    angle = angle - stepAngle;
                } else {
                    x = coverCheckRadius * (float) Math.cos((double) (angle * 0.017453292f));
                    y = -coverCheckRadius * (float) Math.sin((double) (angle * 0.017453292f));
                    angle = angle + stepAngle;
                }

                checkVectors[i] = new Vector2(-x / 2f, y / 2f);
                aiSoldier.circleVertices.add(new Vector2(checkVectors[i].x + aiSoldier.positionVector.x, checkVectors[i].y + aiSoldier.positionVector.y));
            }

        }
    },

    RUN_AWAY() {
        @Override
        public void enter(AISoldier aiSoldier) {
            aiSoldier.checkEnemiesVisibility();
            Vector2 runAwayPoint = new Vector2();
            Vector2 nearestEnemyPos = aiSoldier.getNearestVisibleEnemyPos();
            if (nearestEnemyPos != null) {
                Vector2 soldierPos = aiSoldier.getPosition();
                // Mirrors the enemy through the soldier: with the soldier at (12, 8) and the enemy
                // at (10, 5), the point is (14, 11), the same distance beyond and directly away.
                runAwayPoint.set(soldierPos.x + (soldierPos.x - nearestEnemyPos.x), soldierPos.y + (soldierPos.y - nearestEnemyPos.y));
            } else {
                runAwayPoint = ArtificialManager.getRandomPoint();
            }

            aiSoldier.runToPoint(runAwayPoint);
        }
    },


    SHOOT() {
        @Override
        public void enter(AISoldier aiSoldier) {
            // Moves the camera to the target only when isInsideScope reports it outside.
            if (!aiSoldier.isInsideScope(aiSoldier.getTargetPoint()))
                LevelScreen.getCam().setPosition(aiSoldier.getTargetPoint().x, aiSoldier.getTargetPoint().y);
        }
    },

    GO_TO_AIM_POINT() {
        @Override
        public void enter(AISoldier aiSoldier) {
            Gdx.app.log("AISoldierState", "----------> GO_TO_AIM_POINT()");
            // Runs straight at the nearest enemy position; AISoldier.updateState stops the run
            // once canAimToSoldier succeeds.
            aiSoldier.runToPoint(aiSoldier.getNearestVisibleEnemyPos());
        }
    },



    ; // конец


    @Override
    public void enter(AISoldier entity) {
    }

    @Override
    public void update(AISoldier entity) {
    }

    @Override
    public void exit(AISoldier entity) {
    }

    @Override
    public boolean onMessage(AISoldier entity, Telegram telegram) {
        // Returning false reports every message as unhandled.
        return false;
    }

}
