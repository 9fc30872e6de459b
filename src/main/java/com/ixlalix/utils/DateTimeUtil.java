/*
 * Turns request text into Date and LocalDateTime values, each method building a new formatter for
 * one fixed pattern on every call.
 */
package com.ixlalix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateTimeUtil {

    /**
     * Reads a date as yyyy-MM-dd, e.g. "2024-05-31".
     */
    public static Date StringToDate(String fecha) {
        try {
            // SimpleDateFormat is lenient by default, so a day such as 02-30 rolls into the next
            // month instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Fecha no valida: " + fecha, e);
        }
    }

    /**
     * Reads a date and time as yyyy-MM-dd HH:mm:ss, e.g. "2024-05-31 23:59:59".
     */
    public static LocalDateTime parseStringToLocalDateTime(String fecha) {
        return LocalDateTime.parse(fecha, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
