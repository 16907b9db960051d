package com.zalmemex.turnbased.warsteps.PathFinding;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds a route from a start point to an end point around an obstacle, hopping only between its
 * outer vertices. Paths are lists of indexes into outerVertices. A path is extended only while it
 * gives some vertex a strictly shorter distance than known before, which keeps the search finite.
 */
public class DetourVariants {
    ArrayList<Float> pathLengths = new ArrayList<>(); // lengths of every path in the chain, by the same index as in <paths>
    ArrayList<ArrayList<Integer>> paths = new ArrayList<>(); // array of all paths in the chain, every path is a list of point indexes
    ArrayList<Vector2> outerVertices = new ArrayList<>();
    ArrayList<Float> verticeWeights = new ArrayList<>(); // this array will hold distances to every point in the map, if the distance between points is > verticeWeight previously calculated - there will be no paths to continue
    float[][] edgeLengths;

    HashMap<Integer, ArrayList<Integer>> availablePoints = new HashMap<>(); // here key is the index of the current cornerPoint and value is the arrayList of indexes of points on the map that we can reach
    ArrayList<Vector2> pathRest = new ArrayList<>();
    float limitedPathLength = 0;
    int fromPointIndex;
    int toPointIndex;

    RaycastMaker raycastMaker = new RaycastMaker(); // works with the box2d world to check the avaliability to make a ray between points

    /**
     * Appends the end and then the start point to the list passed in, so the caller's list grows
     * by two. The start is always the last index and the end the one before it. Every vertex
     * weight starts at Float.MAX_VALUE except the start, which is 0.
     */
    public void setOuterPoints(Vector2 _endPoint, Vector2 _startPoint, ArrayList<Vector2> _outerPoints) throws Exception {
        outerVertices = _outerPoints; // save the list of outer points of the object which is need to be bypassed
        outerVertices.add(_endPoint); // add the destination point to the array
        outerVertices.add(_startPoint);
        pathLengths.clear(); // reset the array
        paths = new ArrayList<>(); // reset the array
        verticeWeights.clear();
        availablePoints.clear();
        pathRest = new ArrayList<>();
        fromPointIndex = outerVertices.size() - 1;
        toPointIndex = outerVertices.size() - 2;
        // Square table, one row and one column per vertex, including the two added points.
        edgeLengths = new float[fromPointIndex + 1][fromPointIndex + 1];
        ArrayList<Integer> firstPath = new ArrayList<>();
        firstPath.add(fromPointIndex);
        paths.add(firstPath);
        pathLengths.add(0f);
        if (fromPointIndex < edgeLengths.length && fromPointIndex < edgeLengths[fromPointIndex].length)
            edgeLengths[fromPointIndex][fromPointIndex] = 0f;
        // set initial path's length, the length to itself is "0"
        for (int i = 0; i < outerVertices.size(); i++)
            verticeWeights.add(Float.MAX_VALUE); // all weights must be set to this value;
        verticeWeights.set(verticeWeights.size() - 1, 0f); // set the weight for the first point only - the point from which we start our calculations
        raycastMaker.updateRaycastWidth();
    }

    /**
     * Paths that already end at the target are left alone. Any other path is removed and its
     * extensions are appended at the end, so the next path slides into slot i, and i-- makes the
     * loop visit that slot again. Returns false only when every path was dropped, for example when
     * nothing is reachable from the start.
     */
    public boolean calculateVariants() {
        for (int i = 0; i < paths.size(); i++) {
            // work with every path from the chain of path vector. to work with the path we should iterate through the vector array every time we are adding new points to it
            ArrayList<Integer> _path = paths.get(i); // get the path from our chain
            if (_path != null) {
                int _lastPointInPath = _path.get(_path.size() - 1); // get the last point in the current path
                if (_lastPointInPath != toPointIndex) {
                    addPaths(i, _lastPointInPath);
                    if (!checkAllPathsComplete())
                        i--;
                }  // check if we need to add new path to the current path
            }
        }
        return paths.size() != 0; // method returns boolean that can be used for debug
    }

