// Stand-in for the host platform's (kd.bos) property of an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    LocaleString getDisplayName();
}
