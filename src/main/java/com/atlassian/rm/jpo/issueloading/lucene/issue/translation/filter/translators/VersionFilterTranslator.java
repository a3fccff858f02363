/*
 * Restricts issues to chosen fix versions, with the option of also including issues marked for a
 * later release. getQueryValue decides whether the filter applies and packs the version ids and
 * flag into a VersionFilterDescription. translate turns each version id and a set flag into an
 * optional term clause, so matching any one clause is enough.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import com.atlassian.rm.common.bridges.lucene.LuceneConstants;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.VersionFilterTranslator")
class VersionFilterTranslator implements IssueSubQueryTranslator<VersionFilterDescription>
{
    private final Query.Factory factory;

    @Autowired
    public VersionFilterTranslator(EnvironmentIndexService indexService)
    {
        this.factory = indexService.getQueryFactory();
    }


    @Override
    public Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming)
    {
        // Reports only the fix-version field, even though translate also queries the later-release
        // field.
        return new HashSet<>(Arrays.asList(fieldNaming.getFixVersionFieldName()));
    }

    @Override
    public Optional<VersionFilterDescription> getQueryValue(IssueQuery issueQuery, IssueQueryDataConfiguration configuration, IssueQueryFilter issueQueryFilter)
    {
        // The filter is skipped only when there are no version ids and the later-release flag is
        // absent or false. For example, no ids with laterRelease = true still produces a
        // description, and so does a list of ids with the flag absent.
        if(!issueQueryFilter.getVersionIds().isPresent() && (!issueQueryFilter.getLaterRelease().isPresent() || !issueQueryFilter.getLaterRelease().get()))
        {
            return Optional.empty();
        }
        return Optional.of(new VersionFilterDescription(issueQueryFilter.getVersionIds(), issueQueryFilter.getLaterRelease()));
    }

    @Override
    public Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, VersionFilterDescription value)
    {
        Query.Builder disjunctQuery = factory.createQueryBuilder();

        if (value.getVersions().isPresent())
        {
            // Each version id becomes its own exact term clause on the fix-version field. Ids [a,
            // b] therefore give two clauses, and an issue with either fix version matches.
            for(String versionId: value.getVersions().get())
            {
                Query itemQuery = factory.createTermQuery(fieldNaming.getFixVersionFieldName(), versionId);
                disjunctQuery.addOptionalSubQuery(itemQuery);
            }
        }
        // The flag is checked again here because a description can carry ids together with a false
        // or absent flag. In that case no later-release clause is added.
        if (value.getLaterRelease().isPresent() && value.getLaterRelease().get())
        {
            // Matches issues whose later-release field holds the index's encoding of true. That
            // encoding comes from LuceneConstants rather than a literal.
            Query itemQuery = factory.createTermQuery(fieldNaming.getLaterReleaseFieldName(), LuceneConstants.valueOf(true));
            disjunctQuery.addOptionalSubQuery(itemQuery);
        }
        return Optional.of(disjunctQuery.build());
    }

    @Override
    public boolean isCalculationRelevant()
    {
        // Returns true, as the team and time range translators do.
        return true;
    }
}
