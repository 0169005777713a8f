/*
 * Callback that receives whether restoring the boot animation succeeded.
 */
package com.example.x6.configurationmaintenance.Interface.BootanimationListener;

public interface OnBootanimationResetFinishListener
{
	/**
	 * 是否成功还原
	 *
	 * @param result 是否还原成功
	 */
	void bootanimationResetFinished(boolean result);
}
