// Stand-in for mzip (ir.mahdi.mzip): unzipping handed on to zip4j.
package ir.mahdi.mzip.zip;

import java.io.File;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipArchive {
    public static void unzip(String targetZipFilePath, String destinationFolderPath, String password) {
        try {
            new ZipFile(new File(targetZipFilePath), password.toCharArray()).extractAll(destinationFolderPath);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }
}
