/*
 * Sends an apply form to an outside order system through OrderSocketClient and records the attempt
 * in the system audit log. On a false result or an exception, the applicant gets a failure message
 * through MyMessageService. The audit entry is saved on every path that passes the order-number
 * check.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.utility.socket.OrderSocketClient;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderPushService {

	@Autowired
	OrderSocketClient orderSocketClient;

	@Autowired
	ApplyFormManager applyFormManager;

	@Autowired
	MyMessageService myMessageService;

	@Autowired
	SystemAuditLogEntityManager systemAuditLogEntityManager;

	/**
	 * 推送工单
	 * @param applyForm
	 */
	public void pushApplyForm(ApplyFormEntity applyForm){
		String orderNumber=applyForm.getOutsideOrderNumber();
		// Forms without an outside order number are skipped entirely: no save, no push and no
		// audit entry.
		if(orderNumber==null||orderNumber.isEmpty()){
			return;
		}

		boolean flag=false;
		SystemAuditLogEntity systemAuditLogEntity=new SystemAuditLogEntity();
		try {
			// The form is marked as being at the push step and saved before the socket call, so
			// that state is stored even if the push throws.
			applyForm.setCurrentTaskId(TaskIdAndNames.PUSH_FORM);
			applyFormManager.save(applyForm);
			systemAuditLogEntity.setActionType(SystemAuditLogEntity.PUSH_FORM);
			flag=orderSocketClient.orderPush(applyForm);
			applyForm.setPushStatus(flag);
			if(!flag){
				systemAuditLogEntity.setResult(SystemAuditLogEntity.FAIL);
				systemAuditLogEntity.setDescription("工单推送失败");
				myMessageService.createMyMessage(applyForm.getApplyUser().getActivitiUserId(), applyForm, applyForm.getApplyNo()+"工单推送失败", "工单传输脚本执行失败", applyForm.getApplyUser().getActivitiUserId());
			}
		}catch (Exception e){
			systemAuditLogEntity.setResult(SystemAuditLogEntity.FAIL);
			systemAuditLogEntity.setDescription("工单推送失败");
			myMessageService.createMyMessage(applyForm.getApplyUser().getActivitiUserId(), applyForm, applyForm.getApplyNo()+"工单推送失败", e.getMessage(), applyForm.getApplyUser().getActivitiUserId());
		}finally {
			// Runs after success, failure or exception; on success no result or description is set
			// on the entry.
			systemAuditLogEntity.setEndTime(new Date());
			systemAuditLogEntityManager.save(systemAuditLogEntity);
		}

	}

}
