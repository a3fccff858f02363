/*
 * An immutable plan summary built only through its nested Builder: callers chain the builder's
 * setters, each of which returns the builder, then call build, which copies the builder's current
 * values into final fields. Only the id and the read-only flag are exposed through ProgramPlan,
 * and the other values are kept on the object alongside them.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.util.Optional;

public final class DefaultProgramPlan implements ProgramPlan
{
    /**
     * Primitive, so an instance always has an id, which is 0 when the builder's setId was never
     * called.
     */
    private final long id;
    private final Optional<Long> programId;
    private final Optional<String> title;
    /**
     * Reported by isReadOnly; false unless setReadOnly(true) was called on the builder.
     */
    private final boolean readOnly;
    private final Optional<PortfolioPlanVersion> portfolioPlanVersion;
    private final Optional<ConfigurableField> baselineStartField;
    private final Optional<ConfigurableField> baselineEndField;
    private final PlanningUnit planningUnit;
    private final Optional<Long> createdTimestamp;

    /**
     * Takes the builder's values into its own final fields, so changing and reusing the builder
     * after build does not alter an instance already made.
     */
    private DefaultProgramPlan(final Builder builder)
    {
        this.id = builder.id;
        this.programId = builder.programId;
        this.title = builder.title;
        this.readOnly = builder.readOnly;
        this.portfolioPlanVersion = builder.portfolioPlanVersion;
        this.baselineStartField = builder.baselineStartField;
        this.baselineEndField = builder.baselineEndField;
        this.planningUnit = builder.planningUnit;
        this.createdTimestamp = builder.createdTimestamp;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public boolean isReadOnly()
    {
        return readOnly;
    }

    public static class Builder
    {
        /**
         * Defaults when a setter is not called: id 0, readOnly false, planningUnit null, and the
         * Optional fields empty.
         */
        private long id;
        private Optional<Long> programId = Optional.empty();
        private Optional<String> title = Optional.empty();
        private boolean readOnly;
        private Optional<PortfolioPlanVersion> portfolioPlanVersion = Optional.empty();
        private Optional<ConfigurableField> baselineStartField = Optional.empty();
        private Optional<ConfigurableField> baselineEndField = Optional.empty();
        private PlanningUnit planningUnit;
        private Optional<Long> createdTimestamp = Optional.empty();

        /**
         * Each setter returns this so calls chain, as in new
         * Builder().setId(4).setReadOnly(true).build().
         */
        public Builder setId(final long id)
        {
            this.id = id;
            return this;
        }

        public Builder setProgramId(final Optional<Long> programId)
        {
            this.programId = programId;
            return this;
        }

        public Builder setTitle(final Optional<String> title)
        {
            this.title = title;
            return this;
        }

        public Builder setReadOnly(final boolean readOnly)
        {
            this.readOnly = readOnly;
            return this;
        }

        public Builder setPortfolioPlanVersion(final Optional<PortfolioPlanVersion> portfolioPlanVersion)
        {
            this.portfolioPlanVersion = portfolioPlanVersion;
            return this;
        }

        public Builder setBaselineStartField(final Optional<ConfigurableField> baselineStartField)
        {
            this.baselineStartField = baselineStartField;
            return this;
        }

        public Builder setBaselineEndField(final Optional<ConfigurableField> baselineEndField)
        {
            this.baselineEndField = baselineEndField;
            return this;
        }

        public Builder setPlanningUnit(final PlanningUnit planningUnit)
        {
            this.planningUnit = planningUnit;
            return this;
        }

        public Builder setCreatedTimestamp(final Optional<Long> createdTimestamp)
        {
            this.createdTimestamp = createdTimestamp;
            return this;
        }

        /**
         * Can be called more than once, and each call makes a new instance from the values set so
         * far; setId(4) followed by two build calls gives two plans with id 4.
         */
        public DefaultProgramPlan build()
        {
            return new DefaultProgramPlan(this);
        }
    }
}
