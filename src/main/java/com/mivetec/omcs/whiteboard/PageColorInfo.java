/*
 * Carries a color change for one view on one page. deSerialize skips the leading length, then
 * reads the color, the page id and the view id, in that order.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class PageColorInfo {
	public int pageId;
	public String viewId;
	public int color;

	public PageColorInfo() {

	}

	public PageColorInfo(int pageId, String viewId, int color) {
		this.pageId = pageId;
		this.viewId = viewId;
		this.color = color;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
		int length = buffer.readInt();
		color = ShapeSerializer.readColor(buffer);
		pageId = buffer.readInt();
		viewId = SerializeUtils.readStrIntLen(buffer);
	}
}
