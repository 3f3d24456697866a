// Stand-in for the business platform: the event before a basedata field's selection list opens.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeF7SelectEvent extends EventObject {

    public BeforeF7SelectEvent(Object source) {
        super(source);
    }
}
