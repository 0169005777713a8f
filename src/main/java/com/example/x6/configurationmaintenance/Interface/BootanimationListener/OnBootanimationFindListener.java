package com.example.x6.configurationmaintenance.Interface.BootanimationListener;

public interface OnBootanimationFindListener
{
	/**
	 * 返回查询到的bootanimation.zip路径
	 * @param path
	 */
	void bootanimationFind(String path);

	/**
	 * 查询到的结果
	 * true 未发现原版bootanimation.zip，全部都是替换过的
	 * false 发现原版bootanimation.zip
	 */
	void bootanimationFindFinished(boolean isFound);
}
