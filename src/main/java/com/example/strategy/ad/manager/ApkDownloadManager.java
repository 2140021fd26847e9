/*
 * Finds downloaded apk files in per-source directories, reads their package names, and installs or
 * launches apps. The static initializer resolves each source's directory: the external one first,
 * with internal fallbacks. collectFiles walks a directory tree and listSortedFiles orders the
 * result newest first. chooseFile compares the newest file with a list recorded earlier through
 * setGdtApkFiles or setKsApkFiles to tell whether something new appeared. findDownloadFile picks
 * the directory and list by the source strings "1", "3" or "5", which convertAdSource produces.
 * The status, flags and tag are plain state that reset clears.
 */
package com.example.strategy.ad.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.example.strategy.App;
import com.example.strategy.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApkDownloadManager {

    /**
     * volatile keeps the double-checked creation in getInstance visible to threads that read the
     * field without locking.
     */
    private static volatile ApkDownloadManager instance;
    /**
     * Stored for callers through setStatus and getStatus. reset sets it back to 0.
     */
    private int status;
    private String sourceTag;
    private boolean started = false;
    private boolean finished = false;

    /**
     * Files known before a download, given through the setters. reset sets them to null, and
     * chooseFile then treats the newest file on disk as new.
     */
    private List<File> gdtApkFiles;
    private List<File> ksApkFiles;
    /**
     * Paths added through addFilePath, in insertion order and without exact duplicates. For source
     * "1", findDownloadFile returns the last entry. reset leaves this list alone.
     */
    private List<File> cachedApkFiles;
    public static String ksDownloadDir;
    /**
     * 使用内部存储时的apk下载目录
     */
    public static String ksInternalDownloadDir;

    public static String gdtExternalApkDir;
    public static String gdtInternalApkDir;

    public static String byteDownloadDir;

    static {
        // Runs when the class is first used, so App.getInstance() must already be initialized by
        // then.
        Context context = App.getInstance().getApplicationContext();
        // Without external storage the external paths are empty, so collectFiles scans the
        // internal ones.
        File ksDir = context.getExternalFilesDir("ksadsdk/Download/");
        ksDownloadDir = null != ksDir ? ksDir.getAbsolutePath() : "";
        // These internal paths, under the app's data directory, are the fallbacks collectFiles
        // scans when the external directory does not exist.
        ksInternalDownloadDir = context.getFilesDir().getParent() + "/files/ksadsdk/Download/";
        File gdtDir = context.getExternalCacheDir();
        gdtExternalApkDir = null != gdtDir ? gdtDir.getAbsolutePath() + "/com_qq_e_download/apk/" : "";
        gdtInternalApkDir = context.getFilesDir().getParent() + "/cache/com_qq_e_download/apk/";
        context.getExternalFilesDir("Download/pangle_com.byted.pangle/");
        // In this class it is used only as the fallback directory for source "1" in collectFiles.
        byteDownloadDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ByteDownload/";
    }

    /**
     * sortedFiles must be newest first, as listSortedFiles returns it. The result is null when
     * sortedFiles is null or empty, or when its newest file is already in listFile.
     */
    private File chooseFile(List<File> listFile, List<File> sortedFiles) {
        File newFile = null;
        if (null == listFile || listFile.size() == 0) {
            if (null != sortedFiles && sortedFiles.size() > 0) {
                newFile = sortedFiles.get(0);
            }
        } else {
            // Example: listFile holds a.apk and sortedFiles is [b.apk, a.apk]. b.apk is not in
            // listFile, so b.apk is returned.
            if (null != listFile && null != sortedFiles && sortedFiles.size() > 0) {
                // only the newest file is checked against the known list
                File firstFile = sortedFiles.get(0);
                // contains relies on File.equals, which compares path names only. A file
                // downloaded again to a known path therefore counts as old.
                if (!listFile.contains(firstFile)) {
                    newFile = firstFile;
                } else {
                    // The newest file was there before, so nothing new was downloaded.
                    newFile = null;
                }
            }
        }
        return newFile;
    }

    public static ApkDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ApkDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the final element, which for cachedApkFiles is the latest path added. Returns null
     * for a null or empty list.
     */
    private File getLastFile(List<File> filelist) {
        File lastFile = null;
        if (null != filelist && filelist.size() > 0) {
            lastFile = filelist.get(filelist.size() - 1);
        }
        return lastFile;
    }

    private Uri buildInstallUri(Context context, Intent intent, File apkFile) {
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".TTFileProvider",
                    apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        return apkUri;
    }

    /**
     * Null or empty paths are ignored. A path is added only when no cached file's absolute path
     * equals it exactly.
     */
    public void addFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (null == cachedApkFiles) {
            cachedApkFiles = new ArrayList<>();
        }
        boolean isContains = false;
        for (int i = 0; i < cachedApkFiles.size(); i++) {
            if (cachedApkFiles.get(i).getAbsolutePath().equals(filePath)) {
                isContains = true;
            }
        }
        Logger.debug("TaskManager", "addFilePath-->filePath:" + filePath + "isContains:" + isContains);
        if (!isContains) {
            cachedApkFiles.add(new File(filePath));
        }
    }

    /**
     * 查找已下载的apk文件
     */
    public File findDownloadFile(String adSource) {
        // Source "1" returns the last path given to addFilePath. "3" and "5" scan their directory
        // and return the newest file only if it is absent from the list recorded before. Any other
        // source returns null.
        File newFile = null;
        if ("1".equals(adSource)) {
            newFile = getLastFile(cachedApkFiles);
            Logger.debug("TaskManager", "checkDownLoadFiles-->files:" + null + ",newFile:" + newFile + ",adSource:" + adSource);
        }
        if ("3".equals(adSource)) {
            List<File> sortedFiles = listSortedFiles(gdtExternalApkDir, adSource);
            newFile = chooseFile(gdtApkFiles, sortedFiles);
            Logger.debug("TaskManager", "checkDownLoadFiles-->files:" + sortedFiles + ",newFile:" + newFile + ",adSource:" + adSource);
        } else if ("5".equals(adSource)) {
            List<File> sortedFiles = listSortedFiles(ksDownloadDir, adSource);
            newFile = chooseFile(ksApkFiles, sortedFiles);
            Logger.debug("TaskManager", "checkDownLoadFiles-->files:" + sortedFiles + ",newFile:" + newFile + ",adSource:" + adSource);
        }
        return newFile;
    }

    /**
     * 查找已存在的apk文件
     */
    public File findExistingApkFile(String adSource) {

        // Keeps the file only when PackageManager can read a package name from it. A file that
        // cannot be parsed as an apk, or no file at all, gives null.
        File newFile = findDownloadFile(adSource);
        Logger.debug("TaskManager", "existApkFile-->file:" + newFile);
        String filePackageName = readPackageName(newFile);
        Logger.debug("TaskManager", "existApkFile-->filePackageName:" + filePackageName);
        return TextUtils.isEmpty(filePackageName) ? null : newFile;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    /**
     * Adds every regular file under dir to fileList, descending into subdirectories, and returns
     * that same list. If dir does not exist, the source's internal fallback directory is scanned
     * instead. Recursive calls pass subdirectories taken from a listing, so in practice the
     * fallback applies only at the top level. An unknown source with a missing dir adds nothing.
     */
    public List<File> collectFiles(String dir, String adSource, List<File> fileList) {
        File file = new File(dir);
        if (!file.exists()) {
            if ("5".equals(adSource)) {
                file = new File(ksInternalDownloadDir);
            } else if ("3".equals(adSource)) {
                file = new File(gdtInternalApkDir);
            } else if ("1".equals(adSource)) {
                file = new File(byteDownloadDir);
            }
        }
        Logger.debug("TaskManager", "getFilesye-->exists:" + file.exists() + ",getAbsolutePath:" + file.getAbsolutePath()
                + ",list:" + file.listFiles() + ",isDirectory:" + file.isDirectory());
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            // listFiles returns null on an I/O error or when the directory cannot be read.
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        collectFiles(f.getAbsolutePath(), adSource, fileList);
                    } else {
                        // 文件处理
                        fileList.add(f);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Returns null for a missing file, a directory, or any exception thrown while parsing.
     */
    public String readPackageName(File file) {
        String packageName = null;
        if (null != file && file.exists() && file.isFile()) {
            String path = file.getAbsolutePath();
            try {
                PackageManager pm = App.getInstance().getPackageManager();
                // getPackageArchiveInfo returns null for a file it cannot parse. The next line
                // then throws, and the catch leaves packageName null.
                PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                packageName = info.packageName;
                Log.i("mumu", "packageName : " + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("mumu", "packageName2 : " + packageName);
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns false for a null context, a missing file, or any exception while starting the
     * installer, for example when no activity handles the intent. True means only that the install
     * screen was requested.
     */
    public boolean installApk(Context context, File apkFile) {
        if (context == null) {
            return false;
        }
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Besides returning the Uri, this call adds the read-grant flag to this intent on API
            // 24 and later.
            Uri apkUri = buildInstallUri(context, i, apkFile);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(i);
            return true;
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns false for a null context or an empty package name.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        Logger.debug("TaskManager", "isInstallApk-->packageName:" + packageName);
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean installed = false;
        try {
            // A missing package throws NameNotFoundException, which leaves installed false. Any
            // other failure is printed and also counts as not installed. From Android 11 the
            // lookup also depends on the package visibility the app declares.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            installed = true;
        } catch (PackageManager.NameNotFoundException namenotfound) {
            // not installed
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return installed;
    }

    /**
     * Collects every file under dir, using the source's fallback if dir is missing, and sorts them
     * newest first by lastModified. chooseFile depends on that order.
     */
    public List<File> listSortedFiles(String dir, String adSource) {
        List<File> listFiles = new ArrayList<File>();
        collectFiles(dir, adSource, listFiles);
        if (listFiles.size() > 0) {
            Collections.sort(listFiles, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    // Example: lhs modified at 200 and rhs at 100 gives -1, so lhs sorts first.
                    // Collections.sort is stable, so files with equal times keep their listing
                    // order.
                    if (lhs.lastModified() < rhs.lastModified()) {
                        return 1;
                    } else if (lhs.lastModified() == rhs.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });

        }
        return listFiles;
    }

    /**
     * Maps 15, 28 and 8 to "1", "5" and "3", the source strings findDownloadFile and collectFiles
     * expect. Any other number comes back as its decimal string, so 28 gives "5" and 7 gives "7".
     */
    public String convertAdSource(int adTtSource) {
        Logger.debug("TaskManager", "adSource:" + adTtSource);
        if (15 == adTtSource) {
            adTtSource = 1;
        } else if (28 == adTtSource) {
            adTtSource = 5;
        } else if (8 == adTtSource) {
            adTtSource = 3;
        }
        return String.valueOf(adTtSource);
    }

    /**
     * Clears the status, both flags, the tag and both recorded lists. cachedApkFiles and the
     * static directories stay as they are.
     */
    public void reset() {
        status = 0;
        gdtApkFiles = null;
        ksApkFiles = null;
        sourceTag = null;
        setStarted(false);
        setFinished(false);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setGdtApkFiles(List<File> gdtApkFiles) {
        this.gdtApkFiles = gdtApkFiles;
    }

    public void setKsApkFiles(List<File> ksApkFiles) {
        this.ksApkFiles = ksApkFiles;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean launchApp(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // A missing package throws here and is caught below, so the method returns false.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // A package without a launcher activity has no launch intent, so the method
                // returns false for it.
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // setFlags replaces any flags the launch intent carried. NEW_TASK is then
                    // added so the start works from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
