/*
 * Callback with no arguments that signals only that database values changed.
 */
package com.example.x6.configurationmaintenance.Interface.TimeTickDatabase;

public interface OnDataBaseChangeListener
{
	/**
	 * 数据库数值改变回调
	 */
	void OnDataBaseChange();
}
