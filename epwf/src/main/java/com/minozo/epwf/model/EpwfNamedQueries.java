package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base class used to categorize the Named Query classes.
 */
@MappedSuperclass
public abstract class EpwfNamedQueries implements Serializable 
{
    // Dummy identifier so the mapped superclass has an @Id.
    @Id
    private String getDummy() { return null; }
    
    /**
     * Empty setter so the dummy identifier has a getter and setter pair for property access. Any
     * value passed in is discarded.
     */
    private void setDummy(String dummy) { }    
}
