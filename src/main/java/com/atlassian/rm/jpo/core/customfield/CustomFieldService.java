/*
 * Thin Spring component that hands custom field lookups by id straight to the environment's custom
 * field service, with no filtering of its own.
 */
package com.atlassian.rm.jpo.core.customfield;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.env.customfields.CustomField;
import com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.customfield.CustomFieldService")
public class CustomFieldService
{
    private final EnvironmentCustomFieldService environmentCustomFieldService;

    @Autowired
    public CustomFieldService(final EnvironmentCustomFieldService environmentCustomFieldService)
    {
        this.environmentCustomFieldService = environmentCustomFieldService;
    }

    /**
     * The host's fields of these ids, of whatever type.
     */
    public List<CustomField> getCustomFieldsUnfiltered(final List<Long> ids) throws DataValidationException
    {
        // Any DataValidationException from the environment service passes through unchanged.
        return environmentCustomFieldService.getCustomFields(ids);
    }
}
