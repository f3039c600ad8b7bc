/*
 * Carries new text content for one view on one page. deSerialize skips the leading length, then
 * reads the content, the page id and the view id, in that order.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class TextInfo {
	public int pageId;
	public String viewId;
	public String content;

	public TextInfo() {

	}

	public TextInfo(int pageId, String viewId, String content) {
		this.pageId = pageId;
		this.viewId = viewId;
		this.content = content;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
		int length = buffer.readInt();
		content = SerializeUtils.readStrIntLen(buffer);
		pageId = buffer.readInt();
		viewId = SerializeUtils.readStrIntLen(buffer);
	}
}
