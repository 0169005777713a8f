/*
 * Streams a file through an MD5 digest in 4096-byte chunks and returns the 128-bit result as hex.
 */
package com.example.x6.configurationmaintenance.Utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/*
* 计算文件的MD5值（十六进制）
* */
public class MD5 {
    //读取失败时返回空字符串
    public String getFileMD5(String path){
        try (InputStream inputStream = new FileInputStream(path)) {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int count;
            while((count = inputStream.read(buffer)) != -1){
                messageDigest.update(buffer, 0, count);
            }
            // Signum 1 keeps the number non-negative, and %032x restores the leading zeros that
            // BigInteger drops: a digest that starts with byte 0x0a would otherwise print only 31
            // digits.
            return String.format("%032x", new BigInteger(1, messageDigest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
