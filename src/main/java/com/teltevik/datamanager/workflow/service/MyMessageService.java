/*
 * Builds and stores a message record tied to an apply form, recording who created it and who
 * receives it.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.MyMessageEntity;
import com.teltevik.datamanager.workflow.persistence.manager.MyMessageEntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MyMessageService {

	@Autowired
	MyMessageEntityManager myMessageEntityManager;
		
	/**
	 * userId is stored as the creator and receiveUserId as the recipient; the two may be the same
	 * user, as in OrderPushService's failure notice to an applicant.
	 */
	public void createMyMessage(String userId, ApplyFormEntity applyForm, String name, String message, String receiveUserId) {
		MyMessageEntity myMessageEntity = new MyMessageEntity();
		myMessageEntity.setCreateUserId(userId);
		myMessageEntity.setApplyForm(applyForm);
		myMessageEntity.setName(name);
		myMessageEntity.setMessage(message);
		myMessageEntity.setReceiveUserId(receiveUserId);
		myMessageEntityManager.save(myMessageEntity);		
	}
}
