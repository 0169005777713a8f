/*
 * Shows the installed version, compares it with version data delivered to an UpdateManager
 * listener, and offers a download when the remote version is newer. initView opens a progress
 * dialog and registers the listener; the callback closes the dialog, hides the update views, and
 * then either reports a status or fills in the new version and release notes and reveals the
 * update button. The button starts DownloadService with the URL and MD5 from the same map, unless
 * a download is already running. All view helpers post through runOnUiThread, so the callback may
 * run on any thread.
 */
package com.example.x6.configurationmaintenance.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.x6.configurationmaintenance.Interface.OnVersionControlGetListener;
import com.example.x6.configurationmaintenance.Module.UpdateManager;
import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Service.DownloadService;
import com.example.x6.configurationmaintenance.Utils.VersionUtils;

import java.util.HashMap;

public class UpdateActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();
    private UpdateManager updateManager;
    private ProgressDialog progressDialog;
    private TextView localversionName;
    private TextView newVersionName;
    private TextView releaseMessage;
    private Button updateButton;
    private TextView status;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        updateManager = new UpdateManager();
        // One dialog instance is reused by showDialog and dismissDialog, so the dismiss in the
        // callback closes the dialog that initView opened.
        progressDialog = new ProgressDialog(this);
        initView();
    }

    private void initView() {
        status = findViewById(R.id.status);
        localversionName = findViewById(R.id.localversionName);
        setText(localversionName,this.getResources().getString(R.string.current_version) + VersionUtils.getVerName(this));

        newVersionName = findViewById(R.id.newVersionName);
        releaseMessage = findViewById(R.id.releaseMessage);
        updateButton = findViewById(R.id.updateButton);
        // Passing null selects the default "getting version" message.
        showDialog(null);
        updateManager.setOnVersionControlGetListener(new OnVersionControlGetListener() {
            @Override
            public void onVersionContolGet(final HashMap<String, String> hashMap) {
                // Every result path starts by hiding the new-version views and the button, and
                // only the newer-version branch reveals them again.
                dismissDialog();
                isDismissTextView(newVersionName,true);
                isDismissTextView(releaseMessage,true);
                isDismissButton(updateButton,true);
                // A null map means the version data could not be obtained, and only the status
                // line is updated.
                if (hashMap == null) {
                    setText(status,getResources().getString(R.string.get_version_failed));
                } else {
                    // -1 is kept when the code is missing or not numeric, which is then treated as
                    // already up to date. For example, with a local code of 12, a remote "12"
                    // reports the newest version, while "13" shows the update.
                    int versionCode = -1;
                    try {
                        versionCode = Integer.parseInt(hashMap.get(UpdateManager.versionCode));
                    } catch (Exception e) {

                    }
                    if (versionCode == -1 || versionCode <= VersionUtils.getVersionCode(UpdateActivity.this)) {
                        setText(status,getResources().getString(R.string.new_verison_already));
                    } else {
                        setText(newVersionName,getResources().getString(R.string.new_version) + hashMap.get(UpdateManager.version));
                        // Splits on any whitespace and puts each piece on its own line, so "fix
                        // crash" becomes "fix\ncrash\n" after the heading line.
                        String[] tempMessageArray=hashMap.get(UpdateManager.releaseMessage).split("\\s+");
                        String showReleaseMessage=getResources().getString(R.string.version_update)+"\n";
                        for(String temp : tempMessageArray){
                            showReleaseMessage+=temp+"\n";
                        }
                        setText(releaseMessage,showReleaseMessage);
                        isDismissTextView(newVersionName,false);
                        isDismissTextView(releaseMessage,false);

                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starting the service only when no download is active avoids
                                // launching a second download; otherwise a warning is logged.
                                if (!DownloadService.isDownload()) {
                                    Intent intent = new Intent(UpdateActivity.this, DownloadService.class);
                                    intent.putExtra(DownloadService.fileurlKey, hashMap.get(UpdateManager.url));
                                    intent.putExtra(DownloadService.md5Key,hashMap.get(UpdateManager.md5));
                                    UpdateActivity.this.startService(intent);
                                } else {
                                    Log.w(TAG,"正在下载");
                                }
                            }
                        });
                        // The button becomes visible only after its click listener has been set.
                        isDismissButton(updateButton,false);
                    }
                }
            }
        });
    }

    /**
     * A null message falls back to the "getting version" text; the work runs on the UI thread so
     * it can be called from any thread.
     */
    private void showDialog(final String message) {
        UpdateActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setTitle(UpdateActivity.this.getResources().getString(R.string.tips));
                if (message == null) {
                    progressDialog.setMessage(UpdateActivity.this.getResources().getString(R.string.geting_version));
                } else {
                    progressDialog.setMessage(message);
                }
                progressDialog.show();
            }
        });
    }

    private void dismissDialog() {
        UpdateActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Switches between GONE and VISIBLE, so a hidden view takes no layout space; a null view is
     * ignored.
     */
    private void isDismissTextView(final TextView textView,final boolean isDismiss){
        if (textView == null) {
            return;
        }
        UpdateActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDismiss) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same GONE and VISIBLE switch as for text views, applied to a button; a null button is
     * ignored.
     */
    private void isDismissButton(final Button button,final boolean isDismiss) {
        if (button == null) {
            return;
        }
        UpdateActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDismiss) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A null view or null text is ignored; otherwise the text is set on the UI thread.
     */
    private void setText(final TextView textView,final String text) {
        if (textView == null || text == null) {
            return;
        }
        UpdateActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                textView.setText(text);
            }
        });
    }

}
