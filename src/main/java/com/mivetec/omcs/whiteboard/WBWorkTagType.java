/*
 * Tags work as either the courseware list or the current courseware file, each carrying a fixed
 * int code returned by value().
 */
package com.mivetec.omcs.whiteboard;

public enum WBWorkTagType {
    /**
     * 课件列表
     */
    CoursewareList(0),
    /**
     * 当前课件
     */
    CurrentCoursewareFile(1);
    private int typeValue;

    public int value() {
        return this.typeValue;
    }

    WBWorkTagType(int type) {
        this.typeValue = type;
    }

}
