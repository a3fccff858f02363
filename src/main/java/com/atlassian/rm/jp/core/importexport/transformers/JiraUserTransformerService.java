/*
 * Moves user references in plan import and export data between Jira instances. On export,
 * transformExportData gathers every user key referenced by teams, scenarios, programs, plans and
 * saved views and resolves each key through UserManager into a username and optional email. It
 * then strips the team and scenario Jira users down to DummyJiraUser objects that carry only the
 * key. On import, transformImportData matches each exported user in the target instance, first by
 * username and then by email. It builds maps from old keys to new users and new keys, and rewrites
 * the same structures in place. Lookup failures are logged and recorded as audit errors rather
 * than thrown to the caller.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.rm.common.env.user.User;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.JiraExportUser;
import com.atlassian.rm.jp.core.importexport.data.PermissionData;
import com.atlassian.rm.jp.core.importexport.data.PlanExportData;
import com.atlassian.rm.jp.core.importexport.data.ProgramData;
import com.atlassian.rm.jp.core.importexport.data.ProgramExportData;
import com.atlassian.rm.jp.core.importexport.data.ScenarioExportData;
import com.atlassian.rm.jp.core.importexport.data.TeamExportData;
import com.atlassian.rm.jp.core.importexport.data.transformed.DummyJiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.DefaultJiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepResource;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepTeam;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioJiraPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPerson;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The service keeps no mutable state of its own; every field is an injected dependency, and each
 * call works only on the data object passed to it.
 */
@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraUserTransformerService")
public class JiraUserTransformerService {
  /**
   * Audit summary key shared by the import and export error entries, so both kinds of user failure
   * appear under one title.
   */
  private static final String USER_TRANSFORM_ERROR_SUMMARY_KEY =
      "rm.jpo.audit.event.import.transformation.error.user.title";
  private static final Logger log = LoggerFactory.getLogger(JiraUserTransformerService.class);

  /**
   * Used only to build avatar URLs for matched target users; the URL is requested on behalf of the
   * current user held by authenticationContext.
   */
  private final AvatarService avatarService;
  private final JiraAuthenticationContext authenticationContext;
  private final UserManager userManager;
  /**
   * Fallback lookup: used only when a username finds no target user and the export carried an
   * email.
   */
  private final UserSearchService userSearchService;
  /**
   * Supplies the extra user keys that saved views hold inside their own data, beyond createdBy and
   * lastModifiedBy.
   */
  private final SavedViewExportTransformerService savedViewExportTransformerService;
  /**
   * Rewrites user ids embedded in saved view preference strings during import, using the same
   * old-to-new key map.
   */
  private final SavedViewImportTransformerService savedViewImportTransformerService;
  private final ImportExportAuditHelper auditHelper;

  @Autowired
  public JiraUserTransformerService(
      final AvatarService avatarService,
      final JiraAuthenticationContext authenticationContext,
      final UserManager userManager,
      final UserSearchService userSearchService,
      final SavedViewExportTransformerService savedViewExportTransformerService,
      final SavedViewImportTransformerService savedViewImportTransformerService,
      final ImportExportAuditHelper auditHelper) {
    this.avatarService = avatarService;
    this.authenticationContext = authenticationContext;
    this.userManager = userManager;
    this.userSearchService = userSearchService;
    this.savedViewExportTransformerService = savedViewExportTransformerService;
    this.savedViewImportTransformerService = savedViewImportTransformerService;
    this.auditHelper = auditHelper;
  }

