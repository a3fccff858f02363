/*
 * A plain ArrayList that adds only the GsonEntity marker type.
 */
package com.atlassian.rm.common.rest.entities;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;

import java.util.ArrayList;

public class GsonArrayList<T> extends ArrayList<T> implements GsonEntity
{
}
