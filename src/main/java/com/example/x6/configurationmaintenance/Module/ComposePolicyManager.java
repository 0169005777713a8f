package com.example.x6.configurationmaintenance.Module;

import android.os.Build;
import android.util.Log;

import com.example.x6.configurationmaintenance.Common.BuildModel;
import com.example.x6.configurationmaintenance.Interface.OnRotateChangedListener;
import com.example.x6.configurationmaintenance.Utils.SystemBuildProp;

/**
 * rotateKey is a property name only for MC-Android and rk3288; every other model gets null.
 */
public class ComposePolicyManager
{
	private final String TAG = this.getClass().getSimpleName();
	private OnRotateChangedListener onRotateChangedListener;
	private SystemBuildProp systemBuildProp = SystemBuildProp.getSystemBuildProp();
	private String rotateKey;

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
			case BuildModel.RK3288:
			case BuildModel.RK3288_AND71:
				rotateKey = "sys.hwc.compose_policy";
				break;
			case BuildModel.A33:
				rotateKey = null;
				break;
			case BuildModel.H3:
				rotateKey = null;
				break;
			case BuildModel.RK3399:
				rotateKey = null;
				break;
			default:
				// Unknown models are logged so that a key can be added for them.
				Log.w(TAG, "Build.MODULE = " + Build.MODEL.trim());
				rotateKey = null;
		}
	}

	/**
	 * 获取当前旋转值
	 *
	 * @return 返回当前旋转值，例如"270"
	 */
	public String getComposePolicy()
	{
		// Returns the value stored under rotateKey, e.g. "270".
		return systemBuildProp.getProp(rotateKey);
	}

	/**
	 * 实现OnRotateChangedListener接口
	 *
	 * @param onRotateChangedListener 实现该接口
	 * @param rotate                  旋转值
	 */
	public void setOnComposePolicyChangedListener(OnRotateChangedListener onRotateChangedListener, String rotate)
	{
		this.onRotateChangedListener = onRotateChangedListener;
		startChange(rotate);
	}

	/**
	 * 开始更改
	 *
	 * @param rotate 旋转值
	 */
	private void startChange(String rotate)
	{
		// Runs synchronously, so the listener fires before the setter returns.
		boolean ischanged = systemBuildProp.setProp(rotateKey, rotate);
		onRotateChangedListener.rotateChanged(ischanged);
	}

}
