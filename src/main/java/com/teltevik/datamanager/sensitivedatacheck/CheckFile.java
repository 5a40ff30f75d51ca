/*
 * Picks a checker by file extension. It takes the text after the last dot of the file name and
 * compares it, ignoring case, with the supported list. It then hands doc, xls, ppt and docx files
 * to the matching CheckFileUtil method and returns that method's matches.
 */
package com.teltevik.datamanager.sensitivedatacheck;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 敏感数据检查
 * </p>
 * 
 *
 */
public class CheckFile {
	
	/**支持的文件类型*/
	private static final String SUPPORT_FILE_TYPE = "doc;docx;xls;xlsx;ppt";

	public static List<FileInfoDTO> checkFile(String filePath, String sensitiveWords) throws Exception {
		List<FileInfoDTO> list = new ArrayList<FileInfoDTO>();
		File file = new File(filePath);
		String fileName = file.getName();
		
		String fileType = "";
		int pos = fileName.lastIndexOf(".");
		boolean isSupfileType = false;
		// pos > 0 skips names with no dot or with only a leading dot, such as '.doc'; 'report.DOC'
		// gives 'DOC', which matches 'doc' ignoring case.
		if (pos > 0) {
			fileType = fileName.substring(pos+1);
			
			String[] supFileTypes = SUPPORT_FILE_TYPE.split(";");
			for(int j = 0; j < supFileTypes.length; j++) {
				if(supFileTypes[j].equalsIgnoreCase(fileType)) {
					isSupfileType = true;
					break;
				}
			}
		}
		
		// Types without a branch below, as well as unsupported ones, leave the empty list created
		// at the start.
		if(isSupfileType) {
			if("doc".equalsIgnoreCase(fileType)) {
				list = CheckFileUtil.docCheckFile(filePath, sensitiveWords, fileName);
			}else if("xls".equalsIgnoreCase(fileType)) {
				list = CheckFileUtil.xlsCheckFile(filePath, sensitiveWords, fileName);
			}else if("ppt".equalsIgnoreCase(fileType)) {
				list = CheckFileUtil.pptCheckFile(filePath, sensitiveWords, fileName);
			}else if("docx".equalsIgnoreCase(fileType)) {
				list = CheckFileUtil.docxCheckFile(filePath, sensitiveWords, fileName);
			}
		}
		
		return list;

	}

}
