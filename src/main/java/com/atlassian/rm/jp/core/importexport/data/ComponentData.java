/*
 * An immutable holder of a project id and a component name, read through plain getters; it does
 * not override equals or hashCode.
 */
package com.atlassian.rm.jp.core.importexport.data;

public class ComponentData
{
    private final long projectId;
    private final String componentName;

    public ComponentData(final long projectId, final String componentName)
    {
        this.projectId = projectId;
        this.componentName = componentName;
    }

    public long getProjectId()
    {
        return projectId;
    }

    public String getComponentName()
    {
        return componentName;
    }
}
