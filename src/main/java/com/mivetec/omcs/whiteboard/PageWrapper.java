/*
 * Wraps one PageData in a length-prefixed record. serialize writes 4 plus the page's byte length,
 * then the page bytes, and deSerialize reads past that length before parsing a new PageData.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class PageWrapper {
	public PageData page;

	public PageWrapper() {

	}

	public PageWrapper(PageData page) {
		this.page = page;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
		int len = buffer.readInt();
		page = new PageData();
		page.deSerialize(buffer);
	}

	public byte[] serialize() throws Exception {
		byte[] pageData = page.serialize();

		// The prefix counts its own 4 bytes, so a 100-byte page writes 104, which equals the total
		// record size.
		int contractLen = 4 + pageData.length;

		ByteBuf body = BufferUtils.newBuffer();
		body.writeInt(contractLen);
		body.writeBytes(pageData);

		byte[] result = new byte[body.readableBytes()];
		System.arraycopy(body.array(), 0, result, 0, result.length);

		return result;
	}
}
