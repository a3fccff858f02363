/*
 * Records import and export failures in the host audit log and builds localized audit attributes
 * that describe permission grants. Each log call wraps the caller's summary key and attributes in
 * an AuditEvent under a fixed category key, either export or import, and passes it to
 * AuditService. The attribute builders fetch the current user's I18nHelper through the
 * authentication context and translate a display text chosen from the given enum value.
 */
package com.atlassian.rm.jp.core.importexport.auditing;

import com.atlassian.audit.api.AuditService;
import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.audit.entity.AuditEvent;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper")
public class ImportExportAuditHelper
{
    private static final String EXPORT_CATEGORY_KEY = "rm.jpo.audit.event.category.export";
    private static final String IMPORT_CATEGORY_KEY = "rm.jpo.audit.event.category.import";

    private final AuditService auditService;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    public ImportExportAuditHelper(final AuditService auditService, final JiraAuthenticationContext authenticationContext)
    {
        this.auditService = auditService;
        this.authenticationContext = authenticationContext;
    }

    public void logExportObjectError(final String summaryKey)
    {
        // An export failure with no details goes out with an empty attribute list.
        logExportObjectError(summaryKey, List.of());
    }

    public void logExportObjectError(final String summaryKey, final List<AuditAttribute> attributes)
    {
        // List.copyOf snapshots the attributes, so later changes by the caller do not reach the
        // event; a null list or a null element makes it throw.
        auditService.audit(new AuditEvent(summaryKey, EXPORT_CATEGORY_KEY, List.copyOf(attributes)));
    }

    public void logImportObjectError(final String summaryKey, final List<AuditAttribute> attributes)
    {
        auditService.audit(new AuditEvent(summaryKey, IMPORT_CATEGORY_KEY, List.copyOf(attributes)));
    }

    public I18nHelper getI18nHelper()
    {
        return authenticationContext.getI18nHelper();
    }

    public AuditAttribute getPermissionTypeAuditAttribute(final PermissionHolderType type)
    {
        // Any type other than USER, null included, is reported with the group text.
        return AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.permission.holder.type", getI18nHelper().getText(
                type == PermissionHolderType.USER ? "rm.jp.audit.event.attribute.permission.holder.type.user"
                        : "rm.jp.audit.event.attribute.permission.holder.type.group")).build();
    }

    public AuditAttribute getPermissionValueAuditAttribute(final Permission permission)
    {
        // Only VIEW gets the view text; every other permission, null included, is shown as edit.
        return AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.permission.value", getI18nHelper().getText(
                permission == Permission.VIEW ? "rm.jp.audit.event.attribute.permission.value.view"
                        : "rm.jp.audit.event.attribute.permission.value.edit")).build();
    }
}
