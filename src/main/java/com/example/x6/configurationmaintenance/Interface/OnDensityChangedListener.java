/*
 * Callback given the boolean result of an attempt to change the density property.
 */
package com.example.x6.configurationmaintenance.Interface;

public interface OnDensityChangedListener
{
	void onDensityChanged(boolean isChanged);
}