  /**
   * Returns a map from user key to JiraExportUser and also mutates exportData, because teams and
   * scenarios are rewritten to hold dummy users. Keys that UserManager cannot resolve are left out
   * of the map, so on import any references to them find no match.
   */
  public Map<String, JiraExportUser> transformExportData(
      final CombinedImportExportData exportData) {
    // Collect all unique user keys from teams, scenarios, programs, plans, and saved views
    Set<String> userKeys = new HashSet<>();
    // The set removes duplicates, so a user who is both a team member and a plan creator is looked
    // up once.
    collectUserKeysFromTeams(exportData.teams(), userKeys);
    collectUserKeysFromScenarios(exportData.scenarios(), userKeys);
    collectUserKeysFromPrograms(exportData.programData(), userKeys);
    collectUserKeysFromPlans(exportData.plans(), userKeys);
    collectUserKeysFromSavedViews(exportData.savedViews(), userKeys);

    // Get user information for all collected user keys
    Map<String, JiraExportUser> userKeyToExportUser = new HashMap<>();
    // The try wraps the whole loop, so one failing lookup stops the remaining lookups. Entries
    // added before the failure are still returned, and the dummy replacement below still runs.
    try {
      for (String userKey : userKeys) {
        ApplicationUser user = userManager.getUserByKey(
            userKey); // Use userkey to get user information
        // A null result means no user has that key; the key is skipped without any log or audit
        // entry.
        if (user != null) {
          // The map is keyed by the key returned on the resolved user, and that key is what import
          // reads back as the old key.
          String actualUserKey = user.getKey();
          userKeyToExportUser.put(
              actualUserKey,
              new JiraExportUser(user.getUsername(), Optional.ofNullable(user.getEmailAddress())));
        }
      }
    } catch (Exception e) {
      log.error("Error while exporting Jira User data", e);
      logUserExportTransformationError();
    }

    // Replace JiraUser objects with DummyJiraUser in teams and scenarios before returning
    replaceJiraUsersWithDummyInTeams(exportData.teams());
    replaceJiraUsersWithDummyInScenarios(exportData.scenarios());
    return userKeyToExportUser;
  }

  /**
   * Adds the Jira user key of each team resource that is linked to a Jira user; resources without
   * one contribute nothing.
   */
  private void collectUserKeysFromTeams(
      final TeamExportData teamData, final Set<String> userKeys) {
    if (teamData == null || teamData.teams() == null) {
      return;
    }
    for (DeepTeam team : teamData.teams()) {
      for (DeepResource resource : team.getResources()) {
        if (resource.getPerson().getJiraUser().isPresent()) {
          String userKey = resource.getPerson().getJiraUser().get().getJiraUserId();
          userKeys.add(userKey);
        }
      }
    }
  }

  /**
   * Scenarios come as a collection of sets; only ScenarioJiraPerson entries that hold a Jira user
   * contribute a key.
   */
  private void collectUserKeysFromScenarios(
      final ScenarioExportData scenarioData, final Set<String> userKeys) {
    if (scenarioData == null || scenarioData.scenarios() == null) {
      return;
    }
    for (Set<DeepScenario> scenarioSet : scenarioData.scenarios()) {
      for (DeepScenario scenario : scenarioSet) {
        for (ScenarioPerson person : scenario.getPersons()) {
          if (person instanceof ScenarioJiraPerson jiraPerson
              && jiraPerson.getJiraUser().isPresent()) {
            String userKey = jiraPerson.getJiraUser().get().getJiraUserId();
            userKeys.add(userKey);
          }
        }
      }
    }
  }

  /**
   * Collects each program owner key and the key of every permission whose holder is of type USER;
   * holders of other types are not user keys and are skipped.
   */
  private void collectUserKeysFromPrograms(
      final ProgramExportData programData, final Set<String> userKeys) {
    if (programData == null || programData.programs() == null) {
      return;
    }
    for (ProgramData program : programData.programs()) {
      if (program.getOwner() != null) {
        userKeys.add(program.getOwner());
      }
      if (program.getPermissions() != null) {
        for (PermissionData permission : program.getPermissions()) {
          if (permission.getPermissionHolder() != null
              && permission.getPermissionHolder().getType() == PermissionHolderType.USER) {
            userKeys.add(permission.getPermissionHolder().getKey());
          }
        }
      }
    }
  }

