/*
 * Immutable order request built by CInterface.pay and handed to SDKBase.pay. SDKBase.pay copies
 * the product, role, server and ext into the common order message, then passes the same object to
 * the channel's doPayImpl.
 */
package com.fennolor.sdk.core.param;

/**
 * What the game asks to buy: the role, its server and the product.
 */
public class OrderParams {
    private final String roleId;
    private final String roleName;
    private final String lv;
    private final int serverId;
    private final String productId;
    /**
     * Passed through untouched as the ext field of the order message.
     */
    private final String ext;

    public OrderParams(String roleId, String roleName, String lv, int serverId, String productId, String ext) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.lv = lv;
        this.serverId = serverId;
        this.productId = productId;
        this.ext = ext;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLv() {
        return lv;
    }

    public int getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getExt() {
        return ext;
    }
}
