// Stand-in for Firebase Auth: a local account list for the process. Creating fails for an email that
// has an account, signing in needs that account's password; both sign the account in on success.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    // Passwords by email.
    private final Map<String, String> accounts = new HashMap<>();
    private String signedInEmail;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email))
            return new Task<>(false);
        accounts.put(email, password);
        signedInEmail = email;
        return new Task<>(true);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(accounts.get(email)))
            return new Task<>(false);
        signedInEmail = email;
        return new Task<>(true);
    }

    public synchronized void signOut() {
        signedInEmail = null;
    }

    // For tests: the signed-in account's email, or null.
    public synchronized String getSignedInEmail() {
        return signedInEmail;
    }
}
