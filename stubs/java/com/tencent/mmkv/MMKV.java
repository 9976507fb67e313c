// Stand-in for the MMKV key-value store (com.tencent:mmkv), whose native library is an Android build that cannot
// load here. Only the members the app calls; values are kept in a properties file in the app's files directory,
// so they last across a restart of the app.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    /**
     * Reads the whole store from the properties file into memory once, and an unreadable file
     * throws here, whereas the real MMKV maps its files into memory.
     */
    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /** Opens the default store under the app's files directory and returns that directory. */
    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        synchronized (MMKV.class) {
            defaultInstance = new MMKV(new File(root, "mmkv.default.properties"));
        }
        return root.getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        synchronized (MMKV.class) {
            if (defaultInstance == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
            return defaultInstance;
        }
    }

    public synchronized boolean decodeBool(String key) {
        return getBoolean(key, false);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String v = values.getProperty(key);
        return v == null ? defValue : Boolean.parseBoolean(v);
    }

    public synchronized int getInt(String key, int defValue) {
        String v = values.getProperty(key);
        return v == null ? defValue : Integer.parseInt(v);
    }

    public synchronized long getLong(String key, long defValue) {
        String v = values.getProperty(key);
        return v == null ? defValue : Long.parseLong(v);
    }

    public synchronized float getFloat(String key, float defValue) {
        String v = values.getProperty(key);
        return v == null ? defValue : Float.parseFloat(v);
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public MMKV putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public MMKV putString(String key, String value) {
        return value == null ? remove(key) : put(key, value);
    }

    private synchronized MMKV remove(String key) {
        values.remove(key);
        save();
        return this;
    }

    private synchronized MMKV put(String key, String value) {
        values.setProperty(key, value);
        save();
        return this;
    }

    /**
     * Rewrites the whole properties file on every put or remove, whereas the real MMKV appends
     * each change to its memory-mapped file.
     */
    private void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
