/*
 * Audit operation plugin for a base fetch configuration. Before the operation runs, it adds field
 * keys to the framework's prepared list so those properties are loaded onto each data entity. It
 * then registers one audit validator that checks the entities. Any field the validator reads must
 * appear in the list below.
 */
package kd.swc.hsbs.opplugin.web.insurancemap;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.insurancemap.InsuranceBaseFetchCfgAuditValidator;

public class InsuranceBaseFetchCfgAuditOp extends SWCDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("createorg");
        fieldKeys.add("country");
        fieldKeys.add("name");
        fieldKeys.add("enable");
        fieldKeys.add("status");
        fieldKeys.add("basefetchitem");
        fieldKeys.add("fetchsrc");
        fieldKeys.add("accumulator");
        // The dotted path loads the creating organization id of the referenced accumulator record,
        // not only the accumulator reference itself.
        fieldKeys.add("accumulator.createorg.id");
        fieldKeys.add("standarditem");
        fieldKeys.add("iscurrentversion");
        fieldKeys.add("boid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The audit validator is the only check registered here, and it works on entities carrying
        // the properties prepared above.
        args.addValidator(new InsuranceBaseFetchCfgAuditValidator());
    }
}