  /**
   * Collects the plan creator key and the USER-type permission holders that planPermissions stores
   * under the plan id.
   */
  private void collectUserKeysFromPlans(
      final PlanExportData planData, final Set<String> userKeys) {
    if (planData == null || planData.plans() == null) {
      return;
    }
    for (DeepPlan plan : planData.plans()) {
      if (plan.getCreatorId().isPresent()) {
        userKeys.add(plan.getCreatorId().get());
      }
      // Collect user keys from plan permissions
      if (planData.planPermissions() != null && planData.planPermissions().containsKey(plan.getId())) {
        List<PermissionData> permissions = planData.planPermissions().get(plan.getId());
        if (permissions != null) {
          for (PermissionData permission : permissions) {
            if (permission.getPermissionHolder() != null
                && permission.getPermissionHolder().getType() == PermissionHolderType.USER) {
              userKeys.add(permission.getPermissionHolder().getKey());
            }
          }
        }
      }
    }
  }

  /**
   * Adds the createdBy and lastModifiedBy keys of every saved view in every plan's list, then the
   * users the export transformer finds inside the views.
   */
  private void collectUserKeysFromSavedViews(
      final Map<Long, List<SavedView>> savedViews, final Set<String> userKeys) {
    // An empty or null map returns before the export transformer is called.
    if (savedViews == null || savedViews.isEmpty()) {
      return;
    }
    for (List<SavedView> savedViewList : savedViews.values()) {
      for (SavedView savedView : savedViewList) {
        if (savedView.getCreatedBy().isPresent()) {
          userKeys.add(savedView.getCreatedBy().get());
        }
        if (savedView.getLastModifiedBy().isPresent()) {
          userKeys.add(savedView.getLastModifiedBy().get());
        }
      }
    }

    //Collect user keys from assigneeFilter property
    Set<String> assigneeFilterUsers = savedViewExportTransformerService.getSavedViewUsers(savedViews);
    // Merging into the same set means keys found only inside saved view settings are still
    // resolved and exported.
    userKeys.addAll(assigneeFilterUsers);
  }

  /**
   * Swaps each team resource's Jira user for a DummyJiraUser holding only its key, so the exported
   * team data keeps the key but none of the other Jira user fields.
   */
  private void replaceJiraUsersWithDummyInTeams(final TeamExportData teamData) {
    if (teamData == null || teamData.teams() == null) {
      return;
    }
    for (DeepTeam team : teamData.teams()) {
      for (DeepResource resource : team.getResources()) {
        if (resource.getPerson().getJiraUser().isPresent()) {
          JiraUser jiraUser = resource.getPerson().getJiraUser().get();
          String userKey = jiraUser.getJiraUserId();
          resource.getPerson().setJiraUser(new DummyJiraUser(userKey));
        }
      }
    }
  }

  /**
   * Same swap for scenario persons; persons of other ScenarioPerson types are left untouched.
   */
  private void replaceJiraUsersWithDummyInScenarios(final ScenarioExportData scenarioData) {
    if (scenarioData == null || scenarioData.scenarios() == null) {
      return;
    }
    for (Set<DeepScenario> scenarioSet : scenarioData.scenarios()) {
      for (DeepScenario scenario : scenarioSet) {
        for (ScenarioPerson person : scenario.getPersons()) {
          if (person instanceof ScenarioJiraPerson jiraPerson
              && jiraPerson.getJiraUser().isPresent()) {
            JiraUser jiraUser = jiraPerson.getJiraUser().get();
            String userKey = jiraUser.getJiraUserId();
            jiraPerson.setJiraUser(new DummyJiraUser(userKey));
          }
        }
      }
    }
  }

