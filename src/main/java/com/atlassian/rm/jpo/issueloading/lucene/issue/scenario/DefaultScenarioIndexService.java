/*
 * Keeps one versioned issue index per scenario in a cache, building full indexes on demand and
 * patching them from change-sequence messages. getOrCreate passes the cached issue and link
 * versions to the writer and caches any new index it returns. receive collects every item key
 * touched by an issue or link change and hands them to handleChangeMessage. That method patches
 * the cached index only when the message's sequence is exactly one past the stored version of the
 * same kind. Otherwise it drops the message or invalidates the entry so the next getOrCreate
 * rebuilds it. Issue and link sequences are tracked separately on the same index object.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.scenario;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.env.cache.EnvironmentCacheFactory;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.KeySequence;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkService;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.IssueLinks;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.env.messaging.EnvironmentMessageConsumer;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.VersionedIssueIndex;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default implementation for {@link ScenarioIndexService}.
 */
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.DefaultScenarioIndexService")
public class DefaultScenarioIndexService implements ScenarioIndexService, EnvironmentMessageConsumer<KeySequence>
{
    private static final Log LOGGER = Log.with(DefaultScenarioIndexService.class);

    private final ScenarioIndexWriterService scenarioIndexWriterService;

    private final ScenarioIssueLinkService scenarioIssueLinkService;

    // Used only to signal a new request at the start of each received message.
    private final EnvironmentCacheFactory cacheFactory;

    private final ScenarioIndexCache scenarioIndexCache;

    @Autowired
    DefaultScenarioIndexService(ScenarioIndexCache scenarioIndexCache,
                                ScenarioIndexWriterService scenarioIndexWriterService,
                                ScenarioEntityChangeSequenceService changeSequenceService,
                                ScenarioIssueLinkService scenarioIssueLinkService,
                                EnvironmentCacheFactory environmentCacheFactory)
    {
        this.scenarioIndexCache = scenarioIndexCache;
        this.scenarioIndexWriterService = scenarioIndexWriterService;
        this.scenarioIssueLinkService = scenarioIssueLinkService;
        this.cacheFactory = environmentCacheFactory;

        // Registering here is what routes issue and link change sequences into receive.
        changeSequenceService.addIssueChangeListener(this);
    }

    @Override
    public Optional<VersionedIssueIndex> getOrCreate(long scenarioId) throws Exception
    {
        // Check if we have an index in cache
        VersionedIssueIndex currentIndex = scenarioIndexCache.getCache().getIfPresent(scenarioId);
        // Both versions are empty when nothing is cached, which the writer receives as a first
        // build for the scenario.
        Optional<Long> currentIssueVersion = currentIndex != null ? Optional.of(currentIndex.getIssueVersion()) : Optional.empty();
        Optional<Long> currentLinkVersion = currentIndex != null ? Optional.of(currentIndex.getLinkVersion()) : Optional.empty();

        // An empty result from the writer leaves the cache as it was.
        Optional<VersionedIssueIndex> versionedIssueIndex = scenarioIndexWriterService.createFullIndex(scenarioId, currentIssueVersion, currentLinkVersion);
        if(versionedIssueIndex.isPresent())
        {
            makeAvailable(scenarioId, versionedIssueIndex.get());
        }

        // Returns whatever the cache holds after the call, so the result is empty only when
        // nothing was cached and the writer produced nothing.
        return Optional.ofNullable(scenarioIndexCache.getCache().getIfPresent(scenarioId));
    }

    @Override
    public void makeAvailable(long scenarioId, VersionedIssueIndex issueIndex)
    {
        // Replaces any index already cached for the scenario.
        scenarioIndexCache.getCache().put(scenarioId, issueIndex);
    }

    @Override
    public void receive(KeySequence message, String senderId) throws Exception
    {
        // This runs before any filtering, so even ignored messages signal a new request.
        cacheFactory.signalNewRequest();

        // We need to update *all* the items involved in this change.
        Set<String> issueItemKeys = new HashSet<>();
        // Any other target type leaves the set empty but still reaches handleChangeMessage, where
        // it is checked against the link version and neither version is updated.
        if(message.getType() == ScenarioEntityTargetType.Issue)
        {
            // We know the changed issue; also include every item linked to it.
            IssueLinks links = scenarioIssueLinkService.getForSourceOrTargetItemKeys(message.getScenarioId(), Lists.newArrayList(message.getItemKey()));
            // For example, a change to issue K that is linked from J and links to L yields {K, J,
            // L}; the set removes duplicates when an item appears on both sides.
            issueItemKeys.add(message.getItemKey());
            issueItemKeys.addAll(links.sourceKeySet());
            issueItemKeys.addAll(links.targetKeySet());
        }
        else if(message.getType() == ScenarioEntityTargetType.IssueLink)
        {
            // We know the changed link
            Optional<ScenarioIssueLink> issueLink = scenarioIssueLinkService.getScenarioIssueLink(message.getScenarioId(), message.getItemKey());
            // Returning here leaves the link version unchanged, so the next link message is one
            // step ahead of it and invalidates the cache.
            if(!issueLink.isPresent())
            {
                LOGGER.debug("Received scenario issue link changed event unknown link. Ignoring.");
                return;
            }

            // Update both items in this relationship link
            issueItemKeys.add(issueLink.get().getSourceItemKey());
            issueItemKeys.add(issueLink.get().getTargetItemKey());
        }

        handleChangeMessage(message, senderId, issueItemKeys);
    }

    private void handleChangeMessage(KeySequence message, String senderId, Set<String> issueItemKeys) throws Exception
    {
        LOGGER.debug("Received scenario issue changed event from '%s' for issues '%s'.", senderId, Iterables.toString(issueItemKeys));

        VersionedIssueIndex index = scenarioIndexCache.getCache().getIfPresent(message.getScenarioId());
        // Nothing to patch: the version numbers will come from the writer's full build in
        // getOrCreate.
        if(index == null)
        {
            LOGGER.debug("Received scenario issue changed event for uncached scenario. Full index rebuild will occur on next request.");
            // Brand new scenario - see {@link getOrCreate}
            return;
        }

        // Check sequence number
        final long newVersion = message.getSequence();
        // For example, with a cached issue version of 41, message 42 is applied and stored as 42,
        // while message 43 or 41 invalidates the entry. Link messages are compared with the link
        // version instead.
        final long indexVersion = message.getType() == ScenarioEntityTargetType.Issue ? index.getIssueVersion() : index.getLinkVersion();
        if(newVersion != indexVersion + 1)
        {
            LOGGER.warn("Received out-of-sync scenario issue changed event; change event has sequence '%d', cached sequence is '%d'. " +
                        "Invalidating cache. Full index rebuild will occur on next request.",
                        newVersion, indexVersion);
            // Removing the entry makes the next getOrCreate pass empty versions and rebuild from
            // scratch.
            scenarioIndexCache.getCache().invalidate(message.getScenarioId());
            return;
        }

        // Update our index for the issues
        scenarioIndexWriterService.updateIndexForScenarioIssues(index, message.getScenarioId(), issueItemKeys);
        // And update the version
        if(message.getType() == ScenarioEntityTargetType.Issue)
        {
            // Setting the version on the cached instance updates the cache entry directly, with no
            // further put.
            index.setIssueVersion(newVersion);
        }
        else if(message.getType() == ScenarioEntityTargetType.IssueLink)
        {
            index.setLinkVersion(newVersion);
        }

        LOGGER.debug("Updated scenario index '%d' sequence '%d'.", message.getScenarioId(), newVersion);
    }
}
