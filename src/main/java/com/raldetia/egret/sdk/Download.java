/*
 * Downloads a file from a URL on a background thread and reports each whole percent of progress to
 * UtilTools.downloadCallBack. After a complete transfer, the local file's suffix decides whether
 * the file is unzipped beside itself or passed to UtilTools.installAPK. Construction makes sure
 * the preload folder derived from Const.INDEX_PAGE exists. Extraction skips any entry that
 * resolves outside the zip's own folder, and the zip is deleted only after every entry has been
 * written.
 */
package com.raldetia.egret.sdk;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class Download {
    private String gameUrl = "";
    private static String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * find() succeeds whenever the text contains a question mark; parseSuffix uses this to strip a
     * query string before it takes the extension.
     */
    final Pattern pattern = Pattern.compile("\\S*[?]\\S*");


    public Download() {
        preloadGameDir();
    }

    /**
     * The folder is Const.PRELOAD_PATH plus the local form of the index page's directory from
     * getFileDirByUrl, and mkdirs creates any missing parents.
     */
    private void preloadGameDir() {
        this.gameUrl = Const.INDEX_PAGE;
        String gamePreloadUrl = Const.PRELOAD_PATH + getFileDirByUrl(this.gameUrl);
        File filePreData = new File(gamePreloadUrl);
        if (!filePreData.exists()) {
            filePreData.mkdirs();
        }
    }

    /**
     * Returns at once, because the transfer runs on a new thread. The suffix of tempZipFileName,
     * not of fileUrl, decides what happens after a complete download.
     */
    public void downloadGameRes(final String fileUrl, final String tempZipFileName) {
        Log.d("download ", "downloadGameRes  fileUrl " + fileUrl + " tempZipFileName " + tempZipFileName);
        final File file = new File(tempZipFileName);


        Runnable run = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                long downLoadLength = 0, filecontentLength = 0;
                boolean downloadComplete = false;
                try {
                    URL url = new URL(fileUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // getContentLength returns -1 when the server sends no length. The progress
                    // ratio is then negative, so no progress callback fires, but completion is
                    // still reported.
                    filecontentLength = conn.getContentLength();
                    // Any status other than 200 leaves downloadComplete false, so no file handling
                    // or completion callback follows.
                    if (conn.getResponseCode() == 200) {
                        inputStream = conn.getInputStream();
                        fileOutputStream = new FileOutputStream(file);
                        byte inputBuffer[] = new byte[4096];
                        int writeLength = 0;
                        int curBackPercent = 0;
                        while ((writeLength = inputStream.read(inputBuffer)) != -1) {
                            fileOutputStream.write(inputBuffer, 0, writeLength);
                            downLoadLength += writeLength;
                            // Example: 5,000 of 20,000 bytes gives floor(25.0) = 25. The callback
                            // runs only when this value exceeds the last percent sent, so each
                            // whole percent is sent at most once.
                            int downLoadProgress = (int) Math.floor(((double) downLoadLength / (double) filecontentLength) * 100);
                            if (downLoadProgress > curBackPercent) {
                                curBackPercent = downLoadProgress;

                                try{
                                    Log.d("download", "run: loading " + curBackPercent + "--" + downLoadProgress);
                                    UtilTools.downloadCallBack(fileUrl, 1, curBackPercent);
                                }
                                catch (JSONException jsonError){
                                    jsonError.printStackTrace();
                                }
                            }
                        }
                        downloadComplete = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                        if (conn != null)
                            conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while closing ends the task here, which skips extraction and
                        // the completion callback even if every byte arrived.
                        return;
                    }
                }

                if(downloadComplete)
                {
                    Log.d("download ", "download finish-----");
                    String suffix = parseSuffix(tempZipFileName);
                    if (suffix.equals("zip")) {
                        Download.this.unzip(file);
                    }
                    else if(suffix.equals("apk")){
                        UtilTools.installAPK(tempZipFileName);
                    }
                    try{
                        // Sent after the zip or APK step returns, including when extraction
                        // stopped early.
                        UtilTools.downloadCallBack(fileUrl, 2, 100);
                    }
                    catch (JSONException jsonError){
                        jsonError.printStackTrace();
                    }
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Extracts into the folder that holds the zip, one entry at a time. A failure on any entry
     * closes that entry's output and stops extraction, leaving the zip in place; only a full pass
     * reaches the delete at the end.
     */
    private void unzip(File file) {
        Log.d("download ", "unzip: start-----");
        String last = file.getParent() + "/";
        try (FileInputStream isZip = new FileInputStream(file.getAbsolutePath());
             ZipInputStream zip = new ZipInputStream(new BufferedInputStream(isZip))) {
            File baseDir = new File(last);
            ZipEntry ze;
            while ((ze = zip.getNextEntry()) != null) {
                BufferedOutputStream out = null;
                try {
                    byte[] buf = new byte[4096];
                    String name = ze.getName();
                    File unzipFile = new File(last + name);
                    // Entries whose canonical path lands outside the base folder, such as names
                    // containing ../, are skipped without being written.
                    if (!isInsideDir(baseDir, unzipFile)) {
                        continue;
                    }
                    if (name.endsWith("/")) {
                        unzipFile.mkdirs();
                        continue;
                    }
                    File parent = new File(unzipFile.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(last + name);
                    out = new BufferedOutputStream(fos, 4096);
                    int count = 0;
                    while ((count = zip.read(buf, 0, 4096)) != -1) {
                        out.write(buf, 0, count);
                    }
                    out.flush();
                    out.close();
                    Log.d("download ", "unzip: finish-----");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (out != null) {
                        out.close();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        file.delete();
    }

    /**
     * A separator is appended to the base so that a sibling such as /a/bc does not count as inside
     * /a/b. Canonical paths resolve .. and symbolic links before the prefix test, and computing
     * them may throw IOException.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    // 取url的目录部分，转换成本地相对路径
    public static String getFileDirByUrl(String gameUrl) {
        // Keeps everything up to and including the last slash. It then turns the first :// into a
        // single slash and each remaining colon, such as a port separator, into #0A, which gives a
        // relative path with no colons.
        String gameFilePath = gameUrl.substring(0, gameUrl.lastIndexOf('/') + 1);
        gameFilePath = gameFilePath.replaceFirst("://", "/").replace(":", "#0A");
        return gameFilePath;
    }

    /**
     * Takes the text after the last slash and drops everything from a question mark onward. It
     * then removes everything up to the last dot. Example: b.zip?v=3 becomes b.zip and then zip; a
     * name with no dot is returned whole.
     */
    private String parseSuffix(String fileUrl){
        Matcher m = pattern.matcher(fileUrl);
        String []temp = fileUrl.split("/");

        String fileName = temp[temp.length-1];
        if(m.find()){
            return fileName.split("\\?")[0].replaceFirst(".*\\.", "");
        }
        else{
            return fileName.replaceFirst(".*\\.", "");
        }
    }
}