  /**
   * Returns early when the export has no user map or an empty one, which leaves all owners,
   * creators and permissions unchanged. Otherwise it builds two maps: JiraUser objects for teams
   * and scenarios, and plain new keys for programs, plans and saved views.
   */
  public void transformImportData(final CombinedImportExportData combinedImportExportData) {
    if (combinedImportExportData.jira() == null || combinedImportExportData.jira().users() == null) {
      return;
    }
    Map<String, JiraExportUser> userKeyToUsernameMap = combinedImportExportData.jira().users();
    if (userKeyToUsernameMap.isEmpty()) {
      // No users to transform, return early
      return;
    }
    Map<String, JiraUser> oldUserKeyToNewJiraUser = new HashMap<>();
    Map<String, String> oldUserKeyToNewUserKey = new HashMap<>();
    // Each user is matched inside its own try, so one failure is audited and the loop moves on to
    // the next user. Example: the export holds "k1" for alice, and the target's alice resolves to
    // a user whose id is "k9"; oldUserKeyToNewUserKey then gets "k1" to "k9", and a program owned
    // by "k1" becomes owned by "k9".
    for (String oldUserKey : userKeyToUsernameMap.keySet()) {
      JiraExportUser exportUser = userKeyToUsernameMap.get(oldUserKey);
      String username = exportUser.username();
      Optional<String> email = exportUser.email();
      try {
        Optional<User> user = findUser(username, email);
        // An unmatched user is audited and skipped, so its old key appears in neither map and the
        // rewrites below treat it as unmatched.
        if (user.isEmpty()) {
          logUserTransformationError(username, oldUserKey);
          log.debug("No matching user found in the target instance, username: {}", username);
          continue;
        }
        // create JiraUser from User
        JiraUser jiraUser = DefaultJiraUser.create(user.get());
        oldUserKeyToNewJiraUser.put(oldUserKey, jiraUser);
        String newUserKey = user.get().getUserId();

        oldUserKeyToNewUserKey.put(oldUserKey, newUserKey);
      } catch (Exception e) {
        logUserTransformationError(username, oldUserKey);
        log.error(
            "Error while transforming user in the target instance, username: {}",
            username,
            e);
      }
    }
    // All matching finishes before any rewrite starts, so every structure is rewritten against
    // complete maps.
    transformImportTeamData(combinedImportExportData.teams(), oldUserKeyToNewJiraUser);
    transformImportScenarioData(combinedImportExportData.scenarios(), oldUserKeyToNewJiraUser);
    transformImportProgramData(combinedImportExportData.programData(), oldUserKeyToNewUserKey);
    transformImportPlanData(combinedImportExportData.plans(), oldUserKeyToNewUserKey);
    transformImportSavedViews(combinedImportExportData.savedViews(), oldUserKeyToNewUserKey);
  }

  // Try to find a user by username or email
  private Optional<User> findUser(final String username, final Optional<String> email) {
    Optional<User> user = findUserByUsername(username);
    if (user.isPresent()) {
      return user;
    }
    return email.isPresent() ? findUserByEmail(email.get()) : Optional.empty();
  }

  // Find a user in the target instance by username
  private Optional<User> findUserByUsername(final String username) {
    // A null from getUserByName means no user has that username, and it becomes an empty Optional.
    ApplicationUser applicationUser = userManager.getUserByName(username);
    return applicationUser != null
        ? Optional.of(convertApplicationUser(applicationUser))
        : Optional.empty();
  }

  // Find a user in the target instance by email
  private Optional<User> findUserByEmail(final String email) {
    // When several users share the email, the first one the search returns is taken.
    Iterable<ApplicationUser> users = userSearchService.findUsersByEmail(email);
    if (users.iterator().hasNext()) {
      ApplicationUser user = users.iterator().next(); // Get the first user
      return Optional.of(convertApplicationUser(user));
    }
    return Optional.empty();
  }

  /**
   * A team resource whose old key is not in the map keeps the user object it already held, so
   * unmatched users stay as dummies. Programs and plans behave differently: their unmatched
   * references are cleared.
   */
  private void transformImportTeamData(
      final TeamExportData teamData, final Map<String, JiraUser> userMap) {
    if (teamData == null || teamData.teams() == null) {
      return;
    }
    for (DeepTeam team : teamData.teams()) {
      for (DeepResource resource : team.getResources()) {
        if (resource.getPerson().getJiraUser().isPresent()) {
          String oldUserKey = resource.getPerson().getJiraUser().get().getJiraUserId();
          if (userMap.containsKey(oldUserKey)) {
            resource.getPerson().setJiraUser(userMap.get(oldUserKey));
          }
        }
      }
    }
  }

