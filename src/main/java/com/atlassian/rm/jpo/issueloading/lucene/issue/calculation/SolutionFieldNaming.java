/*
 * Names the index fields the assignment documents use, with each getter returning one fixed field
 * name. The IndexConfiguration annotation gives each field's value type: long for the interval
 * dates and the sprint index, double for the workload, and the default type for version, stage and
 * skill.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.calculation;

import com.atlassian.rm.jpo.env.lucene.IndexConfiguration;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.SolutionFieldNaming")
public class SolutionFieldNaming
{
    @IndexConfiguration
    public String getScheduledVersionId()
    {
        return "jpo_sol_version";
    }

    @IndexConfiguration
    public String getStage()
    {
        return "jpo_sol_stage";
    }

    @IndexConfiguration
    public String getSkill()
    {
        return "jpo_sol_skill";
    }

    @IndexConfiguration(type = IndexConfiguration.Type.LONG)
    public String getIntervalStartDate()
    {
        return "jpo_sol_start";
    }

    @IndexConfiguration(type = IndexConfiguration.Type.LONG)
    public String getIntervalEndDate()
    {
        return "jpo_sol_end";
    }

    @IndexConfiguration(type = IndexConfiguration.Type.DOUBLE)
    public String getWorkLoad()
    {
        return "jpo_sol_workload";
    }

    @IndexConfiguration(type = IndexConfiguration.Type.LONG)
    public String getSprintIndex()
    {
        return "jpo_sol_sprint";
    }
}
