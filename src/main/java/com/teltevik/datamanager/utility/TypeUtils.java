/*
 * Tells whether a workflow type is the download type by asking the workflow type manager for the
 * download type and comparing the two with equals.
 */
package com.teltevik.datamanager.utility;

import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowTypeEntity;
import com.teltevik.datamanager.workflow.persistence.manager.DataTransferWorkflowTypeManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TypeUtils {

	@Autowired
	DataTransferWorkflowTypeManager workflowTypeManager;

	/**
	 * 是否为下载
	 */
	public boolean isDownload(DataTransferWorkflowTypeEntity workflowType) {
		// The download type is fetched from the manager on each call rather than cached in a
		// field.
		DataTransferWorkflowTypeEntity downloadType = workflowTypeManager.getDownloadType();
		// The result depends on the entity's equals, not on comparing ids directly.
		return downloadType.equals(workflowType);
	}

}
