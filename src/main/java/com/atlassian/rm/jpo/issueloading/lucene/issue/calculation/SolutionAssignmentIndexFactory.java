/*
 * Turns a whole scheduling solution into a freshly created index typed as CALCULATION. The set of
 * later-release version keys is gathered from all projects once. That set is passed with each
 * assignment to the document factory, which writes one document per assignment of every issue. The
 * writer is closed in a finally block whether writing succeeds or fails.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.calculation;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.IndexStore;
import com.atlassian.rm.common.bridges.lucene.IndexWriter;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.scheduling.retrafo.ScheduleAssignment;
import com.atlassian.rm.jpo.core.scheduling.retrafo.ScheduleProject;
import com.atlassian.rm.jpo.core.scheduling.retrafo.ScheduleVersion;
import com.atlassian.rm.jpo.core.scheduling.retrafo.SchedulingSolution;
import com.atlassian.rm.jpo.issueloading.lucene.common.DefaultStoredIssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.SolutionAssignmentIndexFactory")
class SolutionAssignmentIndexFactory
{
    private final EnvironmentIndexService environmentIndexService;

    private final SolutionAssignmentDocumentFactory solutionAssignmentDocumentFactory;

    @Autowired
    SolutionAssignmentIndexFactory(EnvironmentIndexService environmentIndexService,
                                   SolutionAssignmentDocumentFactory solutionAssignmentDocumentFactory)
    {
        this.environmentIndexService = environmentIndexService;
        this.solutionAssignmentDocumentFactory = solutionAssignmentDocumentFactory;
    }

    IssueIndex index(SchedulingSolution schedulingSolution) throws IOException
    {
        // Each call creates a new store, so indices from earlier solutions are neither reused nor
        // appended to.
        IndexStore indexStore = environmentIndexService.getIndexStoryFactory().create();
        IndexWriter indexWriter = indexStore.openWriter();
        try
        {
            Map<String, List<ScheduleAssignment>> assignmentsByIssueStrId =
                schedulingSolution.getIssueKeyToAssignments();
            // The set is computed once, before the loop, and every assignment document is checked
            // against it.
            Set<String> laterReleaseIds = extractLaterReleaseVersionIds(schedulingSolution.getProjects());
            for (Map.Entry<String, List<ScheduleAssignment>> entry : assignmentsByIssueStrId.entrySet())
            {
                for (ScheduleAssignment assignment : entry.getValue())
                {
                    // The map key is the issue identifier string and becomes the document's id
                    // field. An issue with an empty assignment list contributes no documents.
                    Document document =
                        solutionAssignmentDocumentFactory.create(entry.getKey(), assignment, laterReleaseIds);
                    indexWriter.addDocument(document);
                }
            }
            // The index object is built while the writer is still open, and the finally block
            // closes the writer before the caller receives it. If writing throws, the writer is
            // still closed and no index is returned.
            return new DefaultStoredIssueIndex(IssueIndexType.CALCULATION, indexStore);
        }
        finally
        {
            indexWriter.close();
        }
    }

    /**
     * Collects the keys of versions flagged as later across all projects. The set drops duplicate
     * keys, and with no projects or no later versions it is empty, so no document gets the
     * later-release flag.
     */
    private Set<String> extractLaterReleaseVersionIds(Set<ScheduleProject> projects)
    {
        Set<String> laterReleaseIds = new HashSet<>();
        for (ScheduleProject project : projects)
        {
            for (ScheduleVersion version : project.getVersions())
            {
                if (version.isLater())
                {
                    laterReleaseIds.add(version.getKey());
                }
            }
        }
        return laterReleaseIds;
    }
}