    private void addPaths(int _index, int _fromPointIndex) { // add new paths to the chain, specified path indicated by index <_index> and its last point <_fromPointIndex>
        // Works on copies and swaps them in afterwards. A path with no improving extension is
        // simply dropped.
        ArrayList<ArrayList<Integer>> _availablePathVector = (ArrayList<ArrayList<Integer>>) paths.clone();
        ArrayList<Float> _availablePathLengthsVector = (ArrayList<Float>) pathLengths.clone();

        if (_index >= 0 && _index < _availablePathVector.size()) {
            ArrayList<Integer> _nextAvailablePoints = getAvailablePoints(_fromPointIndex); // receive the array of available points from the last point of current path
            ArrayList<Float> _newPathLengthVector = new ArrayList<>();
            ArrayList<ArrayList<Integer>> _newPathVector = new ArrayList<>();
            ArrayList<Integer> _checkedPath = _availablePathVector.get(_index);
            float _checkedMoves = 0;
            if (_index < _availablePathLengthsVector.size() && _availablePathLengthsVector.get(_index) != null)
                _checkedMoves = _availablePathLengthsVector.get(_index);

            for (int _newPoint : _nextAvailablePoints) {
                float _currentMoveLength = 0;
                if (_fromPointIndex < outerVertices.size() && _newPoint < outerVertices.size())
                    _currentMoveLength = GameConstants.vectorLength2(outerVertices.get(_fromPointIndex), outerVertices.get(_newPoint));
                float _newWeight = _checkedMoves + _currentMoveLength;
                // This call also records the new weight for _newPoint, so a later candidate for
                // the same vertex must be strictly shorter.
                if (isPointWeightImprove(_newWeight, _newPoint)) { // check if we can find shorter path than it was before to the current point
                    ArrayList<Integer> _newPath = new ArrayList<>(_checkedPath);
                    _newPath.add(_newPoint);
                    _newPathVector.add(_newPath);
                    _newPathLengthVector.add(_newWeight);
                    // Keeps only the last accepted length for this pair of vertices.
                    // getLimitedPath reads it back.
                    if (_fromPointIndex < edgeLengths.length && _newPoint < edgeLengths[_fromPointIndex].length)
                        edgeLengths[_fromPointIndex][_newPoint] = _currentMoveLength;
                }
            }
            if (_index < _availablePathVector.size())
                _availablePathVector.remove(_index);
            if (_index < _availablePathLengthsVector.size())
                _availablePathLengthsVector.remove(_index);
            paths = _availablePathVector;
            pathLengths = _availablePathLengthsVector;
            if (_newPathVector.size() > 0 && _newPathLengthVector.size() > 0) {
                paths.addAll(_newPathVector);
                pathLengths.addAll(_newPathLengthVector);
            }
        }
    }

    /**
     * Results are cached per vertex index and reused until setOuterPoints clears them. A vertex is
     * skipped when it lies inside a box2d body or no ray reaches it.
     */
    private ArrayList<Integer> getAvailablePoints(final int _vectorIndex) { // search for all available points to be able to move from them and to them
        ArrayList<Integer> _availablePointList = new ArrayList<>();
        if (availablePoints.get(_vectorIndex) != null) { // point's available paths exists
            _availablePointList = availablePoints.get(_vectorIndex);
        } else { // point's available path is not cached
            ArrayList<Vector2> _workArray = (ArrayList<Vector2>) outerVertices.clone();
            for (int i = 0; i < _workArray.size(); i++) { // set of all available points available to move from and to every point in this list
                if (_vectorIndex < _workArray.size() && !raycastMaker.pointInsideBox2d(_workArray.get(i)) && raycastMaker.canGoToPoint(_workArray.get(_vectorIndex), _workArray.get(i), false)) {
                    _availablePointList.add(i);
                    // Once the target is visible it becomes the only choice from this vertex, so
                    // vertices after it are not checked.
                    if (i == toPointIndex) { // if the last point is still available we can directly go to it (don't need to check vertices weights) - we will clear the array, since the other points are not available any more
                        _availablePointList.clear();
                        _availablePointList.add(toPointIndex);
                        i = _workArray.size(); // break from the loop
                    }
                }
            }
        }


        availablePoints.put(_vectorIndex, _availablePointList);
        return _availablePointList;
    }

    /**
     * Strict comparison: an equal-length route to a vertex is rejected and the first one found
     * stays. Updates the stored weight as a side effect.
     */
    public boolean isPointWeightImprove(float _value, int _index) { // check if currently path to point lenght is bigger than return false
        if (_index < verticeWeights.size() && _value < verticeWeights.get(_index)) { // the point has no path to it OR the length of this path is current is smaller than the old one
            verticeWeights.set(_index, _value);
            return true;
        }
        return false;
    }

    public boolean checkAllPathsComplete() { // check if all paths is compete, all paths have the last point as the specified point
        boolean _allComplete = false;
        int _complete = 0;
        ArrayList<ArrayList<Integer>> _workArray = (ArrayList<ArrayList<Integer>>) paths.clone(); // get the clone of the array of paths to check if all paths were completed
        for (ArrayList<Integer> _arr : _workArray) { // get every single path in the work array
            if (_arr != null && _arr.get(_arr.size() - 1) == toPointIndex) // if the last point - is the specified point, the path is comleted, increment the "_complete" variable
                _complete++;
        }
        // An empty path list counts as complete.
        if (_complete == _workArray.size()) // all paths are completed
            _allComplete = true;
        return _allComplete;
    }

