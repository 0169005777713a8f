package com.example.x6.configurationmaintenance.MyPreference;

import android.content.Context;
import android.preference.SwitchPreference;

/**
 * A switch row that carries the id of the task it stands for.
 */
public class MySwitchPreference extends SwitchPreference {
    private String ID;

    public MySwitchPreference(Context context) {
        super(context);
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }
}
