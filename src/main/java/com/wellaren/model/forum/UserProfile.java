/*
 * Filled by getUserProfile. The boxed types let a missing JSON key stay null, and customFields is
 * then never null.
 */
package com.wellaren.model.forum;

import com.wellaren.model.ProfileField;

import java.util.Date;
import java.util.List;

/** One forum user's profile; null where the server gave nothing. */
public final class UserProfile
{
    public String displayName;
    public String avatarUrl;
    public Boolean online;
    public Date lastActivity;
    public Date registeredOn;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    public List<ProfileField> customFields;
}
