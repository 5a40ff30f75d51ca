/*
 * Declares the Spring beans the rest of the program injects by type or name: application
 * properties, a scheduler and a task executor, an Activiti configurer and a SOAP endpoint. The
 * properties bean and PropertyFileUtil read the same classpath file through APP_PROPERTIES_FILE.
 * The configurer swaps the engine's group identity session for the injected
 * CustomGroupEntityManager. The endpoint needs the CXF Bus from the context and registers one
 * service object on it at startup.
 */
package com.teltevik.datamanager.conf;

import com.teltevik.datamanager.activiti.service.CustomGroupEntityManager;
import com.teltevik.datamanager.workflow.webservice.UploadFileWebserviceImpl;

import java.util.Collections;

import javax.xml.ws.Endpoint;

import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.impl.interceptor.SessionFactory;
import org.activiti.engine.impl.persistence.entity.GroupIdentityManager;
import org.activiti.spring.boot.ProcessEngineConfigurationConfigurer;
import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.ClassPathResource;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * 程序用到而没有别处创建的Bean：APP_PROPERTIES配置、定时任务调度器和线程池，
 * 把CustomGroupEntityManager交给流程引擎的配置，以及发布在 /services/UploadFileWebservice 的SOAP服务。
 */
@Configuration
public class AppConfig {

    /**
     * Classpath-relative name shared by this configuration and PropertyFileUtil, so renaming it
     * changes what both of them read.
     */
    public static final String APP_PROPERTIES_FILE = "datamanager.properties";

    /**
     * 供 @Value("#{APP_PROPERTIES['…']}") 读取。
     */
    @Bean(name = "APP_PROPERTIES")
    public PropertiesFactoryBean appProperties() {
        PropertiesFactoryBean bean = new PropertiesFactoryBean();
        bean.setLocation(new ClassPathResource(APP_PROPERTIES_FILE));
        // Without this encoding, Properties reads streams as ISO-8859-1 and non-ASCII values come
        // out garbled.
        bean.setFileEncoding("UTF-8");
        return bean;
    }

    @Bean
    public ThreadPoolTaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // Four threads run scheduled jobs concurrently, and the clean- prefix makes them easy to
        // find in thread dumps.
        scheduler.setPoolSize(4);
        scheduler.setThreadNamePrefix("clean-");
        return scheduler;
    }

    /**
     * 名为taskExecutor，Activiti的异步执行器也用它。
     */
    @Bean
    @Primary
    public ThreadPoolTaskExecutor taskExecutor() {
        // The scheduler is also a task executor, so the @Primary above picks this bean when an
        // executor is injected by type.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(8);
        // Tasks that arrive while four threads are busy wait in a queue of 100. The pool grows
        // toward eight threads only once that queue is full, and beyond that new submissions are
        // rejected.
        executor.setQueueCapacity(100);
        executor.setThreadNamePrefix("task-");
        return executor;
    }

    /**
     * 引擎的组查询（findGroupsByUser等）使用CustomGroupEntityManager，审批人的动态组才参与任务查询。
     */
    @Bean
    public ProcessEngineConfigurationConfigurer customGroupEntityManagerConfigurer(final CustomGroupEntityManager customGroupEntityManager) {
        // Registers one custom session factory, so whenever the engine opens a
        // GroupIdentityManager session it gets the injected manager instead of its built-in one.
        return configuration -> configuration.setCustomSessionFactories(Collections.<SessionFactory>singletonList(new SessionFactory() {
            @Override
            public Class<?> getSessionType() {
                return GroupIdentityManager.class;
            }

            @Override
            public Session openSession() {
                // The same singleton bean is returned for every session request, so any state it
                // keeps is shared across engine commands.
                return customGroupEntityManager;
            }
        }));
    }

    @Bean
    public Endpoint uploadFileWebserviceEndpoint(Bus bus) {
        // The service object is built with new rather than taken from the Spring context, so
        // Spring does not manage or inject it.
        EndpointImpl endpoint = new EndpointImpl(bus, new UploadFileWebserviceImpl());
        // The address is relative to the base path of the CXF servlet.
        endpoint.publish("/UploadFileWebservice");
        return endpoint;
    }
}
