/*
 * Callback that receives whether replacing the boot animation succeeded.
 */
package com.example.x6.configurationmaintenance.Interface.BootanimationListener;

public interface OnBootanimationReplaceListener
{
    /**
     * 是否成功"替换"开机动画
     * @param isCopied 是否替换成功
     */
    void bootanimationRelpaced(boolean isCopied);
}
