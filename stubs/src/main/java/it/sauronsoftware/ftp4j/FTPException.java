package it.sauronsoftware.ftp4j;

/** Stand-in for ftp4j's FTP error (outside library, not served): the server refused a command, with its reply code. */
public class FTPException extends Exception {
    private final int code;

    public FTPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
