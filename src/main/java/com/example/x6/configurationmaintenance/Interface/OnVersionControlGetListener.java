/*
 * Callback that delivers version values as a map of string keys to string values.
 */
package com.example.x6.configurationmaintenance.Interface;

import java.util.HashMap;

public interface OnVersionControlGetListener
{
	/**
	 * 获取到所有的数值
	 * @param versionMap
	 */
	void onVersionContolGet(HashMap<String, String> versionMap);
}
