/*
 * Starts the whole application on a random port with an in-memory H2 database that stays open
 * while the JVM runs, then calls the UploadFileWebservice endpoint over HTTP. It first fetches the
 * WSDL, then posts a SOAP envelope with an empty uploadFile element. It expects status 200 and a
 * body whose uploadFile element holds 0.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

/** The published UploadFileWebservice, called over HTTP as a SOAP client would. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:h2:mem:seeded;DB_CLOSE_DELAY=-1;DB_CLOSE_ON_EXIT=FALSE")
public class SoapEndpointTest {

    /**
     * Bound to the random port, so the relative paths below reach the running server.
     */
    @Autowired TestRestTemplate rest;

    @Test
    public void uploadFileAnswersZeroAndPublishesItsWsdl() {
        String wsdl = rest.getForObject("/services/UploadFileWebservice?wsdl", String.class);
        assertTrue(wsdl.contains("name=\"UploadFileWebservice\""));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        // An empty quoted SOAPAction header, as SOAP 1.1 over HTTP sends with text/xml.
        headers.set("SOAPAction", "\"\"");
        ResponseEntity<String> response = rest.postForEntity("/services/UploadFileWebservice", new HttpEntity<>(
                "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://webservice.workflow.datamanager.teltevik.com/\">"
                        + "<soapenv:Body><ws:uploadFile/></soapenv:Body></soapenv:Envelope>", headers), String.class);
        assertEquals(200, response.getStatusCodeValue());
        // The body doubles as the failure message, so a failing run shows the whole response.
        assertTrue(response.getBody(), response.getBody().contains("<uploadFile>0</uploadFile>"));
    }
}
