// Stand-in of the host's audit log: the events audited since the start, in memory and in the log.
package com.atlassian.audit.api;

import com.atlassian.audit.entity.AuditEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AuditService
{
    private static final Logger LOG = LoggerFactory.getLogger(AuditService.class);

    private final List<AuditEvent> events = new CopyOnWriteArrayList<>();

    public void audit(final AuditEvent event)
    {
        LOG.info("Audit: {}", event);
        events.add(event);
    }

    public List<AuditEvent> getEvents()
    {
        return List.copyOf(events);
    }
}
