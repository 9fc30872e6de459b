package com.ixlalix.exceptions;

import org.springframework.http.HttpStatus;

import lombok.Getter;

/**
 * Answered by GlobalExceptionHandler with its own status, e.g. 404 for a missing row.
 */
@Getter
public class CustomException extends RuntimeException {

    private final HttpStatus httpStatus;

    public CustomException(String message, HttpStatus httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }
}
