/*
 * Builds paged list views for Spring MVC. Each overload reads paging parameters from the request
 * through PageUtil and fetches one page sorted by id, newest first. It then fills in the creating
 * and updating user of each row from the Activiti IdentityService. Finally it puts the filled Page
 * under "page" in a ModelAndView for the given view name. The first overload works with any
 * AbstractEntityManager; the second asks BroadcastMessageManager for messages by department and
 * user.
 */
package com.teltevik.datamanager.utility;

import com.teltevik.datamanager.activiti.util.Page;
import com.teltevik.datamanager.activiti.util.PageUtil;
import com.teltevik.datamanager.workflow.persistence.entity.AbstractTableEntity;
import com.teltevik.datamanager.workflow.persistence.entity.BroadcastMessageEntity;
import com.teltevik.datamanager.workflow.persistence.manager.AbstractEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.BroadcastMessageManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.activiti.engine.IdentityService;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.web.servlet.ModelAndView;

public class SearchUtils<T extends AbstractTableEntity> {

    public ModelAndView getModelAndView(String url, HttpServletRequest request, AbstractEntityManager manager, IdentityService identityService) {
        ModelAndView mav = new ModelAndView(url);
        Page<T> page = new Page<>(PageUtil.PAGE_SIZE);
        // PageUtil.init fills page from the request and returns the page number at [0] and the
        // page size at [1]; both go straight into PageRequest.
        int[] pageParams = PageUtil.init(page, request);
        final int pageNumber = pageParams[0];
        final int pageSize = pageParams[1];
        Sort.Direction direction = Sort.DEFAULT_DIRECTION;
        // The descending id order is fixed here and never taken from the request.
        PageRequest pageRequest = new PageRequest(pageNumber, pageSize, Sort.Direction.DESC, "id");
        org.springframework.data.domain.Page<T> results = manager.findAll(pageRequest);
        List<T> list = new ArrayList<>();
        for (T workflow : results.getContent()) {
            String createUserId = workflow.getCreateUserId();
            // Each non-empty id costs one identity query, so a page of 10 rows can run up to 20
            // lookups. Null or empty ids leave the user field untouched.
            if (createUserId != null && !createUserId.isEmpty())
                workflow.setCreateUser(identityService.createUserQuery().userId(createUserId).singleResult());
            String updatedUserId = workflow.getUpdateUserId();
            if (updatedUserId != null && !updatedUserId.isEmpty())
                workflow.setUpdateUser(identityService.createUserQuery().userId(updatedUserId).singleResult());
            list.add(workflow);
        }
        // The total comes from a separate countByActiveTrue call on the manager, not from the
        // fetched page's own total.
        page.setTotalCount(manager.countByActiveTrue());
        page.setResult(list);
        mav.addObject("page", page);

        return mav;

    }

    public ModelAndView getModelAndView(String url, HttpServletRequest request, BroadcastMessageManager manager, IdentityService identityService, Long departmentId, String userId) {
        ModelAndView mav = new ModelAndView(url);
        Page<BroadcastMessageEntity> page = new Page<>(PageUtil.PAGE_SIZE);
        int[] pageParams = PageUtil.init(page, request);
        final int pageNumber = pageParams[0];
        final int pageSize = pageParams[1];
        Sort.Direction direction = Sort.DEFAULT_DIRECTION;
        PageRequest pageRequest = new PageRequest(pageNumber, pageSize, Sort.Direction.DESC, "id");
        // The query is filtered by departmentId and userId exactly as passed in.
        org.springframework.data.domain.Page<BroadcastMessageEntity> results = manager.findMessages(pageRequest, departmentId, userId);
        List<BroadcastMessageEntity> list = new ArrayList<>();
        for (BroadcastMessageEntity message : results.getContent()) {
            String createUserId = message.getCreateUserId();
            if (createUserId != null && !createUserId.isEmpty())
                message.setCreateUser(identityService.createUserQuery().userId(createUserId).singleResult());
            String updatedUserId = message.getUpdateUserId();
            if (updatedUserId != null && !updatedUserId.isEmpty())
                message.setUpdateUser(identityService.createUserQuery().userId(updatedUserId).singleResult());
            list.add(message);
        }
        // Here the total comes from the same filtered query result, so count and rows match one
        // query.
        page.setTotalCount(results.getTotalElements());
        page.setResult(list);
        mav.addObject("page", page);

        return mav;

    }
}
