/*
 * Lists the services recorded in the service daemon database and lets the user delete any of them
 * from that list. onCreate initializes the database singleton and then initView registers a
 * traversal listener; each service string it reports becomes a preference with the owning app's
 * icon and label, and the finish callback removes the "searching" placeholder. Tapping an entry
 * opens a confirmation dialog whose Yes answer deletes the record on a worker thread and removes
 * the entry. Helpers hop to the UI thread with runOnUiThread or the handler, because the callbacks
 * may arrive on other threads.
 */
package com.example.x6.configurationmaintenance.Activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.annotation.Nullable;

import com.example.x6.configurationmaintenance.DataBase.ServiceDaemon.ServiceDaemonDatabaseOperation;
import com.example.x6.configurationmaintenance.Dialog.YesOrNoDialog;
import com.example.x6.configurationmaintenance.Interface.OnYesOrNoClick;
import com.example.x6.configurationmaintenance.Interface.ServiceDaemonDatabase.OnServiceDaemonDatabaseErgodicListener;
import com.example.x6.configurationmaintenance.R;

public class ServiceDaemonActivity extends PreferenceActivity {
    private final String TAG = this.getClass().getSimpleName();
    private PreferenceCategory serviceList;
    /**
     * Obtained with getInstance only after initializeInstance has been called with this activity,
     * an order that onCreate keeps.
     */
    private ServiceDaemonDatabaseOperation serviceDaemonDatabaseOperation;
    private Preference explain;
    private PackageManager packageManager;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.service_daemon);
        handler = new Handler();
        ServiceDaemonDatabaseOperation.initializeInstance(ServiceDaemonActivity.this);
        serviceDaemonDatabaseOperation = ServiceDaemonDatabaseOperation.getInstance();
        serviceList = (PreferenceCategory) findPreference(this.getResources().getString(R.string.service_list));
        packageManager = this.getPackageManager();
        initView();
    }

    /**
     * The placeholder is added before the listener is registered, so it is already in the list by
     * the time the finish callback removes it.
     */
    private void initView() {
        explain = new Preference(ServiceDaemonActivity.this);
        explain.setTitle(this.getResources().getString(R.string.tips));
        explain.setSummary(this.getResources().getString(R.string.serarching_daemons));
        serviceList.addPreference(explain);
        serviceDaemonDatabaseOperation.setOnServiceDaemonDatabaseErgodicListener(new OnServiceDaemonDatabaseErgodicListener() {
            @Override
            public void serviceDaemonDatabaseErgodic(String service) {
                syncPreference(service);
            }

            @Override
            public void serviceDaemonDatabaseErgodicFinished(boolean isEmpty) {
                // The placeholder is removed whether or not any service was found; an empty result
                // additionally shows a toast.
                dismissExplain();
                if(isEmpty){
                    Toast(ServiceDaemonActivity.this.getResources().getString(R.string.no_daemons));
                }
            }
        });
    }

    private void dismissExplain() {
        // Removing a preference touches the UI, so it runs through runOnUiThread in case the
        // finish callback arrives on another thread.
        ServiceDaemonActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                serviceList.removePreference(explain);
            }
        });
    }

    /**
     * Builds one list entry per reported service on the UI thread, including a confirmation dialog
     * made ahead of time and captured by the click listener.
     */
    private void syncPreference(final String service) {
        ServiceDaemonActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Preference preference = new Preference(ServiceDaemonActivity.this);
                Drawable appIcon = ServiceDaemonActivity.this.getIcon(getServicePackagename(service));
                // The icon is set only when the package resolves; an unknown or null package
                // leaves the default look.
                if (appIcon != null) {
                    preference.setIcon(getIcon(getServicePackagename(service)));
                }
                String appName = getAppName(ServiceDaemonActivity.this, getServicePackagename(service));
                // With no label found, the generic app string is used only in the dialog message
                // and the entry keeps no title.
                if (appName == null || appName.isEmpty()) {
                    appName = ServiceDaemonActivity.this.getResources().getString(R.string.app);
                } else {
                    preference.setTitle(appName);
                }
                preference.setSummary(service);
                final YesOrNoDialog yesOrNoDialog=new YesOrNoDialog(ServiceDaemonActivity.this);
                yesOrNoDialog.setTitle(ServiceDaemonActivity.this.getResources().getString(R.string.tips));
                yesOrNoDialog.setMessage(ServiceDaemonActivity.this.getResources().getString(R.string.sure_cancel_daemons)+ appName +" ?" );
                yesOrNoDialog.setOnYesOrNoClick(new OnYesOrNoClick() {
                    @Override
                    public void onYesPressed() {
                        // The database delete runs on a new thread, off the UI thread; only a
                        // SUCCESS return removes the entry.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int ret=serviceDaemonDatabaseOperation.delete(service);
                                if(ret==ServiceDaemonDatabaseOperation.SUCCESS){
                                    // Removal goes through the handler to reach the UI thread,
                                    // while Toast makes its own hop through runOnUiThread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            serviceList.removePreference(preference);
                                        }
                                    });
                                    Toast(ServiceDaemonActivity.this.getResources().getString(R.string.delete_sucessful));
                                }else{
                                    Toast(ServiceDaemonActivity.this.getResources().getString(R.string.delete_failed));
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onNoPressed() {

                    }
                });
                // The same prebuilt dialog is shown on every tap of this entry.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        yesOrNoDialog.showDialog();
                        return true;
                    }
                });
                serviceList.addPreference(preference);
            }
        });
    }

    /**
     * Takes the text before the first slash as the package, e.g. "com.foo.app/.MainService" gives
     * "com.foo.app"; null or empty input gives null.
     */
    private String getServicePackagename(String service) {
        if (service == null || service.isEmpty()) {
            return null;
        }
        String servicePackage = service.split("/")[0].trim();
        return servicePackage;
    }

    /**
     * Returns "" when the package is not installed, because the exception is swallowed and the
     * initial value stays.
     */
    private String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String Name = "";
        try {
            Name = pm.getApplicationLabel(pm
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Name;
    }

    /**
     * Returns null for a null package name or one that the package manager cannot find.
     */
    private Drawable getIcon(String packageName) {
        if (packageName == null) {
            return null;
        }
        Drawable iconDrawable = null;
        PackageManager packageManager = ServiceDaemonActivity.this.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            iconDrawable = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return iconDrawable;
    }

    /**
     * Null or empty text is ignored; otherwise the toast is posted through runOnUiThread, so
     * worker threads such as the delete thread can call it.
     */
    private void Toast(final String toast) {
        if (toast == null || toast.isEmpty()) {
            return;
        } else {
            ServiceDaemonActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(ServiceDaemonActivity.this,toast, android.widget.Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
