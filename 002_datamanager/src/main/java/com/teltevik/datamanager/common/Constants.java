package com.teltevik.datamanager.common;

/**
 * Holds only static values: download status codes 0 to 3, role names, and lookup keys for system
 * settings rather than the paths themselves. The data separator "|" is a regular expression
 * metacharacter, so String.split must be given it escaped or quoted.
 */
public final class Constants {
	
	/**
	 * A private constructor blocks instantiation, so members are only reached statically.
	 */
	private Constants() {
	}

	public static String WORKFLOW_ID = "workflow_id";
	
	public static String WORKFLOW_GROUP_ID = "workflow_group_id";
	/**
	 * 需要申请
	 */
	public final static int NEED_APPLY_DOWNLOAD = 0;
	/**
	 * 可以直接下载
	 */
	public final static int CAN_DOWNLOAD = 1;
	/**
	 * 审批拒绝，不能下载
	 */
	public final static int REJECT_DOWNLOAD = 2;
	/**
	 * 审批中
	 */
	public final static int IN_PROCESS = 3;
	/**
	 * 工作流中审批人角色
	 */
	public final static  String GROUP_APPROVER = "approver";
	/**
	 * 工作流中申请人角色
	 */
	public final static  String GROUP_APPLYER = "applyer";
	/**
	 * 管理员角色
	 */
	public final static String GROUP_ADMIN = "admin";
	/**
	 * 数据文件中内容分割标识
	 */
	public final static  String EXPORT_DATA_SEPERATOR = "|";
	/**
	 * 数据级别的临时存储路径
	 */
	public final static  String SYS_CONFIG_IMPORT_DATA_TEMP_PATH = "import.temp.path";
	/**
	 * 数据级别的临时存储路径
	 */
	public final static  String SYS_CONFIG_EXPORT_DATA_TEMP_PATH = "export.temp.path";
	/**
	 * 上传文件的临时存储路径
	 */
	public final static  String SYS_CONFIG_UPLOAD_FILE_TEMP_PATH = "upload.file.temp.path";
	/**
	 * 上传文件的存储路径
	 */
	public final static  String SYS_CONFIG_UPLOAD_FILE_PATH = "upload.file.path";
	/**
	 * 下载文件的存储路径
	 */
	public final static  String SYS_CONFIG_DOWNLAOD_FILE_PATH = "download.file.path";
	/**
	 * 上传工具软件的临时存储路径
	 */
	public final static  String SYS_CONFIG_UPLOAD_TOOLS_TEMP_PATH = "upload.software.temp.path";
	
	/**
	 * 上传工具软件的存储路径
	 */
	public final static  String SYS_CONFIG_UPLOAD_TOOLS_PATH = "upload.software.path";
	/**
	 * 文件加密路径
	 */
	public final static  String SYS_CONFIG_FILE_CRYPT_PATH = "file.crypt.path";
	/**
	 * 文件压缩路径
	 */
	public final static  String SYS_CONFIG_FILE_COMPRESS_PATH = "file.compress.path";
	/**
	 * 文件脱敏路径
	 */
	public final static  String SYS_CONFIG_FILE_DESENSITIVE_PATH = "file.desensitive.path";
	/**
	 * 文件标记
	 */
	public final static  String FILE_TAG = "com.teltevik.datamanager.tag";
	/**
	 * 应用客户端名称配置key
	 */
	public final static  String SYS_CONFIG_CLIENT_NAME = "application.client.name";
	
	/**
	 * 杀毒软件管理地址key
	 */
	public final static String VIRUS_KILL_SERVICE_LOCATION = "virus.kill.service.location";
	
	/**
	 * 敏感词配置key
	 */
	public final static String SYS_CONFIG_SENSITIVE_WORDS = "sensitive.words";
}