  /**
   * The !isEmpty() check is the same test as isPresent(); unmatched keys are left as they are, as
   * for teams.
   */
  private void transformImportScenarioData(
      final ScenarioExportData scenarioData, final Map<String, JiraUser> userMap) {
    if (scenarioData == null || scenarioData.scenarios() == null) {
      return;
    }
    for (Set<DeepScenario> scenarioSet : scenarioData.scenarios()) {
      for (DeepScenario scenario : scenarioSet) {
        for (ScenarioPerson person : scenario.getPersons()) {
          if (person instanceof ScenarioJiraPerson jiraPerson
              && !jiraPerson.getJiraUser().isEmpty()) {
            String oldUserKey = jiraPerson.getJiraUser().get().getJiraUserId();
            if (userMap.containsKey(oldUserKey)) {
              jiraPerson.setJiraUser(userMap.get(oldUserKey));
            }
          }
        }
      }
    }
  }

  /**
   * An owner key with no match is logged and the owner is set to null. A null owner also falls
   * into that branch, because HashMap.get(null) returns null here.
   */
  private void transformImportProgramData(
      final ProgramExportData programData, final Map<String, String> oldUserKeyToNewUserKey) {
    if (programData == null || programData.programs() == null) {
      return;
    }
    for (ProgramData program : programData.programs()) {
      String oldOwnerUserKey = program.getOwner();
      String newUserKey = oldUserKeyToNewUserKey.get(oldOwnerUserKey);
      Long programId = program.getId();
      if (newUserKey == null) {
        log.error(
            "Unable to match source owner '{}' for source program '{}'",
            oldOwnerUserKey,
            programId);
        program.setOwner(null);
      } else {
        program.setOwner(newUserKey);
      }
      // Program permissions are rewritten after the owner, whether or not the owner matched.
      transformImportPermissionsData(
          program.getPermissions(), oldUserKeyToNewUserKey, program.getId(), "program");
    }
  }

  /**
   * Rewrites the creator of each plan, then the permissions stored under that plan's id in
   * planPermissions, if there are any.
   */
  private void transformImportPlanData(
      final PlanExportData planData, final Map<String, String> oldUserKeyToNewUserKey) {
    if (planData == null || planData.plans() == null) {
      return;
    }
    for (DeepPlan plan : planData.plans()) {
      transformImportPlanCreatorId(plan, oldUserKeyToNewUserKey);
      if (planData.planPermissions() != null
          && planData.planPermissions().containsKey(plan.getId())) {
        transformImportPermissionsData(
            planData.planPermissions().get(plan.getId()),
            oldUserKeyToNewUserKey,
            plan.getId(),
            "plan");
      }
    }
  }

  /**
   * An unmatched creator is set to null without a log entry; a plan with no creator is left alone.
   */
  private void transformImportPlanCreatorId(
      final DeepPlan plan, final Map<String, String> oldUserKeyToNewUserKey) {

    if (plan.getCreatorId().isEmpty()) {
      return;
    }

    String oldCreatorUserKey = plan.getCreatorId().get();
    String newUserKey = oldUserKeyToNewUserKey.get(oldCreatorUserKey);
    plan.setCreatorId(newUserKey);
  }

  /**
   * Mutates the given list in place, so the list must be modifiable for the final removeIf. A
   * matched user holder gets a new USER holder with the new key; an unmatched one is logged and
   * removed.
   */
  private void transformImportPermissionsData(
      final List<PermissionData> permissions,
      final Map<String, String> oldUserKeyToNewUserKey,
      final Long sourceId,
      final String logMessageType) {
    if (permissions == null || permissions.isEmpty()) {
      return;
    }
    for (PermissionData permission : permissions) {
      PermissionHolder sourcePermissionHolder = permission.getPermissionHolder();
      // Only user holders are remapped; other holder types pass through unchanged, and an entry
      // without a holder is removed below.
      if (sourcePermissionHolder == null
          || sourcePermissionHolder.getType() != PermissionHolderType.USER) {
        continue;
      }
      String oldUserKey = sourcePermissionHolder.getKey();
      String newUserKey = oldUserKeyToNewUserKey.get(oldUserKey);
      if (newUserKey == null) {
        log.error(
            "Unable to match source user '{}' for permissions '{}' on source '{}' '{}'",
            permission.getUsername(),
            permission.getPermissions().toString(),
            logMessageType,
            sourceId);
        // A null holder marks the entry for the removal after the loop.
        permission.setPermissionHolder(null);
      } else {
        permission.setPermissionHolder(
            new PermissionHolder(PermissionHolderType.USER, newUserKey));
      }
    }
    // Removing after the loop avoids changing the list while the for-each is iterating over it.
    permissions.removeIf(p -> p.getPermissionHolder() == null);
  }

