/*
 * Pairs a person's numeric id with a description of type D that holds the rest of the person's
 * data.
 */
package com.atlassian.rm.teams.api.person;

public interface Person<U, D extends GeneralPersonDescription<U>>
{
    long getId();

    D getDescription();
}
