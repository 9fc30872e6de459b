/*
 * Builds an in-memory .xlsx workbook with one sheet of question and answer pairs and returns its
 * bytes; obtenerValorCelda converts a single cell to text according to its type.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.data.DataTest;
import com.ixlalix.logic.service.TestService;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TestServiceImpl implements TestService {

	@Autowired
	BaseServiceImpl base;

	/**
	 * Numeric cells come back as Double text, so 3 reads "3.0"; date-formatted numbers use
	 * Date.toString; formula cells return the formula itself rather than its computed value.
	 */
	private String obtenerValorCelda(Cell celda) {
		switch (celda.getCellType()) {
		case STRING:
			return celda.getStringCellValue();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(celda)) {
				return celda.getDateCellValue().toString();
			} else {
				return Double.toString(celda.getNumericCellValue());
			}
		case BOOLEAN:
			return Boolean.toString(celda.getBooleanCellValue());
		case FORMULA:
			return celda.getCellFormula();
		case BLANK:
			return "";
		default:
			return "Tipo de dato desconocido";
		}
	}

	@Override
	public byte[] generarNuevoArchivoExcel(List<DataTest> datos, String nombreArchivoOriginal) throws Exception {
		// Crear un nuevo workbook
		Workbook nuevoWorkbook = new XSSFWorkbook();
		Sheet nuevaHoja = nuevoWorkbook.createSheet("Datos Procesados");
		// Escribir los encabezados en el nuevo archivo
		Row encabezado = nuevaHoja.createRow(0);
		Cell encabezadoColumna1 = encabezado.createCell(0);
		encabezadoColumna1.setCellValue("Pregunta");
		Cell encabezadoColumna2 = encabezado.createCell(1);
		encabezadoColumna2.setCellValue("Respuesta");
		// Llenar datos
		int filaNum = 1;
		// Row 0 holds the headers, so data starts at row 1 and the third DataTest lands in row 3;
		// an empty list yields a sheet with headers only.
		for (DataTest dataRow : datos) {
			Row fila = nuevaHoja.createRow(filaNum);
			Cell celdaPregunta = fila.createCell(0);
			celdaPregunta.setCellValue(dataRow.getPregunta());
			Cell celdaRespuesta = fila.createCell(1);
			celdaRespuesta.setCellValue(dataRow.getRespuesta());
			filaNum++;
		}
		// Ajustar el tamaño de las columnas
		nuevaHoja.autoSizeColumn(0);
		// Sizing runs after all rows are written, so the widths take the data into account and not
		// just the headers.
		nuevaHoja.autoSizeColumn(1);
		// Escribir los datos en un ByteArrayOutputStream
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The workbook is written fully to the buffer before close, so the buffer's bytes are the
		// complete file.
		nuevoWorkbook.write(bos);
		nuevoWorkbook.close();
		// Retornar el archivo como un array de bytes
		return bos.toByteArray();
	}
}
