/*
 * Builds the bytes of a new Excel file from test rows and the original file name.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.data.DataTest;

import java.util.List;

public interface TestService {

	byte[] generarNuevoArchivoExcel(List<DataTest> datos, String nombreArchivoOriginal) throws Exception;
}
