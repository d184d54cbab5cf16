/*
 * Makes RestTemplate treat every reply other than 200 OK as an error and turn it into a
 * LicenceException that carries the reply's status code. Licence-status lookups therefore fail
 * before any error body is read as a status.
 */
package com.cysalia.licence.annotation.handler;

import com.cysalia.licence.annotation.exception.LicenceException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class LicenceResponseHandler implements ResponseErrorHandler {
    private static final Logger log = LoggerFactory.getLogger(LicenceResponseHandler.class);

    public boolean hasError(ClientHttpResponse clientHttpResponse) throws IOException {
        return !clientHttpResponse.getStatusCode().equals(HttpStatus.OK);
    }

    public void handleError(ClientHttpResponse clientHttpResponse) throws IOException {
        if (!HttpStatus.OK.equals(clientHttpResponse.getStatusCode())) {
            String message = "licence服务状态异常，请检查访问licence服务地址或确认licence服务已启动";
            log.error(message);
            // The status lookup rethrows this exception unchanged, and the interceptor's resolver
            // renders this code, message and HTTP status as JSON.
            throw new LicenceException("10010001", message, clientHttpResponse.getStatusCode());
        }
    }
}
