/*
 * Packs a fixed list of file paths into one zip archive at StoragePath/zipFile. Each entry is
 * named by the path's last segment, and content is copied in 2048-byte chunks. setPathZipFile must
 * be called before Zip(), otherwise the path starts with the literal text "null". On any failure
 * the partial archive is deleted and the exception is rethrown.
 */
package elritia.com.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {
    /**
     * Used both as the read buffer length and the BufferedInputStream buffer size.
     */
    private static final int BUFFER = 2048;

    private String[] _files;
    private String _zipFile;
    private String StoragePath = null;

    public Zip(String[] files, String zipFile) {
        _files = files;
        _zipFile = zipFile;
    }

    /**
     * String concatenation turns a null StoragePath into "null/<name>".
     */
    public String getPathZipFile() {
        return StoragePath + "/" + _zipFile;
    }

    public void setPathZipFile(String StoragePath) {
        this.StoragePath = StoragePath;
    }

    /**
     * A method, not a constructor. A failure stops the remaining entries, closes the streams,
     * deletes the partial archive and is thrown to the caller.
     */
    public void Zip() throws IOException {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(getPathZipFile());
            Log.d("zip", "getPathZipFile():" + getPathZipFile());
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                Log.d("zip", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // "/sdcard/x/hr.csv" becomes "hr.csv"; a path with no slash gives lastIndexOf -1,
                // so the whole string is used. Two inputs with the same last segment make
                // putNextEntry throw a ZipException.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
                        .lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // read returns -1 at end of file, and only count bytes are written, so a short
                // final chunk adds no stale buffer data.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the ZipOutputStream writes the archive's trailing directory; the file is not
            // a complete zip until this runs.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            delete();
            // Java's precise rethrow lets this Exception pass the IOException-only throws clause,
            // since the try body throws only IOException and unchecked exceptions.
            throw e;
        } finally {
            if (origin != null)
                origin.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Does nothing when the archive file does not exist.
     */
    public void delete() {
        File file = new File(getPathZipFile());
        if (file.exists()) {
            file.delete();
        }
    }
}
