/*
 * Save operation for a salary slip view scheme. It loads the mail, notification, query-duration,
 * display-name and item fields, plus several flags on entryentity rows. It then registers the
 * salary slip view save validator to check them. The submit operation uses an identical field list
 * and the same validator.
 */
package kd.swc.hsbs.opplugin.web.view;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.view.SalarySlipViewSaveValidator;

/**
 * @Description 工资条视图方案保存校验
 */
public class SalarySlipViewSaveOp extends SWCDataBaseOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        // This save validator is the only one registered for this operation.
        args.addValidator(new SalarySlipViewSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Keys with the entryentity prefix address fields on that entry's rows, and the remaining
        // keys are given without a prefix.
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
