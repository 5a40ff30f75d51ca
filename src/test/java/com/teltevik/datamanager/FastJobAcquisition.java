package com.teltevik.datamanager;

import org.activiti.spring.SpringAsyncExecutor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Configuration;

/**
 * Test-only: the async job executor looks for new jobs every 200 ms instead of every 10 s, so the
 * workflow tests do not wait between service tasks.
 */
@Configuration
public class FastJobAcquisition implements BeanPostProcessor {

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        if (bean instanceof SpringAsyncExecutor) {
            ((SpringAsyncExecutor) bean).setDefaultAsyncJobAcquireWaitTimeInMillis(200);
            ((SpringAsyncExecutor) bean).setDefaultTimerJobAcquireWaitTimeInMillis(200);
        }
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        return bean;
    }
}
