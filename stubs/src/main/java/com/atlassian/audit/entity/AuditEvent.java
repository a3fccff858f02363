// Stand-in of the host's audit event: its summary and category as i18n keys, with its attributes.
package com.atlassian.audit.entity;

import java.util.List;

public record AuditEvent(String summaryI18nKey, String categoryI18nKey, List<AuditAttribute> attributes)
{
}
