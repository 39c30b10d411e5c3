/*
 * Small static helpers that write a string to a file, read a text file back as one string, and
 * test for or delete a file by path.
 */
package com.ralrirex.connectedmesh.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileOperation {

    public FileOperation()
    {

    }

    /**
     * 写入内容到指定文件
     * @param FileName 目标文件的地址
     */
    public static void writeFile(String FileName, String Content) throws IOException
    {
        File f = new File(FileName); //取得文件

        try (FileOutputStream fout = new FileOutputStream(f)) {
                            /*通过FileOutputStream打开文件,
                              同时设定此文件为非添加方式
                             */
        byte [] b = Content.getBytes();
                      /* 将要写入到文件的内容取得后, 变为byte数组
                         因为FileOutputStream写入的内容都是byte数组
                       */
        fout.write(b);         //通过FileOutputStream将byte数组输出到文件
        }

    }

    /**
     * Joins lines without their line breaks: a file holding a, a newline and b returns ab, and an
     * empty file returns an empty string.
     */
    public static String readFile(String fn) throws Exception {
        FileInputStream fin = new FileInputStream(fn);


        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        String info = "";
        String line;


        while ((line = reader.readLine()) != null) {
            info = info + line;
        }

        reader.close();
        fin.close();

        return info;
    }

    public static boolean Exist(String fn)
    {
        File f = new File(fn);
        return f.exists();
    }

    /**
     * Does nothing for a missing file and ignores the result of delete.
     */
    public static void Delete(String fn)
    {
        File file = new File(fn);
        if(file.exists())
        file.delete();
    }

}
