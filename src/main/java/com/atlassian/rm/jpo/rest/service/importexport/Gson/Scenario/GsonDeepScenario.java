/*
 * Carries a whole scenario with all its child collections through import and export; the values
 * read through getScenarioId, getTitle, getDescription, getColor and getPlanId come from
 * GsonScenario. The constructor maps each DeepScenario collection, element by element, into its
 * Gson counterpart. toDeepScenario reverses this: it builds the scenario description with 0L
 * fallbacks for missing ids, then converts each child list independently. Any element that throws
 * is logged with its item key and left out, so one bad item never aborts the scenario. Only issues
 * need the custom field transformer. The filtered lists then go into DefaultDeepScenario.create.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.core.customfields.CustomFieldValueTransformer;
import com.atlassian.rm.jpo.core.scenario.ability.data.ScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.data.DefaultDeepScenario;
import com.atlassian.rm.jpo.core.scenario.data.DefaultScenarioDescription;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStage;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioTheme;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.ScenarioXProjectVersion;
import com.atlassian.rm.jpo.rest.service.issuelinks.GsonScenarioIssueLink;
import com.atlassian.rm.jpo.rest.service.scenario.common.data.GsonScenario;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonDeepScenario extends GsonScenario implements GsonEntity
{
    /**
     * Every per-element catch block in toDeepScenario uses this logger, and its output is the only
     * record of which elements were skipped.
     */
    private static final Logger log = LoggerFactory.getLogger(GsonDeepScenario.class);
    /**
     * Each child list is null when deserialized JSON omits its key; toDeepScenario then treats
     * that kind of child as empty instead of failing.
     */
    @Expose
    private List<GsonScenarioIssue> issues;
    @Expose
    private List<GsonScenarioTeam> teams;
    @Expose
    private List<GsonScenarioResource> resources;
    @Expose
    private List<GsonScenarioPerson> persons;
    @Expose
    private List<GsonScenarioVersion> versions;
    @Expose
    private List<GsonScenarioXProjectVersion> xProjectVersions;
    @Expose
    private List<GsonScenarioTheme> themes;
    @Expose
    private List<GsonScenarioStage> stages;
    @Expose
    private List<GsonScenarioSkill> skills;
    @Expose
    private List<GsonScenarioAbility> abilities;
    @Expose
    private List<GsonScenarioIssueLink> issueLinks;
    @Expose
    private List<GsonScenarioPlannedCapacity> plannedCapacities;

    /**
     * Every DeepScenario getter is assumed to return a non-null collection, because each one is
     * streamed directly; the parent constructor copies the shared scenario fields first.
     */
    public GsonDeepScenario(DeepScenario deepScenario)
    {
        super(deepScenario);

        // Each mapping keeps the source order and makes one Gson object per element. Stream.toList
        // yields unmodifiable lists, so after export the getters hand out read-only lists.
        issues = deepScenario.getIssues().stream().map(GsonScenarioIssue::new).toList();
        teams = deepScenario.getTeams().stream().map(GsonScenarioTeam::new).toList();
        resources = deepScenario.getResources().stream().map(GsonScenarioResource::new).toList();
        persons = deepScenario.getPersons().stream().map(GsonScenarioPerson::new).toList();
        versions = deepScenario.getVersions().stream().map(GsonScenarioVersion::new).toList();
        xProjectVersions = deepScenario.getXProjectVersions().stream().map(GsonScenarioXProjectVersion::new).toList();
        themes = deepScenario.getThemes().stream().map(GsonScenarioTheme::new).toList();
        stages = deepScenario.getStages().stream().map(GsonScenarioStage::new).toList();
        skills = deepScenario.getSkills().stream().map(GsonScenarioSkill::new).toList();
        abilities = deepScenario.getAbilities().stream().map(GsonScenarioAbility::new).toList();
        issueLinks = deepScenario.getIssueLinks().stream().map(GsonScenarioIssueLink::new).toList();
        plannedCapacities = deepScenario.getPlannedCapacities().stream().map(GsonScenarioPlannedCapacity::new).toList();
    }

    /**
     * All getters return the stored lists unchanged, so after deserialization they can return null
     * for omitted keys.
     */
    public List<GsonScenarioIssue> getIssues()
    {
        return issues;
    }

    public List<GsonScenarioTeam> getTeams()
    {
        return teams;
    }

    public List<GsonScenarioResource> getResources()
    {
        return resources;
    }

    public List<GsonScenarioPerson> getPersons()
    {
        return persons;
    }

    public List<GsonScenarioVersion> getVersions()
    {
        return versions;
    }

    public List<GsonScenarioXProjectVersion> getXProjectVersions()
    {
        return xProjectVersions;
    }

    public List<GsonScenarioTheme> getThemes()
    {
        return themes;
    }

    public List<GsonScenarioStage> getStages()
    {
        return stages;
    }

    public List<GsonScenarioSkill> getSkills()
    {
        return skills;
    }

    public List<GsonScenarioAbility> getAbilities()
    {
        return abilities;
    }

    public List<GsonScenarioIssueLink> getIssueLinks()
    {
        return issueLinks;
    }

    public List<GsonScenarioPlannedCapacity> getPlannedCapacities()
    {
        return plannedCapacities;
    }

    /**
     * Every child list goes through the same steps. A null list becomes an empty one; each element
     * is converted inside its own try block; an element that throws is logged and turned into
     * null; nulls are filtered out; and the rest is copied into an ImmutableList. The filter is
     * needed because ImmutableList.copyOf throws NullPointerException on null elements. A
     * DataValidationException can only leave this method from the description constructor or from
     * create, because element failures are caught.
     */
    public DeepScenario toDeepScenario(CustomFieldValueTransformer customFieldValueTransformer)
            throws DataValidationException
    {
        // A missing scenario id or plan id falls back to 0L, and absent text or color become empty
        // Optionals. For example, JSON with only a title yields id 0, plan 0 and
        // Optional.of(title).
        DefaultScenarioDescription scenarioDescription = new DefaultScenarioDescription(
                getScenarioId() != null ? getScenarioId() : 0L,
                Optional.ofNullable(getTitle()),
                Optional.ofNullable(getDescription()),
                Optional.ofNullable(getColor()),
                getPlanId() != null ? getPlanId() : 0L);
        // Issues are the only children whose conversion takes the custom field transformer. Any
        // exception thrown inside toScenarioIssue, including one from the transformer, drops the
        // whole issue.
        ImmutableList<ScenarioIssue> scenarioIssues = issues != null
                ? ImmutableList.copyOf(issues.stream()
                .map(gsonIssue -> {
                    try
                    {
                        return gsonIssue.toScenarioIssue(customFieldValueTransformer);
                    }
                    catch (Exception e)
                    {
                        // The item key fills the placeholder, and because the exception is passed
                        // as the last argument after the placeholders, SLF4J logs its stack trace.
                        log.error("Error while importing ScenarioIssue {}. Skipping.", gsonIssue.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull).toList())
                : ImmutableList.of();
        // A team that fails to convert is skipped on its own, as with every kind below; the
        // remaining teams are still imported.
        ImmutableList<ScenarioTeam> scenarioTeams = teams != null
                ? ImmutableList.copyOf(teams.stream()
                .map(gsonTeam -> {
                    try
                    {
                        return gsonTeam.toScenarioTeam();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioTeam {}. Skipping.", gsonTeam.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();

        // Each list is converted on its own, with no checks between lists here, so an entry is
        // kept even when another list dropped an element that shares its keys.
        ImmutableList<ScenarioResource> scenarioResources =
                resources != null
                        ? ImmutableList.copyOf(resources.stream()
                        .map(gsonResource -> {
                            try
                            {
                                return gsonResource.toScenarioResource();
                            }
                            catch (Exception e)
                            {
                                log.error("Error while importing ScenarioResource {}. Skipping.", gsonResource.getItemKey(), e);
                                return null;
                            }
                        })
                        .filter(Objects::nonNull)
                        .toList())
                        : ImmutableList.of();

        // Persons are built into a plain List first, with a mutable empty list as the fallback,
        // and are copied into an ImmutableList in the next step.
        List<ScenarioPerson> scenarioPersonList =
                persons != null
                        ? persons.stream()
                        .map(gsonPerson -> {
                            try
                            {
                                return gsonPerson.toScenarioPerson();
                            }
                            catch (Exception e)
                            {
                                log.error("Error while importing ScenarioPerson {}. Skipping.", gsonPerson.getItemKey(), e);
                                return null;
                            }
                        })
                        .filter(Objects::nonNull)
                        .toList()
                        : Lists.newArrayList();


        // copyOf also covers the fallback list, which gives persons the same immutable type as
        // every other child list.
        ImmutableList<ScenarioPerson> scenarioPersons =
                ImmutableList.copyOf(scenarioPersonList);
        // A skipped version is only logged; nothing here checks whether other children still use
        // its item key.
        ImmutableList<ScenarioVersion> scenarioVersions = versions != null
                ? ImmutableList.copyOf(versions.stream()
                .map(gsonVersion -> {
                    try
                    {
                        return gsonVersion.toScenarioVersion();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioVersion {}. Skipping.", gsonVersion.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();
        // Cross-project versions are converted with no link to the versions list above.
        ImmutableList<ScenarioXProjectVersion> scenarioXProjectVersions = xProjectVersions != null
                ? ImmutableList.copyOf(xProjectVersions.stream()
                .map(gsonXProjectVersion -> {
                    try
                    {
                        return gsonXProjectVersion.toScenarioXProjectVersion();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioXProjectVersion {}. Skipping.", gsonXProjectVersion.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();
        // Themes follow the same pattern; an empty themes array and an absent themes key both end
        // as an empty list.
        ImmutableList<ScenarioTheme> scenarioThemes = themes != null
                ? ImmutableList.copyOf(themes.stream()
                .map(gsonTheme -> {
                    try
                    {
                        return gsonTheme.toScenarioTheme();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioTheme {}. Skipping.", gsonTheme.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();
        // Stages are skipped one element at a time on failure, like the others, and the surviving
        // stages keep their JSON order.
        ImmutableList<ScenarioStage> scenarioStages = stages != null
                ? ImmutableList.copyOf(stages.stream()
                .map(gsonStage -> {
                    try
                    {
                        return gsonStage.toScenarioStage();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioStage {}. Skipping.", gsonStage.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();

        // Skills are converted before abilities, but the ability conversion does not consult this
        // result, so an ability can keep a skill item key whose skill was dropped.
        ImmutableList<ScenarioSkill> scenarioSkills = skills != null
                ? ImmutableList.copyOf(skills.stream()
                .map(gsonSkill -> {
                    try
                    {
                        return gsonSkill.toScenarioSkill();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioSkill {}. Skipping.", gsonSkill.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();

        ImmutableList<ScenarioAbility> scenarioAbilities = abilities != null
                ? ImmutableList.copyOf(abilities.stream()
                .map(gsonAbility -> {
                    try
                    {
                        // toScenarioAbility can throw IllegalArgumentException from
                        // ScenarioType.valueOf on an unknown type name. Because the block catches
                        // Exception rather than only DataValidationException, that failure becomes
                        // a skip.
                        return gsonAbility.toScenarioAbility();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioAbility {}. Skipping.", gsonAbility.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();
        ImmutableList<ScenarioIssueLink> scenarioIssueLinks = issueLinks != null
                ? ImmutableList.copyOf(issueLinks.stream()
                .map(gsonIssueLink -> {
                    try
                    {
                        // Issue links convert through toSystemEntity, the method
                        // GsonScenarioIssueLink provides, instead of a toScenario-prefixed method
                        // like the other children.
                        return gsonIssueLink.toSystemEntity();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioIssueLink {}. Skipping.", gsonIssueLink.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();

        // Planned capacities are the last list converted, and they follow the same skip-on-failure
        // rule.
        ImmutableList<ScenarioPlannedCapacity> scenarioPlannedCapacities = plannedCapacities != null
                ? ImmutableList.copyOf(plannedCapacities.stream()
                .map(gsonPlannedCapacity -> {
                    try
                    {
                        return gsonPlannedCapacity.toScenarioPlannedCapacity();
                    }
                    catch (Exception e)
                    {
                        log.error("Error while importing ScenarioPlannedCapacity {}. Skipping.", gsonPlannedCapacity.getItemKey(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList())
                : ImmutableList.of();

        // The arguments must follow create's parameter order; every list here is immutable and
        // holds only elements that converted successfully.
        return DefaultDeepScenario.create(
                scenarioDescription,
                scenarioIssues,
                scenarioTeams,
                scenarioResources,
                scenarioPersons,
                scenarioVersions,
                scenarioXProjectVersions,
                scenarioThemes,
                scenarioStages,
                scenarioSkills,
                scenarioAbilities,
                scenarioIssueLinks,
                scenarioPlannedCapacities);
    }
}
