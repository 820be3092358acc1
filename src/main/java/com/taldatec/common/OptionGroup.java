/*
 * Holds an ordered tree of option panels and nested groups under a name, and saves them
 * recursively.
 */
package com.taldatec.common;

import java.util.Enumeration;
import java.util.Vector;

public class OptionGroup {
    private String name;
    private Vector members;

    public OptionGroup(String name) {
        this.name = name;
        members = new Vector();
    }

    public String getName() {
        return name;
    }

    public void addOptionGroup(OptionGroup group) {
        // indexOf relies on equals, so a member already present is not added again.
        if (members.indexOf(group) != -1) {
            return;
        }
        members.addElement(group);
    }

    public void addOptionPane(OptionPanel pane) {
        if (members.indexOf(pane) != -1) {
            return;
        }
        members.addElement(pane);
    }

    public Enumeration getMembers() {
        return members.elements();
    }

    /**
     * An index out of range returns null instead of throwing.
     */
    public Object getMember(int index) {
        return (index >= 0 && index < members.size() ? members.elementAt(index) : null);
    }

    public int getMemberIndex(Object member) {
        return members.indexOf(member);
    }

    public int getMemberCount() {
        return members.size();
    }

    public void save() {
        Enumeration en = members.elements();
        while (en.hasMoreElements()) {
            Object elem = en.nextElement();
            // Each member's failure is caught and printed, so the remaining members are still
            // saved.
            try {
                if (elem instanceof OptionPanel) {
                    ((OptionPanel)elem).save();
                }
                else if (elem instanceof OptionGroup) {
                    ((OptionGroup)elem).save();
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
