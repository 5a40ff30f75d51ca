package com.teltevik.datamanager.workflow.service;

import org.springframework.stereotype.Service;

/**
 * 文件标签的服务Bean，TagDataExecutor注入它（打标签本身由tag.TagService完成）。
 */
@Service
public class FileTagService {
}
