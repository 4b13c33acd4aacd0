// Stand-in for the workflow framework's user manager interface (host program, not rebuilt).
package com.minozo.mdw.services.user;

import javax.mail.Address;

import com.minozo.mdw.common.exception.MDWException;

public interface UserManager {

    Address[] getEmailAddressesForGroups(String[] groups) throws MDWException;
}
