/*
 * Data holder for one profile read from the Firebase Realtime Database. The no-argument
 * constructor lets Firebase build it, @IgnoreExtraProperties drops unknown keys, and the values
 * are exposed only through getters.
 */
package com.pelvorio.unitedstatechat;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class TMT_Profile {
    private String ProfilePic;
    private String ProfileName;
    private String ProfileMsg;
    /**
     * Package-private with no setter, unlike the other private fields.
     */
    String ProfileId;

    // empty constructor needed for Firebase deserialization
    public TMT_Profile() {

    }

    public TMT_Profile(String ProfileId, String ProfileName, String ProfileMsg, String ProfilePic) {
        this.ProfileId = ProfileId;
        this.ProfileName = ProfileName;
        this.ProfileMsg = ProfileMsg;
        this.ProfilePic = ProfilePic;
    }

    public String getProfileId() {
        return ProfileId;
    }

    public String getProfileName() {
        return ProfileName;
    }

    public String getProfileMsg() {
        return ProfileMsg;
    }

    public String getProfilePic() {
        return ProfilePic;
    }
}
