/*
 * Answers feature-flag questions by reading JVM system properties on every call, not once at
 * start-up. A flag changed with System.setProperty therefore takes effect at the next check
 * without a restart. Each public method names one flag and its default, and only newPlanWizard is
 * on when nothing is set.
 */
package com.atlassian.rm.jpo.env.features;

import org.springframework.stereotype.Component;

/**
 * The plug-in's feature flags. Each is the setting jpo.feature.&lt;name&gt; (true or false) with a default.
 */
@Component("com.atlassian.rm.jpo.env.features.EnvironmentFeatureService")
public class EnvironmentFeatureService
{
    /**
     * Plans are made with the new wizard, which stores excluded issue types, statuses and status categories.
     */
    public boolean isNewPlanWizardEnabled()
    {
        // The only flag that defaults to true, so it stays on unless jpo.feature.newPlanWizard is
        // set to something other than "true".
        return enabled("newPlanWizard", true);
    }

    public boolean isCustomSchedulingDatesEnabled()
    {
        return enabled("customSchedulingDates", false);
    }

    public boolean isDirectLoadIssueLinksEnabled()
    {
        return enabled("directLoadIssueLinks", false);
    }

    public boolean isDirectLoadJpoPropertiesEnabled()
    {
        return enabled("directLoadJpoProperties", false);
    }

    public boolean isEfficientQueryExplainerEnabled()
    {
        return enabled("efficientQueryExplainer", false);
    }

    public boolean isRestrictedPermissionQueryEnabled()
    {
        return enabled("restrictedPermissionQuery", false);
    }

    public boolean isShowWorkflowValidatorRequiredFieldsInIssueCreationDialogEnabled()
    {
        return enabled("showWorkflowValidatorRequiredFieldsInIssueCreationDialog", false);
    }

    public boolean isSimplePlansEnabled()
    {
        return enabled("simplePlans", false);
    }

    public boolean isQueryContextEnabled()
    {
        return enabled("queryContext", false);
    }

    public boolean isScopeCompletedSprintsPreserved()
    {
        return enabled("scopeCompletedSprintsPreserved", false);
    }

    public boolean isUnresolvedCompletedIncluded()
    {
        return enabled("unresolvedCompletedIncluded", false);
    }

    public boolean isValidatorSupportCustomField()
    {
        return enabled("validatorSupportCustomField", false);
    }

    private static boolean enabled(final String name, final boolean byDefault)
    {
        // Boolean.parseBoolean returns true only for "true", in any letter case. A value such as
        // "yes" or "1" therefore turns a flag off, even one whose default is true. An unset
        // property falls back to the default written as a string.
        return Boolean.parseBoolean(System.getProperty("jpo.feature." + name, String.valueOf(byDefault)));
    }
}
