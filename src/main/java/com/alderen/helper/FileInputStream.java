package com.alderen.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileInputStream {

    /**
     * Copies the URL body into outputFile and returns the already drained stream, or null if the
     * connection failed first.
     */
    public static InputStream downloadFile(String url, File outputFile) {
        InputStream inputStream = null;
        try {
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.connect();
            inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            // Stops on a read of 0 or -1; errors are only printed, leaving a partial file.
            while ((len1 = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

}
