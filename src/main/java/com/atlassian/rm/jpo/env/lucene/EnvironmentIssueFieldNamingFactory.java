/*
 * Declares how a field naming is built. IssueFieldNaming calls it with every plan's custom field
 * ids and an empty program map.
 */
package com.atlassian.rm.jpo.env.lucene;

import java.util.List;
import java.util.Map;

public interface EnvironmentIssueFieldNamingFactory
{
    /**
     * The naming, with the index fields of the given custom fields (by id) of each plan and each program.
     */
    IssueFieldNamingDefinition create(Map<Long, List<Long>> relevantPlanCustomFieldIds, Map<Long, List<Long>> relevantProgramCustomFieldIds);
}
