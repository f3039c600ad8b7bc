/*
 * Font settings for text, defaulting to size 12, the font named below and black, and decodable
 * from a byte array or from a shared buffer.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Color;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class FontStyle {

    public FontStyle() {
    }

    public FontStyle(String name,float size,int color){
                this.fontName=name;
                this.fontSize=size;
                this.fontColor=color;
            }
    //默认大小
    public float fontSize = 12f;
    //默认字体
    public String fontName = "宋体";
    //默认黑色
    public int fontColor = Color.BLACK;


    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        deSerialize(buffer);
    }

    /**
     * Reads an int length; -1 stops here and keeps the current values, otherwise color, name and a
     * float size follow in that order.
     */
    public void deSerialize(ByteBuf buffer) throws Exception
    {
        int len = buffer.readInt();

        if( len == -1 )//说明contract为空
        {
            return;
        }

        this.fontColor = ShapeSerializer.readColor(buffer);

        this.fontName = SerializeUtils.readStrIntLen(buffer);

        this.fontSize = buffer.readFloat();
    }
}