    public ArrayList<Vector2> getShortestWay() {
        ArrayList<Vector2> _shortestWay = new ArrayList<>();
        if (paths.size() != 0) {
            ArrayList<Integer> _bestPath = getMinPath(); // get the shortest way by the indexes of vectors
            for (int i = 0; i < _bestPath.size(); i++)
                _shortestWay.add(outerVertices.get(_bestPath.get(i))); // convert this indexes to proper vector2 in the shortest way to the current point
        }
        return _shortestWay;
    }

    /**
     * Ties go to the earliest path. If the list is empty, or no length is below Float.MAX_VALUE,
     * it returns the path at index 0 or an empty list. Returns the stored list itself, not a copy.
     */
    public ArrayList<Integer> getMinPath() { // this only could be called after operating with calculateVariants() method;
        float _shortestLength = Float.MAX_VALUE; // by default we set the shortest path to the inifinity number
        int _index = 0;
        ArrayList<Integer> _bestPath = new ArrayList<>();
        for (int i = 0; i < pathLengths.size(); i++)
            if (pathLengths.get(i) != null && pathLengths.get(i) < _shortestLength) { // find the path that reaches the desired point faster
                _shortestLength = pathLengths.get(i);
                _index = i;
            }
        if (paths.size() != 0 && _index < paths.size())
            _bestPath = paths.get(_index);
        return _bestPath;
    }

    /**
     * Walks the shortest path and cuts it once the accumulated edge lengths reach _limitSteps.
     * Example: with edges of 3 and 4 and a limit of 5, the first vertex after the start is kept
     * and the cut falls 2 units along the second edge. limitedPathLength becomes 5, and pathRest
     * holds the cut point followed by the remaining vertices. If the limit is never reached, the
     * whole path is returned, limitedPathLength is its full length and pathRest is empty.
     */
    public ArrayList<Vector2> getLimitedPath(float _limitSteps) {
        Gdx.app.log("DetourVariants", "--------> getLimitedPath() _limitSteps = " + _limitSteps);
        int _breakIndex = -1;
        float _limitedDistance = 0;
        Vector2 _breakPoint = null;  // if we should interrupt the path because the number of "steps" is limited, this variable will contain a point on which we break the movement
        ArrayList<Vector2> _result = new ArrayList<Vector2>(); // the result is the array of lists;
        ArrayList<Integer> _path = getMinPath();
        if (_path != null && _path.size() != 0) {
            if (_path.get(0) >= 0 && _path.get(0) < outerVertices.size())
                _result.add(outerVertices.get(_path.get(0)));
            for (int i = 0; i < _path.size() - 1; i++) { // calculate all path length from the array of vectors
                float _length2 = 0;
                if (_path.get(i + 1) < edgeLengths.length && _path.get(i) < edgeLengths.length && _path.get(i + 1) < edgeLengths[_path.get(i)].length) // check if the array length is correct
                    _length2 = edgeLengths[_path.get(i)][_path.get(i + 1)]; // get the full length of the path (from the very first point to the current vertice)
                _limitedDistance = _limitedDistance + _length2; // increment the length of the whole path
                limitedPathLength = _limitedDistance;
                if (_limitedDistance >= _limitSteps) { // the whole path exeeds the limit, but only the part is acceptable
                    float _acceptablePathLength = _limitedDistance - _length2;
                    // Distance still allowed on the current edge.
                    float _toBreakPoint = _limitSteps - _acceptablePathLength;
                    float _exeedingLength = _limitedDistance - _limitSteps; // the <limitedDistance> variable will contain the length of the new path, that is less then the initial value <_limitSteps>
                    // This always equals _limitSteps.
                    limitedPathLength = _limitedDistance - _exeedingLength;
                    _breakIndex = i + 1;
                    Vector2 _fromPoint = outerVertices.get(_path.get(i));
                    Vector2 _toPoint = outerVertices.get(_path.get(i + 1));
                    Vector2 _offset = getLengthFromVector(_fromPoint, _toPoint, _toBreakPoint); // get the projection of the point to the right length from the start
                    _breakPoint = new Vector2(_fromPoint.x + _offset.x, _fromPoint.y + _offset.y);
                    i = _path.size(); // we break the path here and don't need to iterate through the array any more
                } else
                if (i + 1 < _path.size() && _path.get(i + 1) < outerVertices.size())
                    _result.add(outerVertices.get(_path.get(i + 1)));
            }
            pathRest = new ArrayList<Vector2>();
            if (_breakIndex != -1) {
                if (_breakPoint != null) {
                    _result.add(_breakPoint);
                    pathRest.add(_breakPoint); // the rest of the path begins from the truncated point
                }
                for (int i = _breakIndex; i < _path.size(); i++) {
                    pathRest.add(outerVertices.get(_path.get(i)));
                }
            }
        }
        return _result;
    }

