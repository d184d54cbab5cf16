/*
 * Unchecked exception that carries an error string instead of a message; the superclass message
 * stays null, so callers must read getRestError.
 */
package cn.com.cysalia.place.exception;

public class CommonException extends RuntimeException {
    private static final long serialVersionUID = 7159498533453786779L;
    private String restError;

    public CommonException(String restError) {
        this.restError = restError;
    }

    public String getRestError() {
        return restError;
    }
}
