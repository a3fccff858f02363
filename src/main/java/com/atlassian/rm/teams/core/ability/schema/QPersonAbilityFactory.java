/*
 * Spring component that builds the person-ability table model once, in two forms under the same
 * PERSON_ABILITY alias, and returns the same instances on every call. table() fulfils
 * QEntityFactory, and tableForSelect() returns the QPersonAbilityForSelect subclass. If either
 * model cannot be built, the constructor throws NoSuchMethodException and Spring cannot create the
 * bean.
 */
package com.atlassian.rm.teams.core.ability.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.ability.schema.QPersonAbilityFactory")
public class QPersonAbilityFactory implements QEntityFactory<QPersonAbility>
{
    private static final String ALIAS = "PERSON_ABILITY";

    private final QPersonAbility table;
    private final QPersonAbilityForSelect tableForSelect;

    @Autowired
    public QPersonAbilityFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QPersonAbility(mediatorFactory, ALIAS);
        this.tableForSelect = new QPersonAbilityForSelect(mediatorFactory, ALIAS);
    }

    @Override
    public QPersonAbility table()
    {
        return table;
    }

    public QPersonAbilityForSelect tableForSelect()
    {
        return tableForSelect;
    }
}
