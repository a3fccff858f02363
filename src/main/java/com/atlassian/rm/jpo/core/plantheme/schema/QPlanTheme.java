/*
 * Query path for the plan-theme table under the fixed alias "PLAN_THEME". It is a Spring component
 * injected as a single shared instance, unlike the factory-built tables.
 */
package com.atlassian.rm.jpo.core.plantheme.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.PlanThemeSchema;
import com.querydsl.core.types.dsl.NumberPath;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plantheme.schema.QPlanTheme")
public class QPlanTheme extends ActiveObjectsRelationalPathBase<PlanThemeSchema>
{
    /**
     * A public field rather than an accessor; PlanThemePersistence filters on it directly.
     */
    public final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);

    @Autowired
    public QPlanTheme(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // If PlanThemeSchema lacks a named getter, NoSuchMethodException escapes the constructor
        // and Spring fails to create the bean.
        super(PlanThemeSchema.class, mediatorFactory, "PLAN_THEME");
    }
}
