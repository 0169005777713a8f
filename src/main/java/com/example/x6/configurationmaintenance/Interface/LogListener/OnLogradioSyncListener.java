/*
 * Callback that hands an implementer one line of log text through logradioSync.
 */
package com.example.x6.configurationmaintenance.Interface.LogListener;

public interface OnLogradioSyncListener
{
	void logradioSync(String line);
}
