/*
 * Immutable role record that CInterface.submitUserInfo builds for SDKBase.submitUserInfo.
 */
package com.fennolor.sdk.core.open;

/**
 * The game's role, as the game submits it to the channel.
 */
public class UserInfo {
    public final String roleId;
    public final String roleName;
    public final String lv;
    public final int serverId;

    public UserInfo(String roleId, String roleName, String lv, int serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.lv = lv;
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // Gives the text that SDKBase.submitUserInfo logs, for example "roleId=7, roleName=Hero,
        // lv=3, serverId=2".
        return "roleId=" + roleId + ", roleName=" + roleName + ", lv=" + lv + ", serverId=" + serverId;
    }
}
