package com.mivetec.omcs.whiteboard;

/**
 * Each name repeats its own value, so renumbering one means renaming it too. The run skips 322, so
 * no constant here has that value.
 */
class CommandCodes {
    public static final int CODE_127 = 127;
    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    public static final int CODE_303 = 303;
    public static final int CODE_304 = 304;
    public static final int CODE_305 = 305;
    public static final int CODE_306 = 306;
    public static final int CODE_307 = 307;
    public static final int CODE_308 = 308;
    public static final int CODE_309 = 309;
    public static final int CODE_310 = 310;
    public static final int CODE_311 = 311;

    public static final int CODE_312 = 312;

    public static final int CODE_313 = 313;
    public static final int CODE_314 = 314;
    public static final int CODE_315 = 315;
    public static final int CODE_316 = 316;
    public static final int CODE_317 = 317;
    public static final int CODE_318 = 318;
    public static final int CODE_319 = 319;
    public static final int CODE_320 = 320;
    public static final int CODE_321 = 321;
    public static final int CODE_323 = 323;
    public static final int CODE_324 = 324;
    public static final int CODE_325 = 325;
}
