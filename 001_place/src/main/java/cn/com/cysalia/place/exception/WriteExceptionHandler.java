/*
 * Applies across all controllers, so a WriteException thrown anywhere in a handler is answered
 * here.
 */
package cn.com.cysalia.place.exception;

import com.alibaba.fastjson.JSONObject;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 将 WriteException 转为 400 响应，返回其编码和信息
 */
@RestControllerAdvice
public class WriteExceptionHandler {

    @ExceptionHandler(WriteException.class)
    public ResponseEntity<JSONObject> handleWriteException(WriteException e) {
        JSONObject body = new JSONObject();
        body.put("code", e.getWriteCode());
        body.put("message", e.getWriteMessage());
        // badRequest fixes the status at 400 whatever the exception carries.
        return ResponseEntity.badRequest().body(body);
    }
}
