/*
 * A single-method function type that turns a field id into a ConfigurableField or rejects it with
 * DataValidationException.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.core.plan.data.ConfigurableField;

@FunctionalInterface
public interface ConfigurableDateFieldIdParser
{
    ConfigurableField parse(String fieldId) throws DataValidationException;
}
