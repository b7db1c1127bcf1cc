/*
 * When Firebase issues a new instance token, this reads it. It passes the token to
 * User.updateToken only when a local User exists; otherwise the refreshed token is not stored
 * anywhere here.
 */
package com.talretia.msnmessenger.Receiver;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.talretia.msnmessenger.Entidades.User;

public class MyFirebaseTokenClass extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
      User user = new User(getApplicationContext());
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

      if(user.hasUser()) {
          //calling the method store token and passing token
          user.updateToken(refreshedToken);
      }
    }

}
