/*
 * Callback pair with one method for a Yes press and one for No.
 */
package com.example.x6.configurationmaintenance.Interface;

public interface OnYesOrNoClick
{
	/**
	 * 当按下Yes
	 */
	void onYesPressed();
	/**
	 * 当按下No
	 */
	void onNoPressed();
}
