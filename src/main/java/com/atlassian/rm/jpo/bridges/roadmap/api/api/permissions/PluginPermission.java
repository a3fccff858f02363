/*
 * A mutable bean that describes one grant row, with string constants for target types, system
 * target ids and holder types, and integer codes for editor and viewer. The bridge in this package
 * reads rows into it through the six-argument constructor and writes its fields back when
 * inserting. Equality and hashing use the same five fields, so the two stay consistent.
 * ID_SYS_FULL_EDITOR and HOLDER_TYPE_USER share the text user, so the meaning of that string
 * depends on which field holds it.
 */
package com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions;

import java.util.Objects;

/**
 * A mutable permission grant: a holder (user or group) is given a permission code on a target
 * (system or plan).
 */
public class PluginPermission {
    // Object Type - system or plan
    private String targetType;

    //objectId - system obj id or plan id
    private String targetId;

    // Holder Type - user or group
    private String holderType;

    // Holder Id - user's id or group name
    private String holderId;

    //permission assigned - 100 for editor, 101 for viewer
    private Integer permission;

    // version of permission data; not part of equality
    private Long version;

    //object type system
    public static final String TYPE_SYSTEM = "system";

    //object type plan
    public static final String TYPE_PLAN = "plan";

    //objectId for viewer permission
    public static final String ID_SYS_VIEWER = "viewer";

    //objectId for editor permission
    public static final String ID_SYS_NON_PUBLISHING_EDITOR = "editor-nonpub";

    //objectId for editor permission
    public static final String ID_SYS_FULL_EDITOR = "user";

    //objectId for admin permission
    public static final String ID_SYS_ADMIN = "admin";

    //object id for labs permission
    public static final String ID_SYS_LABS_ACCESS = "labs";

    //object id for team management permission
    public static final String ID_SYS_TEAM_MANAGEMENT_ACCESS = "team-mgmt";

    //holder type user
    public static final String HOLDER_TYPE_USER = "user";

    //holder type group
    public static final String HOLDER_TYPE_GROUP = "group";



    /**
     * All fields start null. Equality still works because it compares fields with Objects.equals.
     */
    public PluginPermission()
    {}

    /**
     * Arguments are stored as given, with no validation.
     */
    public PluginPermission(final String targetType, final String targetId, final String holderType, final String holderId, final Integer permission, final Long version)
    {
        this.targetType = targetType;
        this.targetId = targetId;
        this.holderType = holderType;
        this.holderId = holderId;
        this.permission = permission;
        this.version = version;
    }
    public String getTargetType()
    {
        return this.targetType;
    }

    public void setTargetType(final String targetType)
    {
        this.targetType = targetType;
    }

    public String getTargetId()
    {
        return this.targetId;
    }

    public void setTargetId(final String targetId)
    {
        this.targetId = targetId;
    }

    public String getHolderType()
    {
        return this.holderType;
    }

    public void setHolderType(final String holderType)
    {
        this.holderType = holderType;
    }
    public String getHolderId()
    {
        return this.holderId;
    }

    public void setHolderId(final String holderId)
    {
        this.holderId = holderId;
    }

    public Integer getPermission()
    {
        return this.permission;
    }

    public void setPermission(final Integer permission)
    {
        this.permission = permission;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * Changing the version changes neither equality nor the hash, so unlike the other setters it
     * cannot make an element already in a hash set unfindable.
     */
    public void setVersion(final Long version) {
        this.version = version;
    }

    /**
     * These are boxed Integers, so compare them with equals, as equals() below does.
     */
    public static final Integer PERMISSION_EDITOR = 100;
    /**
     * Nothing in this class checks that permission holds one of these two codes; any Integer, or
     * null, is stored.
     */
    public static final Integer PERMISSION_VIEWER = 101;

    /**
     * Equality covers target type, target id, holder and permission but not version. Two grants
     * that differ only by version are equal and collapse into one in sets and maps. Because the
     * fields are mutable, changing one after the object is put in a hash collection makes it
     * unfindable there.
     */
    @Override
    public boolean equals(final Object o)
    {
        // The same instance is equal at once, and a null argument returns false before the cast.
        if (this == o) return true;
        // This uses getClass rather than instanceof, so an instance of a subclass never equals a
        // plain PluginPermission.
        if (o == null || getClass() != o.getClass()) return false;

        PluginPermission that = (PluginPermission) o;

        // Objects.equals treats two nulls as equal, so two grants built with the no-argument
        // constructor are equal. The permission codes compare by value, so a boxed 100 equals any
        // other boxed 100.
        return Objects.equals(targetType, that.targetType) &&
                Objects.equals(targetId, that.targetId) &&
                Objects.equals(holderId, that.holderId) &&
                Objects.equals(holderType, that.holderType) &&
                Objects.equals(permission, that.permission);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields in the same order as equals and leaves out version. With
        // every field null the result is 31 to the fifth power, 28629151, so all blank grants land
        // in one bucket.
        return Objects.hash(targetType, targetId, holderId, holderType, permission);
    }


}
