package com.mivetec.omcs.whiteboard;

/**
 * The whiteboard message types that the group broadcasts and WhiteboardMessageManager applies.
 * 321 is named by its number, as nothing here sends or reads it; no type has the value 322.
 */
class CommandCodes {
    public static final int REQUEST_WORK = 127;
    public static final int ADD_VIEW = 301;
    public static final int REMOVE_VIEW = 302;
    public static final int MOVE_VIEWS = 303;
    public static final int RESIZE_VIEW = 304;
    public static final int TOP_MOST = 305;
    public static final int BOTTOM_MOST = 306;
    public static final int TOP_STEP = 307;
    public static final int BOTTOM_STEP = 308;
    public static final int CHANGE_FILLED_COLOR = 309;
    public static final int CHANGE_LINE_WIDTH = 310;
    public static final int CHANGE_LINE_DASH = 311;

    public static final int CHANGE_LINE_COLOR = 312;

    public static final int CHANGE_FONT = 313;
    public static final int CHANGE_CONTENT = 314;
    public static final int REMOVE_PAGE = 315;
    public static final int ADD_PAGE = 316;
    public static final int CLEAR_ALL_PAGES = 317;
    public static final int CLEAR_PAGE = 318;
    public static final int CURRENT_PAGE_INDEX_CHANGED = 319;
    public static final int LASER_POINTER_CHANGED = 320;
    public static final int CODE_321 = 321;
    public static final int TAG_CHANGED = 323;
    public static final int ROTATE_VIEW = 324;
    public static final int SET_BACK_IMAGE = 325;
}
