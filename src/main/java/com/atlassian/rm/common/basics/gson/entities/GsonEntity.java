package com.atlassian.rm.common.basics.gson.entities;

/**
 * Marks a type that Gson writes and reads as a JSON body.
 */
public interface GsonEntity
{
}
