/*
 * Plans a movement route from a start point to a target around physics obstacles for the selected
 * soldier, using RaycastMaker to probe the world and DetourVariants to build the detour and cut it
 * to a length. findShortestWay drives the work. It moves a start point that lies inside an
 * obstacle to an outer point and raycasts toward the target. It then widens the set of blocking
 * objects by raycasting along their outlines, gathers their outer vertices and the points where
 * their outlines cross, and nudges the target off any obstacle before asking DetourVariants for a
 * length-limited path. The fields toPoint, objectsRaycasted, localObjectsRaycasted,
 * combinedOuterVertices and restWay carry state between these steps, so initOuterVertices must run
 * before detectIntersectPoints, and toPoint must be set before raycastFromObject.
 */
package com.zalmemex.turnbased.warsteps.PathFinding;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.GameObjects.Barrier;
import com.zalmemex.turnbased.warsteps.GameObjects.CircleBarrier;
import com.zalmemex.turnbased.warsteps.GameObjects.DynamicBarrier;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.Soldiers.AISoldier;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

/**
 * Every search reuses the fields below, so each call of findShortestWay overwrites the target,
 * object lists, vertex list and remaining route left by the previous one.
 */
public class PathFinder {
    /**
     * Half the side of the square probed around a point by checkPointInside and checkPointInside2;
     * zero collapses the four corners onto the point itself.
     */
    float pointSquareWidth = 0;
    /**
     * Target of the current search; checkPointInside may replace it with a point outside an
     * obstacle, and findShortestWay may shift it in place.
     */
    Vector2 toPoint;
    Vector2 primaryPosition;
    Vector2 fromCurrentPoint;
    float limitedPathLength;
    /**
     * Outer vertices of the blocking objects plus the crossing points of their outlines, rebuilt
     * on each search and used both as detour waypoints and as snap targets for toPoint.
     */
    ArrayList<Vector2> combinedOuterVertices = new ArrayList<Vector2>();
    /**
     * Objects found around candidate targets; it is cleared once per search and then grows across
     * that search's repeated checkPointInside calls.
     */
    ArrayList<Object> localObjectsRaycasted = new ArrayList<Object>();
    ArrayList<Float> pathLengths = new ArrayList<Float>();
    ArrayList<ArrayList<Vector2>> paths = new ArrayList<ArrayList<Vector2>>();
    /**
     * Part of the route beyond the length limit, as returned by DetourVariants.
     */
    ArrayList<Vector2> restWay = new ArrayList<Vector2>();

    DynamicBarrier dynBarrier = new DynamicBarrier();
    RaycastMaker raycastMaker = new RaycastMaker();
    DetourVariants detourVariants = new DetourVariants();
    /**
     * Blocking objects of the current search, taken from RaycastMaker after the primary raycast.
     */
    ArrayList<Object> objectsRaycasted = new ArrayList<Object>();
    float raycastWidth = 0;

    private final static String TAG = PathFinder.class.toString();

    /**
     * Путь содержит координаты, рейкаст от соседей до которых не пересекает преграды.
     */
    public ArrayList<Vector2> findShortestWay(Vector2 fromPoint, Vector2 toPoint, float pathLength) throws Exception {
        // The start is first moved out of any obstacle, then the probe sizes are read from the
        // selected soldier, the blocking objects and their outline vertices are gathered, and the
        // target is checked up to five times; an empty list comes back when the fifth check still
        // reports a new obstacle at the target.
        Gdx.app.log(TAG, "------> findShortestWay: ");
        Gdx.app.log(TAG, "------> GraphicInterface.screenType: " + GraphicInterface.screenType);
        // checkPointInside3 returns the same point when it is not inside a body, otherwise an
        // outer point next to the enclosing object.
        fromPoint = checkPointInside3(fromPoint);
        primaryPosition = fromPoint;
        restWay.clear();

        // In career play the player's selected soldier is used, falling back to the one chosen by
        // ArtificialManager when no player soldier is selected; every other screen type reads the
        // multiplayer selection.
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            if (LevelScreen.getSelectedSoldier() != null) {
                raycastWidth = LevelScreen.getSelectedSoldier().getRaycastWidth();
            } else {
                raycastWidth = ArtificialManager.getSelectedSoldier().getRaycastWidth();
            }
            if (LevelScreen.getSelectedSoldier() != null)
                pointSquareWidth = LevelScreen.getSelectedSoldier().getPointSquareWidth();
            else
                pointSquareWidth = ArtificialManager.getSelectedSoldier().getPointSquareWidth();
        } else {
            raycastWidth = LevelScreenMultiplayer.getSelectedSoldier().getRaycastWidth();
            pointSquareWidth = LevelScreenMultiplayer.getSelectedSoldier().getPointSquareWidth();
            Gdx.app.log(TAG, "---------> raycastWidth = " + raycastWidth + " | pointSquareWidth = " + pointSquareWidth);
        }


