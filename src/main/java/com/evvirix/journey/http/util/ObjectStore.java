/*
 * Stores Java-serialized objects as files under the app's internal files directory, optionally in
 * a subfolder, and reads or deletes them by the same folder and file name. The short overloads
 * pass a null subfolder, so their files sit directly in the files directory. Saving overwrites the
 * file and deletes it again when an exception interrupts writing or closing. Loading turns any
 * exception into null.
 */
package com.evvirix.journey.http.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStore {
    public static boolean saveObject(Object obj,String fileName,Context context){
        return saveObject(obj,null,fileName,context.getApplicationContext());
    }
    public static boolean saveObject(Object obj,@Nullable String subFolder,String fileName,Context context){
        // With subFolder "trips" and fileName "a.bin" the path is filesDir/trips/a.bin; the result
        // of mkdirs is ignored, so a missing directory surfaces as an exception when the stream
        // opens.
        String dir = context.getApplicationContext().getFilesDir()+(subFolder ==null?"":File.separator+subFolder);
        new File(dir).mkdirs();
        String path = dir+File.separator+fileName;
        File f = new File(path);
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            // false truncates and overwrites an existing file instead of appending to it.
            fos = new FileOutputStream(f,false);
            out = new ObjectOutputStream(fos);
            // An object that is not Serializable throws NotSerializableException, an Exception, so
            // the save returns false and the file is deleted.
            out.writeObject(obj);
        }catch (Exception e){
            // drop the partly written file
            try {
                if(out != null){
                    out.close();
                }
                if(fos != null){
                    fos.close();
                }
                f.delete();
            }catch (Exception e1){}
            return false;
        }catch (Error e){
            try {
                if(out != null){
                    out.close();
                }
                if(fos != null){
                    fos.close();
                }
            }catch (Exception e1){}
            throw e;
        }
        // A close that fails while flushing leaves a truncated file, which is dropped as above.
        try {
            // out is closed first because it may still buffer serialized bytes that reach fos only
            // on close.
            out.close();
            fos.close();
        }catch (Exception e){
            try {
                fos.close();
            }catch (Exception e1){}
            f.delete();
            return false;
        }
        return true;
    }
    public static Object loadObject(String fileName,Context context){
        return loadObject(null,fileName,context.getApplicationContext());
    }
    public static Object loadObject(@Nullable String subFolder,String fileName,Context context){
        Object result = null;
        FileInputStream fis = null;
        ObjectInputStream in = null;
        String dir = context.getApplicationContext().getFilesDir()+(subFolder ==null?"":File.separator+subFolder);
        String path = dir+File.separator+fileName;
        File f = new File(path);
        try {
            fis = new FileInputStream(f);
            in = new ObjectInputStream(fis);
            // null is returned both for failures such as a missing file, unreadable data or an
            // unknown class and for a stored null, and callers cannot tell these apart.
            result = in.readObject();
        }catch (Exception e){
            return null;
        }finally {
            try {
                if(fis != null){
                    fis.close();
                }
                if(in != null){
                    in.close();
                }
            }catch (Exception e2){}
        }
        return result;
    }
    public static void deleteObject(String fileName,Context context){
        deleteObject(null,fileName,context.getApplicationContext());
    }
    public static void deleteObject(@Nullable String subFolder,String fileName,Context context){
        String dir = context.getApplicationContext().getFilesDir()+(subFolder ==null?"":File.separator+subFolder);
        String path = dir+File.separator+fileName;
        File f = new File(path);
        // The result of delete is ignored, so callers get no signal when removal fails.
        if(f.exists()){
            f.delete();
        }
    }
}
