// Stand-in for the workflow framework's event-instance value object: the resume status constant.
package com.minozo.mdw.model.value.event;

public class EventInstanceVO {

    public static final Integer RESUME_STATUS_SUCCESS = Integer.valueOf(0);
}
