/*
 * Immutable-in-practice holder passing the requested fix-version ids and the optional
 * later-release flag from VersionFilterTranslator.getQueryValue to its translate method. Either
 * part may be absent.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import java.util.List;
import java.util.Optional;

class VersionFilterDescription
{
    private Optional<List<String>> versions;
    private Optional<Boolean> laterRelease;

    VersionFilterDescription(Optional<List<String>> versions, Optional<Boolean> laterRelease)
    {
        this.versions = versions;
        this.laterRelease = laterRelease;
    }

    Optional<List<String>> getVersions()
    {
        return versions;
    }

    Optional<Boolean> getLaterRelease()
    {
        return laterRelease;
    }
}
