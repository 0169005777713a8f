/*
 * Callback carrying an hour, a minute and a one-shot flag when Yes is confirmed.
 */
package com.example.x6.configurationmaintenance.Interface;

public interface OnMDatePickDialogYesClickListener
{
	public void YesClicked(int hour, int min, boolean isOneshot);
}
