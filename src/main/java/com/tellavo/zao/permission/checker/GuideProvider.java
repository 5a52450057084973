/*
 * Contract for per-brand settings instructions, pairing a brand name with the guide text for each
 * permission type.
 */
package com.tellavo.zao.permission.checker;

interface GuideProvider {
    String getBrand();

    String getGuide(PermissionType permissionType);
}
