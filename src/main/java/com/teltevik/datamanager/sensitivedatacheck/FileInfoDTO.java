/*
 * Mutable bean for one sensitive-word match. CheckFileUtil creates one per hit and fills every
 * field through the setters, always setting the supported-type flag to true.
 */
package com.teltevik.datamanager.sensitivedatacheck;

/**
 * <p>
 * 检查结果实体
 * </p>
 * 
 *
 */
public class FileInfoDTO {
	
	/**文件路径*/
	private String filePath;
	
	/**文件名称*/
	private String fileName;
	
	/**是否为支持检查的文件类型*/
	private boolean isSuppFileType;
	
	/**敏感词*/
	private String senWord;
	
	/**敏感词在文件中位置*/
	private int senWordPosition;
	
	/**摘要*/
	private String summary;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * The offset is into the filtered text for doc, docx and ppt, or into the '|'-joined row for
	 * xls, not into the raw file.
	 */
	public int getSenWordPosition() {
		return senWordPosition;
	}
	public void setSenWordPosition(int senWordPosition) {
		this.senWordPosition = senWordPosition;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public boolean isSuppFileType() {
		return isSuppFileType;
	}
	public void setSuppFileType(boolean isSuppFileType) {
		this.isSuppFileType = isSuppFileType;
	}
	public String getSenWord() {
		return senWord;
	}
	public void setSenWord(String senWord) {
		this.senWord = senWord;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
}
