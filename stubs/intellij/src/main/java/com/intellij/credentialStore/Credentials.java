// Stand-in for the IntelliJ Platform: a user name and password of the password safe.
package com.intellij.credentialStore;

public class Credentials {
    private final String password;

    /** The stand-in keeps the password only. */
    public Credentials(String userName, String password) {
        this.password = password;
    }

    public String getPasswordAsString() {
        return this.password;
    }
}
