/*
 * Callback that delivers an array of service names after a database change.
 */
package com.example.x6.configurationmaintenance.Interface.ServiceDaemonDatabase;

public interface OnServiceDaemonDatabaseChangeListener
{
	void onServiceDaemonDataBaseChange(String[] services);
}
