/*
 * Represents a link between two issues by item key, with a numeric link type and an optional
 * scenario type; the four-argument constructor leaves the scenario type empty. The getters expose
 * the link's own key, the target key and the scenario type.
 */
package com.atlassian.rm.jpo.core.issuelink.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.Optional;

public class DefaultSimpleIssueLink implements SimpleIssueLink
{
    private final String itemKey;
    private final String sourceItemKey;
    private final String targetItemKey;
    private final long type;
    private final Optional<ScenarioType> scenarioType;

    public DefaultSimpleIssueLink(final String itemKey, final String sourceItemKey, final String targetItemKey, final long type)
            throws DataValidationException
    {
        this(itemKey, sourceItemKey, targetItemKey, type, Optional.empty());
    }

    /**
     * The three keys and the scenario Optional go through Validation.notNull; type is a primitive
     * and needs no check. The declared DataValidationException can only come from those calls.
     */
    public DefaultSimpleIssueLink(final String itemKey, final String sourceItemKey, final String targetItemKey, final long type,
                                  final Optional<ScenarioType> scenarioType) throws DataValidationException
    {
        this.scenarioType = Validation.notNull(scenarioType);
        this.itemKey = Validation.notNull(itemKey);
        this.sourceItemKey = Validation.notNull(sourceItemKey);
        this.targetItemKey = Validation.notNull(targetItemKey);
        this.type = type;
    }

    @Override
    public String getItemKey()
    {
        return itemKey;
    }

    @Override
    public String getTargetItemKey()
    {
        return targetItemKey;
    }

    @Override
    public Optional<ScenarioType> getScenarioType()
    {
        return scenarioType;
    }
}
