// Stand-in for the Matrix client SDK's MyUser: only the members this project calls.
package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.User;

/** The session user's own profile, which it can change. */
public class MyUser extends User {
    private final transient MXSession mSession;

    public MyUser(MXSession session) {
        mSession = session;
        user_id = session.getMyUserId();
    }

    public void updateDisplayName(String displayName, ApiCallback<Void> callback) {
        mSession.getProfileApiClient().updateDisplayname(displayName, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                displayname = displayName;
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                if (callback != null) {
                    callback.onNetworkError(e);
                }
            }

            @Override
            public void onMatrixError(MatrixError e) {
                if (callback != null) {
                    callback.onMatrixError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                if (callback != null) {
                    callback.onUnexpectedError(e);
                }
            }
        });
    }

    public void updateAvatarUrl(String avatarUrl, ApiCallback<Void> callback) {
        mSession.getProfileApiClient().updateAvatarUrl(avatarUrl, new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<Void>(callback) {
            @Override
            public void onSuccess(Void info) {
                avatar_url = avatarUrl;
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }
}
