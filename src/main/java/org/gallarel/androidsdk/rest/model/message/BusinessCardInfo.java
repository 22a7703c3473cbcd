/*
 * Contact card data with a name, a user id and an avatar URL. deepCopy duplicates all three fields
 * into a new instance.
 */
package org.gallarel.androidsdk.rest.model.message;

public class BusinessCardInfo {
    public String user_name;
    public String user_id;
    /**
     * Starts as an empty string, so a newly built card has a non-null avatar URL.
     */
    public String avatar_url = "";

    public BusinessCardInfo deepCopy() {
        BusinessCardInfo vBusinessCardInfo = new BusinessCardInfo();
        vBusinessCardInfo.user_name = user_name;
        vBusinessCardInfo.user_id = user_id;
        vBusinessCardInfo.avatar_url = avatar_url;
        return vBusinessCardInfo;
    }
}
