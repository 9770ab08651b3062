/*
 * For every entity being validated, checks that each row of the entry collection has its trigger
 * collaboration filled. Each empty row adds one fatal error that states the row's position. Every
 * row is checked, so one entity can receive several messages.
 */
package kd.swc.hsbs.opplugin.validator.cloudcolla;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hsbp.common.util.SWCObjectUtils;

/**
 * @Description 核算目标行动校验器
 *
 */
public class PayRollActValidator extends AbstractValidator
{
	@Override
    public void validate()
    {
		ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			//协作操作必录
			checkEntryMustInput(extendedDataEntity);

		}
	}

	private void checkEntryMustInput(ExtendedDataEntity extendedDataEntity){

		DynamicObjectCollection dynamicObjects = extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");

		final String message = ResManager.loadKDString("协作操作信息分录第{0}行，协作操作为必填项。", "PayRollActValidator_0", "swc-hsbs-opplugin", new Object[0]);

		// Row numbers start at 1 and advance for every row, filled or not, so the number in each
		// message matches the row's position.
		int i = 1;

		for (DynamicObject dy : dynamicObjects) {

			DynamicObject triggerColla = dy.getDynamicObject("triggercolla");

			if(SWCObjectUtils.isEmpty(triggerColla)){
				this.addFatalErrorMessage(extendedDataEntity, MessageFormat.format(message, i));
			}

			i++;

		}


	}



}
