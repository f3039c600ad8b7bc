/*
 * Nine constants: NotSet, then the eight compass points clockwise from North.
 */
package com.mivetec.omcs.whiteboard;

enum ResizeDirection{
    NotSet,
    North,
    NorthEast,
    East,
    SouthEast,
    South,
    SouthWest,
    West,
    NorthWest
}
