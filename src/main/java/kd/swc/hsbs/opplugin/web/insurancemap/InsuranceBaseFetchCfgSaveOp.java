/*
 * Save operation plugin for a base fetch configuration. It prepares a wider field set than audit
 * or enable: the country ids of the referenced accumulator and standard item, plus the record's
 * own id. It registers two validators, the save validator and the enable validator, so a saved
 * configuration is also checked against the enable rules.
 */
package kd.swc.hsbs.opplugin.web.insurancemap;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.insurancemap.InsuranceBaseFetchCfgEnableValidator;
import kd.swc.hsbs.opplugin.validator.insurancemap.InsuranceBaseFetchCfgSaveValidator;

public class InsuranceBaseFetchCfgSaveOp extends SWCDataBaseOp {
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
        fieldKeys.add("accumulator.createorg.id");
        // The nested paths load the country id of the referenced accumulator and of the referenced
        // standard item together with the record.
        fieldKeys.add("accumulator.country.id");
        fieldKeys.add("standarditem");
        fieldKeys.add("standarditem.country.id");
        fieldKeys.add("iscurrentversion");
        fieldKeys.add("boid");
        // The record's own id is prepared here, though the audit and enable lists do not add it.
        fieldKeys.add("id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new InsuranceBaseFetchCfgSaveValidator());
        // Registering the enable validator on save means any field it reads must also stay in this
        // list.
        args.addValidator(new InsuranceBaseFetchCfgEnableValidator());
    }
}
