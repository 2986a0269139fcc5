/*
 * Writes any object to a file with Java serialization and reads it back, for use as a cache.
 * create makes missing parent directories and the file before writing, and get returns null when
 * the file is absent or reading fails. Exceptions are printed rather than thrown, so callers only
 * ever see a null result or a write that silently did not happen.
 */
package com.evberix.zigui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 通过流的方式对对象进行存盘，和对存盘的对象进行读取，用于缓存
 *
 */
public class ObjCache {
    /**
     * 将一个对象存盘
     *
     * @param inp       输入的对象
     * @param file_path 存盘的文件名字
     */
    static public void create(Object inp, String file_path) {
        File file = new File(file_path);
        ObjectOutputStream oos = null;
        // Parent directories are made first so createNewFile does not fail on a missing folder; an
        // existing file is not deleted but overwritten by the stream below.
        if (!file.exists()) {
            File dir = new File(file.getParent());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The object and everything it references must be Serializable, otherwise writeObject
            // throws, the error is only printed, and whatever was written so far remains in the
            // file.
            oos = new ObjectOutputStream(
                    new FileOutputStream(file));
            oos.writeObject(inp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // oos stays null if opening the stream failed, so only a stream that was actually
            // created gets closed.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }

    }

    /**
     * 读取存盘的对象
     *
     * @param file_path 存盘的文件名字
     * @return 返回存盘的对象
     */
    static public Object get(String file_path) {
        Object obj = null;
        File file = new File(file_path);
        ObjectInputStream ois = null;
        if (file != null && file.exists()) {
            try {
                 ois = new ObjectInputStream(
                        new FileInputStream(file));
                // The caller must cast the result to the stored type; a stored class that cannot
                // be loaded, or a corrupted file, ends in a null return.
                obj = ois.readObject();
                // Returning inside try still runs finally, so the stream is closed before the
                // object reaches the caller.
                return obj;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return obj;
    }
}
