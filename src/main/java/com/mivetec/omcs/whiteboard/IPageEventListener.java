package com.mivetec.omcs.whiteboard;

/**
 * Tells the caller when the current page or the page count changes.
 */
public interface IPageEventListener {
	/**
	 * 当前的页号发生了变化
	 * @param pageIndex
	 */
	void curPageIndexChanged(int pageIndex);
	/**
	 * 总的页数发生了变化
	 * @param totalCnt
	 */
	void totalPageCountChanged(int totalCnt);
}
