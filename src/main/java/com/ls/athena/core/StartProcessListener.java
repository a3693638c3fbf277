/*
 * Starts and stops every ProcessorEvent bean of a Spring application context as that context is
 * refreshed or closed. On a refresh event it looks up all beans of that type and calls start on
 * each. On a close event it calls stop on each. A bean that throws is printed and skipped, and the
 * loop goes on with the rest. Other context event types match neither branch and do nothing.
 */
package com.ls.athena.core;

import com.ls.pf.base.utils.log.ILogger;
import com.ls.pf.base.utils.log.LoggerHelper;

import java.util.Map;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

public class StartProcessListener implements ApplicationListener<ApplicationContextEvent> {

    private final ILogger logger = LoggerHelper.getLogger(StartProcessListener.class);


    @Override
    public void onApplicationEvent(ApplicationContextEvent contextEvent) {

        String contextName = contextEvent.getApplicationContext().getDisplayName();

        if (contextEvent instanceof ContextRefreshedEvent) {
            if (logger.isInfoEnabled()) {
                logger.info("bean初始化完毕，开始启动流程：" + contextName);
            }
            // Each lookup is keyed by bean name, and that key is used only to label the log lines.
            Map<String, ProcessorEvent> processors = contextEvent.getApplicationContext().getBeansOfType(ProcessorEvent.class);
            for (Map.Entry<String, ProcessorEvent> entry : processors.entrySet()) {
                if (logger.isInfoEnabled()) {
                    logger.info("启动:" + contextName + "." + entry.getKey());
                }
                try {
                    entry.getValue().start();
                } catch (Exception e) {
                    // The two error lines below are written only when debug level is enabled, so
                    // at info level this printed stack trace is the only record of the failure.
                    e.printStackTrace();
                    if (logger.isDebugEnabled()) {
                        logger.error("启动:" + contextName + "." + entry.getKey() + "失败。");
                        logger.error(e.getMessage());
                    }
                }
            }
        } else if (contextEvent instanceof ContextClosedEvent) {
            if (logger.isInfoEnabled()) {
                logger.info("停止流程：" + contextName);
            }
            Map<String, ProcessorEvent> processors = contextEvent.getApplicationContext().getBeansOfType(ProcessorEvent.class);
            for (Map.Entry<String, ProcessorEvent> entry : processors.entrySet()) {
                if (logger.isInfoEnabled()) {
                    logger.info("停止:" + contextName + "." + entry.getKey());
                }
                try {
                    entry.getValue().stop();
                } catch (Exception e) {
                    // Failures while stopping are handled the same way as on start, and the
                    // remaining beans are still stopped.
                    e.printStackTrace();
                    if (logger.isDebugEnabled()) {
                        logger.error("停止:" + contextName + "." + entry.getKey() + "失败。");
                        logger.error(e.getMessage());
                    }
                }
            }
        }


    }


}
