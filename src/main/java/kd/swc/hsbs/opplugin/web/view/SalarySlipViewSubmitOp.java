/*
 * Submit operation for a salary slip view. It reuses the save validator and prepares the same
 * field list as the save operation, so submission runs the same checks as saving. If the validator
 * begins reading a new field, both lists must be updated together, or the property will not be
 * prepared for it.
 */
package kd.swc.hsbs.opplugin.web.view;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.view.SalarySlipViewSaveValidator;

/**
 * @Description 工资条视图提交校验
 */
public class SalarySlipViewSubmitOp extends SWCDataBaseOp {
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        // The save validator class is registered here as well, and no submit-specific validator is
        // added.
        args.addValidator(new SalarySlipViewSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The field list matches the save operation's, including the four entryentity row flags.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("issendbymail");
        fieldKeys.add("emailcontent");
        fieldKeys.add("salaryclassref");
        fieldKeys.add("itemdisplayname");
        fieldKeys.add("groupdisplayname");
        fieldKeys.add("salaryitem");
        fieldKeys.add("queryduration");
        fieldKeys.add("isunlimited");
        fieldKeys.add("ispushnotify");
        fieldKeys.add("msgtemplate");
        fieldKeys.add("entryentity.salaryitemtype");
        fieldKeys.add("entryentity.struinstag");
        fieldKeys.add("entryentity.isautoendsummary");
        fieldKeys.add("entryentity.isautoendtopshow");
        fieldKeys.add("item");
        fieldKeys.add("itemcategory");
    }
}
