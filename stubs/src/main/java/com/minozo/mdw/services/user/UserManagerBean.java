// Stand-in for the workflow framework's user manager: the mail addresses of a user group are the
// comma-separated setting MDWFramework.UserGroups/<group>.
package com.minozo.mdw.services.user;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

public class UserManagerBean implements UserManager {

    public Address[] getEmailAddressesForGroups(String[] groups) throws MDWException {
        List<Address> addresses = new ArrayList<Address>();
        for (String group : groups) {
            String members = PropertyManagerImpl.getInstance().getStringProperty("MDWFramework.UserGroups", group);
            if (members == null || members.trim().length() == 0) {
                continue;
            }
            try {
                for (InternetAddress address : InternetAddress.parse(members)) {
                    addresses.add(address);
                }
            } catch (AddressException e) {
                throw new MDWException("Bad mail address in group " + group + ": " + e.getMessage(), e);
            }
        }
        return addresses.toArray(new Address[0]);
    }
}
