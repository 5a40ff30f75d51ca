/*
 * Base repository shared by the entity repositories here; its derived methods assume every entity
 * has active, id and name properties.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface DataManagerRepository<T, ID extends Serializable> extends JpaRepository<T, ID> {

    List<T> findByActiveTrue();

    /**
     * Every repository shown declares its own JPQL for this method, each limited to active rows.
     */
    Page<T> findAllActive(Pageable pageable);

    List<T> findByActiveTrueOrderByIdDesc();

    List<T> findByName(String name);

    Long countByActiveTrue();

}
