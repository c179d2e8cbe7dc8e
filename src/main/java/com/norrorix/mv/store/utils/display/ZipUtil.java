/*
 * Packs a single file into a zip, unpacks zip archives, and copies a bundled assets.zip into a
 * package directory and extracts it there. isNeedCopy compares the installed version code and name
 * with the values saved through SharedPreferenceUtil, and also checks that newsrc and 9man.o exist
 * in the directory. Any mismatch or missing file triggers copyZip. copyZip streams the asset to
 * disk, calls unZip into the same directory, and records the version only when both steps succeed.
 * unZip rejects any entry whose canonical path leaves the target directory.
 */
package com.norrorix.mv.store.utils.display;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrorix.mv.store.utils.SharedPreferenceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Shared instance; zipFiles is static and does not need it.
     */
    public static ZipUtil mIntance;

    /**
     * Creates the instance on first use; the class keeps no per-instance state.
     */
    public static ZipUtil getIntance(){
        if(mIntance == null){
            mIntance = new ZipUtil();
        }
        return mIntance;
    }
    /**
     * zip压缩包进行 压缩
     *
     * @param resFile    要压缩的文件
     * @param zipFilef 生成的压缩包
     * @throws IOException
     */
    public static void zipFiles(File resFile, File zipFilef)
            throws IOException {
        // Only an existing source is zipped; otherwise a message is printed and nothing is created
        // or thrown.
        if (resFile.exists()) {
            if (!zipFilef.exists()) {
                // The output stream below truncates the file anyway, so an existing zip is
                // overwritten, not appended to.
                zipFilef.createNewFile();
            }
            FileInputStream in = new FileInputStream(resFile);
            FileOutputStream out = new FileOutputStream(zipFilef);
            ZipOutputStream zipOut = new ZipOutputStream(out);
            // The entry name is the text after the last '/'; for example, /sdcard/a/b.txt becomes
            // b.txt, so the archive holds one flat entry with no folders.
            String absolutePath = resFile.getAbsolutePath();
            String fileName = absolutePath.substring(absolutePath
                    .lastIndexOf('/') + 1, absolutePath.length());
            ZipEntry entry = new ZipEntry(fileName);
            zipOut.putNextEntry(entry);
            int nNumber;
            // Copies in 1024-byte chunks until read returns -1 at the end of the file.
            byte[] buffer = new byte[1024];
            while ((nNumber = in.read(buffer)) != -1) {
                zipOut.write(buffer, 0, nNumber);
            }
            // 关闭创建的流对象
            zipOut.close();
            // zipOut.close already closed out, the stream it wraps and whose central directory it
            // has written, so this second close has no further effect.
            out.close();
            in.close();
        } else {
            System.out.println("ZipUtil.zipFiles()文件不存在");
        }

    }

    /**
     * 把zip文件解压到指定的文件夹
     * 
     * @param unZipfileName
     *            zip文件
     * @param mDestPath
     *            解压目录
     * @return 解压失败会返回false,成功返回true;
     */
    public boolean unZip(String unZipfileName, String mDestPath) {
        // Appends a separator so entry names join as dest/name; for example, /data/pkg becomes
        // /data/pkg/ before concatenation.
        if (!mDestPath.endsWith(File.separator)) {
            mDestPath = mDestPath + File.separator;
        }
        FileOutputStream fileOut = null;
        ZipInputStream zipIn = null;
        ZipEntry zipEntry = null;
        File file = null;
        int readedBytes = 0;
        byte buf[] = new byte[4096];
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(unZipfileName)));
        } catch (IOException e) {
            // A missing or unreadable archive fails early with false, before any directory is
            // touched.
            return false;
        }

        try {
            // The canonical form resolves .. and symbolic links, so the containment check below
            // compares real paths.
            String destDir = new File(mDestPath).getCanonicalPath();
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                file = new File(mDestPath + zipEntry.getName());
                String entryPath = file.getCanonicalPath();
                // Each entry must resolve to the destination itself or to a path beneath it. For
                // example, ../x.txt resolves outside, and the whole call returns false even though
                // earlier entries are already written. The separator suffix stops /data/pkg2 from
                // passing as a child of /data/pkg.
                if (!entryPath.equals(destDir)
                        && !entryPath.startsWith(destDir + File.separator)) {
                    return false;
                }
                // Directory entries are only created; file entries get their parent folders first,
                // since an archive need not list a folder before the files inside it.
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // 检查此文件是否存在于相应的目录中
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    fileOut = new FileOutputStream(file);
                    // ZipInputStream.read returns only bytes of the current entry, so this loop
                    // stops at that entry's end.
                    while ((readedBytes = zipIn.read(buf)) > 0) {
                        fileOut.write(buf, 0, readedBytes);
                    }
                    fileOut.close();
                }
                // Moves past the current entry before getNextEntry reads the following header.
                zipIn.closeEntry();
            }
        } catch (IOException e) {
            // Any read or write error returns false, and files extracted so far stay in place.
            return false;

        }
        // True only after every entry has been checked and written.
        return true;
    }

    /**
     * 判断是否需要拷贝zip到目录下面
     */
    public void isNeedCopy(String mPackage_Dir, Context context) {
        // If the package lookup fails, versionCode stays 0 and versionName stays empty, and those
        // values are what get compared below.
        int versionCode = 0;
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Saved values default to 0 and an empty string, so a first run with a real installed
        // version always triggers the copy.
        int codeCode = SharedPreferenceUtil.getIntance().getIntegerData(context,"versionCode",0);
        String versionNa = SharedPreferenceUtil.getIntance().getStringData(context,"versionName","");
        // mPackage_Dir is concatenated directly, so it must end with a separator; if either
        // expected file is missing, the copy runs even when the versions match.
        File mScr = new File(mPackage_Dir + "newsrc");
        File mZip = new File(mPackage_Dir + "9man.o");
        if (codeCode != versionCode || !versionNa.equals(versionName)
                || !mScr.exists() || !mZip.exists()) {
            // 功能 拷贝assets里面的zip文件到package目录里面
            copyZip(context, versionCode, versionName, mPackage_Dir);
        }
    }

    // 功能 拷贝assets里面的zip文件到package目录里面
    public void copyZip(Context context, int versionCode, String versionName,
                        String mPackage_Dir) {
        // The bundled archive is read from the app assets under this name and written under the
        // same name inside mPackage_Dir.
        String assets_Name = "assets.zip";
        String zipPath = mPackage_Dir + assets_Name;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Stores version=1 before the copy starts, whether or not the copy later succeeds.
            SharedPreferenceUtil.getIntance().insertStringData(context,"version","1");
            File file = new File(mPackage_Dir);
            // Creates the package directory so the FileOutputStream below can open zipPath.
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(zipPath);
            // A zip left by an earlier attempt is deleted so the copy starts from a fresh file.
            if (file2.exists()) {
                file2.delete();
            }
            in = context.getResources().getAssets().open(assets_Name);
            out = new FileOutputStream(file2);
            byte[] buf = new byte[1024];
            int len;
            // Copies the asset in 1024-byte chunks while read returns a positive count.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            // file3 names the same path as file2, so its length is the size of the copied asset;
            // out is still open during unZip and is closed only in finally.
            File file3 = new File(zipPath);
            // Version keys are saved only after a non-empty copy that unzips successfully. Any
            // exception skips them, so the next isNeedCopy tries again.
            if (file3.length() > 0 && unZip(zipPath, mPackage_Dir)) {
                SharedPreferenceUtil.getIntance().insertIntegerData(context,"versionCode",versionCode);
                SharedPreferenceUtil.getIntance().insertStringData(context,"versionName",versionName);
            }
        } catch (Exception e) {
        } finally {
            // java的IO操作很繁琐，需要保证各种异常分支下都要将流对象关闭，不要过分依赖JAVA的自动回收机制
            try {
                // Each stream is closed in its own try, so a failure while closing in still lets
                // out be closed.
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }
}
