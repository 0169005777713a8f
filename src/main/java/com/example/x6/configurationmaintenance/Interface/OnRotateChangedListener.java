package com.example.x6.configurationmaintenance.Interface;

public interface OnRotateChangedListener
{
	/**
	 * 旋转方向是否改变回调
	 * @param isChanged 是否改变
	 */
	void rotateChanged(boolean isChanged);
}
