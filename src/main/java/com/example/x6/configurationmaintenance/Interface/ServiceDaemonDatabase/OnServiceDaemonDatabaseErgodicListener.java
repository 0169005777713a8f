package com.example.x6.configurationmaintenance.Interface.ServiceDaemonDatabase;

public interface OnServiceDaemonDatabaseErgodicListener
{
	/**
	 * 遍历数据库中数据回调
	 * @param service 返回服务名
	 */
	void serviceDaemonDatabaseErgodic(String service);
	/**
	 * 数据库遍历完成回调
	 * @param isEmpty 数据库是否为空
	 */
	void serviceDaemonDatabaseErgodicFinished(boolean isEmpty);
}