        ArrayList<Vector2> path = new ArrayList<Vector2>();

        path.add(fromPoint);
        this.toPoint = toPoint;
        this.fromCurrentPoint = fromPoint;

        //Get primary raycast
        objectsRaycasted.clear();

        // RaycastMaker's width is refreshed before the primary raycast of this search.
        raycastMaker.updateRaycastWidth();
        // A clear straight line lets toPoint be appended directly; otherwise each hit object is
        // traced along its outline, which can register further objects with RaycastMaker before
        // its list is read again.
        if (raycastMaker.canGoToPoint(fromPoint, toPoint, true)) {
            path.add(toPoint);
        } else {
            objectsRaycasted = raycastMaker.getObjectsRaycasted();
            for (int i = 0; i < objectsRaycasted.size(); i++)
                raycastFromObject(objectsRaycasted.get(i));
            objectsRaycasted = raycastMaker.getObjectsRaycasted();
        }

        // initOuterVertices replaces the vertex list and detectIntersectPoints then appends to it,
        // so this order must stay.
        combinedOuterVertices = initOuterVertices();
        detectIntersectPoints();
        //Проверяем наличие преград на цели пути и в ближайших соседних точках
        boolean isBarrierInsideTarget = true;
        // Cleared here and not inside the loop, so objects found on earlier attempts still count
        // in later checkPointInside calls.
        localObjectsRaycasted.clear();

        //Проверяем точки вокруг выбранной, на пересечение с преградами
        makeAllPointsCheckInside:
        for (int j = 0; j < 5; j++) {
            if (checkPointInside(this.toPoint)) {
                // set changes the Vector2 object in place, so when checkPointInside has not
                // replaced the field this is the very vector the caller passed as toPoint.
                this.toPoint.set(this.toPoint.x + 0.1f, this.toPoint.y + 0.1f);
            } else {
                isBarrierInsideTarget = false;
                break makeAllPointsCheckInside;
            }
        }

        // Detour points are computed from the possibly moved target and the adjusted start; the
        // path is cut at pathLength and the remainder kept in restWay.
        if (!isBarrierInsideTarget) {
            detourVariants.setOuterPoints(this.toPoint, fromPoint, combinedOuterVertices);
            detourVariants.calculateVariants();
            path = detourVariants.getLimitedPath(pathLength);
            restWay = detourVariants.getPathRest();
        } else {
            path = new ArrayList<Vector2>();
        }

