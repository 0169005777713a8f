package com.example.x6.configurationmaintenance.Interface;

public interface OnNearestTimeChangeListener
{
	/**
	 * 获取到最近的定时任务
	 *
	 * @param clock     最近任务的时间毫秒值
	 * @param isOneshot 是否为单次任务
	 * @param uuid      任务的uuid
	 */
	void onNearestTimeChanged(long clock, boolean isOneshot, String uuid);
}