  /**
   * An unmatched createdBy or lastModifiedBy key is set to null, because the map lookup returns
   * null for it.
   */
  private void transformImportSavedViews(
      final Map<Long, List<SavedView>> savedViews,
      final Map<String, String> oldUserKeyToNewUserKey) {
    if (savedViews == null || savedViews.isEmpty()) {
      return;
    }
    for (List<SavedView> savedViewList : savedViews.values()) {
      for (SavedView savedView : savedViewList) {
        // Transform createdBy and lastModifiedBy
        if (savedView.getCreatedBy().isPresent()) {
          String oldUserKey = savedView.getCreatedBy().get();
          String newUserKey = oldUserKeyToNewUserKey.get(oldUserKey);
          savedView.setCreatedBy(newUserKey);
        }
        if (savedView.getLastModifiedBy().isPresent()) {
          String oldUserKey = savedView.getLastModifiedBy().get();
          String newUserKey = oldUserKeyToNewUserKey.get(oldUserKey);
          savedView.setLastModifiedBy(newUserKey);
        }

        // Transform user ids in preferences
        if (savedView.getPreferences() != null && !savedView.getPreferences().isEmpty()) {
          // The import transformer receives the full key map, so ids embedded in preferences are
          // rewritten by the same matches as the other fields.
          String transformedPreferences =
              savedViewImportTransformerService.transformUserIds(
                  savedView.getPreferences(), oldUserKeyToNewUserKey);
          savedView.setPreferences(transformedPreferences);
        }
      }
    }
  }

  /**
   * Builds a User from the Jira user's display name, optional email, avatar URL, key and username;
   * the avatar may be empty.
   */
  private User convertApplicationUser(final ApplicationUser applicationUser) {
    return new User(
        applicationUser.getDisplayName(),
        Optional.ofNullable(applicationUser.getEmailAddress()),
        getAvatarUrl(applicationUser),
        applicationUser.getKey(),
        applicationUser.getUsername());
  }

  /**
   * Any exception while building the URL yields an empty Optional and a debug log, so avatar
   * problems never stop a user from being matched.
   */
  private Optional<String> getAvatarUrl(final ApplicationUser applicationUser) {
    try {
      return Optional.of(
          avatarService
              .getAvatarURL(authenticationContext.getUser(), applicationUser)
              .toString());
    } catch (Exception e) {
      log.debug("Exception while getting avatar url for user {}.", applicationUser.getUsername(), e);
      return Optional.empty();
    }
  }

  /**
   * Records an import audit error carrying the source username and source key; both failure paths
   * of the import loop use it.
   */
  private void logUserTransformationError(final String username, final String userId) {
    AuditAttribute usernameAttribute =
        AuditAttribute.fromI18nKeys(
                "rm.jpo.audit.event.attribute.source.username", username)
            .build();
    AuditAttribute userkeyAttribute =
        AuditAttribute.fromI18nKeys(
                "rm.jpo.audit.event.attribute.source.userkey", userId)
            .build();
    auditHelper.logImportObjectError(
        USER_TRANSFORM_ERROR_SUMMARY_KEY, List.of(usernameAttribute, userkeyAttribute));
  }

  /**
   * The export error carries no attributes, because the export loop does not track which key
   * failed.
   */
  private void logUserExportTransformationError() {
    auditHelper.logExportObjectError(USER_TRANSFORM_ERROR_SUMMARY_KEY);
  }
}
