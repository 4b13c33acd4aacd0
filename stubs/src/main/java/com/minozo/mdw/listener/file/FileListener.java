// Stand-in for the workflow framework's file listener: the host (com.minozo.mdw.host.FileListenerHost)
// makes one per file it hands over and calls reactToFile with it.
package com.minozo.mdw.listener.file;

import java.io.File;

public abstract class FileListener {

    public FileListener() {
    }

    public abstract void reactToFile(File file);
}
