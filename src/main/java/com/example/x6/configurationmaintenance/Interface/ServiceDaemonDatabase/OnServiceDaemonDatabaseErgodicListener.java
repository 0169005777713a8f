package com.example.x6.configurationmaintenance.Interface.ServiceDaemonDatabase;

public interface OnServiceDaemonDatabaseErgodicListener
{
	/**
	 * 遍历数据库中数据回调
	 * @param pkgName 返回包名
	 */
	void serviceDaemonDatabaseErgodic(String pkgName);
	/**
	 * 数据库遍历完成回调
	 * @param hasData 是否拥有数据
	 */
	void serviceDaemonDatabaseErgodicFinished(boolean hasData);
}
