/*
 * Builds index configuration analysers for one data configuration, one for each of three naming
 * definitions: issue fields, modified-field flags and solution fields. The issue and modified
 * namings are reached through their get methods, while the solution naming is passed as it is.
 * Each method calls IndexConfigurationAnalyser.create with the configuration, the definition class
 * and that naming.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.env.lucene.ModifiedIssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.ModifiedIssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.SolutionFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyserFactory")
public class IndexConfigurationAnalyserFactory
{
    private final IssueFieldNaming issueFieldNaming;
    private final ModifiedIssueFieldNaming modifiedIssueFieldNaming;
    private final SolutionFieldNaming solutionFieldNaming;

    @Autowired
    public IndexConfigurationAnalyserFactory(final IssueFieldNaming issueFieldNaming,
            final ModifiedIssueFieldNaming modifiedIssueFieldNaming,
            final SolutionFieldNaming solutionFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.modifiedIssueFieldNaming = modifiedIssueFieldNaming;
        this.solutionFieldNaming = solutionFieldNaming;
    }

    public IndexConfigurationAnalyser<IssueFieldNamingDefinition> getIssueFieldNamingAnalyser(final LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        // The analyser is typed by IssueFieldNamingDefinition, the type the modified-field
        // extractor's constructor takes.
        return IndexConfigurationAnalyser.create(dataConfiguration, IssueFieldNamingDefinition.class, issueFieldNaming.get());
    }

    public IndexConfigurationAnalyser<ModifiedIssueFieldNamingDefinition> getModifiedIssueFieldNamingAnalyser(final LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        return IndexConfigurationAnalyser.create(dataConfiguration, ModifiedIssueFieldNamingDefinition.class, modifiedIssueFieldNaming.get());
    }

    public IndexConfigurationAnalyser<SolutionFieldNaming> getSolutionFieldNamingAnalyser(final LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        // The solution naming object is passed directly as the definition, with no get call,
        // unlike the other two namings.
        return IndexConfigurationAnalyser.create(dataConfiguration, SolutionFieldNaming.class, solutionFieldNaming);
    }

    /**
     * Builds all three analysers for the same configuration and puts them in a hash set, so the
     * result carries no order and has fewer than three members if any analysers are equal.
     */
    public Set<IndexConfigurationAnalyser<?>> getAllAnalysers(final LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        return new HashSet<>(Arrays.asList(getIssueFieldNamingAnalyser(dataConfiguration),
                getModifiedIssueFieldNamingAnalyser(dataConfiguration),
                getSolutionFieldNamingAnalyser(dataConfiguration)));
    }
}
