/*
 * Marks the calculation index's assignment documents with the marker "assignment", so getQuery
 * picks out exactly those documents among several indices.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.calculation;

import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.issueloading.lucene.common.DocumentMarkerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.AssignmentMarkerService")
public class AssignmentMarkerService extends DocumentMarkerService
{
    @Autowired
    public AssignmentMarkerService(final EnvironmentIndexService indexService)
    {
        super(indexService, "assignment");
    }
}
