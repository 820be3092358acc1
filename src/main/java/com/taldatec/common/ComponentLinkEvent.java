package com.taldatec.common;

import java.awt.Component;
import java.util.EventObject;

import org.apache.log4j.Logger;

/**
 * The kind of events that will be thrown on component link resolution.
 **/

public class ComponentLinkEvent extends EventObject {
    /**
     * The link name.
     */
    private String name;

    /**
     * The component.
     */
    private Component component;
    
    /**
     * Whether the link is accepted.
     */
    private boolean accepted = true;

    /**
     * The logger associated with this event.
     */
    private Logger logger;
    
    /**
     * An user object. 
     */
    public Object userObject = null;

    /** Constructor.
     * @param source the event source.
     * @param c the component this event relates to.
     * @param name the link name.
     */
    public ComponentLinkEvent(Object source, Component c, String name) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        // Name and component are stored as given; neither is checked for null.
        this.name = name;
        this.component = c;
    }

    /**
     * Returns the link name of this event.
     * @return the link name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the component of this event.
     * @return the component this event relates to.
     */
    public Component getComponent() {
        return component;
    }

    /**
     * Returns whether the link is accepted.
     * @return true if the link is accepted otherwise false.
     */
    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Sets whether the link is accepted.
     * @param accept true if the link is accepted otherwise false.
     */
    public void setAccepted(boolean accept) {
        // Links start out accepted, so a listener must pass false to reject one.
        accepted = accept;
    }

    /** Sets the logger of this event.
     * @param logger the logger to use.
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /** Gets the logger of this event.
     * @return the logger to use.
     */
    public Logger getLogger() {
        // Null until setLogger has been called.
        return logger;
    }
}
