/*
 * Flattens three source types into one display row: a cloud user, a group and a chat member, plus
 * explicit-value constructors. Each row has an id, a name, an image url, an optional member list
 * and an isGroup flag. Only groups carry members; the single-person constructors set members to
 * null and isGroup to false. Whether the image is null-checked depends on the source. detail and
 * isOnline are filled only by the longer explicit constructors and otherwise stay null and false.
 * There are no setters apart from the public m_strSimpleName, which starts null and is not
 * assigned in this class.
 */
package com.drarovan.android.model.apiresponse.digidex;

import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.instant.ChatMember;

import java.util.List;

public class ConnectionGroup {
    public String m_strSimpleName = null;
    private List<ChatMember> members;
    private String id;
    private String name;
    private String url;
    private boolean isGroup;
    private String detail;
    private boolean isOnline;

    /**
     * A cloud user with no image object gets url "" instead of a dereference of null. The user
     * name object is read without a check.
     */
    public ConnectionGroup(CloudSharedContact.CloudUser cloudUser) {
        this.id = cloudUser.getUserId();
        this.name = cloudUser.getUserName().getUserFullName();
        this.url = cloudUser.getMainImageUrl() == null ? "" : cloudUser.getMainImageUrl().getUrl();
        this.members = null;
        this.isGroup = false;
    }

    /**
     * Resolves to the Group class in this package. The row shares the group's member list
     * reference and always gets url "".
     */
    public ConnectionGroup(Group group) {
        this.id = group.getId();
        this.name = group.getName();
        this.url = "";
        this.members = group.getMembers();
        this.isGroup = true;
    }

    /**
     * The image object is dereferenced without a null check, so the member must supply a non-null
     * image.
     */
    public ConnectionGroup(ChatMember connection) {
        this.id = connection.getUserId();
        this.name = connection.getName().getUserFullName();
        this.url = connection.getMainImageUrl().getUrl();
        this.members = null;
        this.isGroup = false;
    }

    /**
     * Leaves detail null and isOnline false.
     */
    public ConnectionGroup(String id, String name, String url, List<ChatMember> members, boolean isGroup) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.members = members;
        this.isGroup = isGroup;
    }

    /**
     * Same as the five-argument form, adding detail; isOnline stays false.
     */
    public ConnectionGroup(String id, String name, String url, List<ChatMember> members, boolean isGroup, String detail) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.members = members;
        this.isGroup = isGroup;
        this.detail = detail;
    }

    public ConnectionGroup(String id, String name, String url, List<ChatMember> members, boolean isGroup, String detail, boolean isOnline) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.members = members;
        this.isGroup = isGroup;
        this.detail = detail;
        this.isOnline = isOnline;
    }

    public String getDetail() {
        return detail;
    }

    public String getId() {
        return id;
    }

    public List<ChatMember> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
