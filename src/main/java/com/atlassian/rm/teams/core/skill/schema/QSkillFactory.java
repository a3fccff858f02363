/*
 * Spring component that creates the skill table and its select subclass once, under one alias, and
 * returns those same instances to every caller.
 */
package com.atlassian.rm.teams.core.skill.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.skill.schema.QSkillFactory")
public class QSkillFactory implements QEntityFactory<QSkill>
{
    /**
     * Both instances carry this alias, so their columns name the same aliased table.
     */
    private static final String ALIAS = "SKILL";

    private final QSkill table;
    private final QSkillForSelect tableForSelect;

    @Autowired
    public QSkillFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QSkill(mediatorFactory, ALIAS);
        this.tableForSelect = new QSkillForSelect(mediatorFactory, ALIAS);
    }

    @Override
    public QSkill table()
    {
        return table;
    }

    public QSkillForSelect tableForSelect()
    {
        return tableForSelect;
    }
}
