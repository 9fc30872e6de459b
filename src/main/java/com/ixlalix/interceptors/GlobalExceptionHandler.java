/*
 * Turns exceptions thrown out of controllers into an ApiResponse JSON body. Spring picks the
 * handler whose declared type is nearest the thrown exception in its class hierarchy.
 * CustomException therefore keeps its own status, while other RuntimeExceptions and checked
 * exceptions become a 500. The exception message is copied into the body in every case.
 */
package com.ixlalix.interceptors;

import com.ixlalix.exceptions.CustomException;
import com.ixlalix.utils.ApiResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

@RestControllerAdvice
public class GlobalExceptionHandler {

    Logger log = Logger.getLogger(GlobalExceptionHandler.class.getName());
    @ExceptionHandler(value = Exception.class)
    public ResponseEntity<ApiResponse<Object>> handleGlobalException(Exception ex, WebRequest request) {
        
        log.log(Level.SEVERE, "Error: ", ex);
        // The code in the body mirrors the HTTP status, and the payload slot is null because an
        // error carries no data.
        ApiResponse<Object> response = new ApiResponse<>(HttpStatus.INTERNAL_SERVER_ERROR.value(), false, false,
                ex.getMessage(), null);
        return new ResponseEntity<>(response, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(value = RuntimeException.class)
    public ResponseEntity<ApiResponse<Object>> handleGlobalException(RuntimeException ex, WebRequest request) {
        
        log.log(Level.SEVERE, "Error: ", ex);
        ApiResponse<Object> response = new ApiResponse<>(HttpStatus.INTERNAL_SERVER_ERROR.value(), false, false,
                ex.getMessage(), null);
        return new ResponseEntity<>(response, HttpStatus.INTERNAL_SERVER_ERROR);
    }
    
    /**
     * Unlike the other two handlers, this one does not log, and it takes both the body code and
     * the HTTP status from the exception.
     */
    @ExceptionHandler(value = CustomException.class)
    public ResponseEntity<ApiResponse<Object>> handleGlobalException(CustomException ex, WebRequest request) {   
        ApiResponse<Object> response = new ApiResponse<>(ex.getHttpStatus().value(), false, false,
                ex.getMessage(), null);
        return new ResponseEntity<>(response, ex.getHttpStatus());
    }    
}
