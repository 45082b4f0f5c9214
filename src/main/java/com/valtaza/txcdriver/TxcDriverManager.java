/*
 * Finds chip driver plug-ins in a directory and loads them on demand. Init scans for files named
 * with the txdrivechip_ prefix and the .apk suffix, and records a module name and chip type for
 * each one. getTxcDriverManager keeps a single shared manager, but only when Init found at least
 * one plug-in. loadDriver looks up the chip type, builds the class name from the file name,
 * creates the object through CreatePlugInObject, and caches it in the plug-in record so later
 * calls reuse it.
 */
package com.valtaza.txcdriver;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class TxcDriverManager {
    public class TxcPlugInfo {
        public String apkname = "";
        public int chiptype = 0;//芯片类型或者版本
        public String modname = "";//大写

        public int loadstate = 0;//0 unknow 1 success 2 fail
        public TxcDriverChipInterface driver = null;

    }

    private static final String m_plugHead = "txdrivechip_";
    private String m_pluginPath = "";
    private boolean m_IsInitOk = false;
    private Context m_context = null;
    private File dexRelease = null;
    /**
     * Filled by Init with one entry per valid file, in the order that listFiles returns them.
     */
    List<TxcPlugInfo> pluglist = new ArrayList<TxcPlugInfo>();

    /**
     * Once set, the two-argument factory returns it unchanged and ignores any new context or
     * directory.
     */
    static TxcDriverManager mgr;

    TxcDriverManager(Context pcontext) {
        m_context = pcontext;
        // Private app directory that DexClassLoader uses for its optimized output.
        dexRelease = m_context.getDir("dex", 0);
    }

    public static TxcDriverManager getTxcDriverManager(Context pcontext, String plugIndir) {
        if (mgr != null)
            return mgr;
        mgr = new TxcDriverManager(pcontext);
        if (!mgr.Init(plugIndir)) {
            // Clearing the instance on failure lets a later call try again with another directory.
            mgr = null;
            return null;
        }
        return mgr;
    }

    public static TxcDriverManager getTxcDriverManager() {
        return mgr;
    }

    public boolean IsOk() {
        return m_IsInitOk;
    }

    public TxcDriverChipInterface loadDriver(int chip_type) {
        if (!IsOk())
            return null;

        // When several files share a chip type, the first entry in pluglist is used.
        TxcPlugInfo pi = FindPlug(chip_type);
        if (pi == null)
            return null;
        if (pi.driver != null)
            return pi.driver;

        // The class package includes the apk extension. For example, "txdrivechip_gx_5_a.apk"
        // gives "com.valtaza.txdrivechip_gx_5_a.apk.TxcDriverChip".
        Object obj = CreatePlugInObject(m_pluginPath + pi.apkname, "com.valtaza." + TxcDriverManager.GetFileName(pi.apkname) + ".TxcDriverChip");
        if (obj == null) {
            pi.loadstate = 2;
            return null;
        }
        try {
            // A wrong type makes this cast throw ClassCastException, which is caught below and
            // marks the load as failed.
            pi.driver = (TxcDriverChipInterface) obj;
            pi.loadstate = 1;
        } catch (Exception e) {
            pi.loadstate = 2;
            pi.driver = null;
        }
        return pi.driver;
    }

    public boolean Init(String plugIndir) {
        if (!IsExists(plugIndir))
            return false;
        // The trailing separator lets loadDriver form a path by plain concatenation of the
        // directory and apkname.
        m_pluginPath = pather(plugIndir);
        File dir = new File(m_pluginPath);
        // listFiles returns null when the path is not a readable directory.
        if (dir.listFiles() == null)
            return false;
        pluglist.clear();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile())
                continue;
            String nStr = files[i].getName();
            if (!nStr.startsWith(m_plugHead) || !nStr.endsWith(".apk"))
                continue;
            // For example, "txdrivechip_gx_5_a.apk" splits into txdrivechip, gx, 5 and a.apk,
            // giving chiptype 5 and modname GX. "txdrivechip_gx_5.apk" yields "5.apk", which fails
            // to parse, so that file is skipped.
            String[] ss = nStr.split("_");
            if (ss == null || ss.length < 3)
                continue;
            TxcPlugInfo pi = new TxcPlugInfo();
            pi.apkname = nStr;
            try {
                pi.chiptype = Integer.parseInt(ss[2]);
            } catch (Exception e) {
                System.out.println("BAD PLUGIN " + nStr);
                continue;
            }

            pi.modname = ss[1].toUpperCase();
            pluglist.add(pi);
        }
        if (pluglist.size() == 0)
            return false;
        m_IsInitOk = true;
        return true;
    }

    static boolean IsExists(String pathOrFile) {
        File f = new File(pathOrFile);
        if (!f.exists())
            return false;
        return true;
    }

    static String pather(String path) {
        // An empty path becomes "/", so plug-ins would be looked up at the filesystem root.
        if (path.length() == 0)
            path += "/";
        else {
            char c = path.charAt(path.length() - 1);
            if (c != '/' && c != '\\')
                path += "/";
        }
        return path;
    }

    /**
     * Keeps the text after the last '/' or '\' separator. A bare name such as apkname comes back
     * whole, only trimmed.
     */
    static String GetFileName(String PathFileName) {
        String str = PathFileName.trim();
        int t1 = str.lastIndexOf("/");
        int t2 = str.lastIndexOf("\\");
        if (t1 >= 0 || t2 >= 0) {
            if (t2 > t1)
                t1 = t2;
            t1++;
            str = str.substring(t1);
        }
        return str;
    }

    private TxcPlugInfo FindPlug(String modName) {
        // Comparison ignores case, because Init stores modname in upper case.
        String upperName = modName.toUpperCase();
        for (int i = 0; i < pluglist.size(); i++)
            if (pluglist.get(i).modname.equals(upperName))
                return pluglist.get(i);
        return null;
    }

    private TxcPlugInfo FindPlug(int chiptype) {
        for (int i = 0; i < pluglist.size(); i++)
            if (pluglist.get(i).chiptype == chiptype)
                return pluglist.get(i);
        return null;
    }

    /**
     * Loads the plug-in with a DexClassLoader; where the host cannot read dex (a plain JVM), the
     * same file is read as a jar. The parent is this class's loader, so the plug-in shares
     * TxcDriverChipInterface with the host. Returns null when the class cannot be made.
     */
    Object CreatePlugInObject(String dexPath, String clsName) {
        // The parent loader makes the plug-in resolve TxcDriverChipInterface to the host's class,
        // which the cast in loadDriver needs.
        ClassLoader parent = TxcDriverManager.class.getClassLoader();
        Class<?> cls;
        try {
            cls = new DexClassLoader(dexPath, dexRelease.getPath(), null, parent).loadClass(clsName);
        } catch (ClassNotFoundException | LinkageError e) {
            try {
                cls = new URLClassLoader(new URL[]{new File(dexPath).toURI().toURL()}, parent).loadClass(clsName);
            } catch (Throwable t) {
                return null;
            }
        }
        try {
            // The class needs an accessible no-argument constructor; any failure here yields null.
            return cls.getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            return null;
        }
    }
}
