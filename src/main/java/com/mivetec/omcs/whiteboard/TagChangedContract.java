/*
 * Decodes a tag change: after the leading length it reads the tag string and then its type as an
 * int. It has no serialize method.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class TagChangedContract {
     public int tagType;
     public String tag;

     public TagChangedContract() {

     }

     public TagChangedContract(int type,String _tag) {
          this.tagType = type;
          this.tag = _tag;
     }

     public void deSerialize(byte[] info) throws Exception {
          ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
          // On the wire the tag comes before tagType, the reverse of the constructor's argument
          // order.
          buffer.readInt();
          this.tag = SerializeUtils.readStrIntLen(buffer);
          this.tagType = buffer.readInt();
     }
}
