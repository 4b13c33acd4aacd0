// Stand-in for the workflow framework's property access point.
package com.minozo.mdw.common.utilities.property;

import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

public class PropertyUtil {

    private static final PropertyUtil instance = new PropertyUtil();

    public static PropertyUtil getInstance() {
        return instance;
    }

    public PropertyManager getPropertyManager() {
        return PropertyManagerImpl.getInstance();
    }
}
