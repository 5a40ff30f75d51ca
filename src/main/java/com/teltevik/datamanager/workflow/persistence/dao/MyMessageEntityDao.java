/*
 * Repository for messages sent to individual users, keyed by receiveUserId. The paged and list
 * forms of findAllMyActiveMessages return the user's active messages, and the paged form gives an
 * explicit count query with the same conditions for its total. The unread variant adds isRead
 * false. None of these three queries orders its rows, so any order comes from the Pageable's sort
 * or the database.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.MyMessageEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface MyMessageEntityDao extends DataManagerRepository<MyMessageEntity, Long> {

    /**
     * Unlike the per-user finders, this page spans all receivers.
     */
    @Override
    @Query("SELECT e FROM MyMessageEntity e WHERE e.active = true order by e.id desc")
    Page<MyMessageEntity> findAllActive(Pageable pageable);

    /**
     * 获取我的所有消息
     *
     * @return 分页
     */
    @Query(value = "SELECT m FROM MyMessageEntity m WHERE m.receiveUserId = ?1 and m.active = true ", countQuery = "SELECT count(m) FROM MyMessageEntity m WHERE m.receiveUserId = ?1 and m.active = true")
    Page<MyMessageEntity> findAllMyActiveMessages(String userId, Pageable page);

    /**
     * 获取当亲登录用户的所有消息
     *
     * @param receiveUserId：用户id
     */
    @Query("SELECT m FROM MyMessageEntity m WHERE m.receiveUserId = ?1 and m.active = true ")
    List<MyMessageEntity> findAllMyActiveMessages(String receiveUserId);


    /**
     * 返回该用户没有读的消息
     */
    @Query("SELECT m FROM MyMessageEntity m WHERE m.receiveUserId = ?1 and m.active = true and m.isRead = false ")
    List<MyMessageEntity> findAllMyUnreadActiveMessages(String receiveUserId);

}
