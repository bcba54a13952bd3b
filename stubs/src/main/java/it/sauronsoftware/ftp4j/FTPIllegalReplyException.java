package it.sauronsoftware.ftp4j;

/** Stand-in for ftp4j's bad-reply error (outside library, not served): the server's reply could not be understood. */
public class FTPIllegalReplyException extends Exception {
    public FTPIllegalReplyException(String message) {
        super(message);
    }
}
