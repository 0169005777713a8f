/*
 * Callback that hands an implementer one line of log text through logSync.
 */
package com.example.x6.configurationmaintenance.Interface.LogListener;

public interface OnLogSyncListener
{
	void logSync(String line);
}
