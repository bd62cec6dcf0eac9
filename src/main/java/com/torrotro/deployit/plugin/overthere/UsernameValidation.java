/*
 * Reports a username containing a backslash on WINRM_INTERNAL hosts through the validation
 * context, using the protocol that BaseValidator hands in.
 */
package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.validation.ValidationContext;
import com.torrotro.overthere.cifs.CifsConnectionType;

class UsernameValidation {

    /**
     * Only WINRM_INTERNAL hosts are checked; every other connection type passes without error.
     */
    public static class Validator extends BaseValidator {
        @Override
        protected void validate(Host value, ValidationContext context, String protocol) {
            // Both values are cast unchecked from the property map, so connectionType must hold a
            // CifsConnectionType. It must also not be null, because switching on a null enum
            // throws NullPointerException, and on WINRM_INTERNAL a null username throws at
            // indexOf.
            CifsConnectionType connectionType = value.getProperty("connectionType");
            String username = value.getProperty("username");

            switch(connectionType) {
                case WINRM_INTERNAL:
                    // A domain account signs in by Kerberos, which needs USER@FULL.DOMAIN; the old
                    // DOMAIN\USER form is rejected.
                    if (username.indexOf('\\') != -1) {
                        // For protocol cifs and id Infrastructure/win1 this gives
                        // "cifs/WINRM_INTERNAL host [Infrastructure/win1] cannot have a username
                        // in the DOMAIN\USER form; ...".
                        context.error("%s/%s host [%s] cannot have a username in the DOMAIN\\USER form; use USER@FULL.DOMAIN instead.", protocol, connectionType, value.getId());
                    }
                    break;
            }
        }
    }
}