        return path;
    }

    public boolean isUpdatePath(ArrayList<Vector2> path, ArrayList<Vector2> pathRest) {
        // Returns true as soon as one consecutive pair in either list can no longer be joined by a
        // straight raycast, checking the limited path before the rest; a list with fewer than two
        // points adds no checks, so two such lists give false.
        raycastMaker.updateRaycastWidth();
        for (int i = 0; i < path.size() - 1; i++) {
            if (!raycastMaker.canGoToPoint(path.get(i), path.get(i + 1), false)) return true;
        }
        for (int i = 0; i < pathRest.size() - 1; i++) {
            if (!raycastMaker.canGoToPoint(pathRest.get(i), pathRest.get(i + 1), false)) return true;
        }
        return false;
    }

    //return : true - point is inside object; false - point is outside object
    public boolean checkPointInside2(Vector2 point) {
        // Probes a square of side twice pointSquareWidth around the point: its four edges are
        // raycast, the last closing back to the first corner, and each corner and finally the
        // centre are tested for lying inside a body; the first hit returns true. For (10, 10) with
        // width 2 the corners are (8, 8), (12, 8), (12, 12) and (8, 12).
        ArrayList<Vector2> corners = new ArrayList<Vector2>();
        corners.add(new Vector2(point.x - pointSquareWidth, point.y - pointSquareWidth));
        corners.add(new Vector2(point.x + pointSquareWidth, point.y - pointSquareWidth));
        corners.add(new Vector2(point.x + pointSquareWidth, point.y + pointSquareWidth));
        corners.add(new Vector2(point.x - pointSquareWidth, point.y + pointSquareWidth));

        for (int i = 0; i < corners.size(); i++) {
            if (i < corners.size() - 1) {
                if (raycastMaker.makeRaycast(corners.get(i), corners.get(i + 1))) {
                    return true;
                }
            } else {
                if (raycastMaker.makeRaycast(corners.get(i), corners.get(0))) {
                    return true;
                }
            }
            if (raycastMaker.pointInsideBox2d(corners.get(i))) {
                return true;
            }
        }

        if (raycastMaker.pointInsideBox2d(point)) {
            return true;
        }
        return false;
    }

    //TODO Рейкастить от всех 4-ех точек от центра блока к ним
    //return: true - объект всё же был найден; false - объект не был найден, соответственно преграды не будет.
    public boolean checkPointInside(Vector2 point) {
        // Runs the same square probes as checkPointInside2 but, instead of stopping at the first
        // hit, records each distinct hit object in localObjectsRaycasted; the size taken before
        // the probes tells whether this call found anything new.
        ArrayList<Vector2> corners = new ArrayList<Vector2>();
        corners.add(new Vector2(point.x - pointSquareWidth, point.y - pointSquareWidth));
        corners.add(new Vector2(point.x + pointSquareWidth, point.y - pointSquareWidth));
        corners.add(new Vector2(point.x + pointSquareWidth, point.y + pointSquareWidth));
        corners.add(new Vector2(point.x - pointSquareWidth, point.y + pointSquareWidth));

        int objectsCount = localObjectsRaycasted.size();
        for (int i = 0; i < corners.size(); i++) {
            if (i < corners.size() - 1) {
                if (raycastMaker.makeRaycast(corners.get(i), corners.get(i + 1))) {
                    if (raycastMaker.checkObjectUniq(localObjectsRaycasted, raycastMaker.getObjectRaycasted())) {
                        localObjectsRaycasted.add(raycastMaker.getObjectRaycasted());
                    }
                }
            } else {
                if (raycastMaker.makeRaycast(corners.get(i), corners.get(0))) {
                    if (raycastMaker.checkObjectUniq(localObjectsRaycasted, raycastMaker.getObjectRaycasted())) {
                        localObjectsRaycasted.add(raycastMaker.getObjectRaycasted());
                    }
                }
            }
            if (raycastMaker.pointInsideBox2d(corners.get(i))) {
                if (raycastMaker.checkObjectUniq(localObjectsRaycasted, raycastMaker.getObjectRaycasted())) {
                    localObjectsRaycasted.add(raycastMaker.getObjectRaycasted());
                }
            }
        }

        if (raycastMaker.pointInsideBox2d(point)) {
            if (raycastMaker.checkObjectUniq(localObjectsRaycasted, raycastMaker.getObjectRaycasted())) {
                localObjectsRaycasted.add(raycastMaker.getObjectRaycasted());
            }
        }

        //We need to check if point is inside object!
        int foundCounter = 0;
        // Every recorded object, including those from earlier calls, is tested against the field
        // toPoint rather than the point argument; each object that reports toPoint inside replaces
        // it with an outer point, so later objects test the moved point.
        for (int idx = 0; idx < localObjectsRaycasted.size(); idx++) {
            Vector2 nearestPoint = isPointInsideObject(toPoint, localObjectsRaycasted.get(idx));
            //проверяем внутри ли точка какого-нибудь препятствия
            if (nearestPoint != null) {
                toPoint = nearestPoint;
                foundCounter++;
            }
        }
        // With two or more enclosing objects the moved target is snapped to the closest combined
        // outer vertex by GameConstants.vectorLength2 distance and false is returned so the caller
        // stops nudging; with an empty vertex list toPoint keeps its last moved value.
        if (foundCounter > 1) {
            float minDist = Float.MAX_VALUE;
            int outerIndexFound = 0;
            for (int idx = 0; idx < combinedOuterVertices.size(); idx++) {
                float dist = GameConstants.vectorLength2(combinedOuterVertices.get(idx), toPoint);
                if (dist < minDist) {
                    minDist = dist;
                    outerIndexFound = idx;
                }
            }
            if (combinedOuterVertices.size() > 0) {
                toPoint = combinedOuterVertices.get(outerIndexFound);
            }
            return false;
        }
        // True only when at least one object is recorded and this call added a new one: 2 objects
        // before and 2 after gives false, 2 before and 3 after gives true.
        return !((localObjectsRaycasted.size() == 0) || (objectsCount == localObjectsRaycasted.size()));
    }

    /**
     * return: исходная точка, если объект не был найден; иначе ближайшая внешняя точка объекта.
     */
    public Vector2 checkPointInside3(Vector2 point) {
        // Only the object reported by pointInsideBox2d for the point itself is considered; if none
        // is found, or its nearest vertex reaches the point in a straight line, the point comes
        // back unchanged.
        Object objectFound = null;

        //We need to check if point is inside object!
        if (raycastMaker.pointInsideBox2d(point)) {
            objectFound = raycastMaker.getObjectRaycasted();
        }

        //Мы нашли объект где содержится эта точка!
        if (objectFound != null) {
            Vector2 nearestPoint = isPointInsideObject(point, objectFound);
            //проверяем внутри ли точка какого-нибудь препятствия
            if (nearestPoint != null) {
                return nearestPoint;
            }
        }
        return point;
    }

    public boolean canGoFromVertice(int indexSelected, Vector2 toPoint, Object objectRaycasted) {
        // Out-of-range indexes, including any index when the object has no outer vertices, give
        // false rather than an exception.
        ArrayList<Vector2> outerVertice = getObjectOuterVertices(objectRaycasted);
        if (raycastMaker != null && indexSelected < outerVertice.size()) {
            return raycastMaker.canGoToPoint(outerVertice.get(indexSelected), toPoint, false);
        }
        return false;
    }

    public Vector2 isPointInsideObject(Vector2 toPoint, Object objectRaycasted) {
        // Picks the outer vertex closest to toPoint; if a straight raycast from that vertex to
        // toPoint is free the point counts as outside and null is returned, otherwise
        // getMaxOuterPoint gives the replacement point. An object with no outer vertices keeps
        // index 0, fails canGoFromVertice and so returns toPoint itself.
        Vector2 nearestPoint = null;
        float minVectorDist = Float.MAX_VALUE;
        int indexSelected = 0;
        ArrayList<Vector2> outerVertice = getObjectOuterVertices(objectRaycasted);

        for (int idx = 0; idx < outerVertice.size(); idx++) {
            Vector2 vectorDist = new Vector2(toPoint.x - outerVertice.get(idx).x, toPoint.y - outerVertice.get(idx).y);
            float vectorLengthCur = GameConstants.vectorLength(vectorDist);
            if (vectorLengthCur < minVectorDist) {
                indexSelected = idx;
                minVectorDist = vectorLengthCur;
            }
        }

        if (!canGoFromVertice(indexSelected, toPoint, objectRaycasted)) {
            nearestPoint = getMaxOuterPoint(indexSelected, toPoint, objectRaycasted);
            return nearestPoint;
        }
        return null;
    }

    public void detectIntersectPoints() {
        ArrayList<Vector2> intersectPoints = new ArrayList<Vector2>();
        // Works on a clone so the loops see a fixed object list. Each ordered pair of distinct
        // objects compares every closed-outline edge of one with every edge of the other, so a
        // crossing is found once per ordering and can appear twice.
        ArrayList<Object> objectsRaycastedTemp = (ArrayList<Object>) objectsRaycasted.clone();
        Vector2 intersectPoint;
        for (int subject = 0; subject < objectsRaycastedTemp.size(); subject++) {
            ArrayList<Vector2> objectVertice = getObjectOuterVertices(objectsRaycastedTemp.get(subject));
            for (int object = 0; object < objectsRaycastedTemp.size(); object++) {
                if (object != subject) {
                    ArrayList<Vector2> vertice = getObjectOuterVertices(objectsRaycastedTemp.get(object));

                    for (int iSubj = 0; iSubj < objectVertice.size(); iSubj++) {
                        Vector2 linePoint1 = null;
                        Vector2 linePoint2 = null;

                        if (iSubj < objectVertice.size() - 1) {
                            linePoint1 = objectVertice.get(iSubj);
                            linePoint2 = objectVertice.get(iSubj + 1);
                        } else {
                            linePoint1 = objectVertice.get(iSubj);
                            linePoint2 = objectVertice.get(0);
                        }

                        for (int iObj = 0; iObj < vertice.size(); iObj++) {
                            Vector2 linePoint3 = null;
                            Vector2 linePoint4 = null;
                            if (iObj < vertice.size() - 1) {
                                linePoint3 = vertice.get(iObj);
                                linePoint4 = vertice.get(iObj + 1);
                            } else {
                                linePoint3 = vertice.get(iObj);
                                linePoint4 = vertice.get(0);
                            }

                            intersectPoint = findIntersectPoint(linePoint1, linePoint2, linePoint3, linePoint4);
                            if (intersectPoint != null) {
                                intersectPoints.add(intersectPoint);
                            }
                        }
                    }
                }
            }
        }

        // Crossings whose probe square touches any body are dropped; the index steps back after a
        // removal so the element shifted into its place is not skipped.
        for (int i = 0; i < intersectPoints.size(); i++) {
            if (checkPointInside2(intersectPoints.get(i))) {
                intersectPoints.remove(i);
                i--;
            }
        }

        // Relies on initOuterVertices having filled combinedOuterVertices first, since the
        // crossings are appended to it.
        combinedOuterVertices.addAll(intersectPoints);
    }

    public ArrayList<Vector2> initOuterVertices() {
        ArrayList<Vector2> outerVerticeList = new ArrayList<Vector2>();
        // Only the first 20 raycasted objects are taken into account
        if (objectsRaycasted.size() > 20) {
            // Removing from the end keeps indexes 0 to 19, and the field list itself is shortened,
            // so detectIntersectPoints later sees the same 20 objects.
            for (int i = objectsRaycasted.size() - 1; i >= 20; i--) {
                objectsRaycasted.remove(i);
            }
        }
        for (int i = 0; i < objectsRaycasted.size(); i++) {
            Object object = objectsRaycasted.get(i);
            ArrayList<Vector2> outerVertice = getObjectOuterVertices(object);
            outerVerticeList.addAll(outerVertice);
        }
        return outerVerticeList;
    }

    public Vector2 getMaxOuterPoint(int indexSelected, Vector2 toPoint, Object objectRaycasted) {
        // Compares the direction from the chosen vertex to toPoint with the two outline edges
        // leaving that vertex, takes the edge with the smaller angle (ties go to the following
        // vertex), rotates the vertex-to-target offset by that angle with the turn direction set
        // by the sign of GameConstants.vectorMulti, and adds the rotated offset back to the
        // vertex.
        ArrayList<Vector2> outerVertices = getObjectOuterVertices(objectRaycasted);
        Vector2 maxOuterPoint;
        // An object with no outer vertices leaves the target unchanged.
        if (outerVertices.size() == 0) {
            maxOuterPoint = toPoint;
            return maxOuterPoint;
        }

        Vector2 vertice1 = outerVertices.get(indexSelected);
        Vector2 toPointVector = new Vector2(toPoint.x - vertice1.x, toPoint.y - vertice1.y);

        // Neighbours wrap around the closed outline: with 4 vertices, index 0 gets neighbours 3
        // and 1.
        int index1 = incrementIndex(indexSelected, -1, outerVertices.size());
        int index2 = incrementIndex(indexSelected, 1, outerVertices.size());

        Vector2 vector1 = outerVertices.get(index1);
        Vector2 vector2 = outerVertices.get(index2);

        Vector2 vectorDist1 = new Vector2(vector1.x - vertice1.x, vector1.y - vertice1.y);
        Vector2 vectorDist2 = new Vector2(vector2.x - vertice1.x, vector2.y - vertice1.y);

        Vector2 vectorDist = GameConstants.normalizeVector(toPointVector);

        float angle1 = GameConstants.angleBetweenVectors(vectorDist1, vectorDist);
        float angle2 = GameConstants.angleBetweenVectors(vectorDist2, vectorDist);
        int nearIndex;

        // Pick the neighbouring vertex with the smaller angle to the target direction
        if (angle1 < angle2) {
            nearIndex = index1;
        } else {
            // angle1 is reused to hold the chosen angle for the rotation below.
            angle1 = angle2;
            nearIndex = index2;
        }

        Vector2 maxNearVector = outerVertices.get(nearIndex);

        float vectorMultiplication = GameConstants.vectorMulti(vertice1, maxNearVector, toPoint);

        Vector2 nearVectorInter = null;
        if (vectorMultiplication > 0) {
            nearVectorInter = GameConstants.RotateVector2(toPointVector, -angle1);
        } else {
            nearVectorInter = GameConstants.RotateVector2(toPointVector, angle1);
        }

        maxOuterPoint = new Vector2(vertice1.x + nearVectorInter.x, vertice1.y + nearVectorInter.y);
        return maxOuterPoint;
    }

    public int incrementIndex(int value, int increment, int limit) {
        // Only results of exactly limit or -1 are wrapped, so steps other than +1 and -1 can leave
        // the range: (3, 1, 4) gives 0 and (0, -1, 4) gives 3, while (3, 2, 4) gives 5.
        int incrementedIndex = value + increment;
        if (incrementedIndex == limit) {
            incrementedIndex = 0;
        } else if (incrementedIndex == -1) {
            incrementedIndex = limit - 1;
        }

        return incrementedIndex;
    }

    public void raycastFromObject(Object object) {
        // Raycasts along each edge of the object's closed outline and registers any object hit
        // with RaycastMaker, which lets findShortestWay's loop reach obstacles touching the first
        // ones; each vertex is also cast toward the field toPoint, so that field must already be
        // set.
        ArrayList<Vector2> outerVertice = getObjectOuterVertices(object);
        for (int i = 0; i < outerVertice.size(); i++) {
            if (i < outerVertice.size() - 1) {
                if (raycastMaker.makeRaycast(outerVertice.get(i), outerVertice.get(i + 1))) {
                    raycastMaker.addRaycastedObject(raycastMaker.getObjectRaycasted());
                }
            } else {
                if (raycastMaker.makeRaycast(outerVertice.get(i), outerVertice.get(0))) {
                    raycastMaker.addRaycastedObject(raycastMaker.getObjectRaycasted());
                }
            }

            // The boolean result is discarded; the call uses the same true flag as the primary
            // raycast in findShortestWay.
            raycastMaker.canGoToPoint(outerVertice.get(i), toPoint, true);
        }
    }

    public ArrayList<Vector2> getObjectOuterVertices(Object object) {
        // Dispatches on the exact simple class name, so null or any other class, including a
        // subclass with a different name, yields a new empty list.
        ArrayList<Vector2> outerVerticeList = new ArrayList<Vector2>();
        if (object != null) {
            if (object.getClass().getSimpleName().equals("Barrier")) {
                outerVerticeList = ((Barrier) object).getOuterVertices();
            } else if (object.getClass().getSimpleName().equals("CircleBarrier")) {
                outerVerticeList = ((CircleBarrier) object).getOuterVertices();
            } else if (object.getClass().getSimpleName().equals("Soldier")) {
                outerVerticeList = ((Soldier) object).getOuterVertices();
            } else if (object.getClass().getSimpleName().equals("AISoldier")) {
                outerVerticeList = ((AISoldier) object).getOuterVertices();
            }
        }

        return outerVerticeList;
    }


    public Vector2 findIntersectPoint(Vector2 startVector1, Vector2 endVector1, Vector2 startVector2, Vector2 endVector2) {
        if (isLinesIntersect(startVector1, endVector1, startVector2, endVector2)) {
            // Parameter of the intersection point along the first segment
            float numenatorParam = (endVector2.x - startVector2.x) * (startVector1.y - startVector2.y) -
                    (endVector2.y - startVector2.y) * (startVector1.x - startVector2.x);
            float denumenatorParam = (endVector2.y - startVector2.y) * (endVector1.x - startVector1.x) -
                    (endVector2.x - startVector2.x) * (endVector1.y - startVector1.y);
            // Only reached after isLinesIntersect passed, and its parallel check uses this same
            // denominator, so it is non-zero here. Example: (0, 0)-(2, 2) against (0, 2)-(2, 0)
            // gives -4 / -8 = 0.5, so the point is (1, 1).
            float param = numenatorParam / denumenatorParam;

            float intsectX = startVector1.x + (endVector1.x - startVector1.x) * param;
            float intsectY = startVector1.y + param * (endVector1.y - startVector1.y);
            return new Vector2(intsectX, intsectY);
        }
        return null;
    }

    //Сначала проверяем минимаксы диапазонов, затем пересечение отрезков
    public boolean isLinesIntersect(Vector2 startVector1, Vector2 endVector1, Vector2 startVector2, Vector2 endVector2) {
        // A bounding-box test rejects segments whose x or y ranges do not overlap before the exact
        // test.
        float x11 = Math.max(startVector1.x, endVector1.x);
        float y11 = Math.max(startVector1.y, endVector1.y);
        float x12 = Math.min(startVector1.x, endVector1.x);
        float y12 = Math.min(startVector1.y, endVector1.y);

        float x21 = Math.max(startVector2.x, endVector2.x);
        float y21 = Math.max(startVector2.y, endVector2.y);
        float x22 = Math.min(startVector2.x, endVector2.x);
        float y22 = Math.min(startVector2.y, endVector2.y);

        if (x12 > x21 || x11 < x22 || y12 > y21 || y11 < y22) return false;

        float dx1 = endVector1.x - startVector1.x;
        float dy1 = endVector1.y - startVector1.y;
        float dx2 = endVector2.x - startVector2.x;
        float dy2 = endVector2.y - startVector2.y;
        float offsetX = startVector1.x - startVector2.x;
        float offsetY = startVector1.y - startVector2.y;

        float denominator = dy2 * dx1 - dx2 * dy1;
        // Parallel segments
        if (denominator == 0) {
            // Collinear overlapping segments also land here and count as not intersecting.
            return false;
        }

        // numerator2 / denominator is the position along the first segment and numerator1 /
        // denominator along the second; both must lie in 0..1 with ends included, so segments that
        // only touch at an end still count. For (0, 0)-(2, 2) and (0, 2)-(2, 0) the denominator is
        // -8 and both numerators are -4, giving 0.5 on each.
        float numerator1 = dx1 * offsetY - dy1 * offsetX;
        float numerator2 = dx2 * offsetY - dy2 * offsetX;

        if (denominator > 0) {
            if (numerator1 < 0 || numerator1 > denominator) return false;
            if (numerator2 < 0 || numerator2 > denominator) return false;
            return true;
        }

        // Negative denominator: same range checks with flipped signs
        float negNumerator1 = -numerator1;
        float negDenominator = -denominator;
        float negNumerator2 = -numerator2;
        return !(negNumerator1 < 0) && !(negNumerator1 > negDenominator)
                && !(negNumerator2 < 0) && !(negNumerator2 > negDenominator);
    }

    public void visualizeVertice(ArrayList<Vector2> combinedOuterVertices, ArrayList<Vector2> vertice) {
    }

    public ArrayList<Vector2> getRestWay() {
        // Holds the remainder from the last findShortestWay or getLimitedPathFromExisted call;
        // after a search whose target stayed blocked it is the list cleared at the start of that
        // search.
        return restWay;
    }

    public float getLimitedPathLength() {
        // Delegates to DetourVariants, so the value reflects its most recent limited-path
        // computation.
        return detourVariants.getLimitedPathLength();
    }

    public ArrayList<Vector2> getLimitedPathFromExisted(ArrayList<Vector2> fromPreviousCalculatedPath, float pathLength) {
        // Re-cuts an already computed route to a new length without a fresh search, and the next
        // line replaces restWay with the new remainder.
        ArrayList<Vector2> path = detourVariants.getLimitedPathFromExisted(fromPreviousCalculatedPath, pathLength);

        restWay = detourVariants.getPathRest();

        return path;
    }

    public boolean makeCheckTargetRaycast(Vector2 point1, Vector2 point2) {
        // Passes straight to RaycastMaker and changes none of this finder's fields.
        boolean checkPoints = raycastMaker.makeRaycastCheckTarget(point1, point2);
        return checkPoints;
    }

    public boolean getIsPointInsideBox2D(Vector2 point) {
        return raycastMaker.pointInsideBox2d(point);
    }

    public Object getObjectRaycasted() {
        // Returns whatever object the last RaycastMaker probe reported, so its meaning depends on
        // which probe ran last.
        return raycastMaker.getObjectRaycasted();
    }

    public void setPointSquareWidth(float width) {
        // findShortestWay overwrites this from the selected soldier at its start, so a value set
        // here only affects direct probe calls made before the next search.
        this.pointSquareWidth = width;
    }
}
