package com.ixlalix.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Body of every error answer: HTTP status, the success and warning flags, a message and the data.
 */
@Getter
@AllArgsConstructor
public class ApiResponse<T> {
    private int status;
    private boolean success;
    private boolean warning;
    private String message;
    private T data;
}
