/*
 * Finds, restores and replaces the boot animation archive by running root shell commands, with
 * each job on a new thread of its own. Each public setter stores its listener and at once starts
 * the matching job, so the listener must be non-null and receives its results on the worker
 * thread, not on the caller's. Restore and replace follow one sequence: remount /system
 * read-write, change /system/media/bootanimation.zip, remount read-only unless the model is SC20,
 * then sync.
 */
package com.example.x6.configurationmaintenance.Module;

import android.os.Build;
import android.util.Log;

import com.example.x6.configurationmaintenance.Common.BuildModel;
import com.example.x6.configurationmaintenance.Interface.BootanimationListener.OnBootanimationFindListener;
import com.example.x6.configurationmaintenance.Interface.BootanimationListener.OnBootanimationReplaceListener;
import com.example.x6.configurationmaintenance.Interface.BootanimationListener.OnBootanimationResetFinishListener;
import com.example.x6.configurationmaintenance.Utils.SuCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BootanimationManager
{
	private final String TAG = this.getClass().getSimpleName();
	private OnBootanimationFindListener bootanimationFindListener;
	private OnBootanimationResetFinishListener bootanimationResetFinishListener;
	private OnBootanimationReplaceListener bootanimationReplaceListener;

	/**
	 * 设置Find监听
	 *
	 * @param bootanimationFindListener
	 */
	public void setBootanimationFindListener(OnBootanimationFindListener bootanimationFindListener)
	{
		this.bootanimationFindListener = bootanimationFindListener;
		startSearch();
	}

	private void startSearch()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Searches from the filesystem root, so each matching path arrives as one output
				// line and becomes one bootanimationFind call.
				String findCmd = "busybox find / -name bootanimation.zip";
				DataOutputStream dos = null;
				DataInputStream dis = null;
				String line;
				int num = 0;
				try
				{
					Process p = Runtime.getRuntime().exec("su");
					dos = new DataOutputStream(p.getOutputStream());
					dis = new DataInputStream(p.getInputStream());
					dos.writeBytes(findCmd + "\n");
					dos.flush();
					// The exit makes the shell end after find, so standard output closes and the
					// read loop below reaches end of stream.
					dos.writeBytes("exit\n");
					dos.flush();
					// Each path is reported as soon as it is read, before the search ends; num
					// counts them for the final flag.
					while (((line = dis.readLine()) != null))
					{
						bootanimationFindListener.bootanimationFind(line);
						num++;
					}
					p.waitFor();
					// Example: two paths found gives num 2 and reports false; no output at all
					// reports true.
					if (num == 0)
					{
						bootanimationFindListener.bootanimationFindFinished(true);
					} else
					{
						bootanimationFindListener.bootanimationFindFinished(false);
					}
				} catch (Exception e)
				{
					// Any exception ends the job without calling bootanimationFindFinished, so a
					// listener waiting for that call hears nothing.
					e.printStackTrace();
				} finally
				{
					if (dos != null)
					{
						try
						{
							dos.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if (dis != null)
					{
						try
						{
							dis.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 设置ResetFinish监听
	 *
	 * @param bootanimationResetFinishListener
	 */
	public void setBootanimationResetFinishListener(OnBootanimationResetFinishListener bootanimationResetFinishListener)
	{
		this.bootanimationResetFinishListener = bootanimationResetFinishListener;
		resetBootanimation();
	}

	private void resetBootanimation()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SuCommand suCommand = new SuCommand();
				// /system must be writable before rm can work; on failure the job reports false
				// and leaves the file untouched.
				if (suCommand.execRootCmdSilent("mount -o rw,remount /system") != 0)
				{
					Log.e(TAG, "挂在系统失败");
					bootanimationResetFinishListener.bootanimationResetFinished(false);
					return;
				}
				if (suCommand.execRootCmdSilent("rm /system/media/bootanimation.zip") != 0)
				{
					Log.e(TAG, "还原失败");
					bootanimationResetFinishListener.bootanimationResetFinished(false);
					return;
				}
				// As after a replace, /system goes back to read-only except on msm8909.
				if (!Build.MODEL.equals(BuildModel.SC20))
				{
					// Unlike in startReplace, this remount's result is ignored, so reset can still
					// report true if it fails.
					suCommand.execRootCmdSilent("mount -r -o remount /system");
				}
				suCommand.execRootCmdSilent("sync");
				bootanimationResetFinishListener.bootanimationResetFinished(true);
			}
		}).start();
	}

	/**
	 * 设置ReplaceListener
	 *
	 * @param bootanimationReplaceListener
	 */
	public void setBootanimationReplaceListener(OnBootanimationReplaceListener bootanimationReplaceListener, String path)
	{
		this.bootanimationReplaceListener = bootanimationReplaceListener;
		startReplace(path);
	}


	private void startReplace(final String path)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked before any mount, so a null path leaves /system untouched.
				if (path == null)
				{
					Log.e(TAG, "替换路径为空");
					bootanimationReplaceListener.bootanimationRelpaced(false);
					return;
				}
				SuCommand suCommand = new SuCommand();
				// 挂载权限
				if (suCommand.execRootCmdSilent("mount -o rw,remount /system") != 0)
				{
					Log.e(TAG, "挂载失败");
					bootanimationReplaceListener.bootanimationRelpaced(false);
					return;
				}
				// 路径加单引号，防止被shell解析
				if (suCommand.execRootCmdSilent("cp '" + path.replace("'", "'\\''") + "' /system/media/bootanimation.zip") != 0)
				{
					// Reached when cp fails. The source is single-quoted with each quote inside it
					// rewritten, e.g. a'b.zip becomes 'a'\''b.zip', which the shell reads back as
					// a'b.zip.
					Log.e(TAG, "拷贝失败");
					bootanimationReplaceListener.bootanimationRelpaced(false);
					return;
				}
				// The copy above always lands under this fixed name, whatever the source is called.
				if (suCommand.execRootCmdSilent("chmod 777 /system/media/bootanimation.zip") != 0)
				{
					Log.e(TAG, "权限给与失败");
					bootanimationReplaceListener.bootanimationRelpaced(false);
					return;
				}
				if (!Build.MODEL.equals(BuildModel.SC20))
				{
					// A failed read-only remount reports false even though the new file is already
					// in place.
					if (suCommand.execRootCmdSilent("mount -r -o remount /system") != 0)
					{
						Log.e(TAG, "挂载失败");
						bootanimationReplaceListener.bootanimationRelpaced(false);
						return;
					}
				}
				suCommand.execRootCmdSilent("sync");
				bootanimationReplaceListener.bootanimationRelpaced(true);
			}
		}).start();
	}
}
