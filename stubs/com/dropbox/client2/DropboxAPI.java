// Stand-in for the Dropbox API v1 SDK, whose servers are gone: files are stored for real in the
// folder that the system property "dropbox.root" names, each with a revision number kept beside
// it in "<file>.rev"; an upload must name the current revision to replace a file.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DropboxAPI<SESS_T> {
    public static final String ROOT_PROPERTY = "dropbox.root";

    public static class Entry {
        public String path;
        public String rev;
        public long bytes;
    }

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * fileLimit, hash, list and rev are ignored, and a folder counts as not found here, while the
     * real call also describes folders and their contents.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = file(path);
        if (!file.isFile()) {
            throw new DropboxException("not found: " + path);
        }
        Entry entry = new Entry();
        entry.path = path;
        entry.rev = readRev(file);
        entry.bytes = file.length();
        return entry;
    }

    /**
     * The listener is never called here, while the real call reports upload progress to it.
     */
    public Entry putFile(String path, InputStream input, long length, String parentRev, boolean autoRename,
                         Object listener) throws DropboxException {
        File file = file(path);
        String current = file.isFile() ? readRev(file) : null;
        if (current != null && !current.equals(parentRev)) {
            throw new DropboxException("conflict: " + path + " is at revision " + current);
        }
        try {
            File parent = file.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("can't create " + parent);
            }
            Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String rev = String.valueOf(current == null ? 1 : Long.parseLong(current) + 1);
            Files.write(revFile(file).toPath(), rev.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return metadata(path, 1, null, false, null);
    }

    /**
     * rev is ignored, so the current file is always read, while the real call can fetch an earlier
     * revision.
     */
    public Entry getFile(String path, String rev, OutputStream output, Object listener) throws DropboxException {
        Entry entry = metadata(path, 1, null, false, null);
        try (InputStream input = new FileInputStream(file(path))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                output.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entry;
    }

    private static File file(String path) throws DropboxException {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null) {
            throw new DropboxException(ROOT_PROPERTY + " is not set");
        }
        return new File(root, path);
    }

    private static File revFile(File file) {
        return new File(file.getPath() + ".rev");
    }

    private static String readRev(File file) throws DropboxException {
        try {
            return new String(Files.readAllBytes(revFile(file).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }
}
