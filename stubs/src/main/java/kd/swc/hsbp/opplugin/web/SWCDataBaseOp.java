// Stand-in for the salary platform module's (kd.swc.hsbp) base operation plug-in: the host calls
// onPreparePropertys, then onAddValidators, then runs the validators registered.
package kd.swc.hsbp.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class SWCDataBaseOp {
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
    }
}
