/*
 * Defines a JAX-WS service contract whose single operation returns an int, published as
 * uploadFile.
 */
package com.teltevik.datamanager.workflow.webservice;

import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface UploadFileWebservice {

    /**
     * 接口1：上传文件接口
     */
    @WebResult(name = "uploadFile")
    public int uploadFile();
}
