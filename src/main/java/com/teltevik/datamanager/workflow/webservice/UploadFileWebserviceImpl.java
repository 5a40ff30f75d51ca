/*
 * Publishes the UploadFileWebservice contract as a JAX-WS endpoint under that service name.
 */
package com.teltevik.datamanager.workflow.webservice;

import javax.jws.WebService;

@WebService(serviceName = "UploadFileWebservice",
        endpointInterface = "com.teltevik.datamanager.workflow.webservice.UploadFileWebservice"
)
public class UploadFileWebserviceImpl implements UploadFileWebservice {

    /**
     * 接口1：上传文件接口
     */
    @Override
    public int uploadFile() {
        // Returns a fixed 0 without reading or storing any file.
        return 0;
    }
}
