package com.example.x6.configurationmaintenance.Interface.TimeTickDatabase;

public interface OnDatabaseErgodicListener
{
	/**
	 * 遍历数据库回调
	 * @param timeTickData 启动信息
	 * @param hour 启动小时
	 * @param min 启动分钟
	 * @param week 启动日期
	 * @param isEnable 是否可用
	 */
	void databaseErgodic(String timeTickData, int hour, int min, int week, boolean isEnable);
	/**
	 * 数据库数据遍历完成，是否拥有数据
	 * @param hasData
	 */
	void databaseErgodicFinished(boolean hasData);
}
