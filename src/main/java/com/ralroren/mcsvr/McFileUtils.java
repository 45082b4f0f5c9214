/*
 * Static helpers for path strings, directory checks, wildcard deletes, file and folder copying
 * with progress callbacks, zip extraction, and mapping an Android Uri to a file path. getMediaFile
 * resolves a stored media name by trying the given path, the bitmap pool from Mcv, the bare file
 * name under the path, and then a shared media folder. The only shared state is m_shareMediaPath,
 * so setShareMediaPath must run before that last fallback can apply.
 */
package com.ralroren.mcsvr;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *  文件实用库
 */
public class McFileUtils
{
    /** 取文件名 */
    public static String GetFileName(String fullName) {
        // Keeps whatever follows the later of the last '/' or '\', so "a\b/c.jpg" gives "c.jpg"; a
        // name with no separator is returned unchanged, and a trailing separator gives "".
        int pos = fullName.lastIndexOf("/");
        int pos2 = fullName.lastIndexOf("\\");
        if (pos >= 0 || pos2 >= 0)
            fullName = fullName.substring((pos>pos2?pos:pos2)+1);
        return fullName;
    }
    /** 取文件路径 */
    public static String GetFilePath(String fullName) {
        int pos = fullName.lastIndexOf("/");
        int pos2 = fullName.lastIndexOf("\\");
        // Returns the text before the last separator without the separator itself, so "dir/x.png"
        // gives "dir" and "/x" gives ""; with no separator the result is "".
        return pos >= 0 || pos2 >= 0 ? fullName.substring(0, (pos2 > pos ? pos2 : pos)) : "";
    }

    /** 取主文件名 */
    public static String GetFileMain(String fileName) {
        // Cuts at the last dot anywhere in the string, so "a.tar.gz" gives "a.tar", and
        // "v1.0/file" gives "v1" because the dot is in the directory part.
        int pos = fileName.lastIndexOf(".");
        return pos >= 0 ? fileName.substring(0, pos) : fileName;
    }

