package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.validation.ValidationContext;
import com.torrotro.overthere.cifs.CifsConnectionType;

class PasswordValidation {

    /**
     * Only WINRM_NATIVE hosts are checked; every other connection type passes without error.
     */
    public static class Validator extends BaseValidator {
        @Override
        protected void validate(Host value, ValidationContext context, String protocol) {
            // Both properties are read by name, so the host type must store an
            // enum and a String under these keys.
            CifsConnectionType connectionType = value.getProperty("connectionType");
            String password = value.getProperty("password");

            switch(connectionType) {
                case WINRM_NATIVE:
                    // One quote of either kind anywhere rejects the password; "pa'ss" and "pa\"ss"
                    // both fail, "pass" passes.
                    if ( password.indexOf('\'') != -1 || password.indexOf('"') != -1) {
                        context.error("%s/%s host [%s] cannot have a password with a single quote (') or a double quote (\").", protocol, connectionType, value.getId());
                    }
                    break;
            }
        }
    }
}
