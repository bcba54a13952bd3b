/*
 * Hands each call to one commons-net client, with connect required before the other commands,
 * which throw IllegalStateException while unconnected; a false result or null reply becomes an
 * FTPException built from the last reply code and its trimmed text.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ftp4j's FTP client (outside library, not served): each call is handed on to commons-net's
 * FTPClient (passive mode, binary transfers); a refused command throws FTPException with the server's reply,
 * an unreadable greeting FTPIllegalReplyException.
 */
public class FTPClient {
    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public boolean isConnected() {
        return ftp.isConnected();
    }

    /** Connects and answers the server's welcome lines. */
    public String[] connect(String host, int port) throws IOException, FTPIllegalReplyException, FTPException {
        if (ftp.isConnected()) {
            throw new IllegalStateException("already connected");
        }
        try {
            ftp.connect(host, port);
        } catch (MalformedServerReplyException e) {
            throw new FTPIllegalReplyException(e.getMessage());
        }
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            FTPException refused = refused();
            ftp.disconnect();
            throw refused;
        }
        return ftp.getReplyStrings();
    }

    public void login(String user, String password) throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.login(user, password));
        check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
        ftp.enterLocalPassiveMode();
    }

    public String currentDirectory() throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        String dir = ftp.printWorkingDirectory();
        if (dir == null) {
            throw refused();
        }
        return dir;
    }

    public void changeDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.changeWorkingDirectory(path));
    }

    public FTPFile[] list() throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        // Lists with NLST, so each entry carries only its name, whereas ftp4j's list parses a LIST
        // reply into entries that also hold type, size and date.
        String[] names = ftp.listNames();
        if (names == null) {
            throw refused();
        }
        FTPFile[] files = new FTPFile[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new FTPFile(names[i]);
        }
        return files;
    }

    /** Uploads the file into the current directory under its own name. */
    public void upload(File file, final FTPDataTransferListener listener)
            throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        InputStream in = new FilterInputStream(new FileInputStream(file)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0 && listener != null) {
                    listener.transferred(n);
                }
                return n;
            }
        };
        try {
            if (listener != null) {
                listener.started();
            }
            check(ftp.storeFile(file.getName(), in));
            if (listener != null) {
                listener.completed();
            }
        } catch (IOException | FTPException | RuntimeException e) {
            if (listener != null) {
                listener.failed();
            }
            throw e;
        } finally {
            in.close();
        }
    }

    public void deleteFile(String path) throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.deleteFile(path));
    }

    public void deleteDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.removeDirectory(path));
    }

    public void createDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.makeDirectory(path));
    }

    /** Logs out politely (sendQuit) or just drops the connection. */
    public void disconnect(boolean sendQuit) throws IOException, FTPIllegalReplyException, FTPException {
        connected();
        try {
            if (sendQuit) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    private void connected() {
        if (!ftp.isConnected()) {
            throw new IllegalStateException("not connected");
        }
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) {
            throw refused();
        }
    }

    private FTPException refused() {
        return new FTPException(ftp.getReplyCode(), ftp.getReplyString() == null ? "" : ftp.getReplyString().trim());
    }
}
