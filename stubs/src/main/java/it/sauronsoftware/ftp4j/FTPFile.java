package it.sauronsoftware.ftp4j;

/** Stand-in for ftp4j's directory entry (outside library, not served): one entry of a listing. */
public class FTPFile {
    private final String name;

    FTPFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