    /**
     * 判断文件是否存在
     * @param pathName 路径文件名
     */
    public static boolean IsExists(String pathName) {
        File file = new File(pathName);
        if (!file.exists())
            return false;
        return true;
    }
    /** 检查并创建目录 */
    public static boolean CheckDir(String path) {
        // Returns true when the path already exists, even if it is a regular file, and otherwise
        // reports whether mkdirs created it.
        File file = new File(path);
        if (!file.exists()) {	// 如果文件夹不存在
            if (file.mkdirs()) {// 创建文件夹
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /** 删除目录全部内容 */
    public static boolean delDir(String dir) {
        // Refuses an empty string and "/" so a blank or root argument cannot wipe the filesystem
        // root.
        if (dir.length() == 0 || dir.equals("/")) return false;
        return delDir(new File(dir));
    }

    public static boolean delDir(File dir) {
        if (dir == null) return false;
        try {
            // Returns false only for null, a missing path or a regular file; once deletion starts
            // the result is true, even if single deletes fail, and exceptions are printed and
            // swallowed.
            if (!dir.exists() || dir.isFile()) return false;
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) file.delete();
                else if (file.isDirectory()) delDir(file);
            }
            // The directory is removed last because File.delete does not remove a directory that
            // still has entries.
            dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /** 删除文件 */
    public static boolean delFile(String pathName) {
        File file = new File(pathName);
        // Returns true whether the file was already absent or not, and the result of delete is
        // ignored.
        if (!file.exists()) return true;
        file.delete();
        return true;
    }

    /** 删除文件，可含通配符 */
    static public boolean delFile(String path, String file) {
        // Without '*' one file under path is deleted; "*.*" removes the whole directory tree
        // through delDir; any other pattern is split at its first '*' into a prefix and a suffix.
        if (file.indexOf('*') < 0) return delFile(path + "/" + file);
        if (file.equals("*.*")) return delDir(path);
        File fp = new File(path);
        int pos = file.indexOf('*');
        String bgn = file.substring(0, pos);
        // For "log*.txt" bgn is "log" and end is ".txt", so "log1.txt" is deleted and "a.txt" is
        // kept; a second '*' stays literal inside the suffix.
        String end = file.substring(pos + 1);
        try {
            if (!fp.exists() || fp.isFile()) return false;
            File[] files = fp.listFiles();
            for (File f : files) {
                // Only regular files directly inside the directory are matched; subdirectories are
                // neither deleted nor searched.
                if (!f.isFile()) continue;
                if (bgn.length() > 0 && !f.getName().startsWith(bgn)) continue;
                if (end.length() > 0 && !f.getName().endsWith(end)) continue;
                f.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 共享磁盘路径
    private static String m_shareMediaPath = "";	// 共享磁盘路径，用于替代丢失的媒体文件
    public static void setShareMediaPath(String path) {
        m_shareMediaPath = pather(path);
    }

    /** 取媒体文件实际名 */
    public static String getMediaFile(String name, String path) {
        if (name == null || name.length() == 0) return "";
        // When a ':' or a '\' appears after position 0, the name is reduced to its bare file name,
        // so "C:\media\a.jpg" becomes "a.jpg".
        int pos = name.indexOf(':');
        if (pos <= 0) pos = name.indexOf('\\');
        String fileName = pos > 0 ? GetFileName(name) : name;
        if (fileName.length() == 0) return "";
        // Path is joined without adding a separator, so it must already end with one; a name that
        // starts with '/' is used as an absolute path.
        String fullName = (fileName.charAt(0) == '/') ? fileName : (path + fileName);
        if (IsExists(fullName)) return fullName; // 文件存在了
        // A name already loaded in the bitmap pool counts as found even when no file exists on
        // disk.
        if (Mcv.getBmpPool() != null && Mcv.getBmpPool().GetBmp(fullName) != null) // 如果图片池中有，则使用池中的图片
            return fullName;
        // Second try: the bare file name under path, which covers names that carried their own '/'
        // subfolders.
        fullName = path + GetFileName(name);
        if (IsExists(fullName)) return fullName; // 本地文件存在
        if (m_shareMediaPath.length() > 0) {
            // Backslashes become '/' so relative subfolders are kept under the shared folder:
            // "sub\a.jpg" is looked up as share + "sub/a.jpg", while a name without '\' uses the
            // file name derived above.
            fileName = name.indexOf('\\') >= 0 ? name.replace('\\', '/') : fileName;
            fullName = m_shareMediaPath + fileName; // 用共享磁盘替代
            if (!IsExists(fullName)) return "";
            return fullName;
        } else {
            return "";
        }
    }
    /** 制生文件完整路径名，与上页函数不一样，它不判断文件是否存在 */
    public static String makeMediaFile(String name, String path) {
        // Applies the same name reduction and joining as getMediaFile, so "C:\a.jpg" with path
        // "/sd/" gives "/sd/a.jpg" whether or not the file exists.
        if (name == null || name.length() == 0) return "";
        int pos = name.indexOf(':');
        if (pos <= 0) pos = name.indexOf('\\');
        String fileName = pos > 0 ? GetFileName(name) : name;
        if (fileName.length() == 0) return "";
        String fullName = (fileName.charAt(0) == '/') ? fileName : (path + fileName);
        return fullName;
    }

    /** 尾加斜线 */
    static public String pather(String dir) {
        // Adds '/' unless the last character is already '/' or '\', so an empty string becomes
        // "/".
        if (dir.length() == 0)
            dir += "/";
        else {
            char chr = dir.charAt(dir.length() - 1);
            if (chr != '/' && chr != '\\') dir += "/";
        }
        return dir;
    }

    /** 去尾斜线 */
    static public String unpather(String dir) {
        // Removes only one trailing separator, so "a//" becomes "a/".
        if (dir.length() > 0) {
            char chr = dir.charAt(dir.length() - 1);
            if (chr == '/' || chr == '\\') dir = dir.substring(0, dir.length() - 1);
        }
        return dir;
    }

    // 复制文件
    public static boolean copyFile(String srcFileName, String destFileName) {
        return copyFile(srcFileName, destFileName, false);
    }
    // 复制文件
    public static boolean copyFile(String srcFileName, String destFileName, boolean commit) {
        boolean retb = true;
        int byteread = 0; // 读取的字节数
        InputStream in = null;
        FileOutputStream out = null;

        try {
            File in_f = new File(srcFileName);
            File out_f = new File(destFileName);
            // 判断文件大小
            if (out_f.exists() && out_f.length() == in_f.length()) {
                return true;
            }

            in = new FileInputStream(srcFileName);
            out = new FileOutputStream(destFileName);
            byte[] buffer = new byte[1600];

            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            in.close();
            // With commit, the data is flushed and synced to the device through getFD().sync()
            // before close.
            if (commit) {
                out.flush();
                out.getFD().sync();
            }
            out.close();
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            // Any failure returns false after closing whichever streams were opened.
            retb = false;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            closefile(out);
        }

        return retb;
    }

    /**
     * 获取文件的大小 单位为Byte 如果不存在或为目录返回0
     */
    public static long getFileSize(String locationPath) {
        long size = 0;
        File file = new File(locationPath);
        // Returns 0 for a missing path or a directory, so a zero result does not prove an empty
        // file.
        if (!file.exists() || file.isDirectory()) return size;
        size += file.length();
        return size;
    }

    /**
     * 移动文件
     * @param oldPath  原文件名
     * @param newPath 目标文件名
     */
    public static boolean rename  (String oldPath, String newPath) {
        File file = new File(newPath);
        File fold = new File(oldPath);
        if (!fold.exists()) return false;
        // An existing target is deleted before renaming so it is replaced; if renameTo then fails,
        // the old target is already gone and false is returned.
        if (file.exists()) file.delete();
        if (!fold.renameTo(file)) return false;
        return true;
    }

    /**
     * 获取整个文件夹的大小
     */
    public static long getFolderSize(String locationPath) {
        long size = 0;
        try {
            File f = new File(locationPath);
            // A missing path makes list() return null, the loop throws, and the exception is
            // caught, so 0 is returned.
            String[] fList = f.list();
            File temp = null;
            for (int i = 0; i < fList.length; i++) {
                if (locationPath.endsWith(File.separator)) {
                    temp = new File(locationPath + fList[i]);
                } else {
                    temp = new File(locationPath + File.separator + fList[i]);
                }
                if (temp.isFile()) {
                    size = size + temp.length();
                }
                // Sums file lengths recursively; any exception stops the walk and returns the
                // total reached so far.
                if (temp.isDirectory()) {
                    //循环调用自身
                    size = size + getFolderSize(locationPath + "/" + fList[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("copy dir error !");
            e.printStackTrace();
        }
        return size;
    }

    public interface CopyListener {
        /**
         * Receives the number of bytes written since the last call, not a running total.
         */
        void onWriteSize(long size);
    };
    public static boolean copyFolder(String fromPath, String toPath, CopyListener listener) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            (new File(toPath)).mkdirs();
            File srcFolder = new File(fromPath);
            String[] fileList = srcFolder.list();
            for (int i = 0; i < fileList.length; i++) {
                String cur_fromPath = fromPath.endsWith(File.separator) ?
                        fromPath+fileList[i] : fromPath+File.separator+fileList[i];
                File temp = new File(cur_fromPath);
                String cur_toPath = toPath + "/" + temp.getName().toString();
                File cur_toFile = new File(cur_toPath);
                long src_lastmodify = temp.lastModified();
                // The skip check applies to directory entries too, so a destination subdirectory
                // whose length and modification time match the source's is not descended into.
                if (cur_toFile.exists() && cur_toFile.length() == temp.length()
                        && cur_toFile.lastModified() == temp.lastModified())
                    continue; // same size and time, skip
                if (temp.isFile()) {
                    System.out.println("d9:copy " + temp);
                    long size = 0;
                    in = new FileInputStream(temp);
                    out = new FileOutputStream(cur_toFile);
                    byte[] buffer = new byte[1024 * 4];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        } else {
                            out.write(buffer, 0, read);
                            size += read;
                            // With 4096-byte reads the callback fires once more than 500000 bytes
                            // have built up: 122 chunks make 499712, so the first report comes
                            // after 123 chunks with 503808, and the counter then restarts.
                            if ((size > 500000) && (listener != null)) {
                                listener.onWriteSize(size);
                                size = 0;
                            }
                        }
                    } // end of while()
                    closefile(out);
                    out = null;
                    in.close();
                    in = null;
                    // Copying the source modification time lets a later run match the skip check
                    // above for this file.
                    cur_toFile.setLastModified(src_lastmodify);
                    cur_toFile.lastModified();
                    // Reports the remainder below the threshold, so the callbacks add up to the
                    // file's full size.
                    if (size > 0 && listener != null) listener.onWriteSize(size); // 通知已写数
                }
                if (temp.isDirectory()) {
                    String from_cur = fromPath+"/"+fileList[i];
                    String to_cur = toPath+"/"+fileList[i];
                    if (!copyFolder(from_cur, to_cur, listener)) return false;
                }
            }
        } catch (Exception e) {
            System.out.println("copy dir error !");
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                in = null;
            }
            closefile(out);
            out = null;
            // Files copied before the failure are left in place.
            return false;
        }
        return true;
    }
    // 关闭文件
    public static boolean closefile(FileOutputStream fo) {
        // Returns false for null or when flush or close throws; the stream is closed in both other
        // cases.
        if (fo == null) return false;
        try {
            fo.flush();
            fo.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 取文件后缀名
    public static String GetFileExt(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            // Returns "" when there is no dot or the dot is the last character, so "a." gives ""
            // and "a.b.c" gives "c".
            if ((i > -1) && (i < (fileName.length() - 1))) {
                return (fileName.substring(i+1));
            }
        }
        return "";
    }
    // 替换文件后缀名, extName 自带'.'或者不带'.'均可
    public static String ReplFileExt(String fileName, String extName) {
        if (extName.length() > 0 && extName.charAt(0) == '.')
            extName = extName.substring(1);
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            // "a.txt" with "bmp" gives "a.bmp"; a name without a usable extension gets one
            // appended, so "a" gives "a.bmp" and "a." gives "a..bmp".
            if ((i > -1) && (i < (fileName.length() - 1))) {
                return (fileName.substring(0, i+1) + extName);
            }
        }
        return fileName + "." + extName; // 直接赋后缀
    }

    public static String getPathByUri(Uri uri, Context context) {
        String picPath = null;

        // For a file Uri, the decoded path is looked up in the MediaStore images table; the data
        // column of the last matching row replaces it, and with no row the decoded path itself is
        // returned.
        if ("file".equals(uri.getScheme())) {
            picPath = uri.getEncodedPath();
            if (picPath != null) {
                picPath = Uri.decode(picPath);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                        buff.toString(), new String[]{picPath}, null);
                int index = 0;
                int dataIdx = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    picPath = cur.getString(dataIdx);
                }
                cur.close();
                // The content Uri built from the row id is only printed and does not affect the
                // result.
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (picPath != null) {
                return picPath;
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null,
                    null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                picPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return picPath;
    }

    // 打印方法调用栈
    public static void printStack() {
        // Prints the current call stack to standard error without throwing, which helps trace
        // where a call came from.
        RuntimeException runtimeException = new RuntimeException("statck is here");
        runtimeException.fillInStackTrace();
        runtimeException.printStackTrace();
    }
    // 取ssid名称
    public static String makeSSID(String ssid) {
        // When the first character is a double quote, the first and last characters are removed on
        // the assumption that a closing quote ends the string; an empty string throws because
        // charAt(0) fails.
        if (ssid.charAt(0)=='\"') return ssid.substring(1,ssid.length()-1);
        return ssid;
    }
    // 解析zip文件
    public static boolean unZip(String zipFileName, String outPath, boolean overWrite)
            throws IOException
    {
        // Extracts entries in order into outPath; I/O errors propagate as IOException, the zip
        // stream is always closed in the finally block, and true is returned only after every
        // entry has been handled.
        File dirFile = new File(outPath);                       // 获取目录
        if (!dirFile.exists()) dirFile.mkdirs();
        FileInputStream fileInput = new FileInputStream(zipFileName);
        ZipInputStream zipInput = new ZipInputStream(fileInput);
        try {
        ZipEntry objEntry = zipInput.getNextEntry();            // 文件目录
        String fileName;
        byte[] buffer = new byte[1024 * 1024];
        boolean begin = true;
        outPath = unpather(outPath);
        String baseDir = outPath;
        String ignore = "";
        while (objEntry != null) {
            fileName = outPath+File.separator+objEntry.getName();// 创建文件路径
            // Only the first entry decides: if it starts with the output folder's own name,
            // extraction moves up one level, so with "/sd/show" an entry "show/a.jpg" lands at
            // "/sd/show/a.jpg" and not "/sd/show/show/a.jpg".
            if (begin) {
                begin = false;
                ignore = GetFileName(outPath) + File.separator; // 第一级目录
                if (objEntry.getName().startsWith(ignore)) { // 如果文件名以outPath的目录名开头要对fileName进行裁剪
                    outPath = unpather(GetFilePath(outPath)); // 到上级目录
                    fileName = outPath+File.separator+objEntry.getName();
                }
            }
            // Checked against the original output folder, so entry names that resolve outside it,
            // such as "../x", are skipped.
            if (!isInsideDir(baseDir, fileName)) {              // 不在输出目录内的条目跳过
                objEntry = zipInput.getNextEntry();
                continue;
            }
            if (objEntry.isDirectory()) {                       // 如果是目录
                File tmp = new File(fileName);
                if (overWrite || !tmp.exists()) tmp.mkdir();    // 创建目录
            } else {
                File outFile = new File(fileName);              // 如果是文件
                // With overWrite false, existing files and folders are kept and getNextEntry moves
                // past their data.
                if (overWrite || !outFile.exists()) {
                    File parentPath = outFile.getParentFile();  // 获取父路径
                    if (!parentPath.exists()) parentPath.mkdirs(); // 父路径不存在，则先创建父路径
                    outFile.createNewFile();                    // 创建文件
                    FileOutputStream objOut = new FileOutputStream(outFile);
                    try {
                        int len;
                        while ((len = zipInput.read(buffer)) > 0) {
                            objOut.write(buffer, 0, len);
                        }
                    } finally {
                        objOut.close();
                    }
                }
            }
            objEntry = zipInput.getNextEntry();
        }
        } finally {
            zipInput.close();
        }
        return true;
    }

    // 判断文件是否位于指定目录内
    private static boolean isInsideDir(String dir, String fileName) throws IOException {
        // Canonical paths resolve ".." and links before comparing, and an empty dir is treated as
        // the root.
        String basePath = new File(dir.length() == 0 ? File.separator : dir).getCanonicalPath();
        String filePath = new File(fileName).getCanonicalPath();
        // The trailing separator in the prefix stops "/sd/show2" from being taken as inside
        // "/sd/show"; the folder itself also counts as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
}
