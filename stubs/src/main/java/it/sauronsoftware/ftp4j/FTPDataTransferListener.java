package it.sauronsoftware.ftp4j;

/** Stand-in for ftp4j's transfer listener (outside library, not served): the steps of an upload. */
public interface FTPDataTransferListener {
    void started();

    /** length bytes more were sent. */
    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
