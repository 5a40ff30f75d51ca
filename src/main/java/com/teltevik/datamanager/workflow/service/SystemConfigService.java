/*
 * Reads application settings stored as key/value rows through SystemConfigEntityManager. Each
 * public getter passes a fixed key from Constants to getConfiguredValue, which queries the manager
 * on every call and keeps nothing itself. Values come back as raw strings, including paths, SFTP
 * settings and the push-order flag, and are null when the key has no row.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.common.Constants;
import com.teltevik.datamanager.workflow.persistence.entity.SystemConfigEntity;
import com.teltevik.datamanager.workflow.persistence.manager.SystemConfigEntityManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SystemConfigService {

	@Autowired
	SystemConfigEntityManager systemConfigEntityManager;
	
	public String getApplicationClientName(){
		return getConfiguredValue(Constants.SYS_CONFIG_CLIENT_NAME);
	}
	
	/**
	 * Temp and final paths are separate keys (import/export temp, upload tools temp and final,
	 * upload files temp and final), so one can be set while its pair is null.
	 */
	public String getImportDataTempPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_IMPORT_DATA_TEMP_PATH);
	}
	
	public String getExportDataTempPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_EXPORT_DATA_TEMP_PATH);
	}
	
	public String getUploadToolsTempPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_UPLOAD_TOOLS_TEMP_PATH);
	}
	
	public String getUploadToolsPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_UPLOAD_TOOLS_PATH);
	}
	
	public String getUploadFilesTempPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_UPLOAD_FILE_TEMP_PATH);
	}

	public String getUploadFilesPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_UPLOAD_FILE_PATH);
	}
	
	public String getDownloadFilesPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_DOWNLAOD_FILE_PATH);
	}
	
	public String getCryptPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_FILE_CRYPT_PATH);
	}
	
	public String getCompressPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_FILE_COMPRESS_PATH);
	}
	
	public String getVirusKillServiceLocation(){
		return getConfiguredValue(Constants.VIRUS_KILL_SERVICE_LOCATION);
	}
	
	public String getSensitiveWords(){
		return getConfiguredValue(Constants.SYS_CONFIG_SENSITIVE_WORDS);
	}
	
	public String getDesensitivePath(){
		return getConfiguredValue(Constants.SYS_CONFIG_FILE_DESENSITIVE_PATH);
	}
	
	/**
	 * When several rows share a key, the first one returned wins; a null or empty result gives
	 * null, so callers must handle a missing setting.
	 */
	public String getConfiguredValue(String key){
		List<SystemConfigEntity> list = systemConfigEntityManager.findByConfigKey(key);
		if(list!=null&&!list.isEmpty()){
			return list.get(0).getValue();
		}
		return null;
	}

	public String getUserSelectApprover() {
		
		return getConfiguredValue(Constants.USER_SELECT_APPROVER_USER);
	}
	//擦除脚本路径
	public String getBleachScriptTempPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_BLEACH_TEMP_PATH);
	}

	public String getBleachScriptPath(){
		return getConfiguredValue(Constants.SYS_CONFIG_BLEACH_PATH);
	}

	//是否推送工单
	public String getPushOutOrder(){
		return getConfiguredValue(Constants.SYS_CONFIG_PUSH_OUT_ORDER);
	}
	//获取sftp服务器ip地址
	public String getSftpServer(){
		return getConfiguredValue(Constants.SYS_CONFIG_SFTP_SERVER);
	}
	//获取sftpUserId
	public String getSftpUserId(){
		return getConfiguredValue(Constants.SYS_CONFIG_SFTP_USER_ID);
	}
	//获取sftp密码
	public String getSftpPassword(){
		return getConfiguredValue(Constants.SYS_CONFIG_SFTP_PASSWORD);
	}
	//获取sftp远程路径
	public String getSftpRemoteDir(){
		return getConfiguredValue(Constants.SYS_CONFIG_SFTP_REMOTE_DIRECTORY);
	}
	//获取sftpLocal路径
	public String getSftpLocalDir(){
		return getConfiguredValue(Constants.SYS_CONFIG_SFTP_LOCAL_DIRECTORY);
	}
	//获取tag目录
	public String getTagDir(){
		return getConfiguredValue(Constants.SYS_CONFIG_TAG_FILE_PATH);
	}
}
