/*
 * Adds the user type U and the person description type P to a Resource's type parameters and
 * declares no members of its own.
 */
package com.atlassian.rm.teams.api.resource;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;

public interface DeepResource<U, R extends GeneralResourceDescription, P extends GeneralPersonDescription<U>> extends Resource<R>
{
}
