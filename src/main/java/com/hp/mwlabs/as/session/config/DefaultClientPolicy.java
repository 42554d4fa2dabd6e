/*
 * Declares a client policy type that adds nothing to the default client profile.
 */
package com.hp.mwlabs.as.session.config;

import com.hp.mw.as.session.config.DefaultClientProfile;

public class DefaultClientPolicy extends DefaultClientProfile {
}
