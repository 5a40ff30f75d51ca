package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.MyMessageEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.MyMessageEntity;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class MyMessageEntityManager extends
        AbstractEntityManager<MyMessageEntityDao, MyMessageEntity> {

	/**
	 * Named after the runtime class, so subclasses log under their own name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	public Page<MyMessageEntity> findAllMyActiveMessages(String userId, Pageable pageable){
		return tDao.findAllMyActiveMessages(userId, pageable);
	}	
	
	public List<MyMessageEntity> findAllMyActiveMessages(String userId){
		return tDao.findAllMyActiveMessages(userId);
	}
	
	public List<MyMessageEntity> findAllMyUnreadActiveMessages(String userId){
		return tDao.findAllMyUnreadActiveMessages(userId);
	}

	/**
	 * An exception thrown inside save is logged and rethrown, so callers know the message was not
	 * stored. Errors raised when changes flush at commit come after this method returns and also
	 * propagate.
	 */
	@Override
	@Transactional(readOnly = false)
	public void save(MyMessageEntity ten) {
		try {
			ten.setUpdateTime(new Date());
			tDao.save(ten);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}	
}
