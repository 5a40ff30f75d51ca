/*
 * Spring Data JPA repository for audit log entries. Plain finders get their queries from their
 * method names, while the @Query methods use JPQL with positional parameters. The @Query list and
 * page methods and the date-bounded finders return the newest entries first, by id or by
 * startTime.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface SystemAuditLogEntityDao extends JpaRepository<SystemAuditLogEntity, Long> {
	
	// 根据用户ID和sessionId获取日志
	public List<SystemAuditLogEntity> findByUserIdAndSessionId(String userId, String sessionId);
	// 获取用户的所有日志
	public List<SystemAuditLogEntity> findByUserId(String userId);
	// 根据用户ID、sessionId和ActionType获取日志
	public List<SystemAuditLogEntity> findByUserIdAndSessionIdAndActionType(String userId, String sessionId, int actionType);
	// 获取某日期之后的记录
	public List<SystemAuditLogEntity> findByStartTimeAfterOrderByStartTimeDesc(Date startTime);
	
	// 获取与申请表相关的所有日志
	@Query(value = "SELECT e FROM SystemAuditLogEntity e WHERE e.applyForm.id= ?1 order by e.id desc")
	public List<SystemAuditLogEntity> findByApplyForm(Long applyFormId);
	// 获取某日期之后用户发生的日志
	public List<SystemAuditLogEntity> findByUserIdAndStartTimeAfterOrderByStartTimeDesc(String userId, Date startTime);
	
	/**
	 * Spring Data skips Pageable when it binds positional parameters, so ?1 is bleachScriptId and
	 * ?2 is actionType. No countQuery is given, so the page total is derived from this query.
	 */
	@Query(value = "SELECT e FROM SystemAuditLogEntity e WHERE e.bleachScriptEntity.id= ?1 and e.actionType=?2 order by e.id desc")
	public Page<SystemAuditLogEntity> findByBleachScriptId(Pageable page, Long bleachScriptId, int actionType);
	@Query(value = "SELECT e FROM SystemAuditLogEntity e WHERE e.bleachScriptEntity.id= ?1 order by e.id desc")
	public List<SystemAuditLogEntity> findByBleachScriptId(Long bleachScriptId);
	
	/**
	 * The countQuery must keep the same non-null filter as the main query, or page totals will not
	 * match the rows returned.
	 */
	@Query(value = "SELECT e FROM SystemAuditLogEntity e WHERE e.bleachScriptEntity is not null order by e.id desc", countQuery = "SELECT count(*) FROM SystemAuditLogEntity WHERE bleachScriptEntity is not null")
	public Page<SystemAuditLogEntity> findBleachScriptLogs(Pageable page);
	
	/**
	 * Counts how often one user performed one action type; COUNT gives 0, not null, when nothing
	 * matches.
	 */
	@Query(value = "SELECT COUNT(e) FROM SystemAuditLogEntity e WHERE e.userId=?1 and e.actionType=?2")
	public Long countActionTimes(String userId, int actionType);
}
