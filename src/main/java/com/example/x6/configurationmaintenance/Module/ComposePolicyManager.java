/*
 * Reads and changes the compose policy system property through SystemBuildProp, picking the
 * property name once in the constructor from the device model. The setter stores its listener and
 * at once calls setProp with that key and the given value on the caller's thread, then hands the
 * boolean result to rotateChanged. Reads go through getProp with the same key.
 */
package com.example.x6.configurationmaintenance.Module;

import android.os.Build;
import android.util.Log;

import com.example.x6.configurationmaintenance.Common.BuildModel;
import com.example.x6.configurationmaintenance.Interface.OnRotateChangedListener;
import com.example.x6.configurationmaintenance.Utils.SystemBuildProp;

/**
 * composePolicyKey is a property name only for MC-Android and rk3288; every other model gets null.
 */
public class ComposePolicyManager
{
	private final String TAG = this.getClass().getSimpleName();
	private OnRotateChangedListener onRotateChangedListener;
	private SystemBuildProp systemBuildProp = SystemBuildProp.getSystemBuildProp();
	private String composePolicyKey;

	/**
	 * 初始化类，定义不同模块的
	 */
	public ComposePolicyManager()
	{
		/**
		 * RK3288 : sys.hwc.compose_policy
		 * RK3399 : 未知
		 * Dolphin : 未知
		 */
		switch (Build.MODEL.trim())
		{
			// Build.MODEL is trimmed before matching, so whitespace around a known model name
			// still selects its branch.
			case BuildModel.RK3288:
			case BuildModel.RK3288_AND71:
				composePolicyKey = "sys.hwc.compose_policy";
				break;
			case BuildModel.A33:
				composePolicyKey = null;
				break;
			case BuildModel.H3:
				composePolicyKey = null;
				break;
			case BuildModel.RK3399:
				composePolicyKey = null;
				break;
			default:
				// An unknown model is logged as a warning with its trimmed name.
				Log.w(TAG, "Build.MODULE = " + Build.MODEL.trim());
				composePolicyKey = null;
		}
	}

	/**
	 * 获取当前合成策略值
	 *
	 * @return 返回当前合成策略值，例如"6"
	 */
	public String getComposePolicy()
	{
		return systemBuildProp.getProp(composePolicyKey);
	}

	/**
	 * 实现OnRotateChangedListener接口
	 *
	 * @param onRotateChangedListener 实现该接口
	 * @param composePolicy           合成策略值
	 */
	public void setOnComposePolicyChangedListener(OnRotateChangedListener onRotateChangedListener, String composePolicy)
	{
		this.onRotateChangedListener = onRotateChangedListener;
		startChange(composePolicy);
	}

	/**
	 * 开始更改
	 *
	 * @param composePolicy 合成策略值
	 */
	private void startChange(String composePolicy)
	{
		boolean ischanged = systemBuildProp.setProp(composePolicyKey, composePolicy);
		onRotateChangedListener.rotateChanged(ischanged);
	}

}
