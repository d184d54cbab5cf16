/*
 * Carries a licence error code and the HTTP status to answer with, next to the message.
 */
package com.cysalia.licence.annotation.exception;

import org.springframework.http.HttpStatus;

/**
 * 许可校验异常，由拦截器的异常处理器转为 JSON 响应
 */
public class LicenceException extends RuntimeException {
    private final String code;
    /**
     * The status differs by cause (403, 500 or 451 in the tests), so it travels with the
     * exception.
     */
    private final HttpStatus httpStatus;

    public LicenceException(String code, String message, HttpStatus httpStatus) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    public String getCode() {
        return code;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
