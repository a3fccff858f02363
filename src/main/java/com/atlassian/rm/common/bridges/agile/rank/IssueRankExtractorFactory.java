/*
 * Creates IssueRankExtractors by looking up the agile rank field through the custom fields bridge
 * at creation time, turning a null field into an empty Optional. Each extractor keeps the field it
 * was built with. A rank field added or removed later is seen only by extractors created after the
 * change.
 */
package com.atlassian.rm.common.bridges.agile.rank;

import com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFieldsServiceBridgeProxy;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.agile.rank.IssueRankExtractorFactory")
public class IssueRankExtractorFactory
{
    private final AgileCustomFieldsServiceBridgeProxy customFieldsServiceBridgeProxy;

    @Autowired
    IssueRankExtractorFactory(final AgileCustomFieldsServiceBridgeProxy customFieldsServiceBridgeProxy)
    {
        this.customFieldsServiceBridgeProxy = customFieldsServiceBridgeProxy;
    }

    /**
     * An extractor of the rank field as it is now, for a batch of issues.
     */
    public IssueRankExtractor createExtractor()
    {
        return new IssueRankExtractor(Optional.ofNullable(customFieldsServiceBridgeProxy.get().getCustomFields().getRankField()));
    }
}
