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
	 * true 没有找到任何bootanimation.zip
	 * false 找到了bootanimation.zip
	 */
	void bootanimationFindFinished(boolean isEmpty);
}
