/*
 * Unchecked exception for write failures: every instance has the fixed code 025666666, and only
 * the message varies, set once in the constructor.
 */
package cn.com.cysalia.place.exception;

public class WriteException extends RuntimeException {
    private static final long serialVersionUID = -4036294774286337102L;
    private String writeCode = "025666666";
    private String writeMessage;

    public WriteException(String writeError) {
        this.writeMessage = writeError;
    }

    public String getWriteCode() {
        return writeCode;
    }

    public String getWriteMessage() {
        return writeMessage;
    }
}
