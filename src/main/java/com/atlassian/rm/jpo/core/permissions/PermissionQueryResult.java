/*
 * Groups permission rows into a map from holder to the set of permissions it holds, in the order
 * the rows arrive, and resolves user holders through UserManager when asked. The constructor is
 * package-private: PlanPermissionService passes it rows and the column paths to read. The holder
 * type text in a row must match a PermissionHolderType constant name, or valueOf throws.
 */
package com.atlassian.rm.jpo.core.permissions;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The holders of permissions on a plan or program with what each holds; a user holder is named by the host's user.
 */
public class PermissionQueryResult
{
    /**
     * Linked collections keep first-seen order. Rows (USER a, p1), (GROUP g, p2), (USER a, p3)
     * give the entries a → {p1, p3} and g → {p2}.
     */
    private final Map<PermissionHolder, Set<Permission>> permissions = new LinkedHashMap<>();
    private final UserManager userManager;

    PermissionQueryResult(final List<Tuple> rows, final StringPath holderType, final StringPath holderKey,
                          final NumberPath<Integer> permission, final UserManager userManager)
    {
        this.userManager = userManager;
        for (final Tuple row : rows)
        {
            permissions.computeIfAbsent(new PermissionHolder(PermissionHolderType.valueOf(row.get(holderType)), row.get(holderKey)),
                    holder -> new LinkedHashSet<>()).add(Permission.fromIntValue(row.get(permission)));
        }
    }

    public Set<PermissionHolder> getPermissionHolders()
    {
        return permissions.keySet();
    }

    public Set<Permission> getPermissions(final PermissionHolder holder)
    {
        // A holder with no rows gets an empty, immutable set rather than null.
        return permissions.getOrDefault(holder, Set.of());
    }

    public Optional<String> getUserName(final PermissionHolder holder)
    {
        // Group holders, and user keys that resolve to no user, give an empty result.
        return user(holder).map(ApplicationUser::getUsername);
    }

    /**
     * A user's display name, or a group's name.
     */
    public Optional<String> getDisplayName(final PermissionHolder holder)
    {
        // Group names come straight from the holder key, with no UserManager lookup.
        return holder.getType() == PermissionHolderType.GROUP ? Optional.of(holder.getKey()) : user(holder).map(ApplicationUser::getDisplayName);
    }

    private Optional<ApplicationUser> user(final PermissionHolder holder)
    {
        // ofNullable covers a user key that no longer resolves to a user.
        return holder.getType() == PermissionHolderType.USER ? Optional.ofNullable(userManager.getUserByKey(holder.getKey())) : Optional.empty();
    }
}
