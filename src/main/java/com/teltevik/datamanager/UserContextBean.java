/*
 * Holds per-session user state for the workflow engine: the engine user, that user's groups, and a
 * general-purpose set and map. Spring creates one instance per HTTP session and injects a
 * class-based proxy, so singleton beans always reach the current session's instance. Serializable
 * lets the session container store it.
 */
package com.teltevik.datamanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import org.activiti.engine.impl.persistence.entity.UserEntity;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class UserContextBean implements Serializable {
    private static final long serialVersionUID = 6606520091080250600L;
    private User activitiUser;

    public UserContextBean() {
        // Until setActivitiUser is called, this context acts as an engine user with id "system".
        this.activitiUser = new UserEntity();
        this.activitiUser.setId("system");
    }

    /**
     * TreeSet keeps elements sorted, so objects added to it must be mutually comparable or the add
     * throws ClassCastException.
     */
    private Set<Object> set = new TreeSet<>();
    /**
     * Entries keep their insertion order.
     */
    private Map<String, Object> map = new LinkedHashMap<>();
    List<Group> groupList = new ArrayList<>();
    List<String> groupIdList = new ArrayList<>();

    public User getActivitiUser() {
        return activitiUser;
    }

    public void setActivitiUser(User user) {
        this.activitiUser = user;
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<Group> groupList) {
        this.groupList = groupList;
    }

    public Set<Object> getSet() {
        return set;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public List<String> getGroupIdList() {
        // Ids are copied from groupList only when the id list is empty. After it is filled, later
        // calls return the same list even after setGroupList.
        if (this.groupIdList.isEmpty()) {
            for (Group g : this.groupList) {
                this.groupIdList.add(g.getId());
            }
        }
        return this.groupIdList;
    }
}
