package com.mivetec.omcs.whiteboard;

import android.graphics.Bitmap;
import android.util.Size;

/**
 * Drawing and page operations exposed by the whiteboard.
 */
public interface IWhiteBoardConnector {
	
	void setCoursewareListener(ICoursewareListener listener );
	
	/**
	 * 设置尺寸
	 * 
	 * @param width
	 * @param height
	 */
	void setPageSize(int width, int height);
	
	/**
	 * 恢复为原始比例
	 */
	void resetScale();
	
	/**
	 * 设置允许绘制曲线
	 *
	 * @param val
	 */
	void setDrawCurveEnable(boolean val);
	
	/**
	 * Turns hit testing of views on or off.
	 */
	void setHitViewEnabled(boolean isEnabled);

	boolean getHitViewEnabled();
	
	/**
	 * @remarks 添加图片
	 */
	void insertPictureView(Bitmap bp);
	
	/**
	 * 将选中的对象设置为背景图片
	 */
	void setSelectedPictureViewAsBackImage();
	
	/**
	 * 移除背景图片
	 */
	void removeWhiteBoardBackImage();
	
	/**
	 * 移除我最近添加的视图
	 */
	void removeMyLastView();
	
	/**
	 * 设置鼠标指针样式
	 */
	void setPointer(Bitmap pointer);
    /**
     * Page size as set through setPageSize.
     */
    Size getPageSize();

	/*****
	 * 以下代码为页面操作
	 ********************/
	/**
	 * 设置页面边框显示
	 * @param val
	 */
	void setDisplayPageBorder(boolean val);
	
	/**
	 * 清除当前的页面所有内容
	 */
	void clearCurrentPage();
	/**
	 * 创建空白页
	 */
	void createPage();
	/**
	 * 移除当前页面
	 */
	void removeCurrentPage() throws Exception;
	/**
	 * 当前页号
	 */
	int getCurrentPageIndex();
	/**
	 * 转到一个页面
	 * @param index
	 */
	void setCurrentPageIndex(int index);
	/**
	 * 总页数
	 */
	int getTotalPageCount();
	
	/**
	 * Receives current-page and page-count changes.
	 */
	void setPageEventListener(IPageEventListener listener);
}
