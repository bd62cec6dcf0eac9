/*
 * Runs the password and username rules on hosts built from given values, reaching each rule's
 * validator through the class named by its Rule annotation, and collects the formatted errors in a
 * list. Each case expects either exactly the protocol-filled message or no error at all. That pins
 * down which connection type a rule fires on, and that its messages name the protocol they were
 * given.
 */
package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.validation.Rule;
import com.torrotro.deployit.plugin.api.validation.Validator;
import com.torrotro.overthere.cifs.CifsConnectionType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.torrotro.overthere.cifs.CifsConnectionType.TELNET;
import static com.torrotro.overthere.cifs.CifsConnectionType.WINRM_INTERNAL;
import static com.torrotro.overthere.cifs.CifsConnectionType.WINRM_NATIVE;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ValidationTest {
    /**
     * The %s takes the protocol, e.g. smb gives "smb/WINRM_NATIVE host [Infrastructure/win1] ...".
     * The id must match the one validate sets.
     */
    private static final String PASSWORD_ERROR = "%s/WINRM_NATIVE host [Infrastructure/win1] cannot have a password with a single quote (') or a double quote (\").";
    private static final String USERNAME_ERROR = "%s/WINRM_INTERNAL host [Infrastructure/win1] cannot have a username in the DOMAIN\\USER form; use USER@FULL.DOMAIN instead.";

    /**
     * Applies the rule of an annotation type as the server does: through a new instance of its class.
     */
    @SuppressWarnings("unchecked")
    private static List<String> validate(Class<?> ruleType, String protocol, CifsConnectionType connectionType, String username, String password) throws Exception {
        Host host = new Host();
        host.setId("Infrastructure/win1");
        host.setProperty("protocol", protocol);
        host.setProperty("connectionType", connectionType);
        host.setProperty("username", username);
        host.setProperty("password", password);
        List<String> errors = new ArrayList<>();
        // getAnnotation returns null if ruleType has no @Rule, which makes the next line throw
        // NullPointerException. Otherwise a new instance of clazz() runs with a context that
        // String.formats each error into the list.
        Rule rule = ruleType.getAnnotation(Rule.class);
        ((Validator<Host>) rule.clazz().getDeclaredConstructor().newInstance()).validate(host, (format, args) -> errors.add(String.format(format, args)));
        return errors;
    }

    @Test
    void passwordRulesRejectEitherQuoteOnWinrmNativeOnly() throws Exception {
        assertEquals(List.of(String.format(PASSWORD_ERROR, "cifs")), validate(CifsPasswordValidation.class, "cifs", WINRM_NATIVE, "admin", "pa'ss"));
        assertEquals(List.of(String.format(PASSWORD_ERROR, "smb")), validate(SmbPasswordValidation.class, "smb", WINRM_NATIVE, "admin", "pa\"ss"));
        // With no quote, or on WINRM_INTERNAL or TELNET, the same rules are expected to report
        // nothing.
        assertEquals(List.of(), validate(CifsPasswordValidation.class, "cifs", WINRM_NATIVE, "admin", "pass"));
        assertEquals(List.of(), validate(CifsPasswordValidation.class, "cifs", WINRM_INTERNAL, "admin", "pa'ss"));
        assertEquals(List.of(), validate(SmbPasswordValidation.class, "smb", TELNET, "admin", "pa\"ss"));
    }

    @Test
    void usernameRulesRejectDomainBackslashUserOnWinrmInternalOnly() throws Exception {
        assertEquals(List.of(String.format(USERNAME_ERROR, "cifs")), validate(CifsUsernameValidation.class, "cifs", WINRM_INTERNAL, "CORP\\admin", "pass"));
        assertEquals(List.of(String.format(USERNAME_ERROR, "smb")), validate(SmbUsernameValidation.class, "smb", WINRM_INTERNAL, "CORP\\admin", "pass"));
        assertEquals(List.of(), validate(CifsUsernameValidation.class, "cifs", WINRM_INTERNAL, "admin@CORP.EXAMPLE.COM", "pass"));
        assertEquals(List.of(), validate(SmbUsernameValidation.class, "smb", WINRM_NATIVE, "CORP\\admin", "pass"));
    }
}
