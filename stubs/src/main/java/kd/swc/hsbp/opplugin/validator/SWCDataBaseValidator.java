// Stand-in for the salary platform module's (kd.swc.hsbp) base validator: it adds no check of its
// own.
package kd.swc.hsbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class SWCDataBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
