/*
 * Pairs a PermissionHolder and a username with a set of Integer permissions.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.env.permissions.PermissionHolder;

import java.util.Set;

public class PermissionData {

    private PermissionHolder permissionHolder;
    private final Set<Integer> permissions;
    private String username;

    /**
     * Stores the reference to the permissions set as passed, so later changes the caller makes to
     * it, or makes through getPermissions, show up here.
     */
    public PermissionData(PermissionHolder permissionHolder, Set<Integer> permissions, String username) {
        this.permissionHolder = permissionHolder;
        this.permissions = permissions;
        this.username = username;
    }

    public PermissionHolder getPermissionHolder() {
        return permissionHolder;
    }

    /**
     * The holder and the username can be replaced after construction, but the permissions field
     * cannot be pointed at another set.
     */
    public void setPermissionHolder(PermissionHolder permissionHolder) {
        this.permissionHolder = permissionHolder;
    }

    public Set<Integer> getPermissions() {
        return permissions;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }
}
