package com.alderen.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileInputStream {

    /**
     * Copies the URL body into outputFile and returns the drained, closed stream, or null if the
     * download failed.
     */
    public static InputStream downloadFile(String url, File outputFile) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.connect();
            inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            // Stops on a read of 0 or -1; an error leaves a partial file and returns null.
            while ((len1 = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len1);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            inputStream = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return inputStream;
    }

}
