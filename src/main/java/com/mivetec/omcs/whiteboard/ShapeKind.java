/*
 * Names the whiteboard shape kinds; declaration order fixes each ordinal, with None at zero.
 */
package com.mivetec.omcs.whiteboard;

enum ShapeKind {
    None,
    Operation,
    Line,
    DirectionLine,
    BidirectionLine,
    Rectangle,
    Ellipse,
    Triangle,
    Elbow,
    Text,
    Picture,
    Curve,
    Square
}
