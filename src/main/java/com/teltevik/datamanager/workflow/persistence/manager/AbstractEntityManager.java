/*
 * Generic base for the entity managers. Each subclass fixes a repository type and an entity type
 * and receives the repository through setter injection. It then inherits lookups, time-stamped
 * saves, and deletes that clear a flag instead of removing the row.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.DataManagerRepository;
import com.teltevik.datamanager.workflow.persistence.entity.AbstractTableEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public class AbstractEntityManager<TDao extends DataManagerRepository<TEn, Long>, TEn extends AbstractTableEntity> {
	protected TDao tDao;
	@Autowired
	private EntityManagerFactory emf;

	@Transactional(readOnly = false)
	public void save(TEn ten) {
		// Stamping the time before the repository save means each write through this method
		// records when it happened.
		ten.setUpdateTime(new Date());
		tDao.save(ten);
	}

	@Transactional(readOnly = true)
	public void saveNoCommit(TEn ten) {
		// Uses its own EntityManager and transaction and rolls that transaction back in finally,
		// so nothing the persist does is committed; an exception from persist still propagates
		// after the cleanup.
		EntityManager em = emf.createEntityManager();
		EntityTransaction tx = em.getTransaction();
		tx.begin();
		try {
			em.persist(ten);
		} finally {
			tx.rollback();
			em.close();
		}
	}

	public Page<TEn> findAll(Pageable pageable) {
		return tDao.findAllActive(pageable);
	}
	
	/**
	 * Derived query that returns only rows with active true, highest id first; getAllRecords below
	 * also returns inactive rows.
	 */
	public List<TEn> findAll() {
		return tDao.findByActiveTrueOrderByIdDesc();
	}

	public List<TEn> getAllRecords() {
		return tDao.findAll();
	}

	public TEn findOne(Long id) {
		return tDao.findOne(id);
	}

	@Transactional(readOnly = false)
	public void delete(Long id) {
		// Soft delete: the row stays and only its active flag is cleared, which hides it from
		// findAll().
		TEn ten = tDao.findOne(id);
		ten.setActive(false);
		tDao.save(ten);
	}

	@Transactional(readOnly = false)
	public void disable(Long id) {
		TEn ten = tDao.findOne(id);
		ten.setEnabled(false);
		tDao.save(ten);
	}

	@Transactional(readOnly = false)
	public void enable(Long id) {
		TEn ten = tDao.findOne(id);
		ten.setEnabled(true);
		tDao.save(ten);
	}

	@Autowired
	public void settDao(TDao tDao) {
		this.tDao = tDao;
	}

	public List<TEn> findByName(String name) {
		return tDao.findByName(name);
	}
	
	public Long countByActiveTrue() {
		return tDao.countByActiveTrue();
	}
}
