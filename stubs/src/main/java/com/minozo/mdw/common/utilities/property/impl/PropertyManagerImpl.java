// Stand-in for the workflow framework's property manager factory: one store for the whole program.
package com.minozo.mdw.common.utilities.property.impl;

import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;

public class PropertyManagerImpl {

    private static PropertyManager instance;

    public static synchronized PropertyManager getInstance() {
        if (instance == null) {
            try {
                instance = new PropertyManagerDatabase();
            } catch (PropertyException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return instance;
    }
}
