/*
 * Pairs a group name with a courseware and fills both from one serialized block.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class CoursewareGroup {
    public String groupName;

    public WhiteboardCourseware courseware;

    public CoursewareGroup()
    {

    }

    public CoursewareGroup(String group,WhiteboardCourseware _work)
    {
        groupName = group;

        courseware = _work;
    }

    /**
     * Reads an int length, then the group name, then passes the same buffer to
     * WhiteboardCourseware, so the courseware fields must follow the name directly.
     */
    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        int len = buffer.readInt();

        groupName = SerializeUtils.readStrIntLen(buffer);

        courseware = new WhiteboardCourseware();

        courseware.deSerialize(buffer);
    }
}
