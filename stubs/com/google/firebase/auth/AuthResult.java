// Stand-in for Firebase Auth's AuthResult: the result type of the local account list's tasks, which
// carry no more than their success.
package com.google.firebase.auth;

public class AuthResult {
}
