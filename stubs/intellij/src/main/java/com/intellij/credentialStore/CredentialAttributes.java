// Stand-in for the IntelliJ Platform: names an entry of the password safe.
package com.intellij.credentialStore;

public class CredentialAttributes {
    private final String serviceName;

    public CredentialAttributes(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return this.serviceName;
    }
}
