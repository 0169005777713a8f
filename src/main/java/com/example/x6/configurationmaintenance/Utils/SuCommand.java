/*
 * Runs a shell command as root by writing it, followed by exit, to the standard input of an su
 * process. Both public methods go through execRoot. The silent one passes no collector and returns
 * the exit code. The other collects each line of standard output into a new Vector.
 */
package com.example.x6.configurationmaintenance.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/*
* 通过 su 以root身份执行shell命令
* */
public class SuCommand {
    //执行命令，返回shell的退出码，无法执行时返回-1
    public int execRootCmdSilent(String cmd){
        return execRoot(cmd, null);
    }
    //执行命令，返回命令输出的各行（不会为null）
    public Vector<String> execRootCmd(String cmd){
        Vector<String> lines = new Vector<>();
        execRoot(cmd, lines);
        return lines;
    }
    private int execRoot(String cmd, Vector<String> lines){
        // Stays -1 when starting su, writing, reading or waiting throws.
        int result = -1;
        try {
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream dos = new DataOutputStream(p.getOutputStream());
            // The trailing exit and the close end su's input, so su can finish and waitFor can
            // return.
            dos.writeBytes(cmd + "\n");
            dos.writeBytes("exit\n");
            dos.close();
            if(lines != null){
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while((line = reader.readLine()) != null){
                    lines.add(line);
                }
                reader.close();
            }
            result = p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
