package com.teltevik.datamanager.common;

/**
 * Holds shared status codes, group names and configuration keys. The private constructor stops
 * anyone from creating an instance.
 */
public final class Constants {
	private Constants() {
	};

	public static  String WORKFLOW_ID = "workflow_id";
	public static  String WORKFLOW_GROUP_ID = "workflow_group_id";
	/**
	 * Download states use four distinct codes, 0 to 3. Each value must stay unique, or two states
	 * can no longer be told apart.
	 */
	// 需要申请
	public static final int NEED_APPLY_DOWNLOAD = 0;
	// 可以直接下载
	public static final int CAN_DOWNLOAD = 1;
	// 审批拒绝，不能下载
	public static final int REJECT_DOWNLOAD = 2;
	// 审批中
	public static final int IN_PROCESS = 3;

	/**
	 * Group names are plain strings, so matching them with equals is case-sensitive.
	 */
	// 工作流中审批人角色
	public static final String GROUP_APPROVER = "approver";
	// 工作流中申请人角色
	public static final String GROUP_APPLYER = "applyer";
	// 管理员角色
	public static final String GROUP_ADMIN = "admin";

	/**
	 * The pipe is a regex metacharacter. String.split("|") splits between every character, so
	 * split needs the escaped form "\\|".
	 * 数据文件中内容分割标识
	 */
	public static final String EXPORT_DATA_SEPERATOR = "|";

	/**
	 * These are keys, not paths. Each one names a configuration entry whose value holds the path,
	 * so changing a string here breaks that lookup.
	 */
	// 数据级别的临时存储路径
	public static final String SYS_CONFIG_IMPORT_DATA_TEMP_PATH = "import.temp.path";
	// 数据级别的临时存储路径
	public static final String SYS_CONFIG_EXPORT_DATA_TEMP_PATH = "export.temp.path";
	// 上传文件的临时存储路径
	public static final String SYS_CONFIG_UPLOAD_FILE_TEMP_PATH = "upload.file.temp.path";
	// 上传文件的存储路径
	public static final String SYS_CONFIG_UPLOAD_FILE_PATH = "upload.file.path";
	// 下载文件的存储路径
	public static final String SYS_CONFIG_DOWNLAOD_FILE_PATH = "download.file.path";

	/**
	 * These follow the same rule: look the value up rather than using the key as a path.
	 */
	public static final String SYS_CONFIG_TAG_FILE_PATH = "tag.file.path";
	// 上传工具软件的临时存储路径
	public static final String SYS_CONFIG_UPLOAD_TOOLS_TEMP_PATH = "upload.software.temp.path";
	// 上传工具软件的存储路径
	public static final String SYS_CONFIG_UPLOAD_TOOLS_PATH = "upload.software.path";

	// 文件加密程序路径
	public static final String SYS_CONFIG_FILE_CRYPT_PATH = "file.crypt.path";
	// 文件压缩程序路径
	public static final String SYS_CONFIG_FILE_COMPRESS_PATH = "file.compress.path";
	// 文件脱敏程序路径
	public static final String SYS_CONFIG_FILE_DESENSITIVE_PATH = "file.desensitive.path";
	// 文件标签
	public static final String FILE_TAG = "teltevik";
	// 应用程序名称，应用客户端名称配置key
	public static final String SYS_CONFIG_CLIENT_NAME = "application.client.name";

	// 杀毒服务地址，杀毒软件管理地址key
	public static final String VIRUS_KILL_SERVICE_LOCATION = "virus.kill.service.location";

	// 敏感字（词），敏感词配置key
	public static final String SYS_CONFIG_SENSITIVE_WORDS = "sensitive.words";

	// 用户可以选择的审批用户
	public static final String USER_SELECT_APPROVER_USER = "user.can.select.approver";

	// 解密和加密程序的临时文件路径
	public static final String SYS_CONFIG_BLEACH_TEMP_PATH = "bleach.temp.path";
	// 解密和加密程序
	public static final String SYS_CONFIG_BLEACH_PATH = "bleach.path";

	// 外发程序
	public static final String SYS_CONFIG_PUSH_OUT_ORDER = "push.out.order";
	// 外发程序服务器IP
	public static final String SYS_CONFIG_OUT_ORDER_IP = "Order_ip";
	// 外发程序服务器端口
	public static final String SYS_CONFIG_OUT_ORDER_PORT = "Order_port";
	// 外发上传文件命令
	public static final String SYS_CONFIG_OUT_ORDER_SHELL = "shpath";

	// SFTP服务器
	public static final String SYS_CONFIG_SFTP_SERVER = "sftp.server";

	// SFTP登录用户名
	public static final String SYS_CONFIG_SFTP_USER_ID = "sftp.user.id";
	// SFTP登录密码
	public static final String SYS_CONFIG_SFTP_PASSWORD = "sftp.user.password";
	// SFTP远程文件目录
	public static final String SYS_CONFIG_SFTP_REMOTE_DIRECTORY = "sftp.remote.dir";
	// SFTP本地文件目录
	public static final String SYS_CONFIG_SFTP_LOCAL_DIRECTORY = "sftp.local.dir";
}
