/*
 * Casts Box2D rays and point queries against the current level's physics world to decide whether
 * the selected soldier can pass between two points or what lies at a point. Each query picks the
 * world and the selected soldier from GameField.screenType: career play uses LevelScreen, falling
 * back to ArtificialManager's soldier when no player soldier is selected, and any other type uses
 * LevelScreenMultiplayer. A single cast leaves the nearest accepted body's user data in
 * objRaycasted, with fractionToObject and hitPoint. Callers must read it through
 * getObjectRaycasted before the next cast resets it. canGoToPoint and makeDoubleRaycast build
 * parallel rays offset sideways and rotate them to the path's bearing plus the soldier's angle.
 */
package com.zalmemex.turnbased.warsteps.PathFinding;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

public class RaycastMaker {

    static final String TAG = RaycastMaker.class.toString();

    /**
     * checkPoint is the point that pointInsideBox2Dcallback tests. hitPoint is a copy of the
     * nearest accepted ray contact, and it is overwritten whenever a closer hit arrives.
     */
    Vector2 checkPoint, hitPoint;

    /**
     * Holds the distinct user-data objects that canGoToPoint collects when needDualRaycastObjects
     * is set. It keeps growing across calls until updateRaycastWidth clears it.
     */
    ArrayList<Object> objectsRaycasted = new ArrayList<Object>();
    Object objRaycasted;
    /**
     * Holds the sideways offset of the outer rays in canGoToPoint. It stays 0 until
     * updateRaycastWidth copies it from the selected soldier.
     */
    float raycastWidth = 0;
    /**
     * Holds the smallest hit fraction seen during the current cast. It is reset to Float.MAX_VALUE
     * so that the first accepted hit always replaces it.
     */
    float fractionToObject;

    public RaycastMaker() {
    }

