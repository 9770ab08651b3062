/*
 * Enable operation plugin for a base fetch configuration. It prepares exactly the same field keys
 * as the audit operation and registers the enable validator to check each entity. Keep both lists
 * in step if the validators start reading other fields.
 */
package kd.swc.hsbs.opplugin.web.insurancemap;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.insurancemap.InsuranceBaseFetchCfgEnableValidator;

public class InsuranceBaseFetchCfgEnableOp extends SWCDataBaseOp {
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
        // The nested path brings in the accumulator's creating organization id alongside the
        // reference.
        fieldKeys.add("accumulator.createorg.id");
        fieldKeys.add("standarditem");
        fieldKeys.add("iscurrentversion");
        fieldKeys.add("boid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The save operation registers this same validator, so its field needs apply there too.
        args.addValidator(new InsuranceBaseFetchCfgEnableValidator());
    }
}
