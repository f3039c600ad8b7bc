/*
 * Lists the eight compass values of ResizeDirection and maps each one to its opposite. The list is
 * built once, when the class loads, by copying ResizeDirection.values() and removing NotSet, so
 * its order follows the enum's declaration order. GetAntiCompassDirections needs no list: it
 * compares the argument against each constant in turn.
 */
package com.mivetec.omcs.whiteboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CompassDirections {
    /**
     * The eight directions, without NotSet. The getter returns the shared list itself.
     */
    private static List<ResizeDirection> allDirections = new ArrayList<ResizeDirection>() {{
        addAll(Arrays.asList(ResizeDirection.values()));
        remove(ResizeDirection.NotSet);
    }};

    public static List<ResizeDirection> GetAllCompassDirections() {
        return allDirections;
    }

    /**
     * 获取一个反向罗盘方向
     *
     * @param direction 当前方向
     */
    public static ResizeDirection GetAntiCompassDirections(ResizeDirection direction) {
        if (direction == ResizeDirection.NotSet)
            return ResizeDirection.NotSet;

        if (direction == ResizeDirection.North)
            return ResizeDirection.South;
        if (direction == ResizeDirection.South)
            return ResizeDirection.North;
        if (direction == ResizeDirection.East)
            return ResizeDirection.West;
        if (direction == ResizeDirection.West)
            return ResizeDirection.East;

        // Diagonals flip both axes, so NorthEast maps to SouthWest, not to NorthWest or SouthEast.
        if (direction == ResizeDirection.NorthEast)
            return ResizeDirection.SouthWest;
        if (direction == ResizeDirection.NorthWest)
            return ResizeDirection.SouthEast;
        if (direction == ResizeDirection.SouthWest)
            return ResizeDirection.NorthEast;
        if (direction == ResizeDirection.SouthEast)
            return ResizeDirection.NorthWest;

        // Reached by any constant not matched above, and also by a null argument, because ==
        // against null is false and never throws.
        return ResizeDirection.NotSet;
    }
}
