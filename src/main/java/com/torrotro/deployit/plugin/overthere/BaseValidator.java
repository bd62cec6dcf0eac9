/*
 * Reads the host's protocol property once and hands it, with the host and context, to each
 * subclass's check so that check's error messages can name the protocol.
 */
package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.validation.ValidationContext;
import com.torrotro.deployit.plugin.api.validation.Validator;

/**
 * Hands the host's protocol ("cifs" or "smb") on to the check, for its messages.
 */
public abstract class BaseValidator implements Validator<Host> {
    @Override
    public void validate(Host value, ValidationContext context) {
        validate(value, context, value.getProperty("protocol"));
    }

    protected abstract void validate(Host value, ValidationContext context, String protocol);
}
