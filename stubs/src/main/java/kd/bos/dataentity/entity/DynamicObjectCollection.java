// Stand-in for the host platform's (kd.bos) collection of data objects: entry rows, multi-select
// rows or flat query rows.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
}