    /**
     * Same cut as getLimitedPath, but lengths are measured directly between the given points
     * rather than read from edgeLengths, so no prior search is needed.
     */
    public ArrayList<Vector2> getLimitedPathFromExisted(ArrayList<Vector2> _existedPath, float _limitSteps) { // method used by the enemy tracker in order to determine what path could be limited by the max number of "steps"
        ArrayList<Vector2> _result = new ArrayList<Vector2>(); // the result is the array of lists;
        int _breakIndex = -1;
        float _limitedDistance = 0;
        Vector2 _breakPoint = null;  // if we should interrupt the path because the number of "steps" is limited, this variable will contain a point on which we break the movement
        if (_existedPath.size() != 0)
            _result.add(_existedPath.get(0));
        for (int i = 0; i < _existedPath.size() - 1; i++) {
            Vector2 _current = _existedPath.get(i);
            float _length2 = GameConstants.vectorLength2(_current, _existedPath.get(i + 1));
            _limitedDistance = _limitedDistance + _length2; // increment the length of the whole path
            limitedPathLength = _limitedDistance;
            if (_limitedDistance >= _limitSteps) { // the whole path exeeds the limit, but only the part is acceptable
                float _toBreakPoint = _limitSteps - (_limitedDistance - _length2); // at which point we must break the path
                float _exeedingLength = _limitedDistance - _limitSteps; // the <limitedDistance> variable will contain the length of the new path, that is less then the initial value <_limitSteps>
                limitedPathLength = _limitedDistance - _exeedingLength;
                _breakIndex = i + 1;
                // An exact hit on a vertex uses that vertex as the cut point, so pathRest then
                // starts with it twice.
                if (_exeedingLength > 0) {
                    Vector2 _offset = getLengthFromVector(_existedPath.get(i), _existedPath.get(i + 1), _toBreakPoint); // get the projection of the point to the right length from the start
                    _breakPoint = new Vector2(_existedPath.get(i).x + _offset.x, _existedPath.get(i).y + _offset.y);
                } else {
                    _breakPoint = _existedPath.get(i + 1);
                }
                i = _existedPath.size(); // we break the path here and don't need to iterate through the array any more
            } else {
                _result.add(_existedPath.get(i + 1));

            }
        }

        pathRest = new ArrayList<Vector2>();
        if (_breakIndex != -1) {
            if (_breakPoint != null) {
                _result.add(_breakPoint);
                pathRest.add(_breakPoint); // the rest of the path begins from the truncated point
            }
            for (int i = _breakIndex; i < _existedPath.size(); i++) {
                pathRest.add(_existedPath.get(i));
            }
        }
        return _result;
    }

    /**
     * Returns an offset, not a point: a vector of length _length pointing from _fromPoint toward
     * _toPoint. It rotates (0, _length) by the angle between the segment direction and the y axis,
     * and the sign from vectorMulti picks the rotation direction.
     */
    public Vector2 getLengthFromVector(Vector2 _fromPoint, Vector2 _toPoint, float _length) {
        float vectorX = _toPoint.x - _fromPoint.x;
        float vectorY = _toPoint.y - _fromPoint.y;
        Vector2 _endPointShifted = new Vector2(vectorX, vectorY);
        _endPointShifted = GameConstants.normalizeVector(_endPointShifted);
        Vector2 _centralAxis = new Vector2(0, 1); // the method RotateVector2 requires the vector to rotate it depends on the rotation angle, for generalization we need to determine the angel between current and vector and rotate the axis vector instead
        float _angleBRadians = GameConstants.angleBetweenVectors(_endPointShifted, _centralAxis);
        float _mulDirection = GameConstants.vectorMulti(new Vector2(0, 0), new Vector2(0, 1), _endPointShifted);
        if (_mulDirection < 0) _angleBRadians *= -1.0f;
        Vector2 _result = new Vector2(0, _length);
        _result = GameConstants.RotateVector2(_result, _angleBRadians);
        return _result;
    }

    /**
     * Filled by the last getLimitedPath or getLimitedPathFromExisted call. It is empty when that
     * call did not cut the path.
     */
    public ArrayList<Vector2> getPathRest() {
        return pathRest;
    }

    public float getLimitedPathLength() {
        return limitedPathLength;
    }
}
