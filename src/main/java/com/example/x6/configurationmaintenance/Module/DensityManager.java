/*
 * Reads and changes the screen density system property through SystemBuildProp, using a property
 * name chosen per device model in the constructor. The setter stores its listener and at once
 * writes the value on the caller's thread, then passes setProp's boolean result to
 * onDensityChanged.
 */
package com.example.x6.configurationmaintenance.Module;

import android.os.Build;

import com.example.x6.configurationmaintenance.Common.BuildModel;
import com.example.x6.configurationmaintenance.Interface.OnDensityChangedListener;
import com.example.x6.configurationmaintenance.Utils.SystemBuildProp;

public class DensityManager
{
	private OnDensityChangedListener onDensityChangedListener;
	private SystemBuildProp systemBuildProp = SystemBuildProp.getSystemBuildProp();
	private String densityKey;

	/**
	 * 初始化类，对不同模块定义
	 */
	public DensityManager()
	{
		/**
		 * RK3288 : ro.sf.lcd_density
		 * MSM8909 : ro.sf.lcd_density
		 * RK3399 : ro.sf.lcd_density
		 * Dolphin : persist.sys.disp_density
		 */
		switch (Build.MODEL)
		{
			// Build.MODEL is matched untrimmed and the switch has no default branch, so an
			// unlisted model leaves densityKey null for both get and set.
			case BuildModel.RK3288_AND71:
			case BuildModel.RK3288:
				densityKey = "ro.sf.lcd_density";
				break;
			case BuildModel.RK3399:
				densityKey = "ro.sf.lcd_density";
				break;
			case BuildModel.SC20:
				densityKey = "ro.sf.lcd_density";
				break;
			case BuildModel.A33:
				densityKey = "ro.sf.lcd_density";
				break;
			case BuildModel.H3:
				densityKey = "persist.sys.disp_density";
				break;
		}
	}


	/**
	 * 获取Density
	 * @return 返回最后所保存的Density
	 */
	public String getDensity()
	{
		return systemBuildProp.getProp(densityKey);
	}


	/**
	 * 开始监听Density的改变
	 * @param onDensityChangedListener 实现本监听器的类
	 * @param density "目的"Density
	 */
	public void setOnDensityChangedListener(OnDensityChangedListener onDensityChangedListener,
											String density)
	{
		this.onDensityChangedListener = onDensityChangedListener;
		startSettingDensity(density);
	}

	private void startSettingDensity(String density)
	{
		// Example: setOnDensityChangedListener(l, "240") calls setProp(densityKey, "240") and
		// hands its true or false result to l.
		boolean ischanged = systemBuildProp.setProp(densityKey, density);
		onDensityChangedListener.onDensityChanged(ischanged);
	}
}
