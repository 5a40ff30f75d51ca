/*
 * Adds no behaviour of its own: it binds AbstractEntityManager to BleachScriptEntityDao and
 * BleachScriptEntity, so the inherited lookups, saves and soft deletes can be injected as a Spring
 * component.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.BleachScriptEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.BleachScriptEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class BleachScriptEntityManager extends
        AbstractEntityManager<BleachScriptEntityDao, BleachScriptEntity> {

}
