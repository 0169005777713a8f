/*
 * Copies a raw resource to a file, 4096 bytes at a time. It returns true on success, and false
 * after printing any exception.
 */
package com.example.x6.configurationmaintenance.Utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/*
* 将raw资源拷贝为文件 dirPath + fileName
* */
public class CopyFile {
    public boolean copyFileFromRaw(Context context, int rawId, String fileName, String dirPath){
        // The path is plain concatenation with no separator added: dirPath "/a/" with fileName "b"
        // gives "/a/b", while "/a" gives "/ab". An existing file is truncated.
        try (InputStream inputStream = context.getResources().openRawResource(rawId);
             OutputStream outputStream = new FileOutputStream(dirPath + fileName)) {
            byte[] buffer = new byte[4096];
            int count;
            while((count = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
