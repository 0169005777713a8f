package com.example.x6.configurationmaintenance.Interface.LogPrecess;

/**
 * Pack callbacks return an archive path; clear callbacks return true when deletion succeeded.
 */
public interface OnLogProcessChangeListener
{
	/**
	 * 当一次性log处理完成，通知前台界面
	 * @param isSuccessful
	 */
	void onLogFrontProcessFinished(boolean isSuccessful, String[] logs);

	/**
	 * 当后台一次性log处理完成，通知后台Service
	 * @param isSuccessful
	 */
	void onLogBackgroundProcessFinished(boolean isSuccessful);

	/**
	 * 当Temp log打包完成后，返回打包路径
	 * @param path
	 */
	void onTempLogPackFinished(String path);
	/**
	 * 当Temp log打包删除完成，返回
	 * True: 删除成功
	 * False: 删除失败
	 * @param isCleared
	 */
	void onTempLogPackClearFinished(boolean isCleared);
	/**
	 * 当Temp log删除完成，返回
	 * True: 删除成功
	 * False: 删除失败
	 * @param isCleared
	 */
	void onTempLogClearFinished(boolean isCleared);

	/**
	 * 当Continual log打包完成后，返回打包路径
	 * @param path
	 */
	void onContinualLogPackFinished(String path);
	/**
	 * 当Continual log打包删除完成，返回
	 * True: 删除成功
	 * False: 删除失败
	 * @param isCleared
	 */
	void onContinualLogPackClearFinished(boolean isCleared);
	/**
	 * 当Continual log删除完成，返回
	 * True: 删除成功
	 * False: 删除失败
	 * @param isCleared
	 */
	void onContinualLogClearFinished(boolean isCleared);
}
