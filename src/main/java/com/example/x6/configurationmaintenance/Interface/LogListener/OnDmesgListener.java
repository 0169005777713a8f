/*
 * Callback that hands an implementer one log string through dmesg.
 */
package com.example.x6.configurationmaintenance.Interface.LogListener;

public interface OnDmesgListener
{
	void dmesg(String log);
}
