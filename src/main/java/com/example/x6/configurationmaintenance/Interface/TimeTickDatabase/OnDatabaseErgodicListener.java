package com.example.x6.configurationmaintenance.Interface.TimeTickDatabase;

public interface OnDatabaseErgodicListener
{
	/**
	 * 遍历数据库回调
	 * @param id 任务的uuid
	 * @param hour 启动小时
	 * @param min 启动分钟
	 * @param second 启动秒数
	 * @param isOneshot 是否为单次任务
	 */
	void databaseErgodic(String id, int hour, int min, int second, boolean isOneshot);
	/**
	 * 数据库数据遍历完成
	 * @param isEmpty 数据库是否为空
	 */
	void databaseErgodicFinished(boolean isEmpty);
}
