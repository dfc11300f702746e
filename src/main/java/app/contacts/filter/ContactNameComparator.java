/*
 * Orders contacts by display name, or by alternative name when alternateName is set, ignoring case
 * after StringUtils.removeAccents.
 */
package app.contacts.filter;

import app.contact.model.AndroidContact;

import app.util.StringUtils;

import java.util.Comparator;

public class ContactNameComparator implements Comparator<AndroidContact> {
    public boolean alternateName;

    public ContactNameComparator(boolean alternateName) {
        this.alternateName = alternateName;
    }

    @Override
    public int compare(AndroidContact obj1, AndroidContact obj2) {
        // compare(null, c) returns 1 and compare(c, null) returns -1, which puts null contacts
        // after all others.
        if (obj1 == null && obj2 == null) {
            return 0;
        }
        if (obj1 == null) {
            return 1;
        }
        if (obj2 == null) {
            return -1;
        }

        String s1 = obj1.getDisplayName();
        String s2 = obj2.getDisplayName();
        // With alternateName set, the alternative (surname-first) names are compared instead.
        if (alternateName) {
            s1 = obj1.getDisplayNameAlternative();
            s2 = obj2.getDisplayNameAlternative();
        }

        s1 = StringUtils.removeAccents(s1);
        s2 = StringUtils.removeAccents(s2);

        // Names that are null after removeAccents also go after every non-null name, and two null
        // names compare as equal.
        if (s1 == null && s2 == null) {
            return 0;
        }
        if (s1 == null) {
            return 1;
        }
        if (s2 == null) {
            return -1;
        }

        return s1.compareToIgnoreCase(s2);
    }
}
