/*
 * Produces the current field naming. It asks the plan custom field service for every plan's custom
 * fields, groups their ids by plan, and passes that map, together with an empty program map, to
 * the naming factory. Each call rebuilds the naming, so custom fields added since the previous
 * call are included.
 */
package com.atlassian.rm.jpo.env.lucene;

import com.atlassian.rm.jpo.core.plancustomfield.PlanCustomFieldService;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomField;

import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The naming of the host's issue index fields as the host's custom fields are now.
 */
@Component("com.atlassian.rm.jpo.env.lucene.IssueFieldNaming")
public class IssueFieldNaming
{
    private final EnvironmentIssueFieldNamingFactory fieldNamingFactory;
    private final PlanCustomFieldService planCustomFieldService;

    @Autowired
    public IssueFieldNaming(final EnvironmentIssueFieldNamingFactory fieldNamingFactory, final PlanCustomFieldService planCustomFieldService)
    {
        this.fieldNamingFactory = fieldNamingFactory;
        this.planCustomFieldService = planCustomFieldService;
    }

    /**
     * With the custom fields of every plan, and without those of programs.
     */
    public IssueFieldNamingDefinition get()
    {
        try
        {
            // groupingBy maps each plan id to its custom field ids in the service's order. For
            // example, fields 10 and 11 in plan 1 and field 12 in plan 2 become {1=[10, 11],
            // 2=[12]}. Plans without custom fields get no key.
            return fieldNamingFactory.create(planCustomFieldService.getCustomFieldsForAllPlans().stream().collect(Collectors.groupingBy(
                    PlanCustomField::getPlanId, Collectors.mapping(PlanCustomField::getCustomFieldId, Collectors.toList()))), Map.of());
        }
        catch (final Exception e)
        {
            // Any failure, checked or not, is rethrown unchecked with the original kept as the
            // cause, so get declares no exceptions.
            throw new IllegalStateException(e);
        }
    }
}