    /**
     * Call this before a batch of canGoToPoint checks, so that the ray spread matches the current
     * soldier and the collected-object list starts empty.
     */
    public void updateRaycastWidth() {
        if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            if (LevelScreen.getSelectedSoldier()!=null) {
                raycastWidth = LevelScreen.getSelectedSoldier().getRaycastWidth();
            } else {
                raycastWidth = ArtificialManager.getSelectedSoldier().getRaycastWidth();
            }
        } else {
            raycastWidth = LevelScreenMultiplayer.getSelectedSoldier().getRaycastWidth();
        }
        objectsRaycasted.clear();
    }

    /**
     * Returns true only when none of the three rays (left, middle, right) hits a body other than
     * the selected soldier. It returns false when either point is null.
     */
    public boolean canGoToPoint(Vector2 v2_Starter, Vector2 v2_Target, boolean needDualRaycastObjects) {

        boolean hitted = false;

        if (v2_Target != null && v2_Starter != null) {

            //DEFINE RAYCASTS START & END POINTS
            Vector2 v2_start_left = new Vector2(
                    v2_Starter.x - raycastWidth + GameConstants.convertPixelsToMeters(10), v2_Starter.y - GameConstants.convertPixelsToMeters(10));
            // The starts sit 10 pixels (converted to metres) below the starter, and the left ray
            // is pulled 10 pixels inward. The middle ray ends raycastWidth past the target in y.
            // The layout assumes the path points straight up and is rotated into place below.
            Vector2 v2_start_middle = new Vector2(
                    v2_Starter.x, v2_Starter.y - GameConstants.convertPixelsToMeters(10));
            Vector2 v2_start_right = new Vector2(
                    v2_Starter.x + raycastWidth, v2_Starter.y - GameConstants.convertPixelsToMeters(10));
            Vector2 v2_end_left = new Vector2(
                    v2_Target.x - raycastWidth + GameConstants.convertPixelsToMeters(10), v2_Target.y);
            Vector2 v2_end_middle = new Vector2(
                    v2_Target.x, v2_Target.y + raycastWidth);
            Vector2 v2_end_right = new Vector2(
                    v2_Target.x + raycastWidth, v2_Target.y);

            // These defaults (straight up, angle 0) stay in use when multiplayer has no selected
            // soldier. In that case the layout turns only by the target's bearing.
            Vector2 v2_dir_raycast = new Vector2(0,1);
            float soldierAngle = 0;

            if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                if (LevelScreen.getSelectedSoldier()!=null) {
                    v2_dir_raycast = LevelScreen.getSelectedSoldier().getDirection();
                    soldierAngle = LevelScreen.getSelectedSoldier().getAngle();
                } else {
                    v2_dir_raycast = ArtificialManager.getSelectedSoldier().getDirection();
                    soldierAngle = ArtificialManager.getSelectedSoldier().getAngle();
                }
            } else {
                if (LevelScreenMultiplayer.getSelectedSoldier()!=null) {
                    v2_dir_raycast = LevelScreenMultiplayer.getSelectedSoldier().getDirection();
                    soldierAngle = LevelScreenMultiplayer.getSelectedSoldier().getAngle();
                }
            }

            Vector2 v2_dir_point = new Vector2(v2_Starter.x+v2_dir_raycast.x, v2_Starter.y+v2_dir_raycast.y);
            Vector2 v2_TargetNormalized = new Vector2(v2_Target.x - v2_Starter.x, v2_Target.y - v2_Starter.y);

            // The sign of vectorMulti, taken over the starter, a point one direction step ahead
            // and the target, decides whether the unsigned angle from angleBetweenVectors is
            // negated. The soldier's own angle is then added.
            float result = GameConstants.vectorMulti(v2_Starter, v2_dir_point, v2_Target);
            float angle = GameConstants.angleBetweenVectors(v2_TargetNormalized, v2_dir_raycast);
            float realAngle;
            if(result < 0) {
                realAngle = angle*-1;
            } else {
                realAngle = angle;
            }

            realAngle+=soldierAngle;

            // Start points rotate around the starter and end points around the target. Each ray
            // therefore keeps its sideways offset at both ends.
            v2_start_left = GameConstants.RotateV2AroundPoint(v2_start_left, realAngle, v2_Starter);
            v2_start_middle = GameConstants.RotateV2AroundPoint(v2_start_middle, realAngle, v2_Starter);
            v2_start_right = GameConstants.RotateV2AroundPoint(v2_start_right, realAngle, v2_Starter);
            v2_end_left = GameConstants.RotateV2AroundPoint(v2_end_left, realAngle, v2_Target);
            v2_end_middle = GameConstants.RotateV2AroundPoint(v2_end_middle, realAngle, v2_Target);
            v2_end_right = GameConstants.RotateV2AroundPoint(v2_end_right, realAngle, v2_Target);

            // All three rays are cast even after a hit, so that every blocking object can be
            // collected. getObjectRaycasted is read straight away because the next makeRaycast
            // clears it.
            if (makeRaycast(v2_start_left, v2_end_left)) {
                hitted = true;
                if (needDualRaycastObjects)
                addRaycastedObject(getObjectRaycasted());
            }
            if (makeRaycast(v2_start_middle, v2_end_middle)) {
                hitted = true;
                if (needDualRaycastObjects)
                addRaycastedObject(getObjectRaycasted());
            }
            if (makeRaycast(v2_start_right, v2_end_right)) {
                hitted = true;
                if (needDualRaycastObjects)
                addRaycastedObject(getObjectRaycasted());
            }

            // The hit flag is inverted, so true means a clear path.
            return !hitted;
        }
        return false;
    }

    /**
     * Returns null when neither ray hits anything. Otherwise it returns a list of one or two hit
     * objects, and the same object can appear twice because nothing removes duplicates.
     */
    public ArrayList<Object> makeDoubleRaycast(Vector2 v2_Starter, Vector2 v2_Target, float customRaycastWidth) {

        ArrayList<Object> listOfObjects = null;

        // The rays sit half the given width on each side of the centre line. For example, a width
        // of 2 puts them 1 unit left and 1 unit right.
        customRaycastWidth /=2;

        //DEFINE RAYCASTS START & END POINTS
        Vector2 v2_start_left = new Vector2(
                v2_Starter.x - customRaycastWidth, v2_Starter.y);
        Vector2 v2_start_right = new Vector2(
                v2_Starter.x + customRaycastWidth, v2_Starter.y);
        Vector2 v2_end_left = new Vector2(
                v2_Target.x - customRaycastWidth, v2_Target.y);
        Vector2 v2_end_right = new Vector2(
                v2_Target.x + customRaycastWidth, v2_Target.y);

        Vector2 v2_dir_raycast = new Vector2(0,1);
        float soldierAngle = 0;

        if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            if (LevelScreen.getSelectedSoldier()!=null) {
                v2_dir_raycast = LevelScreen.getSelectedSoldier().getDirection();
                soldierAngle = LevelScreen.getSelectedSoldier().getAngle();
            } else {
                v2_dir_raycast = ArtificialManager.getSelectedSoldier().getDirection();
                soldierAngle = ArtificialManager.getSelectedSoldier().getAngle();
            }
        } else {
            if (LevelScreenMultiplayer.getSelectedSoldier()!=null) {
                v2_dir_raycast = LevelScreenMultiplayer.getSelectedSoldier().getDirection();
                soldierAngle = LevelScreenMultiplayer.getSelectedSoldier().getAngle();
            }
        }

        Vector2 v2_dir_point = new Vector2(v2_Starter.x+v2_dir_raycast.x, v2_Starter.y+v2_dir_raycast.y);
        Vector2 v2_TargetNormalized = new Vector2(v2_Target.x - v2_Starter.x, v2_Target.y - v2_Starter.y);

        float result = GameConstants.vectorMulti(v2_Starter, v2_dir_point, v2_Target);
        float angle = GameConstants.angleBetweenVectors(v2_TargetNormalized, v2_dir_raycast);
        float realAngle;
        if(result < 0) {
            realAngle = angle*-1;
        } else {
            realAngle = angle;
        }

        realAngle+=soldierAngle;

        v2_start_left = GameConstants.RotateV2AroundPoint(v2_start_left, realAngle, v2_Starter);
        v2_start_right = GameConstants.RotateV2AroundPoint(v2_start_right, realAngle, v2_Starter);
        v2_end_left = GameConstants.RotateV2AroundPoint(v2_end_left, realAngle, v2_Target);
        v2_end_right = GameConstants.RotateV2AroundPoint(v2_end_right, realAngle, v2_Target);

        if (makeRaycast(v2_start_left, v2_end_left)) {
            listOfObjects = new ArrayList<Object>();
            listOfObjects.add(getObjectRaycasted());
        }
        // The list is created here only if the left ray missed, so a single list gathers both
        // hits.
        if (makeRaycast(v2_start_right, v2_end_right)) {
            if (listOfObjects==null) listOfObjects = new ArrayList<Object>();
            listOfObjects.add(getObjectRaycasted());
        }

        return listOfObjects;
    }

    /**
     * Casts through rayCastCallback and reports whether any body other than the selected soldier
     * was hit. When start equals end, no cast runs and the result is false.
     */
    public boolean makeRaycast(Vector2 start, Vector2 end) {

        objRaycasted = null;
        fractionToObject = Float.MAX_VALUE;

        // The if/else below is the whole body of this brace-less check, so both world branches are
        // skipped for a zero-length ray.
        if (!start.equals(end))
        if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            LevelScreen.getWorld().rayCast(rayCastCallback, start, end);
        } else {
            LevelScreenMultiplayer.getWorld().rayCast(rayCastCallback, start, end);
        }

        if (objRaycasted != null) {
            return true;
        }
        return false;
    }

    /**
     * Works like makeRaycast, but the callback excludes bodies whose user data prints as "Soldier"
     * or "AISoldier" rather than only the selected soldier.
     */
    public boolean makeRaycastCheckTarget(Vector2 start, Vector2 end) {

        objRaycasted = null;
        fractionToObject = Float.MAX_VALUE;

        if (!start.equals(end))
            if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                LevelScreen.getWorld().rayCast(rayCastCheckTargetCallback, start, end);
            } else {
                LevelScreenMultiplayer.getWorld().rayCast(rayCastCheckTargetCallback, start, end);
            }

        if (objRaycasted != null) {
            return true;
        }
        return false;
    }

    /**
     * The 0.1 by 0.1 box around the point only narrows the candidates. The callback then uses
     * testPoint for exact containment, and it reads the point from checkPoint, which is why it is
     * stored first.
     */
    public boolean pointInsideBox2d(Vector2 ctrl_point) {

        if (ctrl_point != null) {

            checkPoint = ctrl_point;
            objRaycasted = null;
            if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                LevelScreen.getWorld().QueryAABB(pointInsideBox2Dcallback, checkPoint.x - .05f, checkPoint.y - .05f, checkPoint.x + .05f, checkPoint.y + .05f);
            } else {
                LevelScreenMultiplayer.getWorld().QueryAABB(pointInsideBox2Dcallback, checkPoint.x - .05f, checkPoint.y - .05f, checkPoint.x + .05f, checkPoint.y + .05f);
            }

            if (objRaycasted != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the object only if an equal one is not already in the list, so each blocker is kept
     * once.
     */
    public void addRaycastedObject(Object obj) {
        if (checkObjectUniq(objectsRaycasted, obj)) {
            objectsRaycasted.add(obj);
        }
    }

    /**
     * Uses a linear equals-based scan of the list.
     */
    public boolean checkObjectUniq(ArrayList<Object> list, Object object) {
        if (list.contains(object)) return false;
        else return true;
    }

    public ArrayList<Object> getObjectsRaycasted() {
        return objectsRaycasted;
    }

    public Object getObjectRaycasted() {
        return objRaycasted;
    }
    /**
     * Box2D may report fixtures in any order, and returning 1 lets the ray run its full length.
     * This callback therefore tracks the smallest fraction itself to find the nearest hit.
     */
    RayCastCallback rayCastCallback = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {

            if (fixture != null) {

                Body body = fixture.getBody();
                // Bodies whose user data equals the selected soldier's body object are skipped, so
                // a ray starting at the soldier does not report the soldier.
                boolean selectedSoldier = false;

                if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    if (LevelScreen.getSelectedSoldier()!=null) {
                        selectedSoldier = body.getUserData().equals(LevelScreen.getSelectedSoldier().getBodyObject());
                    } else if (ArtificialManager.getSelectedSoldier()!=null) {
                        selectedSoldier = body.getUserData().equals(ArtificialManager.getSelectedSoldier().getBodyObject());
                    }
                } else {
                    if (body != null && LevelScreenMultiplayer.getSelectedSoldier()!=null) selectedSoldier = body.getUserData().equals(LevelScreenMultiplayer.getSelectedSoldier().getBodyObject()); else selectedSoldier = false;
                }
                if (!selectedSoldier) {
                    // A hit replaces the stored one only when it is strictly closer, so later
                    // reports at an equal fraction keep the first.
                    if (fraction < fractionToObject) {
                        objRaycasted = body.getUserData();
                        fractionToObject = fraction;
                        hitPoint = new Vector2(point);
                    }
                }
            }
            return 1;
        }

    };

    RayCastCallback rayCastCheckTargetCallback = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {

            if (fixture != null) {

                Body body = fixture.getBody();
                // Matching by string form ignores any soldier body whose user data prints as
                // either name, not just the selected one.
                boolean selectedSoldier = body.getUserData().toString().equals("Soldier");
                boolean AISoldier = body.getUserData().toString().equals("AISoldier");

                if (!selectedSoldier&&!AISoldier) {
                    if (fraction < fractionToObject) {
                        objRaycasted = body.getUserData();
                        fractionToObject = fraction;
                        hitPoint = new Vector2(point);
                    }
                }
            }
            // Returning 1 keeps the ray going, so the closest non-soldier hit can still be found.
            return 1;
        }
    };

    /**
     * This callback always returns true, so the query visits every overlapping fixture. The last
     * fixture that contains the point and is not the selected soldier is the one left in
     * objRaycasted.
     */
    QueryCallback pointInsideBox2Dcallback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {

            boolean selectedSoldier = false;

            if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                if (LevelScreen.getSelectedSoldier()!=null) {
                    selectedSoldier = fixture.getBody().getUserData().equals(LevelScreen.getSelectedSoldier().getBodyObject());
                } else {
                    selectedSoldier = fixture.getBody().getUserData().equals(ArtificialManager.getSelectedSoldier().getBodyObject());
                }
            } else {
                if (LevelScreenMultiplayer.getSelectedSoldier()!=null) selectedSoldier = fixture.getBody().getUserData().equals(LevelScreenMultiplayer.getSelectedSoldier().getBodyObject());
            }

            // Both branches return true. Only the containment test and the selected-soldier check
            // decide whether objRaycasted is set.
            if (fixture.testPoint(checkPoint.x, checkPoint.y) && !selectedSoldier) {
                objRaycasted = fixture.getBody().getUserData();
                return true;
            } else
                return true;
        }
    };
}
