/*
 * Keeps the current contact list in memory in one lazily created, double-checked instance;
 * saveContactList replaces the list wholesale and removeContact shrinks it.
 */
package com.hyphenate.easeui.domain;

import java.util.ArrayList;
import java.util.List;

public class ContactService {
    private List<EaseUser> contactList = new ArrayList<>();

    private static volatile ContactService singleton;

    private ContactService() {

    }

    public static ContactService getInstance() {
        if (singleton == null) {
            synchronized (ContactService.class) {
                if (singleton == null) {
                    singleton = new ContactService();
                }
            }
        }
        return singleton;
    }

    public void saveContactList(List<EaseUser> list) {
        if (list != null) {
            // Stores the caller's own list rather than a copy, so later changes made through
            // either reference are shared; null is ignored and keeps the previous list.
            contactList = list;
        }
    }

    public List<EaseUser> getContactList() {
        return contactList;
    }

    public void removeContact(String username) {
        if (contactList != null) {
            // Removes the first user with that username; breaking right after remove avoids a
            // ConcurrentModificationException from the for-each loop.
            for (EaseUser user : contactList) {
                if (user.getUsername().equals(username)) {
                    contactList.remove(user);
                    break;
                }
            }
        }
    }
}
