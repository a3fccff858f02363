/*
 * Tests key relevance. With no key collection every key passes; with one, only keys it contains
 * pass, so an empty collection rejects every key.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.scenario;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

class KeyRelevancePredicate implements Predicate<String>
{
    private final Optional<Collection<String>> relevantKeys;

    KeyRelevancePredicate(final Optional<Collection<String>> relevantKeys)
    {
        this.relevantKeys = relevantKeys;
    }

    @Override
    public boolean test(final String key)
    {
        return relevantKeys.map(keys -> keys.contains(key)).orElse(true);
    }
}
