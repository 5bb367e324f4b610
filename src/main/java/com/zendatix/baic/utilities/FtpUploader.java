/*
 * Sends local files to an FTP server in one session: connect, log in, switch to passive binary
 * transfers, enter or create the target folder, store each file, then log out. Host and account
 * come from the static fields. Each transfer reads through a progress stream tied to the listener.
 * Any refusal becomes an IOException that ends the whole batch, and the connection is closed on
 * every path.
 */
package com.zendatix.baic.utilities;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Uploads files by FTP (Apache Commons Net) into a folder of the operator's FTP server, under their own
 * names, and tells the listener of the progress ("ftp文件正在上传") and of each file done
 * ("ftp文件上传成功").
 */
public class FtpUploader {

    /** The FTP server and its account: settings, pointed at the operator's server by a run or test. */
    public static String host = "";
    public static int port = 21;
    public static String user = "";
    public static String password = "";

    public interface UploadListener {
        void onStatus(String msg, long curr, File file);
    }

    /** Uploads the files in order into the folder dir (made when missing); an IOException stops it. */
    public void uploadFiles(LinkedList<File> files, String dir, UploadListener listener) throws IOException {
        FTPClient ftp = new FTPClient();
        // Set before connect, so folder and file names with non-ASCII characters go out as UTF-8.
        ftp.setControlEncoding("UTF-8");
        ftp.connect(host, port);
        try {
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
                throw new IOException("ftp login refused: " + ftp.getReplyString());
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // An existing folder is entered directly; otherwise it is created and then entered,
            // and if either step fails the upload stops.
            if (!ftp.changeWorkingDirectory(dir) && !(ftp.makeDirectory(dir) && ftp.changeWorkingDirectory(dir))) {
                throw new IOException("ftp folder unavailable: " + ftp.getReplyString());
            }
            for (File file : files) {
                InputStream source = new FileInputStream(file);
                try {
                    if (!ftp.storeFile(file.getName(), new ProgressInputStream(source, listener, file))) {
                        throw new IOException("ftp upload refused: " + ftp.getReplyString());
                    }
                } finally {
                    source.close();
                }
                // Reported only after the stream is closed, with the file's full length; the
                // listener must not be null.
                listener.onStatus("ftp文件上传成功", file.length(), file);
            }
            ftp.logout();
        } finally {
            if (ftp.isConnected()) {
                ftp.disconnect();
            }
        }
    }
}
