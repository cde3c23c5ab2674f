/*
 * Unpacks a zip stream into a directory on disk. extractZip walks the entries in order: directory
 * entries become directories, and file entries are written through createOutputFile, which first
 * makes any missing parent directories. Entries whose resolved path falls outside the output
 * directory are skipped. The zip stream, and through it the input stream, is closed at the end
 * whether or not extraction succeeds.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    /**
     * Opening a FileOutputStream replaces any existing contents of the file.
     */
    final static private OutputStream createOutputFile(String outdir,String filename) throws IOException {
        File outputFile = new File(outdir,filename);
        outputFile.getParentFile().mkdirs();
        if (!outputFile.exists())
        {
            outputFile.createNewFile();
        }
        return new FileOutputStream(outputFile);
    }
    /**
     * Unpacks every entry under outdir and returns "". An error is printed and thrown as an
     * IOException, so the files may be incomplete.
     */
    final static public String extractZip(InputStream in,String outdir) throws IOException {
        // extract zip file
        ensureDirectory(outdir,null);
        ZipInputStream zin = null;
        try {
            try {
                zin = new ZipInputStream(in);
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // skip entries whose path would leave the output directory
                    File target = new File(outdir, ze.getName());
                    // Compares canonical paths, so an entry such as ../x resolves above outdir and
                    // fails the prefix check. The trailing separator stops a sibling directory
                    // such as outdir2 from matching.
                    if (!target.getCanonicalPath().startsWith(new File(outdir).getCanonicalPath() + File.separator)) {
                        zin.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory()) {
                        ensureDirectory(outdir,ze.getName());
                        zin.closeEntry();
                        continue;
                    }
                    // Files are opened under outdir, with any parent directories the archive has no
                    // entries for created first.
                    OutputStream fout = createOutputFile(outdir,ze.getName());
                    byte[] buffer = new byte[1024];
                    int n = 0;
                    try {
                        // zin.read returns -1 at the end of the current entry, so only that
                        // entry's bytes are copied.
                        while ((n = zin.read(buffer)) > 0) {
                            fout.write(buffer, 0, n);
                        }
                    } finally {
                        fout.close();
                    }
                    zin.closeEntry();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        } finally {
            if (zin != null) {
                zin.close();
            }
        }
        return "";
    }
    /**
     * With a null subPath, the base directory itself is created, along with any missing parents.
     */
    final static private void ensureDirectory(String basePath, String subPath) {
        File dirPath = subPath != null ? new File(basePath, subPath) : new File(basePath);
        if (!dirPath.exists() || !dirPath.isDirectory()) {
            dirPath.mkdirs();
        }
    }
}
