/*
 * Adapts the generic multi-pass grouping querist to issues. Documents are grouped by the issue id
 * field, so the documents for one id across indices form one group. Groups are sorted by the lexo
 * rank field when the naming definition defines one, and otherwise by the id field. Field names
 * are read from fieldNaming.get() on each call, and the superclass gets the environment's field
 * cache.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneMultiPassGroupingQuerist;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Issue specific wrapper around {@link LuceneMultiPassGroupingQuerist}
 */
@Component(IssueLuceneMultiPassGroupingQuerist.COMPONENT_ID)
class IssueLuceneMultiPassGroupingQuerist extends LuceneMultiPassGroupingQuerist
{
    public static final String COMPONENT_ID = "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneMultiPassGroupingQuerist";

    private final IssueFieldNaming fieldNaming;

    @Autowired
    IssueLuceneMultiPassGroupingQuerist(final EnvironmentIndexService indexService, final IssueFieldNaming fieldNaming)
    {
        super(indexService.getFieldCache());
        this.fieldNaming = fieldNaming;
    }

    @Override
    protected String getGroupingFieldName()
    {
        return fieldNaming.get().getIdFieldName();
    }

    /**
     * If the naming definition has no lexo rank field, groups sort on the same id field they are
     * grouped by.
     */
    @Override
    protected String getSortingFieldName()
    {
        final Optional<String> lexoRankFieldName = fieldNaming.get().getLexoRankFieldName();
        if (lexoRankFieldName.isPresent())
        {
            return lexoRankFieldName.get();
        }
        else
        {
            return fieldNaming.get().getIdFieldName();
        }
    }
}
