// Stand-in for the workflow framework's persistent-object type (host program, not rebuilt).
package com.minozo.mdw.model.data;

public interface Persistable {
}
