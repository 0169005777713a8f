package com.example.x6.configurationmaintenance.Interface;

public interface OnNearestTimeChangeListener
{
	/**
	 * 获取到最近的定时任务
	 *
	 * @param timeLeft       剩余时间
	 * @param isValueChanged 是否有值改变
	 * @param command        指令
	 */
	void onNearestTimeChanged(long timeLeft, boolean isValueChanged, String command);
}
