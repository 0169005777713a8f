/*
 * Reads and rewrites key=value lines of /system/build.prop through one shared instance. Its
 * read-write lock lets several getProp calls run together while setProp runs alone. setProp
 * records the file's current mode, remounts /system writable, writes an edited copy to a temp
 * file, copies it back as root and then restores the mode. The lock only coordinates callers
 * within this process.
 */
package com.example.x6.configurationmaintenance.Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SystemBuildProp {
    private final String TAG = getClass().getSimpleName();

    private static SystemBuildProp systemBuildProp = null;

    private ReadWriteLock readWriteLock;

    private SystemBuildProp(){
        readWriteLock = new ReentrantReadWriteLock();
    }

    public static SystemBuildProp getSystemBuildProp() {
        // Creation happens lazily inside a class-level synchronized block, so concurrent first
        // calls still get one instance.
        synchronized (SystemBuildProp.class) {
            if (systemBuildProp == null) {
                systemBuildProp = new SystemBuildProp();
            }
            return systemBuildProp;
        }

    }

    public String getProp(String key) {

        if(key == null) {
            return null;
        }

        String result = null;
        readWriteLock.readLock().lock();
        try {
            FileInputStream fileInputStream = new FileInputStream("/system/build.prop");
            if(fileInputStream == null){
                return null;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Split limit 2 keeps any later '=' in the value: "a.b=c=d" gives key "a.b" and
                // value "c=d". Both sides are trimmed, the first matching line wins, and lines
                // without '=' are ignored. A missing key or a read error gives null.
                String[] tempLine = line.split("=", 2);
                if (tempLine.length == 2) {
                    if(tempLine[0].trim().equals(key.trim())) {
                        result = tempLine[1].trim();
                        bufferedReader.close();
                        return result;
                    }
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return inside the loop and the catch
            // returns, so the read lock is always released.
            readWriteLock.readLock().unlock();
        }
        return result;
    }

    public boolean setProp(String key, String value)
    {

        if(key == null || value == null) {
            Log.e(TAG,"key or value invalid!!!");
            return false;
        }

        // java.io.tmpdir is the app's own cache folder, which no other app can write to.
        String tempFilePath = System.getProperty("java.io.tmpdir") + "/tempFile";
        String buildprop = "/system/build.prop";
        readWriteLock.writeLock().lock();

        // The mode is read before any change so that the same mode can be put back on the copied
        // file. Each failure path below unlocks the write lock itself before returning.
        String permission = getFilePermission(buildprop);

        if(permission == null){
            readWriteLock.writeLock().unlock();
            Log.e(TAG,"get build.prop file permission failed!!!");
            return false;
        }

        SuCommand suCommand = new SuCommand();
        if(suCommand.execRootCmdSilent("mount -o rw,remount /system") != 0){
            readWriteLock.writeLock().unlock();
            Log.e(TAG, "mount system failed!!!");
            return false;
        }

        File tempFile = new File(tempFilePath);
        try {
            if (!tempFile.exists()) {

                tempFile.createNewFile();
            }

            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(buildprop));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(tempFile));
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

            String tmpString = null;
            boolean isKeyExisted = false;
            while((tmpString = bufferedReader.readLine()) != null) {
                // Every line whose trimmed text before the first '=' equals key is replaced, so
                // duplicate entries all get the new value. key itself is not trimmed here, unlike
                // in getProp. A line without '=' is compared as a whole trimmed line. If nothing
                // matched, the pair is appended at the end.
                if (tmpString.split("=", 2)[0].trim().equals(key)) {
                    tmpString = key + "=" + value;
                    isKeyExisted = true;
                }
                bufferedWriter.write(tmpString + "\n");
            }

            if(!isKeyExisted) {
                bufferedWriter.write(key + "=" + value + "\n");
            }

            bufferedWriter.flush();
            bufferedReader.close();
            bufferedWriter.close();
        } catch (IOException e) {

            e.printStackTrace();
            readWriteLock.writeLock().unlock();
            Log.e(TAG,e.getMessage());
            return false;
        }

        // The copy runs as root because build.prop lives on /system. The temp file is deleted
        // whether or not cp succeeds.
        if(suCommand.execRootCmdSilent("cp " + tempFile + " " + buildprop) != 0) {
            readWriteLock.writeLock().unlock();
            Log.e(TAG,"copy temp file to build.prop failed!!!");
            tempFile.delete();
            return false;
        }

        tempFile.delete();

        if(suCommand.execRootCmdSilent("chmod " + permission + " " + buildprop) != 0){
            readWriteLock.writeLock().unlock();
            Log.e(TAG,"change new build.prop permission failed");
            return false;
        }

        suCommand.execRootCmdSilent("sync");
        readWriteLock.writeLock().unlock();

        return true;
    }

    private String getFilePermission(String path){
        if(path == null){
            return null;
        }
        SuCommand suCommand = new SuCommand();
        // The plain ls exit code confirms the path exists before the long listing is parsed.
        if (suCommand.execRootCmdSilent("ls " + path) != 0){
            return null;
        }
        Vector<String> reslult = suCommand.execRootCmd("ls " + path + " -l");
        if(reslult == null){
            return null;
        }
        if(reslult.size() == 0){
            return null;
        }
        // Takes the first space-separated token of ls -l, e.g. "-rw-r--r--", skips the type
        // character and sums r=4, w=2 and x=1 per triad, so rw- r-- r-- gives "644". Only a
        // literal 'x' adds 1, so an s or t in an execute position counts as 0.
        String permissionString = reslult.get(0).split(" ")[0].trim();
        int rootPermission = 0;
        int groupPermission = 0;
        int normalPermission = 0;
        if(permissionString.charAt(1) == 'r'){
            rootPermission += 4;
        }
        if(permissionString.charAt(2) == 'w'){
            rootPermission += 2;
        }
        if(permissionString.charAt(3) == 'x'){
            rootPermission += 1;
        }
        if(permissionString.charAt(4) == 'r'){
            groupPermission += 4;
        }
        if(permissionString.charAt(5) == 'w'){
            groupPermission += 2;
        }
        if(permissionString.charAt(6) == 'x'){
            groupPermission += 1;
        }
        if(permissionString.charAt(7) == 'r'){
            normalPermission += 4;
        }
        if(permissionString.charAt(8) == 'w'){
            normalPermission += 2;
        }
        if(permissionString.charAt(9) == 'x'){
            normalPermission += 1;
        }
        return String.valueOf(rootPermission) + String.valueOf(groupPermission) + String.valueOf(normalPermission);
    }
}
