package com.teltevik.datamanager.workflow.service;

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
		return getConfiguredValue("application.client.name");
	}
	
	public String getImportDataTempPath(){
		return getConfiguredValue("import.temp.path");
	}
	
	public String getExportDataTempPath(){
		return getConfiguredValue("export.temp.path");
	}
	
	public String getUploadToolsTempPath(){
		return getConfiguredValue("upload.software.temp.path");
	}
	
	public String getUploadToolsPath(){
		return getConfiguredValue("upload.software.path");
	}
	
	public String getUploadFilesTempPath(){
		return getConfiguredValue("upload.file.temp.path");
	}

	public String getUploadFilesPath(){
		return getConfiguredValue("upload.file.path");
	}
	
	public String getDownloadFilesPath(){
		return getConfiguredValue("download.file.path");
	}
	
	public String getCryptPath(){
		return getConfiguredValue("file.crypt.path");
	}
	
	public String getCompressPath(){
		return getConfiguredValue("file.compress.path");
	}
	
	public String getVirusKillServiceLocation(){
		return getConfiguredValue("virus.kill.service.location");
	}
	
	public String getSensitiveWords(){
		return getConfiguredValue("sensitive.words");
	}
	
	public String getDesensitivePath(){
		return getConfiguredValue("file.desensitive.path");
	}
	
	public String getConfiguredValue(String key){
		List<SystemConfigEntity> list = systemConfigEntityManager.findByConfigKey(key);
		if(list!=null&&!list.isEmpty()){
			return list.get(0).getValue();
		}
		return null;
	}

	public String getUserSelectApprover() {
		
		return getConfiguredValue("user.can.select.approver");
	}
	//擦除脚本路径
	public String getBleachScriptTempPath(){
		return getConfiguredValue("bleach.temp.path");
	}

	public String getBleachScriptPath(){
		return getConfiguredValue("bleach.path");
	}

	//是否推送工单
	public String getPushOutOrder(){
		return getConfiguredValue("push.out.order");
	}
	//获取sftp服务器ip地址
	public String getSftpServer(){
		return getConfiguredValue("sftp.server");
	}
	//获取sftpUserId
	public String getSftpUserId(){
		return getConfiguredValue("sftp.user.id");
	}
	//获取sftp密码
	public String getSftpPassword(){
		return getConfiguredValue("sftp.user.password");
	}
	//获取sftp远程路径
	public String getSftpRemoteDir(){
		return getConfiguredValue("sftp.remote.dir");
	}
	//获取sftpLocal路径
	public String getSftpLocalDir(){
		return getConfiguredValue("sftp.local.dir");
	}
	//获取tag目录
	public String getTagDir(){
		return getConfiguredValue("tag.file.path");
	}
}
