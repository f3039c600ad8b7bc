/*
 * One callback, RefreshPage, with no arguments and no result.
 */
package com.mivetec.omcs.whiteboard;

/**
 * Asks a page's display to draw again after its content changed.
 */
interface RefreshListener {
    void RefreshPage();
}
