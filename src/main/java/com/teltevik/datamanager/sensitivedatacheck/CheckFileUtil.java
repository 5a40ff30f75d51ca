/*
 * Scans Office files for sensitive words and returns one FileInfoDTO per word found. The doc, docx
 * and ppt methods extract all text with POI, keep only CJK ideographs and ASCII, and search that
 * string. The xls method builds one '|'-joined string per sheet row and searches each row
 * separately. The word list is split on ';', and each word is looked up by its first occurrence.
 * Each match stores a summary of up to 20 characters before the word plus 50 from its start.
 * Errors are printed rather than thrown, and the streams are closed in finally blocks.
 */
package com.teltevik.datamanager.sensitivedatacheck;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hslf.extractor.PowerPointExtractor;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/** 
 * <p>
 * 文件类型校验工具
 * </p>
 * 
 *
 */
public class CheckFileUtil {
	/**
	 * Reads a binary Word file through HWPFDocument and WordExtractor; the list is empty when no
	 * word matches or the file cannot be read.
	 */
	public static List<FileInfoDTO> docCheckFile(String filePath, String sensitiveWords, String fileName) {
		List<FileInfoDTO> list = new ArrayList<FileInfoDTO>();

		InputStream is = null;
		HWPFDocument doc = null;
		WordExtractor extractor = null;

		try {
			// create a WordExtractor
			is = new FileInputStream(filePath);
			doc = new HWPFDocument(is);
			extractor = new WordExtractor(doc);
			// keep only Chinese and ASCII characters of the document text
			String oriFileContent = extractor.getText().trim();
			StringBuffer sbFileContent = new StringBuffer();
			String str_OneStr = "";
			// Positions later count only kept characters: 'a，b' becomes 'ab'. So offsets differ
			// from the raw text, and a word containing a dropped character, such as a full-width
			// comma, never matches. Taking one char at a time also drops each half of a
			// supplementary character.
			for (int z = 0; z < oriFileContent.length(); z++) {
				str_OneStr = oriFileContent.substring(z, z + 1);
				if (str_OneStr.matches("[\u4e00-\u9fa5]+")) {
					sbFileContent = sbFileContent.append(str_OneStr);
				} else if (str_OneStr.matches("[\\x00-\\x7F]+")) {
					sbFileContent = sbFileContent.append(str_OneStr);
				}
			}
			String fileContent = sbFileContent.toString();
			String[] sensitiveWord=sensitiveWords.split(";");
			for (int i = 0; i < sensitiveWord.length; i++) {
				if (fileContent.contains(sensitiveWord[i])) {
					// Only the first occurrence is used, so each word yields at most one entry
					// however often it appears.
					int senWordPosition = fileContent.indexOf(sensitiveWord[i]);
					String preSummary = "";
					String backSummary = "";
					// Window example: with the word at 30 in a 60-character text, preSummary is
					// [10,30). Since 30+50 exceeds 60, backSummary runs to the end, [30,60). With
					// the word at 5, preSummary is [0,5).
					if (senWordPosition > 20) {
						preSummary = fileContent.substring(senWordPosition - 20, senWordPosition);
					} else {
						preSummary = fileContent.substring(0, senWordPosition);
					}
					if (senWordPosition + 50 > fileContent.length()) {
						backSummary = fileContent.substring(senWordPosition, fileContent.length());
					} else {
						backSummary = fileContent.substring(senWordPosition, senWordPosition + 50);
					}
					String oriSummary = preSummary + backSummary;
					// Only CR LF pairs become spaces here; a lone newline stays in the summary.
					String summary = oriSummary.replaceAll("\r\n", " ");
					
					FileInfoDTO fileInfoDTO = new FileInfoDTO();
					fileInfoDTO.setFilePath(filePath);
					fileInfoDTO.setFileName(fileName);
					fileInfoDTO.setSuppFileType(true);
					fileInfoDTO.setSenWord(sensitiveWord[i]);
					// 敏感词在文件中的位置
					fileInfoDTO.setSenWordPosition(senWordPosition);
					// 摘要
					fileInfoDTO.setSummary(summary);

					list.add(fileInfoDTO);
				}
			}
		} catch (IOException e) {
			// Only IOException is caught, and it arises while the file is read, before any entry
			// is added, so an empty list follows; runtime exceptions propagate.
			e.printStackTrace();
		} finally {
			// Close failures are only printed, so the list is still returned.
			try {
				if (extractor != null) {
					extractor.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return list;

	}
	
	/**
	 * Same steps as docCheckFile for OOXML Word files, via XWPFDocument and XWPFWordExtractor.
	 */
	public static List<FileInfoDTO> docxCheckFile(String filePath, String sensitiveWords, String fileName) {
		List<FileInfoDTO> list = new ArrayList<FileInfoDTO>();
		
		InputStream is = null;
		XWPFDocument doc = null;
		XWPFWordExtractor extractor = null;

		try {
			// create a WordExtractor
			is = new FileInputStream(filePath);
			doc = new XWPFDocument(is);
			extractor = new XWPFWordExtractor(doc);
			// keep only Chinese and ASCII characters of the document text
			String oriFileContent = extractor.getText().trim();
			StringBuffer sbFileContent = new StringBuffer();
			String str_OneStr = "";
			for (int z = 0; z < oriFileContent.length(); z++) {
				str_OneStr = oriFileContent.substring(z, z + 1);
				if (str_OneStr.matches("[\u4e00-\u9fa5]+")) {
					sbFileContent = sbFileContent.append(str_OneStr);
				} else if (str_OneStr.matches("[\\x00-\\x7F]+")) {
					sbFileContent = sbFileContent.append(str_OneStr);
				}
			}
			String fileContent = sbFileContent.toString();
			String[] sensitiveWord=sensitiveWords.split(";");
			for (int i = 0; i < sensitiveWord.length; i++) {
				if (fileContent.contains(sensitiveWord[i])) {
					int senWordPosition = fileContent.indexOf(sensitiveWord[i]);
					String preSummary = "";
					String backSummary = "";
					if (senWordPosition > 20) {
						preSummary = fileContent.substring(senWordPosition - 20, senWordPosition);
					} else {
						preSummary = fileContent.substring(0, senWordPosition);
					}
					if (senWordPosition + 50 > fileContent.length()) {
						backSummary = fileContent.substring(senWordPosition, fileContent.length());
					} else {
						backSummary = fileContent.substring(senWordPosition, senWordPosition + 50);
					}
					String oriSummary = preSummary + backSummary;
					// Only a bare newline is replaced; a CR before it stays, so "\r\n" becomes a
					// CR followed by a space.
					String summary = oriSummary.replaceAll("\n", " ");
					
					FileInfoDTO fileInfoDTO = new FileInfoDTO();
					fileInfoDTO.setFilePath(filePath);
					fileInfoDTO.setFileName(fileName);
					fileInfoDTO.setSuppFileType(true);
					fileInfoDTO.setSenWord(sensitiveWord[i]);
					// 敏感词在文件中的位置
					fileInfoDTO.setSenWordPosition(senWordPosition);
					// 摘要
					fileInfoDTO.setSummary(summary);

					list.add(fileInfoDTO);
				}
			}
		} catch (Exception e) {
			// Any Exception, not just an I/O failure, is printed and swallowed, and whatever
			// entries were added before it are returned.
			e.printStackTrace();
		} finally {
			try {
				if (extractor != null) {
					extractor.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;

	}
	
	/**
	 * Searches a binary Excel workbook row by row across all sheets. A word found in several rows
	 * gives one entry per row, each with a position relative to that row's text.
	 */
	public static List<FileInfoDTO> xlsCheckFile(String filePath, String sensitiveWords, String fileName) {
		List<FileInfoDTO> list = new ArrayList<FileInfoDTO>();
		
		InputStream is = null;
		HSSFWorkbook wb = null;
		
		
		try {
			is = new FileInputStream(filePath);
			wb = new HSSFWorkbook(is);
			
			//遍历所有sheet
			for(int k = 0; k < wb.getNumberOfSheets(); k++) {
				HSSFSheet sheet = wb.getSheetAt(k);
				//得到Excel工作表的行
			    // getLastRowNum is the last row's index, so rows after an empty row are read too.
			    int rows = sheet.getLastRowNum() + 1;
			    
			    for(int r = 0; r < rows; r++){
			    	HSSFRow row = sheet.getRow(r);
			    	// Rows that were never created come back null, and rows without cells give -1; both are skipped.
			    	if(row == null || row.getLastCellNum() < 0){
			    		continue;
			    	}
			    	//得到Excel工作表指定行的单元格
			    	// getLastCellNum counts up to the last cell, so cells after a gap are read too.
			    	int cells = row.getLastCellNum();
			    	StringBuffer sbCell = new StringBuffer();
			    	for(int c = 0; c < cells; c++){
			    		HSSFCell cell = row.getCell(c);
			    		String value = "";
			    		//判断excel单元格内容的格式，并对其进行转换；空单元格及其他类型按空文本处理
			    		if(cell != null)
			    		switch(cell.getCellType()){
			    			case HSSFCell.CELL_TYPE_FORMULA:
			    				value = cell.getCellFormula();
			    				break;
			    			case HSSFCell.CELL_TYPE_STRING:
			    				value = cell.getStringCellValue();
			    				break;
			    			case HSSFCell.CELL_TYPE_NUMERIC:
			    				value = cell.getNumericCellValue()+"";
			    				break;
			    			default:
			    				break;
			    		}
			    		// Each cell, empty or not, is prefixed with '|'. Cells 'abc', blank and 12
			    		// give '|abc||12.0', because a numeric value prints as a double; a formula
			    		// cell adds its formula text, not its result.
			    		sbCell = sbCell.append("|").append(value);
			    	}
			    	
			    	String rowContent = sbCell.toString();
			    	
			    	// Drops the leading '|', giving 'abc||12.0' in the example, so positions start
			    	// at the first cell.
			    	String disRowContent = rowContent.substring(1, rowContent.length());
			    	String[] sensitiveWord=sensitiveWords.split(";");
			    	
			    	for(int i = 0; i < sensitiveWord.length; ++i) {
			    		if(disRowContent.contains(sensitiveWord[i])) {
			    			int senWordPosition = disRowContent.indexOf(sensitiveWord[i]);
			    			
			    			String summary = "";
			    			
			    			String preSummary = "";
							String backSummary = "";
							if (senWordPosition > 20) {
								preSummary = disRowContent.substring(senWordPosition - 20, senWordPosition);
							} else {
								preSummary = disRowContent.substring(0, senWordPosition);
							}
							
							if (senWordPosition + 50 > disRowContent.length()) {
								backSummary = disRowContent.substring(senWordPosition, disRowContent.length());
							} else {
								backSummary = disRowContent.substring(senWordPosition, senWordPosition + 50);
							}
							
							// Unlike the text formats, row summaries include the '|' separators
							// and keep any line breaks from cell values.
							summary = preSummary + backSummary;

							FileInfoDTO fileInfoDTO = new FileInfoDTO();
							fileInfoDTO.setFilePath(filePath);
							fileInfoDTO.setFileName(fileName);
							fileInfoDTO.setSuppFileType(true);
							fileInfoDTO.setSenWord(sensitiveWord[i]);
							// 敏感词在文件中的位置
							fileInfoDTO.setSenWordPosition(senWordPosition);
							// 摘要
							fileInfoDTO.setSummary(summary);
							
							list.add(fileInfoDTO);
			    		}
			    	}
			    	
			    	
			    }
			}
			
			
		} catch (IOException e) {
			// If opening the workbook fails with an IOException, the trace is printed and the
			// empty list is returned.
			e.printStackTrace();
		} finally {
			// The workbook is closed before the stream it was read from; close errors are only
			// printed.
			try {
				if (wb != null) {
					wb.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;

	}
	
	/**
	 * Reads a binary PowerPoint file through a PowerPointExtractor built straight from the stream.
	 * It then follows the same filtering, matching and summary steps as docCheckFile.
	 */
	public static List<FileInfoDTO> pptCheckFile(String filePath, String sensitiveWords, String fileName) {
		List<FileInfoDTO> list = new ArrayList<FileInfoDTO>();

		InputStream is = null;
		PowerPointExtractor extractor = null;

		try {
			// create a PowerPointExtractor
			is = new FileInputStream(filePath);
			extractor = new PowerPointExtractor(is);
			// keep only Chinese and ASCII characters of the slide text
			String oriFileContent = extractor.getText().trim();
			StringBuffer sbFileContent = new StringBuffer();
			String str_OneStr = "";
			for (int z = 0; z < oriFileContent.length(); z++) {
				str_OneStr = oriFileContent.substring(z, z + 1);
				if (str_OneStr.matches("[\u4e00-\u9fa5]+")) {
					sbFileContent = sbFileContent.append(str_OneStr);
				} else if (str_OneStr.matches("[\\x00-\\x7F]+")) {
					sbFileContent = sbFileContent.append(str_OneStr);
				}
			}
			String fileContent = sbFileContent.toString();
			String[] sensitiveWord=sensitiveWords.split(";");
			for (int i = 0; i < sensitiveWord.length; i++) {
				if (fileContent.contains(sensitiveWord[i])) {
					int senWordPosition = fileContent.indexOf(sensitiveWord[i]);
					String preSummary = "";
					String backSummary = "";
					if (senWordPosition > 20) {
						preSummary = fileContent.substring(senWordPosition - 20, senWordPosition);
					} else {
						preSummary = fileContent.substring(0, senWordPosition);
					}
					if (senWordPosition + 50 > fileContent.length()) {
						backSummary = fileContent.substring(senWordPosition, fileContent.length());
					} else {
						backSummary = fileContent.substring(senWordPosition, senWordPosition + 50);
					}
					String oriSummary = preSummary + backSummary;
					// As in docxCheckFile, only bare newlines are replaced.
					String summary = oriSummary.replaceAll("\n", " ");
					
					FileInfoDTO fileInfoDTO = new FileInfoDTO();
					fileInfoDTO.setFilePath(filePath);
					fileInfoDTO.setFileName(fileName);
					fileInfoDTO.setSuppFileType(true);
					fileInfoDTO.setSenWord(sensitiveWord[i]);
					// 敏感词在文件中的位置
					fileInfoDTO.setSenWordPosition(senWordPosition);
					// 摘要
					fileInfoDTO.setSummary(summary);

					list.add(fileInfoDTO);
				}
			}
		} catch (IOException e) {
			// An IOException from opening or reading the slides leaves the list empty.
			e.printStackTrace();
		} finally {
			try {
				if (extractor != null) {
					extractor.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		
		return list;

	}

}
